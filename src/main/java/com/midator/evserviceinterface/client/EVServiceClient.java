/*
 * Wraps a bound connection to the MidaTor remote service and forwards enrollment, registration,
 * verification, user-list and settings calls to it. connect() starts and binds the service, and
 * serviceConnection stores the binder, registers the preview view's window once, then tells the
 * listener the service is available. Requests pass mRemoteCallback to the service; its completion
 * and window events arrive there and are handed to the listener through runOnUiThread.
 * _remoteService, _view, _context and the window flags are shared by all of these paths, and
 * disconnect() clears them through clearServiceConnection(). Listener callbacks run on the thread
 * that built the client when the service reports from any other thread.
 */
package com.midator.evserviceinterface.client;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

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
import com.midator.evserviceinterface.client.base.EVServiceProperties;
import com.midator.evserviceinterface.constants.EVEnums.abort_reason;
import com.midator.evserviceinterface.constants.EVEnums.enroll_result;
import com.midator.evserviceinterface.constants.EVEnums.verify_result;
import com.midator.evserviceinterface.constants.EVError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client side of the AIDL link to the MidaTor remote service. Nearly every call needs a bound
 * binder; when there is none, the resulting NullPointerException is caught and rethrown as an
 * EVServiceException. An error object returned inside a response is rethrown as it is. Any other
 * Throwable becomes a new EVServiceException that carries only its message, not the cause.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
@SuppressWarnings("unused")
public class EVServiceClient
{
	private final String TAG = EVServiceClient.class.getSimpleName();

	/**
	 * Static, so it is shared by every client instance: the two-argument constructor and
	 * setLicenseCertificate on any instance replace or change the certificate that all instances
	 * send.
	 */
	private static EVServiceProperties _properties = null;
	private Context _context = null;
	/**
	 * Preview view whose window is handed to the service; it may be null, in which case
	 * registerView does nothing and enroll or register through the short overloads return without
	 * a request.
	 */
	private View _view;
	private EVServiceListener _listener = null;
	private IMidaTorRemoteService _remoteService;
	private String _clientVersion;
	private String _remoteVersion;
	/**
	 * Set only after setupWindow succeeds. It is cleared by unregisterWindow and by the
	 * windowRemoved callback, so the next connect or service binding registers the view again.
	 */
	private boolean _hasRegisteredWindow;
	/**
	 * Written from the remote callbacks windowAdded and windowRemoved, not from any request this
	 * class sends.
	 */
	private boolean _isVideoPreviewShowing;
	/**
	 * True after enrollUser or registerUser, false after verifyUser; it records which kind of
	 * request was sent last.
	 */
	private boolean _isEnrollment;
    /**
     * Set in connect by comparing the caller's package with the package that hosts the service.
     */
    private boolean _isLocalService;

    /**
     * Bounds in density-independent pixels; registerWindow converts them to pixels with the
     * display density and clamps the preview height between them.
     */
    private final float MIN_HEIGHT_DP = 190;
    private final float MAX_HEIGHT_DP = 400;

	/**
	 * The properties become the static shared instance, so they also apply to clients created
	 * earlier.
	 */
	public EVServiceClient(EVServiceListener listener, EVServiceProperties properties)
	{
		this(listener);

		_properties = properties;
	}

	/**
	 * Must be called on a thread with a Looper, because the mHandler field initializer creates a
	 * Handler on this thread and runOnUiThread posts to it.
	 */
	public EVServiceClient(EVServiceListener listener)
	{
		this._listener = listener;
        // The constructing thread is treated as the UI thread by runOnUiThread; callbacks from
        // other threads are posted back to it.
        mUiThread = Thread.currentThread();
    }

    public boolean isLocal() {
        return _isLocalService;
    }

	public void setLicenseCertificate(String licenseCertificate)
	{
		// Creates the shared properties object only when none exists, so an existing instance
		// keeps its other values.
		_properties = (null == _properties) ? new EVServiceProperties() : _properties;
		_properties.setLicenseCertificate(licenseCertificate);
	}

