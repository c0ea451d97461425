/*
 * Runs a bound Android service whose binder lets other apps drive camera enrollment, registration
 * and verification through one shared MidaTor SDK instance, with a capture view shown as a panel
 * inside the caller's window. Binder calls fill shared session fields (caller package and
 * signature hash, user id, keys, nonce, register flag), start the SDK, turn on the light and
 * rotation sensors, and return at once. The SDK later publishes events; handleEvent forwards them
 * to the stored callback and, on completion, builds result objects that store or load RSA keys in
 * a local database unless registration is disabled. Window changes go through a Handler.
 */
package com.midator.remote;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.midator.MidaTor;
import com.midator.MidaTorProperties;
import com.midator.R;
import com.midator.core.CaptureController;
import com.midator.core.EVCamera;
import com.midator.core.EVPublisherSubscriber;
import com.midator.core.EVSettings;
import com.midator.evserviceinterface.aidl.IMidaTorRemoteCallback;
import com.midator.evserviceinterface.aidl.IMidaTorRemoteService;
import com.midator.evserviceinterface.aidl.data.EVCheckComplianceRequest;
import com.midator.evserviceinterface.aidl.data.EVCheckComplianceResponse;
import com.midator.evserviceinterface.aidl.data.EVContinueAuthResponse;
import com.midator.evserviceinterface.aidl.data.EVEnrollCompletionRequest;
import com.midator.evserviceinterface.aidl.data.EVEnrollRequest;
import com.midator.evserviceinterface.aidl.data.EVEnrollResponse;
import com.midator.evserviceinterface.aidl.data.EVGetEnrolledUsersResponse;
import com.midator.evserviceinterface.aidl.data.EVGetRegisteredUsersResponse;
import com.midator.evserviceinterface.aidl.data.EVGetSettingRequest;
import com.midator.evserviceinterface.aidl.data.EVGetSettingResponse;
import com.midator.evserviceinterface.aidl.data.EVGetSettingsResponse;
import com.midator.evserviceinterface.aidl.data.EVGetVersionResponse;
import com.midator.evserviceinterface.aidl.data.EVIsUserEnrolledRequest;
import com.midator.evserviceinterface.aidl.data.EVIsUserEnrolledResponse;
import com.midator.evserviceinterface.aidl.data.EVIsUserRegisteredRequest;
import com.midator.evserviceinterface.aidl.data.EVIsUserRegisteredResponse;
import com.midator.evserviceinterface.aidl.data.EVRegisterCompletionRequest;
import com.midator.evserviceinterface.aidl.data.EVRegisterRequest;
import com.midator.evserviceinterface.aidl.data.EVRegisterResponse;
import com.midator.evserviceinterface.aidl.data.EVRemoveAllUsersResponse;
import com.midator.evserviceinterface.aidl.data.EVRemoveUserRequest;
import com.midator.evserviceinterface.aidl.data.EVRemoveUserResponse;
import com.midator.evserviceinterface.aidl.data.EVRemoveWindowResponse;
import com.midator.evserviceinterface.aidl.data.EVServiceHelper;
import com.midator.evserviceinterface.aidl.data.EVSetSettingRequest;
import com.midator.evserviceinterface.aidl.data.EVSetSettingResponse;
import com.midator.evserviceinterface.aidl.data.EVSetupWindowRequest;
import com.midator.evserviceinterface.aidl.data.EVSetupWindowResponse;
import com.midator.evserviceinterface.aidl.data.EVStopResponse;
import com.midator.evserviceinterface.aidl.data.EVUnregisterAllUsersResponse;
import com.midator.evserviceinterface.aidl.data.EVUnregisterUserRequest;
import com.midator.evserviceinterface.aidl.data.EVUnregisterUserResponse;
import com.midator.evserviceinterface.aidl.data.EVVerifyCompletionRequest;
import com.midator.evserviceinterface.aidl.data.EVVerifyRequest;
import com.midator.evserviceinterface.aidl.data.EVVerifyResponse;
import com.midator.evserviceinterface.constants.EVEnums;
import com.midator.evserviceinterface.constants.EVError;
import com.midator.evserviceinterface.constants.EVEvents;
import com.midator.listeners.MidaTorLocalListener;
import com.midator.ui.views.CaptureRelativeLayout;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The service has three roles. As a Handler.Callback it adds, removes and moves the capture view.
 * As an event subscriber it receives the SDK events listed in getSubscriptions. As a sensor
 * listener it tracks ambient light and device rotation while an enroll, register or verify session
 * runs.
 */
public class MidaTorRemoteService extends Service implements Handler.Callback, EVPublisherSubscriber.EVSubscriber, SensorEventListener {
    private static final String TAG = MidaTorRemoteService.class.getSimpleName();

    private static CaptureController _captureController;

    /**
     * Read from the service's manifest meta-data in init and false when absent. When true, no
     * database is opened, the registration-only binder calls throw UnsupportedOperationException
     * into their error message, and verification returns the SDK's key as is instead of signing a
     * nonce with a stored private key.
     */
    boolean disableRegistration;
    /**
     * Also read from meta-data in init; it is only handed on to the SDK through MidaTorProperties
     * when the SDK is built.
     */
    boolean disableWebSettings;

    /**
     * What values these message codes hold does not matter, as long as they differ, because
     * handleMessage switches on them and setupWindow checks for a queued ADD_VIEW with
     * hasMessages.
     */
    private final int ADD_VIEW = 100;
    private final int REMOVE_VIEW = 101;
    private final int MOVE_VIEW = 102;

    /**
     * Non-null only between the handling of ADD_VIEW and of REMOVE_VIEW. setupWindow checks this
     * together with any queued ADD_VIEW so that only one view is ever added. shutdownCamera checks
     * it so that a remove is posted only when a view exists.
     */
    private CaptureRelativeLayout mView;
    /**
     * Created in onCreate with this service as its callback, so the window messages run on the
     * thread that ran onCreate, not on the binder threads that post them.
     */
    private Handler mHandler;
    private WindowManager mWindowManager;
    /**
     * One params object is reused for every window. setupWindow overwrites its fields before each
     * add, and shutdownCamera puts the screen brightness back before the remove. Any change here
     * therefore carries over into the next window unless it is set again.
     */
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Applied to a freshly added view only when nonzero. MOVE_VIEW applies the Y value alone to a
     * view that already exists.
     */
    private float pendingTranslationY = 0;
    private float pendingTranslationX = 0;
    /**
     * Taken in onCreate from a freshly built params object, so it holds that object's default
     * brightness. setupWindow forces brightness to 1.0 while the panel is shown, and
     * shutdownCamera restores this value before the view is removed.
     */
    private float originalScreenBrightness;

