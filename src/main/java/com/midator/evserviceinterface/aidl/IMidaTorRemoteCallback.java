package com.midator.evserviceinterface.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.midator.evserviceinterface.aidl.data.EVEnrollCompletionRequest;
import com.midator.evserviceinterface.aidl.data.EVRegisterCompletionRequest;
import com.midator.evserviceinterface.aidl.data.EVVerifyCompletionRequest;

/**
 * Callback the service uses to reach the client. Every method is sent one-way, so callers never
 * wait for the receiver and get no result back.
 */
public interface IMidaTorRemoteCallback extends IInterface {
    void enrollmentCompleted(EVEnrollCompletionRequest eVEnrollCompletionRequest) throws RemoteException;

    void handleEvent(int evEvent, String[] evEventContext, String[] evEventAdditionalData) throws RemoteException;

    void registrationCompleted(EVRegisterCompletionRequest eVRegisterCompletionRequest) throws RemoteException;

    void verificationCompleted(EVVerifyCompletionRequest eVVerifyCompletionRequest) throws RemoteException;

    void windowAdded() throws RemoteException;

    void windowRemoved() throws RemoteException;

    /**
     * Proxy and onTransact must agree on the transaction numbers and on the order in which each
     * call writes and reads its arguments.
     */
    public static abstract class Stub extends Binder implements IMidaTorRemoteCallback {
        private static final String DESCRIPTOR = "com.midator.evserviceinterface.aidl.IMidaTorRemoteCallback";
        /**
         * The numbers do not follow declaration order: handleEvent is 4 even though it is declared
         * second. Renumbering breaks any peer built against the old numbers.
         */
        static final int TRANSACTION_enrollmentCompleted = 1;
        static final int TRANSACTION_handleEvent = 4;
        static final int TRANSACTION_registrationCompleted = 2;
        static final int TRANSACTION_verificationCompleted = 3;
        static final int TRANSACTION_windowAdded = 5;
        static final int TRANSACTION_windowRemoved = 6;

        private static class Proxy implements IMidaTorRemoteCallback {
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
                    // A presence flag (1 or 0) goes before the object so that onTransact can
                    // rebuild a null argument as null.
                    if (requestObj != null) {
                        _data.writeInt(1);
                        requestObj.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 1 is IBinder.FLAG_ONEWAY. The reply parcel is null, and exceptions
                    // thrown in the remote handler do not come back here.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void registrationCompleted(EVRegisterCompletionRequest requestObj) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (requestObj != null) {
                        _data.writeInt(1);
                        requestObj.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void verificationCompleted(EVVerifyCompletionRequest requestObj) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (requestObj != null) {
                        _data.writeInt(1);
                        requestObj.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(3, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void handleEvent(int evEvent, String[] evEventContext, String[] evEventAdditionalData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(evEvent);
                    // A null array is written so that createStringArray on the other side reads it
                    // back as null.
                    _data.writeStringArray(evEventContext);
                    _data.writeStringArray(evEventAdditionalData);
                    this.mRemote.transact(4, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void windowAdded() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(5, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void windowRemoved() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(6, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise wraps it in a
         * Proxy. A null binder gives null.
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
         * Each case checks the interface token first, so a parcel written for another descriptor
         * is rejected before any argument is read.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            EVVerifyCompletionRequest _arg0;
            EVEnrollCompletionRequest _arg02;
            EVRegisterCompletionRequest _arg03;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 means the sender passed null, so CREATOR is skipped and no
                    // object bytes are consumed.
                    if (data.readInt() != 0) {
                        _arg02 = EVEnrollCompletionRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }
                    enrollmentCompleted(_arg02);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg03 = EVRegisterCompletionRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg03 = null;
                    }
                    registrationCompleted(_arg03);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = EVVerifyCompletionRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    verificationCompleted(_arg0);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads happen in the Proxy's
                    // write order: event code, context, additional data.
                    handleEvent(data.readInt(), data.createStringArray(), data.createStringArray());
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    windowAdded();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    windowRemoved();
                    return true;
                // IBinder.INTERFACE_TRANSACTION. It answers with the descriptor and, unlike the
                // other cases, skips enforceInterface.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