	public String getVersion() throws EVServiceException
	{
		try
		{
			// With no bound binder this throws NullPointerException, which the Throwable handler
			// turns into an EVServiceException with the exception's class name as message.
			EVGetVersionResponse getVersionResp = _remoteService.getVersion();

			EVServiceException error = getVersionResp.getError();

			if(null != error)
			{
				Log.e(TAG, "getVersion remote service failed.", error);
                throw error;
			}

            // Appends where the service runs; for example, a reported version V with a service in
            // the caller's own package becomes "V (local)".
            String versionString = getVersionResp.getVersion() + (this.isLocal() ? " (local)" : " (remote)");

			return versionString;

		}
        catch (EVServiceException ex) {throw ex;}
		catch (Throwable ex)
		{
			String msg = String.format("getVersion failed: error=%1$s",
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

	/**
	 * True from onServiceConnected until onServiceDisconnected or disconnect clears the binder.
	 */
	public boolean isConnected()
	{
		return (_remoteService != null);
	}

	public void connect(Context context) throws EVServiceException
	{
        // Passes no view, so no preview window is registered on connection.
        connect(context, null);
	}

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void connect(Context localContext, View view) throws EVServiceException {
        // Uses the caller's own package as the service package, so the service is expected inside
        // the same application and isLocal() becomes true.
        String localApplicationPackageName = localContext.getPackageName();
        connect(localApplicationPackageName, localContext, view);
    }

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void connect(String serviceApplicationPackageName, Context context, View view) throws EVServiceException
	{
		try
		{
            // Compared before anything else so isLocal() reflects this call even when binding
            // later fails.
            _isLocalService = context.getPackageName().equals(serviceApplicationPackageName);
            _view = view;
            _context = context;
            Intent serviceIntent = new Intent();
            // The service class name is fixed; only the hosting package varies between local and
            // remote use.
            String className = "com.midator.remote.MidaTorRemoteService";
            serviceIntent.setClassName(serviceApplicationPackageName, className);
            // On the first call the service is started and bound, and the rest of setup happens
            // later in onServiceConnected. Starting it as well as binding keeps it running after
            // unbind until stop() is sent.
            if (_remoteService == null) {
                _context.startService(serviceIntent);
                _context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // Already bound: the new view is registered right away if no window is registered
                // yet, and failure is reported to the listener instead of thrown.
                if (!_hasRegisteredWindow) {
                    try {
                        registerView(_view);
                    } catch (EVServiceException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _listener.onWindowFailure();
                            }
                        });
                    }
                }
                // On this path the listener is called synchronously on the caller's thread, while
                // the first connection reports availability through a delayed post.
                _listener.onServiceAvailable();
            }
		}
		catch (Throwable ex)
		{
			String msg =  String.format("connect failed to service in package %1$s  error=%2$s", serviceApplicationPackageName,
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}
 	/**
 	 * Tears down in order: remove the preview window, ask the service to stop, then unbind and
 	 * clear the stored binder, view and context. It does nothing when connect was never called,
 	 * since _context is still null then.
 	 */
 	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void disconnect() throws EVServiceException {
        if (null != _context) {
            if (_remoteService != null) {
                // Window removal failure is only printed so that stop and unbind still happen.
                try {
                    unregisterWindow();
                } catch (EVServiceException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The return still runs the finally block, which skips unbinding only because the
                // connection is null.
                if (serviceConnection == null) {
                    return;
                }
                if (_remoteService != null) {
                    // Stopping is skipped when the binder was already lost, but unbinding in the
                    // finally block still happens.
                    EVStopResponse stopResp = _remoteService.stop();

                    EVServiceException error = stopResp.getError();
                    if (null != error) {
                        String msg = "stop remote service failed: " + error.getMessage();
                        Log.e(TAG, msg);
                        throw error;
                    }
                }
            }
            catch (DeadObjectException ex) {
                // A dead binder means the service process has already gone, so it is not reported
                // as a failure and teardown continues.
                Log.d(TAG, "Connection Already Dead");
            }
            catch (EVServiceException ex) {
                throw ex;
            }
            catch (Throwable ex) {
                String msg = String.format("disconnect failed: error=%1$s", (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());
                Log.e(TAG, msg, ex);
                throw new EVServiceException(msg);
            } finally {
                if (serviceConnection != null) {
                    // Runs on every path out of the try, including a thrown error, so the binding
                    // is always released once connect has set a context.
                    _context.unbindService(serviceConnection);
                }
                // After this isConnected() is false and the view is forgotten, so a later connect
                // must supply the view again.
                clearServiceConnection();
            }
        }
	}
	/**
	 * Receives the bind result. Android calls these methods on the main thread, which is usually
	 * the same thread that built the client.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the binder is dropped here; the context, view and window flag remain, so a new
			// binding will reuse them.
			_remoteService = null;
			Log.d(TAG, "Disconnected from MidaTor Remote Service.");
        }

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.d(TAG, "Connected to MidaTor Remote Service.");

			// Converts the raw binder into the AIDL proxy, or into the local object when the
			// service runs in this process.
			_remoteService = IMidaTorRemoteService.Stub.asInterface(service);
            // The view is registered before availability is announced so that the listener can
            // start a request with the window already set up.
            if (!_hasRegisteredWindow) {
                try {
                    registerView(_view);
                } catch (EVServiceException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onWindowFailure();
                        }
                    });
                }
            }
			if(_remoteService != null && null != _context)
			{
				// The Handler belongs to the thread running this callback; the 100 ms delay lets
				// the window setup response settle before the listener is told it may call the
				// service.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() {
						_listener.onServiceAvailable();
					}
				}, 100);
			}
        }
	};

	/**
	 * Returns false both when not bound and when the remote call fails, so callers cannot tell
	 * these apart from a refusal.
	 */
	public boolean getCamera() {
		try {
			if (_remoteService != null) {
			return _remoteService.getCamera();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Does nothing when not bound; a remote failure is only printed.
	 */
	public void releaseCamera() {
			try {
				if (_remoteService != null) {
					_remoteService.releaseCamera();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

    /**
     * Asks the service to remove the preview window previously set up with setupWindow.
     */
    public EVRemoveWindowResponse unregisterWindow() throws EVServiceException
    {
        try
        {
            // The flag is cleared before the remote call, so even a failed removal lets the next
            // connection register the view again.
            _hasRegisteredWindow = false;
            EVRemoveWindowResponse evRemoveWindowResponse = _remoteService.removeWindow();

            EVServiceException error = evRemoveWindowResponse.getError();

            if(null != error)
            {
                Log.e(TAG, "stopCamera remote service failed.", error);
                throw error;
            }
            return evRemoveWindowResponse;
        }
        catch (EVServiceException ex) {throw ex;}
        catch (Throwable ex)
        {
            String msg = String.format("stopCamera failed: error=%1$s",
                    (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

            Log.e(TAG, msg, ex);
            throw new EVServiceException(msg);
        }
	}

	public boolean isAuthenticatorBusy() throws EVServiceException
	{
		try
		{
            // Reports busy when no binder is bound, so callers waiting for an idle authenticator
            // do not start a request without a connection.
            boolean isBusy = true;
            if (_remoteService != null) {
                isBusy = _remoteService.isAuthenticatorBusy();
            }
            return isBusy;
		}

		catch (Throwable ex)
		{
			String msg = String.format("isAuthenticatorBusy failed: error=%1$s",
					(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

    /**
     * Reads the view's window token, position and measured size and hands them to registerWindow;
     * it must run after layout, since an unmeasured view has zero width.
     */
    private void registerView(View previewWindow) throws EVServiceException {
        if (_view != null) {
            if (_hasRegisteredWindow) {
                Log.d(TAG, "Already added view");
            } else {
                WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                IBinder windowToken = previewWindow.getWindowToken();
                int width = previewWindow.getMeasuredWidth();
                int height = previewWindow.getMeasuredHeight();
                int x = previewWindow.getLeft();
                int y = previewWindow.getTop();
                // Checked here so the caller gets a message about measuring; registerWindow
                // repeats the check for direct use.
                if (width == 0) {
                    throw new EVServiceException("View width is zero! This usually means this method was called before a dimension existed.");
                }
                // Position comes from getLeft and getTop, which are relative to the view's parent,
                // not the screen.
                registerWindow(windowToken, x, y, width, height);
            }
        }
    }


    /**
     * Sends the preview rectangle and the callback stub to the service and marks the window as
     * registered on success.
     */
    private void registerWindow(IBinder windowToken,int x, int y, int width, int height) throws EVServiceException {
        Log.d(TAG, "Adding Window");

        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Example: at density 2.0 the limits are 380 and 800 pixels, so a measured height of 1000
        // becomes 800 and a height of 100 becomes 380. Width is not clamped.
        int MIN_HEIGHT = (int) (MIN_HEIGHT_DP * metrics.density);
        int MAX_HEIGHT = (int) (MAX_HEIGHT_DP * metrics.density);
        height =  Math.max(Math.min(height, MAX_HEIGHT), MIN_HEIGHT);

        // A view not yet attached to a window has no token, so the service would have nothing to
        // attach the preview to.
        if (windowToken == null) {
            throw new EVServiceException("Invalid window sent to registerWindow, no Window Token available");
        }
        if (width == 0) {
            throw new EVServiceException("Zero window width supplied. Did you call this before window had measured width?");
        }

        try {
            EVSetupWindowRequest setupWindowRequest = new EVSetupWindowRequest();

            setupWindowRequest.setX(x);
            setupWindowRequest.setY(y);
            setupWindowRequest.setWidth(width);
            setupWindowRequest.setHeight(height);

            // Passing mRemoteCallback here is what lets the service report windowAdded and
            // windowRemoved back to this client.
            EVSetupWindowResponse setupWindowResp = _remoteService.setupWindow(windowToken, setupWindowRequest, mRemoteCallback);

            EVServiceException error = setupWindowResp.getError();
            if (null != error) {
                Log.e(TAG, "setupWindow remote service failed.", error);
                throw error;
            }
            else {
                // Set only when the response carries no error, so a failed setup is retried on the
                // next connection.
                _hasRegisteredWindow = true;
            }
        }
        catch (EVServiceException ex) {throw ex;}
        catch (Throwable ex) {
            String msg = String.format("setupWindow failed: error=%1$s",
                    (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

            Log.e(TAG, msg, ex);
            throw new EVServiceException(msg);
        }
    }

	 // --------------------------------------------
     //               Enrollment Methods
     //---------------------------------------------
    public void enrollUser(String userID, byte[] userKey) throws EVServiceException, EVServiceBusyException {
        // Uses the view given to connect; if that was null the call returns without contacting the
        // service.
        enrollUser(userID, userKey, _view, 0);
    }
    public void enrollUser(String userID, byte[] userKey, View previewWindow) throws EVServiceException, EVServiceBusyException {
        enrollUser(userID, userKey, previewWindow, 0);
    }
	/**
	 * Builds an enroll request with the shared license certificate and the user's id and key, and
	 * sends it with the callback stub; the outcome arrives later through enrollmentCompleted.
	 */
	private void enrollUser(String userID, byte[] userKey, View previewWindow, int reattemptCount) throws EVServiceException, EVServiceBusyException
	{
		// A null preview view makes the call a silent no-op: nothing is sent and no exception is
		// thrown.
		if(previewWindow != null)
		{
			try
			{
				// Set before the request so isEnrollment() already reports true while the request
				// is pending or if it fails.
				_isEnrollment = true;
				EVEnrollRequest enrollReq = new EVEnrollRequest();
				// Null is sent when no properties were ever set.
				String certificate = _properties != null ? _properties.getLicenseCertificate() : null;
				enrollReq.setLicenseCertificate(certificate);
				enrollReq.setUserId(userID);
                enrollReq.setUserKey(userKey);
                // When no binder is bound the request is skipped and the method returns normally,
                // without a callback ever following.
                if (_remoteService != null) {
                    EVEnrollResponse enrollResp = _remoteService.enrollUser(enrollReq, mRemoteCallback);

                    // Busy is checked before the error, so a busy service raises
                    // EVServiceBusyException even if an error is also present.
                    if (enrollResp.getAuthBusy()) {
                        throw new EVServiceBusyException();
                    }

                    EVServiceException error = enrollResp.getError();
                    if (null != error) {
                        Log.e(TAG, "enrollUser remote service failed.", error);
                        throw error;
                    }
                }

			}

			catch (EVServiceException ex) {throw ex;}
			catch(EVServiceBusyException ex) {throw ex;}
			catch (Throwable ex)
			{
				String msg = String.format("enrollUser failed: error=%1$s",
						(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

				Log.e(TAG, msg, ex);
				throw new EVServiceException(msg);
			}
		}
		else {
			// Same no-op outcome as an unbound service: the listener receives no completion.
			return;
		}
	}


    // --------------------------------------------
    //               Registration Methods
    //---------------------------------------------
    public void registerUser(String userID, byte[] userKey) throws EVServiceException, EVServiceBusyException {
        registerUser(userID, userKey, _view, 0);
    }
    public void registerUser(String userID, byte[] userKey, View previewWindow) throws EVServiceException, EVServiceBusyException {
        registerUser(userID, userKey, previewWindow, 0);
    }
    /**
     * Like enrollment, but the request carries no license certificate and a missing binder fails
     * with a wrapped NullPointerException instead of being skipped.
     */
    private void registerUser(String userID, byte[] userKey, View previewWindow, int reattemptCount) throws EVServiceException, EVServiceBusyException
    {
        if(previewWindow != null)
        {
            try
            {
                // Registration shares the enrollment flag, so isEnrollment() cannot tell
                // registration from enrollment.
                _isEnrollment = true;

                EVRegisterRequest regReq = new EVRegisterRequest();

                regReq.setUserId(userID);
                regReq.setUserKey(userKey);

                // The outcome arrives later through registrationCompleted on the callback stub.
                EVRegisterResponse enrollResp = _remoteService.registerUser(regReq, mRemoteCallback);
                if (enrollResp.getAuthBusy()) {
                    throw new EVServiceBusyException();
                }

                EVServiceException error = enrollResp.getError();
                if (null != error) {
                    Log.e(TAG, "registerUser remote service failed.", error);
                    throw error;
                }

            }

            catch (EVServiceException ex) {throw ex;}
            catch(EVServiceBusyException ex) {throw ex;}
            catch (Throwable ex)
            {
                String msg = String.format("registerUser failed: error=%1$s",
                        (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

                Log.e(TAG, msg, ex);
                throw new EVServiceException(msg);
            }
        }
        else {
            return;
        }
    }


	// --------------------------------------------
    // 			   	  Verify Methods
    // --------------------------------------------
    public void verifyUser(String userID, byte[] nonce) throws EVServiceException, EVServiceBusyException
	{
		try
		{
			// Verification needs no preview view argument; it relies on whatever window is already
			// registered.
			_isEnrollment = false;
			EVVerifyRequest verifyReq = new EVVerifyRequest();

			verifyReq.setUserId(userID);
			verifyReq.setNonce(nonce);

			String certificate = _properties != null ? _properties.getLicenseCertificate() : null;
			verifyReq.setLicenseCertificate(certificate);

			// The result, including the signed nonce, arrives later through verificationCompleted.
			EVVerifyResponse verifyResp = _remoteService.verifyUser(verifyReq, mRemoteCallback);

            EVServiceException error = verifyResp.getError();

            // Busy takes priority over an error returned in the same response.
            if (verifyResp.getAuthBusy()) {
                throw new EVServiceBusyException();
            }
			if(null != error)
			{
				Log.e(TAG, "verifyUser remote service failed.", error);
                throw error;
			}
		}
		catch (EVServiceException ex) {throw ex;}
		catch (EVServiceBusyException ex) {throw ex;}
		catch (Throwable ex)
		{
			String msg = String.format("verifyUser failed: error=%1$s",
					(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

	 // --------------------------------------------
     //               Continue Authentication
     //---------------------------------------------
	public void continueAuth() throws EVServiceException
	{
		try
		{
			// Sends no request data; the service decides what to continue from its own current
			// state.
			EVContinueAuthResponse continueResponse = _remoteService.continueAuth();

			EVServiceException error = continueResponse.getError();

			if (null != error)
			{
				Log.e(TAG, "continueAuth remote service failed.", error);
                throw error;
			}
		}
        catch (EVServiceException ex) {throw ex;}
		catch (Throwable ex)
		{
			String msg = String.format("continueAuth failed: error=%1$s",
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

	 // --------------------------------------------
     //              Utility Methods
     //---------------------------------------------
	public boolean isUserEnrolled(String userID) throws EVServiceException
	{
        try
		{
			EVIsUserEnrolledRequest isUserEnrolledReq = new EVIsUserEnrolledRequest();
			isUserEnrolledReq.setUserId(userID);
			EVIsUserEnrolledResponse isUserEnrolledResp = _remoteService.isUserEnrolled(isUserEnrolledReq);

			EVServiceException error = isUserEnrolledResp.getError();

			if(null != error)
			{
				Log.e(TAG, "isUserEnrolled remote service failed.", error);
                throw error;
			}

			// Only reached when the response carries no error.
			return isUserEnrolledResp.getEnrolled();
		}
        catch (EVServiceException ex) {throw ex;}
		catch (Throwable ex)
		{
			String msg = String.format("isUserEnrolled failed: error=%1$s",
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

	public String[] getEnrolledUsers() throws EVServiceException
	{
        try
		{
			// Unlike most methods here, this one has no separate handler for EVServiceException,
			// so an error returned by the service is rethrown as a new exception whose message is
			// wrapped in "getEnrolledUsers failed".
			EVGetEnrolledUsersResponse getEnrolledUsersResp = _remoteService.getEnrolledUsers();

			EVServiceException error = getEnrolledUsersResp.getError();

			if(null != error)
			{
				Log.e(TAG, "getEnrolledUsers remote service failed.", error);
                throw error;
			}

			// A null user list throws NullPointerException, which the handler below also wraps; an
			// empty list gives an empty array.
			List<String> userList = getEnrolledUsersResp.getUserIds();
			String[] results = new String[userList.size()];
			userList.toArray(results);
			return results;
		}

		catch (Throwable ex)
		{
			String msg = String.format("getEnrolledUsers failed: error=%1$s",
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

	public boolean isUserRegistered(String userID) throws EVServiceException
	{
        try
		{
			EVIsUserRegisteredRequest isUserRegisteredReq = new EVIsUserRegisteredRequest();
			isUserRegisteredReq.setUserId(userID);
			EVIsUserRegisteredResponse isUserRegisteredResp = _remoteService.isUserRegistered(isUserRegisteredReq);

			EVServiceException error = isUserRegisteredResp.getError();

			if(null != error)
			{
				Log.e(TAG, "isUserRegistered remote service failed.", error);
                throw error;
			}

			return isUserRegisteredResp.getRegistered();
		}
        catch (EVServiceException ex) {throw ex;}
		catch (Throwable ex)
		{
			String msg = String.format("isUserRegistered failed: error=%1$s",
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

	public String[] getRegisteredUsers() throws EVServiceException
	{
        try
		{
			EVGetRegisteredUsersResponse getRegisteredUsersResp = _remoteService.getRegisteredUsers();

			EVServiceException error = getRegisteredUsersResp.getError();

			if(null != error)
			{
				Log.e(TAG, "getRegisteredUsers remote service failed.", error);
                throw error;
			}

			// Same conversion and same wrapping of service errors as getEnrolledUsers.
			List<String> userList = getRegisteredUsersResp.getUserIds();
			String[] results = new String[userList.size()];
			userList.toArray(results);
			return results;
		}

		catch (Throwable ex)
		{
			String msg = String.format("getRegisteredUsers failed: error=%1$s",
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

	/**
	 * Reflects the last windowAdded or windowRemoved callback from the service.
	 */
	public boolean isVideoPreviewShowing()
	{
		return _isVideoPreviewShowing;
	}

	/**
	 * Reports the kind of the last request started, not whether one is still running.
	 */
	public boolean isEnrollment()
	{
		return _isEnrollment;
	}

    public void removeUser(String userID) throws EVServiceException
    {
        try
        {
            EVRemoveUserRequest removeUserReq = new EVRemoveUserRequest();
            removeUserReq.setUserId(userID);

            EVRemoveUserResponse removeUserResp = _remoteService.removeUser(removeUserReq);

            EVServiceException error = removeUserResp.getError();

            if(null != error)
            {
                Log.e(TAG, "removeUser remote service failed.", error);
                throw error;
            }

        }
        catch (EVServiceException ex) {throw ex;}
        catch (Throwable ex)
        {
            String msg = String.format("removeUser failed: error=%1$s",
                    (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

            Log.e(TAG, msg, ex);
            throw new EVServiceException(msg);
        }
    }

    public void removeAllUsers() throws EVServiceException
    {
        try
        {
            EVRemoveAllUsersResponse removeAllUsersResp = _remoteService.removeAllUsers();

            EVServiceException error = removeAllUsersResp.getError();

            if(null != error)
            {
                Log.e(TAG, "removeAllUsers remote service failed.", error);
                throw error;
            }

        }
        catch (EVServiceException ex) {throw ex;}
        catch (Throwable ex)
        {
            String msg = String.format("removeAllUsers failed: error=%1$s",
                    (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

            Log.e(TAG, msg, ex);
            throw new EVServiceException(msg);
        }
    }

	public void unregisterUser(String userID) throws EVServiceException
	{
        try
		{
            EVUnregisterUserRequest unregisterUserReq = new EVUnregisterUserRequest();
            unregisterUserReq.setUserId(userID);

            EVUnregisterUserResponse unregisterUserResp = _remoteService.unregisterUser(unregisterUserReq);

			EVServiceException error = unregisterUserResp.getError();

			if(null != error)
			{
				Log.e(TAG, "unregisterUser remote service failed.", error);
                throw error;
			}

		}
        catch (EVServiceException ex) {throw ex;}
		catch (Throwable ex)
		{
			String msg = String.format("unregisterUser failed: error=%1$s",
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

	public void unregisterAllUsers() throws EVServiceException
	{
        try
		{
            EVUnregisterAllUsersResponse unregisterAllUsersResp = _remoteService.unregisterAllUsers();

			EVServiceException error = unregisterAllUsersResp.getError();

			if(null != error)
			{
				Log.e(TAG, "unregisterAllUsers remote service failed.", error);
                throw error;
			}

		}
        catch (EVServiceException ex) {throw ex;}
		catch (Throwable ex)
		{
			String msg = String.format("unregisterAllUsers failed: error=%1$s",
				(ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

			Log.e(TAG, msg, ex);
			throw new EVServiceException(msg);
		}
	}

    /**
     * Asks the service whether the user is compliant and adds the reported errors to errorList.
     *
     * @return the compliance flag reported by the service.
     * @throws EVServiceException if the service call fails.
     */
    public boolean checkCompliance(String userID, Set<EVError> errorList) throws EVServiceException
    {
        try
        {
            EVCheckComplianceRequest request = new EVCheckComplianceRequest();

            String certificate = _properties != null ? _properties.getLicenseCertificate() : null;
            request.setLicenseCertificate(certificate);

            request.setUserId(userID);

            EVCheckComplianceResponse response = _remoteService.checkCompliance(request);

            EVServiceException error = response.getError();

            if(null != error)
            {
                Log.e(TAG, "checkCompliance remote service failed.", error);
                throw error;
            }

            // Only reached when the service returned no error, so errorList is left unchanged on
            // failure.
            response.populateEVErrors(errorList);

            return response.getCompliant();
        }
        catch (EVServiceException ex) {throw ex;}
        catch (Throwable ex)
        {
            String msg = String.format("checkCompliance failed: error=%1$s",
                    ((ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName()));

            Log.e(TAG, msg, ex);
            throw new EVServiceException(msg);
        }
    }

    /**
     * Reads the setting as text and converts it by the requested type. An unsupported type returns
     * null; a parse failure throws an unchecked NumberFormatException, which is not wrapped.
     */
    public <T> T getSetting(String name, Class<T> classType) throws EVServiceException
    {
        String temp = getSetting(name);
        T ret = null;
        if (classType == Integer.class)
        {
            // An empty value reads as 0; a null value throws NullPointerException from isEmpty.
            ret = classType.cast(temp.isEmpty() ? 0 : Integer.parseInt(temp));
        }
        else if (classType == Boolean.class)
        {
            // Booleans are stored as integers: "1" gives true, "0" or "2" give false, and "true"
            // throws NumberFormatException.
            Boolean result = (Integer.parseInt(temp) == 1);
            ret = classType.cast(result);
        }
        else if (classType == Float.class)
        {
            Float result = Float.parseFloat(temp);
            ret = classType.cast(result);
        }
        else if (classType == Double.class)
        {
            Double result = Double.parseDouble(temp);
            ret = classType.cast(result);
        }
        else if (classType == String.class)
        {
            // Text is returned unchanged, including null.
            ret = classType.cast(temp);
        }
        return ret;
    }

    public String getSetting(String name) throws EVServiceException
    {
        try
        {
            EVGetSettingRequest getSettingReq = new EVGetSettingRequest();

            getSettingReq.setName(name);

            EVGetSettingResponse getSettingResp = _remoteService.getSetting(getSettingReq);

            EVServiceException error = getSettingResp.getError();

            if(null != error)
            {
                Log.e(TAG, "getSetting remote service failed.", error);
                throw error;
            }
            return getSettingResp.getValue();
        }
        catch (EVServiceException ex) {throw ex;}
        catch (Throwable ex)
        {
            String msg = String.format("getSetting failed: error=%1$s",
                    (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

            Log.e(TAG, msg, ex);
            throw new EVServiceException(msg);
        }
    }

    public void setSetting(String name, Object value) throws EVServiceException
    {
        try
        {
            EVSetSettingRequest setSettingReq = new EVSetSettingRequest();

            setSettingReq.setName(name);
            // Every value is sent as its toString text, so true is sent as "true"; reading that
            // back with getSetting(name, Boolean.class) would fail, since that parses an integer.
            setSettingReq.setValue((value != null) ? value.toString() : null);

            EVSetSettingResponse setSettingResp = _remoteService.setSetting(setSettingReq);

            EVServiceException error = setSettingResp.getError();

            if(null != error)
            {
                Log.e(TAG, "setSetting remote service failed.", error);
                throw error;
            }
        }
        catch (EVServiceException ex) {throw ex;}
        catch (Throwable ex)
        {
            String msg = String.format("setSetting failed: error=%1$s",
                    (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

            Log.e(TAG, msg, ex);
            throw new EVServiceException(msg);
        }
    }

    public Map<String, String> getSettings() throws EVServiceException
    {
        try
        {
            EVGetSettingsResponse getSettingsResp = _remoteService.getSettings();

            EVServiceException error = getSettingsResp.getError();

            if (null != error) {
                Log.e(TAG, "getSettings remote service failed.", error);
                throw error;
            }
            // The map is returned as the response holds it.
            return getSettingsResp.getSettings();
        } catch (EVServiceException ex) {
            throw ex;
        } catch (Throwable ex) {
            String msg = String.format("getSettings failed: error=%1$s",
                    (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName());

            Log.e(TAG, msg, ex);
            throw new EVServiceException(msg);
        }
    }

	/**
	 * Callback stub handed to the service with each window setup and request. Its methods run on a
	 * binder thread when the service is in another process, so each one posts to the listener
	 * through runOnUiThread.
	 */
	private IMidaTorRemoteCallback mRemoteCallback = new IMidaTorRemoteCallback.Stub()
	{
		@Override
		public void enrollmentCompleted(final EVEnrollCompletionRequest response) throws RemoteException {
			// The result values are read before posting, but the user key and public key are read
			// from the response inside the posted task.
			try {
				final enroll_result enrollResult = response.getEnrollmentResult();
				final abort_reason abortReason = response.getAbortResult();
                // Unlike registration and verification, enrollment completion does not stop the
                // service first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _listener.enrollmentCompleted(new EVEnrollCompletion(enrollResult,abortReason, response.getUserKey(), response.getPublicKey()));
                    }
                });
				Log.d(TAG, "Finished enrollmentCompleted.");
			} catch (Throwable ex) {
				Log.e(TAG, "Failed in enrollmentCompleted.", ex);
				// This fallback calls the listener directly on the callback's thread, not through
				// runOnUiThread as the other paths do.
				_listener.enrollmentCompleted(new EVEnrollCompletion(enroll_result.error, abort_reason.abort_none));
			}
		}

		@Override
		public void registrationCompleted(final EVRegisterCompletionRequest response) throws RemoteException {
			// Registration and verification completion stop the service first. If stop throws, the
			// catch branch reports an error result to the listener even when the service reported
			// success.
			try {
                //Stop Camera
                if (_remoteService != null) {
                    _remoteService.stop();
                }
                final verify_result verifyResult = response.getVerificationResult();
                final abort_reason abortReason = response.getAbortResult();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _listener.registrationCompleted(new EVRegisterCompletion(verifyResult,abortReason,response.getUserKey(), response.getPublicKey()));
                    }
                });
				Log.d(TAG, "Finished registrationCompleted.");
			} catch (Throwable ex) {
				Log.e(TAG, "Failed in registrationCompleted.", ex);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The error result carries no user key or public key.
						_listener.registrationCompleted(new EVRegisterCompletion(verify_result.error, abort_reason.abort_none));
					}
				});
			}
		}

		@Override
		public void verificationCompleted(final EVVerifyCompletionRequest response) {
			try {

                //Stop Camera
                if (_remoteService != null) {
                    // Same stop-then-report order as registrationCompleted, so a failing stop
                    // turns the result into an error.
                    _remoteService.stop();
                }
				final verify_result verifyResult = response.getVerificationResult();
				final abort_reason abortReason = response.getAbortResult();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The signed nonce answers the nonce sent in verifyUser.
                        _listener.verificationCompleted(new EVVerifyCompletion(verifyResult, abortReason, response.getUserKey(), response.getSignedNonce()));
                    }
                });
				Log.d(TAG, "Finished verificationCompleted.");
			}
			catch (Throwable ex) {
				Log.e(TAG, "Failed in verificationCompleted.", ex);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_listener.verificationCompleted(new EVVerifyCompletion(verify_result.error, abort_reason.abort_none));
					}
				});
			}
		}

		@Override
		public void handleEvent(final int eventID, String[] keys, String[] values) throws RemoteException {
			// Pairs keys and values by index; a duplicate key keeps the later value, and a values
			// array shorter than keys throws ArrayIndexOutOfBoundsException back to the service.
			final Map<String,String> params = new HashMap<>();
			for (int index = 0; index < keys.length; ++index) {
				params.put(keys[index], values[index]);
			}
			// The map is fully built before posting, so the listener never sees it half filled.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_listener.handleEvent(eventID, params);
				}
			});
		}

		@Override
		public void windowAdded() throws RemoteException {
			Log.d(TAG, "Window Added ");
			// The flag is set on the callback's thread before the listener runs, so the listener
			// already sees isVideoPreviewShowing() true.
			_isVideoPreviewShowing = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_listener.onWindowAdded();
				}
			});
		}

		@Override
		public void windowRemoved()throws RemoteException
		{
			Log.d(TAG, "Window Removed ");
			_isVideoPreviewShowing = false;
			// Clearing the registration flag lets the next connect or binding set up the window
			// again.
			_hasRegisteredWindow = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_listener.onWindowRemoved();
				}
			});
		}

	};

    /**
     * Drops the binder, view and context together; isConnected() becomes false and disconnect
     * becomes a no-op until connect runs again.
     */
    private void clearServiceConnection()
	{
		_remoteService = null;
		_view = null;
		_context = null;
	}

    /**
     * Created during field initialization on the constructing thread, which therefore needs a
     * Looper; it is the target of every post in runOnUiThread.
     */
    final Handler mHandler = new Handler();
    /**
     * Assigned in the constructor body, after field initializers such as mHandler have already
     * run.
     */
    final Thread  mUiThread;

    /**
     * Runs the action inline when already on the constructing thread, otherwise queues it on that
     * thread's Looper. Queued actions run later, so state read inside them may have changed by
     * then.
     */
    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }
}