    /**
     * Holds the callback from the latest setupWindow, enrollUser, registerUser or verifyUser call;
     * each call replaces it. Events that arrive while it is null are only logged, and no
     * completion result is delivered.
     */
    private IMidaTorRemoteCallback mCallback;

    private MidaTor mMidaTor;

    /**
     * Caller package name and the digest of its first signing certificate, both filled by
     * resetSession. Together with the user id they key the database rows, so one app never sees
     * the rows of another package or of a package signed with a different certificate.
     */
    private String mAppId;
    private String mAppHash;
    /**
     * Session fields shared by every client. The enroll, register and verify calls clear them
     * through resetSession(true) and set them again. The completion builders read them when the
     * SDK event arrives, so a new session started in between changes the data that an older result
     * uses.
     */
    private String mUserId;
    /**
     * Boolean with three states. True marks a register session and false a verify session. Null
     * means no session or an enrollment; handleEvent treats null like false.
     */
    private Boolean mIsRegister;
    private byte[] mNonce;
    /**
     * The client's key, or one generated when the request brings none or an empty array. It is
     * returned to the client on completion and kept encrypted in the database when registration is
     * enabled.
     */
    private byte[] mUserKey;
    /**
     * Fresh per enrollment. The SDK receives it through enrollUser, and createEnrollCompletion
     * uses it to encrypt the private key and the user key it stores.
     */
    private byte[] mMidaTorKey;

    private EVRemoteDBHelper mDBHelper;

    /**
     * -1 means no light reading yet. startLowLightingCheck skips any negative value.
     * onSensorChanged overwrites it with each light event.
     */
    private float mCurrentLux = -1;
    /**
     * Refreshed from EVSettings on every startLowLightingCheck call and read by the delayed check
     * that call schedules.
     */
    private float _signalLightingLowThreshold;

    /**
     * Runs on mHandler's thread. It returns false, so the Handler's own handleMessage is still
     * called after this one. Each of the three codes does nothing harmful when the view is not in
     * the state it expects, apart from ADD_VIEW, which setupWindow guards.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ADD_VIEW:
                Log.d(TAG, "add view");
                // A new layout is inflated on each add, since REMOVE_VIEW shuts down and drops the
                // previous one. It is inflated without a parent; the window params are given in
                // addView.
                mView = (CaptureRelativeLayout) View.inflate(this, R.layout.midator_capture_layout, null);
                // Uses the shared field rather than msg.obj; both are the same object, as
                // setupWindow posts mLayoutParams itself.
                mWindowManager.addView(mView, mLayoutParams);
                // The callback is told only after addView returns, so the client learns of the
                // window once the WindowManager has accepted it.
                if (mCallback != null) {
                    try {
                        mCallback.windowAdded();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "view added but no mCallback to notify");
                }
                // A new view starts with zero translation, so the setters are needed only for a
                // nonzero pending offset.
                if (pendingTranslationY != 0) {
                    mView.setTranslationY(pendingTranslationY);
                }
                if (pendingTranslationX != 0) {
                    mView.setTranslationX(pendingTranslationX);
                }

                break;
            // Does nothing if no view is shown, so a second removeWindow call, or a call before
            // the add is handled, sends no windowRemoved.
            case REMOVE_VIEW:
                Log.d(TAG, "REMOVE_VIEW");
                if (mView != null) {
                    // Gives the view the shared params as they are now, after shutdownCamera has
                    // restored the brightness, before the view is shut down and taken out of the
                    // window.
                    mView.setLayoutParams(mLayoutParams);
                    mView.shutdown();
                    if (mWindowManager != null && mView != null) {
                        mWindowManager.removeView(mView);
                    }
                    // Cleared before the callback so that a setupWindow call made from within
                    // windowRemoved can add a new view.
                    mView = null;

                    if (mCallback != null) {
                        try {
                            mCallback.windowRemoved();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Moves only vertically, by the pending Y offset; the X offset is applied only when a
            // view is added.
            case MOVE_VIEW:
                Log.d(TAG, "MOVE_VIEW");
                if (mView != null) {
                    mView.setTranslationY(pendingTranslationY);
                }
                break;
        }
        return false;
    }

    /**
     * Synchronized on the service. It restores the brightness in the shared params and queues the
     * removal rather than removing directly, because the view belongs to the handler's thread. If
     * an ADD_VIEW is still queued, mView is still null, so no removal is posted and the view that
     * is then added stays.
     */
    private synchronized void shutdownCamera() {
        Log.d(TAG, "shutdownCamera");
        if (mLayoutParams != null) {
            mLayoutParams.screenBrightness = originalScreenBrightness;
            if (mView != null && mHandler != null) {
                mHandler.obtainMessage(REMOVE_VIEW, mLayoutParams).sendToTarget();
            }
        }
    }

