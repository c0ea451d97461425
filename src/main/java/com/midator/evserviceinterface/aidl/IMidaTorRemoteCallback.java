/*
 * Defines a one-way binder callback channel with six notifications: the enrollment, registration
 * and verification completions, a keyed event, and window added and removed. A caller gets an
 * instance through Stub.asInterface. In the same process that returns the Stub subclass itself, so
 * calls run directly; otherwise it returns a Proxy that writes the interface token and arguments
 * into a Parcel and sends a FLAG_ONEWAY transaction. On the receiving side Stub.onTransact checks
 * the token, reads the arguments back in the same order and calls the abstract methods a subclass
 * implements.
 */
package com.midator.evserviceinterface.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.midator.evserviceinterface.aidl.data.EVEnrollCompletionRequest;
import com.midator.evserviceinterface.aidl.data.EVRegisterCompletionRequest;
import com.midator.evserviceinterface.aidl.data.EVVerifyCompletionRequest;

public interface IMidaTorRemoteCallback extends IInterface {
    void enrollmentCompleted(EVEnrollCompletionRequest request) throws RemoteException;

    void handleEvent(int eventID, String[] keys, String[] values) throws RemoteException;

    void registrationCompleted(EVRegisterCompletionRequest request) throws RemoteException;

    void verificationCompleted(EVVerifyCompletionRequest request) throws RemoteException;

    void windowAdded() throws RemoteException;

    void windowRemoved() throws RemoteException;

    public static abstract class Stub extends Binder implements IMidaTorRemoteCallback {
        /**
         * Every Proxy parcel starts with this token, and enforceInterface checks it. It is also
         * the key that attachInterface registers, which is how asInterface finds a local object.
         */
        private static final String DESCRIPTOR = "com.midator.evserviceinterface.aidl.IMidaTorRemoteCallback";
        /**
         * The codes do not follow declaration order: handleEvent is 4 while the three completions
         * are 1 to 3. The Proxy and onTransact share these constants, so a peer process built with
         * different numbers would dispatch to the wrong method.
         */
        static final int TRANSACTION_enrollmentCompleted = 1;
        static final int TRANSACTION_handleEvent = 4;
        static final int TRANSACTION_registrationCompleted = 2;
        static final int TRANSACTION_verificationCompleted = 3;
        static final int TRANSACTION_windowAdded = 5;
        static final int TRANSACTION_windowRemoved = 6;

        private static class Proxy implements IMidaTorRemoteCallback {
            /**
             * The remote binder every transaction goes through. asBinder hands it back so the
             * proxy can be passed on or compared like the binder itself.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void enrollmentCompleted(EVEnrollCompletionRequest requestObj) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Presence marker: a 1 followed by the object's own fields, or a lone 0 for
                    // null. onTransact treats any nonzero marker as present.
                    if (requestObj != null) {
                        _data.writeInt(1);
                        requestObj.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The reply parcel is null, and exceptions thrown in the remote handler do not
                    // come back here.
                    this.mRemote.transact(TRANSACTION_enrollmentCompleted, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void registrationCompleted(EVRegisterCompletionRequest requestObj) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Uses the same 1/0 presence marker as enrollmentCompleted; the request's own
                    // writeToParcel defines the rest of the layout.
                    if (requestObj != null) {
                        _data.writeInt(1);
                        requestObj.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_registrationCompleted, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void verificationCompleted(EVVerifyCompletionRequest requestObj) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The same marker layout again. Only the transaction code tells the receiver
                    // which request type to rebuild.
                    if (requestObj != null) {
                        _data.writeInt(1);
                        requestObj.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_verificationCompleted, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void handleEvent(int eventID, String[] keys, String[] values) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The write order here (event code, keys, values) is the order onTransact
                    // reads in. Nothing checks that the two arrays have equal lengths.
                    _data.writeInt(eventID);
                    _data.writeStringArray(keys);
                    _data.writeStringArray(values);
                    this.mRemote.transact(TRANSACTION_handleEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void windowAdded() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // Only the token is sent; the transaction code alone identifies the event.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_windowAdded, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void windowRemoved() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_windowRemoved, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it, and asInterface skips the Proxy and parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Three outcomes: a null binder gives null, a local Stub is returned as itself, and a
         * remote binder gets a new Proxy on every call.
         */
        public static IMidaTorRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMidaTorRemoteCallback)) {
                return new Proxy(obj);
            }
            return (IMidaTorRemoteCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every method code here is sent one-way, so reply is written only for
         * INTERFACE_TRANSACTION. Returning true tells Binder the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            EVVerifyCompletionRequest verifyRequest;
            EVEnrollCompletionRequest enrollRequest;
            EVRegisterCompletionRequest registerRequest;
            switch (code) {
                case TRANSACTION_enrollmentCompleted:
                    // enforceInterface compares the leading token with DESCRIPTOR and throws
                    // SecurityException on a mismatch, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero marker means the CREATOR rebuilds the request from the bytes that
                    // follow. A 0 marker means null is passed on, so implementations must accept a
                    // null request.
                    if (data.readInt() != 0) {
                        enrollRequest = EVEnrollCompletionRequest.CREATOR.createFromParcel(data);
                    } else {
                        enrollRequest = null;
                    }
                    enrollmentCompleted(enrollRequest);
                    return true;
                case TRANSACTION_registrationCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        registerRequest = EVRegisterCompletionRequest.CREATOR.createFromParcel(data);
                    } else {
                        registerRequest = null;
                    }
                    registrationCompleted(registerRequest);
                    return true;
                case TRANSACTION_verificationCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        verifyRequest = EVVerifyCompletionRequest.CREATOR.createFromParcel(data);
                    } else {
                        verifyRequest = null;
                    }
                    verificationCompleted(verifyRequest);
                    return true;
                case TRANSACTION_handleEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads happen in the Proxy's
                    // write order: event code, keys, values.
                    handleEvent(data.readInt(), data.createStringArray(), data.createStringArray());
                    return true;
                case TRANSACTION_windowAdded:
                    data.enforceInterface(DESCRIPTOR);
                    windowAdded();
                    return true;
                case TRANSACTION_windowRemoved:
                    data.enforceInterface(DESCRIPTOR);
                    windowRemoved();
                    return true;
                // Answers with the descriptor and, unlike the other cases, skips enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code goes to Binder's base handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