    /**
     * Called once from onCreate. Failures are logged rather than thrown so the service still comes
     * up. If the SDK cannot be built, mMidaTor stays null, getDataDirectory then throws inside the
     * database step, and mDBHelper stays null too.
     */
    private void init(ContextWrapper context) {
        try {
            ComponentName myService = new ComponentName(this, this.getClass());
            // ServiceInfo.metaData is null when the manifest declares no meta-data for the
            // service. getBoolean then throws into the catch, and both flags keep their default
            // false.
            Bundle data = getPackageManager().getServiceInfo(myService, PackageManager.GET_META_DATA).metaData;

            disableRegistration = data.getBoolean("disableRegistration");
            disableWebSettings = data.getBoolean("disableWebSettings");
        } catch (Throwable ex) {
            Log.w(TAG, "Failed to read Android Service's meta-data.", ex);
        }
        Log.d(TAG, "disableRegistration=" + disableRegistration);
        Log.d(TAG, "disableWebSettings=" + disableWebSettings);

        // The SDK is built once and subscribing is part of the same guarded block, so the service
        // is added as a subscriber only once.
        if (mMidaTor == null) {
            try {
                Log.d(TAG, "Launching new MidaTor SDK...");
                MidaTorProperties properties = new MidaTorProperties();
                properties.setDisableWebSettings(disableWebSettings);
                mMidaTor = new MidaTor(context, new EVListener(), properties);
                EVPublisherSubscriber.getInstance().addSubscriber(this);
            } catch (Throwable ex) {
                Log.e(TAG, "Failed to initialize MidaTor SDK", ex);
            }
        }

        // The database file lives in the SDK's data directory, so it can exist only once the SDK
        // has been built.
        if (!disableRegistration && mDBHelper == null) {
            try {
                mDBHelper = new EVRemoteDBHelper(MidaTorRemoteService.this, mMidaTor.getDataDirectory());
            } catch (Throwable ex) {
                Log.e(TAG, "Failed to initialize MidaTor Remote Service DB.", ex);
            }
        }

        // Static and set on every init. The binder methods call CaptureController.getInstance
        // themselves rather than read this field.
        _captureController = CaptureController.getInstance(getBaseContext());

    }

    /**
     * init runs first, before the Handler and window params exist, so the SDK and database are
     * ready before any client can bind and call in.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Starting MidaTor Remote Service onCreate...");
        init(this);
        mHandler = new Handler(this);
        mWindowManager = (WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE);

        // Create a layout which we can manipulate as necessary
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        // save off the current value, we will restore when we dismiss
        originalScreenBrightness = mLayoutParams.screenBrightness;
        Log.d(TAG, "Finished MidaTor Remote Service onCreate");
    }

    /**
     * Unregisters this service from every sensor so the SensorManager stops delivering events to a
     * destroyed service.
     */
    @Override
    public void onDestroy() {
        disableSensors();
        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to recreate the service after it has been killed, calling this
     * again with a null intent. The intent is only logged, so a null one changes nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent + " | starting sticky MidaTor service ");

        // We want to keep this service running
        return Service.START_STICKY;
    }

    /**
     * Every binding gets the same stub, so all clients share one SDK, one view and one set of
     * session fields.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMidaTorServiceBinder;
    }

    /**
     * Binder calls from other processes run on the binder thread pool, so these methods can run
     * alongside each other and alongside the handler thread. Most wrap their work in a catch of
     * Throwable and report failure only through the response's error message. publishEvent
     * rethrows as RemoteException, and getCamera, releaseCamera and isAuthenticatorBusy catch
     * nothing.
     */
    private final IMidaTorRemoteService.Stub mMidaTorServiceBinder = new IMidaTorRemoteService.Stub() {
        @Override
        public EVGetVersionResponse getVersion() throws RemoteException {
            EVGetVersionResponse response = new EVGetVersionResponse();
            try {
                checkSystem();
                String version = EVSettings.getVersion();
                response.setVersion(version);
            } catch (Throwable ex) {
                String msg = "getSetting service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public boolean getCamera() {
            Camera camera = CaptureController.getInstance(getBaseContext()).getCamera();
            return camera != null;
        }

        @Override
        public void releaseCamera() {
            CaptureController.getInstance(getBaseContext()).shutdown();
        }

        @Override
        public EVSetupWindowResponse setupWindow(IBinder containingWindowToken, EVSetupWindowRequest request, IMidaTorRemoteCallback cb) throws RemoteException {
            EVSetupWindowResponse response = new EVSetupWindowResponse();

            if (!getCamera()) {
                response.setErrorMessage("Camera unavailable.");
            } else {
                try {
                    // Stored before the add is queued so that ADD_VIEW can notify this caller when
                    // it runs.
                    mCallback = cb;
                    if (mView == null && !mHandler.hasMessages(ADD_VIEW)) {
                        mLayoutParams.format = PixelFormat.RGBA_8888;
                        // Not focusable, so key input stays with the caller's window. Lay out in
                        // screen, so the given position is taken against the whole screen.
                        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                        // A panel window needs the token of the window it attaches to; the client
                        // passes its own window token in.
                        mLayoutParams.token = containingWindowToken;
                        mLayoutParams.x = request.getX();
                        mLayoutParams.y = request.getY();

                        mLayoutParams.width = request.getWidth();
                        mLayoutParams.height = request.getHeight();
                        // Brightness 1.0 is full brightness while the panel is shown.
                        // shutdownCamera puts back the saved value.
                        mLayoutParams.screenBrightness = 1.0F;
                        // Horizontally centred and anchored at the top, so y is a distance from
                        // the top edge.
                        mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        // The add is posted because WindowManager and view calls must happen on
                        // the handler's thread, not the binder thread that runs this method.
                        mHandler.obtainMessage(ADD_VIEW, mLayoutParams).sendToTarget();
                    }
                } catch (Throwable ex) {
                    String msg = "setupWindow service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                    Log.e(TAG, msg, ex);
                    response.setErrorMessage(msg);
                }
            }

            return response;
        }

        @Override
        public EVEnrollResponse enrollUser(EVEnrollRequest request, IMidaTorRemoteCallback cb) {
            EVEnrollResponse response = new EVEnrollResponse();

            if (!getCamera()) {
                response.setErrorMessage("Camera unavailable.");
            } else {
                try {
                    EVRemoteValidator.validate(request);

                    // Comes before mCallback and mUserId are set because resetSession(true) clears
                    // the user id and keys of the previous session.
                    resetSession(true);
                    checkSystem();

                    mCallback = cb;
                    mUserId = request.getUserId();
                    String licenseCertificate = request.getLicenseCertificate();

                    Log.d(TAG, "Starting enrollUser service: mUserId=" + mUserId + "; mAppId=" + mAppId + "; mAppHash=" + mAppHash);

                    // The single-argument delete removes rows by user id alone, not only the
                    // calling app's, since the stored keys were encrypted with the key of the
                    // previous enrollment.
                    if (!disableRegistration) {
                        mDBHelper.delete(mUserId);
                    }

                    // A new SDK key for each enrollment. It must stay in the field until the
                    // completion event, because createEnrollCompletion encrypts with it. Any new
                    // session started before then clears it through resetSession(true).
                    mMidaTorKey = EVRemoteServiceHelper.generateMidaTorKey();
                    mUserKey = request.getUserKey();
                    // An empty array counts as missing, so a fresh key is generated in both cases
                    // and later returned in the completion result.
                    if (mUserKey == null || mUserKey.length == 0) {
                        // mUserKey should be passed in by client.
                        // However if generation is expected on server side, then:
                        Log.d(TAG, "Generating user key...");
                        mUserKey = EVServiceHelper.generate(32).getBytes();
                    }

                    // The license certificate is set before enrollUser so that this enrollment
                    // uses it.
                    mMidaTor.setLicenseCertificate(licenseCertificate);
                    boolean success = mMidaTor.enrollUser(mUserId, mMidaTorKey);
                    // False is reported as busy with an error message. Sensors and the lighting
                    // check are still started below even then.
                    if (!success) {
                        String msg = "enrollUser service failed: Enrollment already started";
                        Log.e(TAG, msg);
                        response.setAuthBusy();
                        response.setErrorMessage(msg);
                    }

                    enableSensors();
                    startLowLightingCheck();
                } catch (Throwable ex) {
                    String msg = "enrollUser service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                    Log.e(TAG, msg, ex);
                    response.setErrorMessage(msg);
                }
            }

            return response;
        }

        @Override
        public EVRegisterResponse registerUser(EVRegisterRequest request, IMidaTorRemoteCallback cb) {
            EVRegisterResponse response = new EVRegisterResponse();

            if (!getCamera()) {
                response.setErrorMessage("Camera unavailable.");
            } else {
                try {
                    EVRemoteValidator.validate(request);

                    resetSession(true);
                    mCallback = cb;
                    mUserId = request.getUserId();
                    // Set to true so handleEvent sends the VerificationCompleted event to
                    // registrationCompleted instead of verificationCompleted.
                    mIsRegister = true;

                    Log.d(TAG, "Starting registerUser service: mUserId=" + mUserId + "; mAppId=" + mAppId + "; mAppHash=" + mAppHash);

                    // Removes only the calling app's row for this user, using the app id and hash
                    // that resetSession just filled in. Rows of other apps stay.
                    if (!disableRegistration) {
                        mDBHelper.delete(mAppId, mAppHash, mUserId);
                    }

                    mUserKey = request.getUserKey();
                    if (mUserKey == null || mUserKey.length == 0) {
                        // mUserKey should be passed in by client.
                        // However if generation is expected on server side, then:
                        Log.d(TAG, "Generating user key...");
                        mUserKey = EVServiceHelper.generate(32).getBytes();
                    }

                    boolean success = mMidaTor.verifyUser(mUserId);
                    if (!success) {
                        String msg = "registerUser service failed: Verification already started";
                        Log.e(TAG, msg);
                        response.setAuthBusy();
                        response.setErrorMessage(msg);
                    }

                    enableSensors();
                    startLowLightingCheck();
                } catch (Throwable ex) {
                    String msg = "registerUser service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                    Log.e(TAG, msg, ex);
                    response.setErrorMessage(msg);
                }
            }

            return response;
        }

        @Override
        public EVVerifyResponse verifyUser(EVVerifyRequest request, IMidaTorRemoteCallback cb) {
            EVVerifyResponse response = new EVVerifyResponse();

            if (!getCamera()) {
                response.setErrorMessage("Camera unavailable.");
            } else {
                try {
                    EVRemoteValidator.validate(request);

                    resetSession(true);
                    mCallback = cb;
                    mUserId = request.getUserId();
                    // Kept for the whole session. Signing happens only in the completion event,
                    // long after this call has returned.
                    mNonce = request.getNonce();
                    mIsRegister = false;

                    // The nonce is logged as the string that EVServiceHelper.data2string produces
                    // from it.
                    Log.d(TAG, "Starting verifyUser service: mUserId=" + mUserId + "; mAppId=" + mAppId + "; mAppHash=" + mAppHash + "; mNonce=" + EVServiceHelper.data2string(mNonce));

                    mMidaTor.setLicenseCertificate(request.getLicenseCertificate());

                    boolean success = mMidaTor.verifyUser(mUserId);
                    if (!success) {
                        String msg = "verifyUser service failed: Verification already started";
                        Log.e(TAG, msg);
                        response.setAuthBusy();
                        response.setErrorMessage(msg);
                    }

                    enableSensors();
                    startLowLightingCheck();
                } catch (Throwable ex) {
                    String msg = "verifyUser service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                    Log.e(TAG, msg, ex);
                    response.setErrorMessage(msg);
                }
            }

            return response;
        }

        @Override
        public EVContinueAuthResponse continueAuth() throws RemoteException {
            EVContinueAuthResponse response = new EVContinueAuthResponse();

            try {
                boolean success = mMidaTor.continueAuth();
                if (!success) {
                    String msg = "continue service failed: already started";
                    Log.e(TAG, msg);
                    response.setErrorMessage(msg);
                }

                startLowLightingCheck();
            } catch (Throwable ex) {
                String msg = "continueAuth service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public boolean isAuthenticatorBusy() {
            return mMidaTor.isAuthenticatorBusy();
        }

        @Override
        public EVIsUserEnrolledResponse isUserEnrolled(EVIsUserEnrolledRequest request) throws RemoteException {
            EVIsUserEnrolledResponse response = new EVIsUserEnrolledResponse();
            try {
                EVRemoteValidator.validate(request);

                boolean enrolled = mMidaTor.isUserEnrolled(request.getUserId());
                response.setEnrolled(enrolled);
            } catch (Throwable ex) {
                String msg = "isUserEnrolled service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVGetEnrolledUsersResponse getEnrolledUsers() throws RemoteException {
            EVGetEnrolledUsersResponse response = new EVGetEnrolledUsersResponse();
            try {
                List<String> userIds = mMidaTor.getEnrolledUsers();
                response.setUserIds(userIds);
            } catch (Throwable ex) {
                String msg = "getEnrolledUsers service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVIsUserRegisteredResponse isUserRegistered(EVIsUserRegisteredRequest request) throws RemoteException {
            EVIsUserRegisteredResponse response = new EVIsUserRegisteredResponse();
            try {
                if (disableRegistration) {
                    throw new UnsupportedOperationException("Registration functionality is disabled.");
                }

                EVRemoteValidator.validate(request);

                resetSession(false);

                boolean registered = false;
                if (mDBHelper.count(mAppId, mAppHash, request.getUserId()) > 0) {
                    registered = mMidaTor.isUserEnrolled(request.getUserId());
                }

                response.setRegistered(registered);
            } catch (Throwable ex) {
                String msg = "isUserRegistered service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVGetRegisteredUsersResponse getRegisteredUsers() throws RemoteException {
            EVGetRegisteredUsersResponse response = new EVGetRegisteredUsersResponse();
            try {
                if (disableRegistration) {
                    throw new UnsupportedOperationException("Registration functionality is disabled.");
                }

                resetSession(false);

                TreeSet<String> userIds = new TreeSet<>(); // use TreeSet, so that the list is alphabetically sorted
                Set<String> registeredUserIds = mDBHelper.select(mAppId, mAppHash);
                if (registeredUserIds != null && !registeredUserIds.isEmpty()) {
                    List<String> evUserIds = mMidaTor.getEnrolledUsers();
                    if (evUserIds != null && !evUserIds.isEmpty()) {
                        for (String userId : evUserIds) {
                            if (registeredUserIds.contains(userId)) {
                                userIds.add(userId);
                            }
                        }
                    }
                }

                response.setUserIds(new ArrayList<>(userIds));
            } catch (Throwable ex) {
                String msg = "getRegisteredUsers service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVStopResponse stop() throws RemoteException {
            EVStopResponse response = new EVStopResponse();
            try {
                mMidaTor.stop();
            } catch (Throwable ex) {
                String msg = "stop service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVRemoveWindowResponse removeWindow() throws RemoteException {
            EVRemoveWindowResponse response = new EVRemoveWindowResponse();
            try {
                shutdownCamera();
                this.releaseCamera();
                disableSensors();
            } catch (Throwable ex) {
                String msg = "removeWindow service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public void publishEvent(int eventID, String[] keys, String[] values) throws RemoteException {
            try {
                EVPublisherSubscriber.getInstance().publishEvent(eventID);
            } catch (Throwable ex) {
                String msg = "publishEvent service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                throw new RemoteException(msg);
            }
        }

        @Override
        public EVRemoveUserResponse removeUser(EVRemoveUserRequest request) throws RemoteException {
            EVRemoveUserResponse response = new EVRemoveUserResponse();
            try {
                EVRemoteValidator.validate(request);

                checkSystem();
                if (!disableRegistration) {
                    // remove "unregistered" registration
                    mDBHelper.delete(request.getUserId());
                }

                // remove "enrolled" registration
                mMidaTor.removeUser(request.getUserId());
            } catch (Throwable ex) {
                String msg = "removeUser service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVRemoveAllUsersResponse removeAllUsers() throws RemoteException {
            EVRemoveAllUsersResponse response = new EVRemoveAllUsersResponse();
            try {
                checkSystem();

                if (!disableRegistration) {
                    mDBHelper.delete();
                }

                mMidaTor.removeAllUsers();
            } catch (Throwable ex) {
                String msg = "removeAllUsers service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVUnregisterUserResponse unregisterUser(EVUnregisterUserRequest request) throws RemoteException {
            EVUnregisterUserResponse response = new EVUnregisterUserResponse();
            try {
                if (disableRegistration) {
                    throw new UnsupportedOperationException("Registration functionality is disabled.");
                }

                EVRemoteValidator.validate(request);

                resetSession(false);

                mDBHelper.delete(mAppId, mAppHash, request.getUserId());
            } catch (Throwable ex) {
                String msg = "unregisterUser service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVUnregisterAllUsersResponse unregisterAllUsers() throws RemoteException {
            EVUnregisterAllUsersResponse response = new EVUnregisterAllUsersResponse();
            try {
                if (disableRegistration) {
                    throw new UnsupportedOperationException("Registration functionality is disabled.");
                }

                resetSession(false);

                mDBHelper.delete(mAppId, mAppHash);
            } catch (Throwable ex) {
                String msg = "unregisterAllUsers service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVCheckComplianceResponse checkCompliance(EVCheckComplianceRequest request) throws RemoteException {
            EVCheckComplianceResponse response = new EVCheckComplianceResponse();
            try {
                EVRemoteValidator.validate(request);

                HashSet<EVError> evErrors = new HashSet<>();

                mMidaTor.setLicenseCertificate(request.getLicenseCertificate());
                boolean compliant = mMidaTor.checkCompliance(request.getUserId(), evErrors);
                response.setCompliant(compliant);
                response.setEVErrors(evErrors);
            } catch (Throwable ex) {
                String msg = "checkCompliance service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVGetSettingResponse getSetting(EVGetSettingRequest request) throws RemoteException {
            EVGetSettingResponse response = new EVGetSettingResponse();
            try {
                checkSystem();

                String value = EVSettings.getString(request.getName());
                response.setValue(value);
            } catch (Throwable ex) {
                String msg = "getSetting service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVSetSettingResponse setSetting(EVSetSettingRequest request) throws RemoteException {
            EVSetSettingResponse response = new EVSetSettingResponse();
            try {
                checkSystem();

                EVSettings.setString(request.getName(), request.getValue());
            } catch (Throwable ex) {
                String msg = "setSetting service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }

        @Override
        public EVGetSettingsResponse getSettings() throws RemoteException {
            EVGetSettingsResponse response = new EVGetSettingsResponse();
            try {
                checkSystem();

                Map<String, String> settings = EVSettings.getSettings();
                response.setSettings(settings);
            } catch (Throwable ex) {
                String msg = "getSettings service failed: error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                response.setErrorMessage(msg);
            }

            return response;
        }
    };

    @Override
    public List<Integer> getSubscriptions() {
        List<Integer> publicSubscriptions = new ArrayList<Integer>();
        publicSubscriptions.add(EVEvents.DispatchEvent_EyeStatusChanged);
        publicSubscriptions.add(EVEvents.DispatchEvent_EyeRegionsChanged);

        publicSubscriptions.add(EVEvents.DispatchEvent_EnrollmentStarted);
        publicSubscriptions.add(EVEvents.DispatchEvent_EnrollmentSessionStarted);
        publicSubscriptions.add(EVEvents.DispatchEvent_EnrollmentSessionCompleted);
        publicSubscriptions.add(EVEvents.DispatchEvent_EnrollmentStepStarted);
        publicSubscriptions.add(EVEvents.DispatchEvent_EnrollmentStepCompleted);
        publicSubscriptions.add(EVEvents.DispatchEvent_EnrollmentCompleted);
        publicSubscriptions.add(EVEvents.DispatchEvent_VerificationStarted);
        publicSubscriptions.add(EVEvents.DispatchEvent_VerificationStepStarted);
        publicSubscriptions.add(EVEvents.DispatchEvent_VerificationStepCompleted);
        publicSubscriptions.add(EVEvents.DispatchEvent_VerificationCompleted);

        publicSubscriptions.add(EVEvents.DispatchEvent_LightingLow);

        return publicSubscriptions;
    }

    @Override
    public void handleEvent(int eventCode, Map<String, String> params) {
        if (eventCode == EVEvents.DispatchEvent_EnrollmentCompleted || eventCode == EVEvents.DispatchEvent_VerificationCompleted) {
            disableSensors();
        }
        if (mCallback == null) {
            Log.d(TAG, "handleEvent IGNORED, no listener.");
        } else {
            int requestSessionNumber = EVEvents.getParameter("request_session_number", params,
                    Integer.class);

            // The raw key-value form is sent for every subscribed event, completion events
            // included, before any typed result.
            forwardEvent(eventCode, params);

            switch (eventCode) {
                case EVEvents.DispatchEvent_EnrollmentCompleted:
                    try {
                        // createEnrollCompletion catches its own errors into an error result code,
                        // so this catch only sees a failing remote call or an error thrown while
                        // reading the parameters.
                        EVEnrollCompletionRequest response = createEnrollCompletion(params);
                        mCallback.enrollmentCompleted(response);
                    } catch (Throwable ex) {
                        Log.e(TAG, "Enroll mCallback failed: mAppId=" + mAppId + "; mUserId=" + mUserId, ex);
                    }
                    break;
                case EVEvents.DispatchEvent_VerificationCompleted:
                    if (mCallback == null) {
                        Log.w(TAG, "Ignore verification completed event because mCallback is empty.");
                        return;
                    }
                    int abortReasonCode = EVEvents.getParameter("abort_reason", params, Integer.class);
                    // An abort because the app went to the background sends no typed result. The
                    // client has already received the raw event above.
                    if (EVEnums.abort_reason.valueByCode(abortReasonCode) != EVEnums.abort_reason.app_background) {
                        try {
                            // Boolean.TRUE.equals gives false for null, so a session with no
                            // register flag gets a verify result.
                            if (Boolean.TRUE.equals(mIsRegister)) {
                                EVRegisterCompletionRequest response = createRegisterCompletion(params);
                                mCallback.registrationCompleted(response);
                            } else {
                                EVVerifyCompletionRequest response = createVerifyCompletion(params);
                                mCallback.verificationCompleted(response);
                            }
                        } catch (Throwable ex) {
                            Log.e(TAG, "Verify mCallback failed: mAppId=" + mAppId + "; mUserId=" + mUserId, ex);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads the result and abort codes and always returns the user key. With registration enabled
     * and a successful enrollment it also creates an RSA key pair, stores the encrypted private
     * key and encrypted user key under the caller, hash and user, and returns the public key in
     * X.509 encoding.
     */
    private EVEnrollCompletionRequest createEnrollCompletion(Map<String, String> params) throws Exception {
        EVEnrollCompletionRequest request = new EVEnrollCompletionRequest();

        try {
            int enrollResultCode = EVEvents.getParameter("result", params, Integer.class);
            int abortReasonCode = EVEvents.getParameter("abort_reason", params, Integer.class);
            request.setEnrollmentResultCode(enrollResultCode);
            request.setAbortResultCode(abortReasonCode);

            request.setUserKey(mUserKey);

            if (!disableRegistration) {
                // Keys are made only for a successful enrollment; any other result returns just
                // the codes and the user key.
                if (EVEnums.enroll_success(request.getEnrollmentResult())) {
                    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                    kpg.initialize(1024);
                    KeyPair keyPair = kpg.genKeyPair();

                    PrivateKey privateKey = keyPair.getPrivate();
                    byte[] encodedPrivateKey = privateKey.getEncoded();

                    PublicKey publicKey = keyPair.getPublic();
                    byte[] encodedPublicKey = publicKey.getEncoded();

                    // getEncoded gives the private key in PKCS#8 form, which
                    // createVerifyCompletion decodes with PKCS8EncodedKeySpec after decrypting.
                    // Both keys are encrypted with the enrollment's SDK key, so they can only be
                    // read back with that same key.
                    byte[] encryptedPrivateKey = EVRemoteServiceHelper.encryptKey(encodedPrivateKey, mMidaTorKey);
                    byte[] encryptedUserKey = EVRemoteServiceHelper.encryptKey(mUserKey, mMidaTorKey);

                    mDBHelper.insert(new EVRemoteDBHelper.DBRecord(mAppId, mAppHash, mUserId, encryptedPrivateKey, encryptedUserKey));
                    request.setPublicKey(encodedPublicKey);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "Enrollment failed.", ex);
            // Any failure overrides the result code with error, while the abort code and user key
            // already set stay in the result.
            request.setEnrollmentResultCode(EVEnums.enroll_result.error.getCode());
        }

        return request;
    }

    /**
     * Reads the codes and, on success, encrypts a fresh RSA private key and the session's user key
     * with the key bytes the verification event carries. createVerifyCompletion later decrypts
     * with the key from its own verification, so this row is readable only if both verifications
     * yield the same key.
     */
    private EVRegisterCompletionRequest createRegisterCompletion(Map<String, String> params) throws Exception {
        EVRegisterCompletionRequest request = new EVRegisterCompletionRequest();

        try {
            int verifyResultCode = EVEvents.getParameter("result", params, Integer.class);
            int abortReasonCode = EVEvents.getParameter("abort_reason", params, Integer.class);
            request.setVerificationResultCode(verifyResultCode);
            request.setAbortResultCode(abortReasonCode);

            if (EVEnums.verify_success(request.getVerificationResult())) {
                byte[] midaTorKey = EVEvents.getParameter("user_key", params, byte[].class);
                if (midaTorKey == null || midaTorKey.length == 0) {
                    Log.e(TAG, "Verification returned empty MidaTor Key at registration.");
                    // Without a key from the SDK nothing is stored and no keys are returned; the
                    // result is changed to key_gen_failed.
                    request.setVerificationResultCode(EVEnums.verify_result.key_gen_failed.getCode());
                } else {
                    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                    kpg.initialize(1024);
                    KeyPair keyPair = kpg.genKeyPair();

                    PrivateKey privateKey = keyPair.getPrivate();
                    byte[] encodedPrivateKey = privateKey.getEncoded();

                    PublicKey publicKey = keyPair.getPublic();
                    byte[] encodedPublicKey = publicKey.getEncoded();

                    byte[] encryptedPrivateKey = EVRemoteServiceHelper.encryptKey(encodedPrivateKey, midaTorKey);
                    byte[] encryptedUserKey = EVRemoteServiceHelper.encryptKey(mUserKey, midaTorKey);

                    // The row is keyed by the caller's package, hash and user. registerUser
                    // already removed this app's previous row for the user.
                    mDBHelper.insert(new EVRemoteDBHelper.DBRecord(mAppId, mAppHash, mUserId, encryptedPrivateKey, encryptedUserKey));

                    request.setUserKey(mUserKey);
                    request.setPublicKey(encodedPublicKey);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "Registration failed.", ex);
            // Any failure becomes an error result code. Keys set before the failure, if any, stay
            // in the result.
            request.setVerificationResultCode(EVEnums.verify_result.error.getCode());
        }

        return request;
    }

    /**
     * Two modes. With registration disabled, a successful verification returns the SDK key itself
     * for checking elsewhere. Otherwise, the calling app's row is loaded, decrypted with that key,
     * and the private key signs the session nonce with SHA1withRSA. The client receives the
     * signature and the user key, and can check the signature with the public key from enrollment
     * or registration.
     */
    private EVVerifyCompletionRequest createVerifyCompletion(Map<String, String> params) {
        EVVerifyCompletionRequest request = new EVVerifyCompletionRequest();
        try {
            int verifyResultCode = EVEvents.getParameter("result", params, Integer.class);
            int abortReasonCode = EVEvents.getParameter("abort_reason", params, Integer.class);
            request.setVerificationResultCode(verifyResultCode);
            request.setAbortResultCode(abortReasonCode);

            if (disableRegistration) {
                // return key to be verified at server side
                if (EVEnums.verify_success(request.getVerificationResult())) {
                    byte[] midaTorKey = EVEvents.getParameter("user_key", params, byte[].class);
                    if (midaTorKey == null || midaTorKey.length == 0) {
                        Log.e(TAG, "Verification returned empty MidaTor Key at registration.");
                        request.setVerificationResultCode(EVEnums.verify_result.key_gen_failed.getCode());
                    } else {
                        request.setUserKey(midaTorKey);
                    }
                }
            } else {
                // try to get user key from db
                if (EVEnums.verify_success(request.getVerificationResult())) {
                    EVRemoteDBHelper.DBRecord dbRecord = mDBHelper.select(mAppId, mAppHash, mUserId);
                    // A successful SDK verification still fails with no_enrollments when the
                    // calling app has no row, so verification is tied to a registration by this
                    // app.
                    if (dbRecord == null) {
                        Log.w(TAG, "Verification failed because of missing registration: mUserId=" + mUserId + "; mAppId=" + mAppId);
                        // force verification to fail because of missing registration
                        request.setVerificationResultCode(EVEnums.verify_result.no_enrollments.getCode());
                    } else {
                        byte[] midaTorKey = EVEvents.getParameter("user_key", params, byte[].class);
                        if (midaTorKey == null || midaTorKey.length == 0) {
                            Log.e(TAG, "Verification returned empty MidaTor Key at registration.");
                            request.setVerificationResultCode(EVEnums.verify_result.key_gen_failed.getCode());
                        } else {
                            byte[] encryptedUserKey = dbRecord.getUserKey();
                            // The stored user key is decrypted with the key from this
                            // verification. It is set on the result before the signature is made,
                            // so it stays set even if signing later throws.
                            byte[] userKey = EVRemoteServiceHelper.decryptKey(encryptedUserKey, midaTorKey);
                            request.setUserKey(userKey);

                            byte[] encryptedPrivateKey = dbRecord.getAppKey();
                            byte[] encodedPrivateKey = EVRemoteServiceHelper.decryptKey(encryptedPrivateKey, midaTorKey);

                            // sign nonce
                            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                            // The decrypted bytes are the PKCS#8 encoding written by
                            // createEnrollCompletion or createRegisterCompletion, so they parse
                            // straight into an RSA private key.
                            KeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
                            PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

                            Signature instance = Signature.getInstance("SHA1withRSA");
                            instance.initSign(privateKey);
                            // Signs the nonce given in verifyUser for this session; a new session
                            // in between replaces or clears mNonce.
                            instance.update(mNonce);
                            byte[] signedNonce = instance.sign();

                            request.setSignedNonce(signedNonce);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            // Any failure, including a decryption or signature error, changes the result to error.
            Log.e(TAG, "Verification failed.", ex);
            request.setVerificationResultCode(EVEnums.verify_result.error.getCode());
        }

        return request;
    }

    /**
     * Identifies the calling app. Only a new session forgets the last session's user, keys and
     * nonce and turns the sensors off, so a query made while a request runs leaves them be.
     */
    private void resetSession(boolean newSession) throws Exception {
        // Cleared on every call, so if identifying the caller throws, mAppId is null and not left
        // from a previous caller.
        mAppId = null;
        if (newSession) {
            mUserId = null;
            mUserKey = null;
            mMidaTorKey = null;
            mNonce = null;
            mIsRegister = null;
            disableSensors();
        }

        // With registration disabled the caller is not identified at all, and mAppId stays null.
        if (!disableRegistration) {
            Context context = getBaseContext();
            PackageManager packageManager = context.getPackageManager();

            // Inside a binder call this is the client's UID. UID 0 is root, which maps to no app
            // package, so it is rejected.
            int caller = Binder.getCallingUid();
            if (caller == 0) {
                throw new IllegalArgumentException("Client UID is missing.");
            }
            // Several packages can share one UID; only the first package returned becomes the app
            // id.
            String[] packages = packageManager.getPackagesForUid(caller);
            if (packages == null || packages.length == 0) {
                throw new IllegalArgumentException("Client package is missing.");
            }

            mAppId = packages[0];

            // Only the first signing certificate is hashed. The digest becomes the app hash
            // through data2string, which ties stored rows to both the package name and its
            // certificate.
            android.content.pm.Signature[] signatures = packageManager.getPackageInfo(mAppId, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                throw new IllegalArgumentException("Client signature is missing.");
            }
            mAppHash = EVServiceHelper.data2string(EVRemoteServiceHelper.digest(signatures[0].toByteArray()));
        }
    }

    private void checkSystem() throws Exception {
        // throw exception if necessary
    }

    /**
     * Flattens the event map into two parallel arrays in the map's iteration order, so keys[i]
     * always pairs with values[i]. For example, a map with result and abort_reason gives two
     * arrays of length two. An empty map sends two empty arrays, and a failing callback is only
     * logged.
     */
    private void forwardEvent(int eventCode, Map<String, String> params) {
        if (mCallback != null) {
            String[] keys = new String[params.size()];
            String[] values = new String[params.size()];
            int index = 0;
            for (Map.Entry<String, String> mapEntry : params.entrySet()) {
                keys[index] = mapEntry.getKey();
                values[index] = mapEntry.getValue();
                index++;
            }

            try {
                mCallback.handleEvent(eventCode, keys, values);
            } catch (Throwable ex) {
                Log.e(TAG, "Failed to handle event.", ex);
            }
        }
    }

    /**
     * Passed to the SDK constructor in init. Both methods do nothing; clients get their results
     * through the events that handleEvent forwards.
     */
    private class EVListener implements MidaTorLocalListener {
        @Override
        public void verificationCompleted(boolean verified, byte[] userKey, EVError error) {
        }

        @Override
        public void enrollmentCompleted(boolean enrolled, byte[] userKey, EVError error) {
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }

    private static final float NS2S = 1.0f / 1000000000.0f;
    private final float[] deltaRotationVector = new float[4];
    /**
     * Zero means no rotation event since the sensors were last enabled. It is only compared with
     * zero, so the first rotation event after enableSensors is recorded and not passed on.
     */
    private float quaternionTimestamp = 0;
    private final double EPSILON = 0.1;

    @Override
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // An event with no values has nothing to read at index 0, so it is dropped before the
            // switch.
            if (sensorEvent.values.length == 0) {
                return;
            }

            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_LIGHT:
                    mCurrentLux = sensorEvent.values[0];
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    if (quaternionTimestamp != 0) {
                        float[] quaternion = new float[4];
                        SensorManager.getQuaternionFromVector(quaternion, sensorEvent.values);
                        // The quaternion goes to the static EVCamera only when the SDK was built
                        // in init.
                        if (mMidaTor != null) {
                            EVCamera.updateQuaternion(quaternion);
                        }
                    }
                    quaternionTimestamp = sensorEvent.timestamp;
                    break;
            }
        } catch (Throwable ex) {
            Log.e(TAG, "System error.", ex);
        }
    }

    /**
     * Registers both sensors at normal rate, and resets the rotation timestamp so that the first
     * rotation event is skipped again. getDefaultSensor returns null on a device without that
     * sensor, and registerListener then reports false, so that sensor simply sends no events.
     */
    private void enableSensors() {
        SensorManager sensorManager = (SensorManager) getBaseContext().getSystemService(
                Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);

        Sensor rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL);

        quaternionTimestamp = 0;
    }

    /**
     * Unregisters this listener from every sensor at once. mCurrentLux keeps its last value, so a
     * later lighting check may use a stale reading until a new light event arrives.
     */
    private void disableSensors() {
        SensorManager sensorManager = (SensorManager) getBaseContext().getSystemService(
                Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    /**
     * Schedules a single low-light check through the SDK with a delay argument of 1000, so a
     * reading from the light sensor registered just before has time to arrive. For example,
     * threshold 50 and lux 30 publishes LightingLow, which reaches the client through handleEvent;
     * lux 80 only logs, and lux -1 skips the check.
     */
    private void startLowLightingCheck() {
        _signalLightingLowThreshold = EVSettings.getFloat(EVSettings.lighting_low_closer_threshold);
        // A threshold of zero or below turns the check off, and nothing is scheduled.
        if (_signalLightingLowThreshold <= 0) {
            Log.d(TAG, "Signal low lighting is disabled.");
            return;
        }

        try {
            mMidaTor.runCodeOnUIThread(new Runnable() {
                public void run() {
                    try {
                        if (mCurrentLux < 0) {
                            Log.d(TAG, "Cannot signal low lighting because LUX is empty.");
                        } else if (mCurrentLux <= _signalLightingLowThreshold) {
                            Log.d(TAG, "Signaling low lighting: mCurrentLux=" + mCurrentLux + "; lightingLowThreshold=" + _signalLightingLowThreshold);
                            EVPublisherSubscriber.getInstance().publishEvent(EVEvents.DispatchEvent_LightingLow);
                        } else {
                            Log.d(TAG, "Lighting is OK: mCurrentLux=" + mCurrentLux + "; lightingLowThreshold=" + _signalLightingLowThreshold);
                        }
                    } catch (Throwable ex) {
                        Log.e(TAG, "System error.", ex);
                    }
                }
            }, 1000);
        } catch (Throwable ex) {
            Log.e(TAG, "System error.", ex);
        }
    }
}
