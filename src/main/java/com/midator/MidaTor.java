/*
 * Wraps an EVAuthenticator behind a small enroll/verify API and turns its published events into
 * callbacks on one listener. The constructor builds a table of device and license settings,
 * creates the authenticator and then subscribes this instance to the shared publisher. enrollUser
 * and verifyUser set the shared fields _isEnrollment, _user_key and _user_name, check the name
 * and, for enrollment, device compliance, then call startAuth. Results come back through
 * handleEvent, which turns integer codes into enums and passes them to signalEnrollment or
 * signalVerification. Those methods choose the callback by the listener's runtime type.
 */
package com.midator;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.midator.core.EVAuthenticator;
import com.midator.core.EVPublisherSubscriber;
import com.midator.core.EVSettings;
import com.midator.evserviceinterface.constants.EVEnums;
import com.midator.evserviceinterface.constants.EVEnums.abort_reason;
import com.midator.evserviceinterface.constants.EVEnums.enroll_result;
import com.midator.evserviceinterface.constants.EVEnums.license_result;
import com.midator.evserviceinterface.constants.EVEnums.verify_result;
import com.midator.evserviceinterface.constants.EVError;
import com.midator.evserviceinterface.constants.EVEvents;
import com.midator.exceptions.InvalidUsernameException;
import com.midator.exceptions.UnknownUsernameException;
import com.midator.listeners.MidaTorAbstractListener;
import com.midator.listeners.MidaTorCaptureListener;
import com.midator.listeners.MidaTorListener;
import com.midator.listeners.MidaTorLocalListener;
import com.midator.listeners.MidaTorServiceListener;
import com.midator.utility.EVUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives SDK events through the publisher and forwards them to whichever listener subtype was
 * supplied. Service and local listeners receive user keys. Plain MidaTorListener receives only
 * success and error.
 */
public class MidaTor implements  EVPublisherSubscriber.EVSubscriber
{
    /**
     * Log tag for every message written by this class.
     */
    public final static String TAG = MidaTor.class.getSimpleName();

    /**
     * Its runtime type decides which callbacks fire and whether user keys are passed along; it can
     * be replaced at any time through setListener.
     */
    private MidaTorAbstractListener   _listener;

    private MidaTorProperties _properties;

    /**
     * Set to ENROLL or VERIFY only after the username has passed validation; read through getMode.
     */
    private EVMode _mode;

    protected String _license_certificate;

    /**
     * Always stored trimmed and lowercased by setUsername; startAuth and getUsername dereference
     * it, so a username must be set first.
     */
    protected String _user_name;

    /**
     * Key handed to the authenticator for enrollment and back to service or local listeners on
     * success; verifyUser resets it to null.
     */
    protected byte[] _user_key;

    private Activity _currentActivity;

    /**
     * Chooses between enrollment and verification inside startAuth.
     */
    protected boolean _isEnrollment = false;

    /**
     * Reset to false at the start of each enrollment or verification and set to true by an Aborted
     * event.
     */
    private boolean  abortActivity  = false;

    protected EVAuthenticator _evAuthenticator;

    /**
     * Supplies the files directory, content resolver, assets, string resources and main looper,
     * and is used to start activities.
     */
    private ContextWrapper launching_context;

    /**
     * Runs the web settings update off the main thread. Because of short-circuit evaluation, a
     * failed update aborts without checking compliance, and compliance is checked only after a
     * successful update.
     */
    private class ComplianceAsyncTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... param)
        {
            if (!EVAuthenticator.updateWebSettings() ||
                    EVUtility.getComplianceIssues(launching_context).size() > 0)
            {
                // Published from the background thread; this instance receives it through
                // handleEvent as an aborted enrollment.
                complianceAbort();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
        }
    }

    /**
     * Each constructor overwrites this, so it holds the most recently created instance. That
     * instance's finalize clears it.
     */
    public static MidaTor currentMidaTor = null;

    public MidaTor(ContextWrapper context, MidaTorAbstractListener listener, MidaTorProperties properties) throws IOException {
        // Assigned before anything else, so the static reference points here while the rest of the
        // constructor runs.
        currentMidaTor = this;

        this._listener = listener;
        this._properties = properties;

        launching_context = context;

        Log.d(TAG, "Starting MidaTor SDK: device=" + EVSettings.getDeviceName() + "; activity=" + context.getClass());

        // The device identifier sent to the authenticator is the platform ANDROID_ID.
        String deviceId = Settings.Secure.getString(launching_context.getContentResolver(), Settings.Secure.ANDROID_ID);

        launching_context.getFilesDir().getAbsolutePath();

        // Key/value pairs for the authenticator. A null license or service URL becomes an empty
        // string, so the local-listener constructor, which passes a null URL, yields SERVICE_URL =
        // "".
        String[][] args =
                {
                        { EVSettings.DEVICE_MANUFACTURER, Build.MANUFACTURER },
                        { EVSettings.DEVICE_MODEL,        Build.MODEL        },
                        { EVSettings.DEVICE_IDENTIFIER,   deviceId           },
                        { EVSettings.OS_VERSION,          "Android " + Build.VERSION.RELEASE },
                        { EVSettings.LICENSE_CERTIFICATE, properties.getLicenseCertificate() != null ? properties.getLicenseCertificate() : "" },
                        { EVSettings.SERVICE_URL,         properties.getServiceUrl() != null ? properties.getServiceUrl() : ""  }
                };
        Log.d(TAG, "EV dataDirectory =" + getDataDirectory());

        // Authenticator data lives in the app's internal files directory, the same path
        // getDataDirectory returns.
        _evAuthenticator = new EVAuthenticator(launching_context, args, getDataDirectory(),  launching_context.getResources().getAssets());

        // Subscribing comes last, so events reach handleEvent only once _evAuthenticator exists.
        EVPublisherSubscriber.getInstance().addSubscriber(this);
    }

    public MidaTor(ContextWrapper context, MidaTorListener listener, String license_certificate) throws IOException {
        // License only; the service URL stays null.
        this(context,listener,new MidaTorProperties(license_certificate));
    }

    public MidaTor(ContextWrapper context, MidaTorServiceListener listener,
                     String license_certificate, String service_url) throws IOException {
        // Supplies both a license and a service URL.
        this(context,listener,new MidaTorProperties(license_certificate, service_url));
    }

    public MidaTor(ContextWrapper context, MidaTorLocalListener listener, String license_certificate) throws IOException {
        // Same properties as the MidaTorListener form; only the listener type differs, and that
        // type later decides whether keys are delivered.
        this(context,listener,new MidaTorProperties(license_certificate,null));
    }

    public String getDataDirectory(){
        return launching_context.getFilesDir().getAbsolutePath();
    }

    public EVAuthenticator getAuthenticator()
    {
        return _evAuthenticator;
    }

    /**
     * Undoes the constructor's registration and clears the shared reference if it still points
     * here. It runs only when the instance is garbage collected.
     */
    @Override
    protected void finalize() {
        EVPublisherSubscriber.getInstance().removeSubscriber(this);
        if (currentMidaTor == this) currentMidaTor = null;
    }

    public void stop()
    {
        // Cancels any running request and gives app_background as the abort reason.
        _evAuthenticator.cancelRequest(abort_reason.app_background);
    }

    public boolean isEnrollment()
    {
        return _isEnrollment;
    }

    /**
     * Requires a prior enrollUser or verifyUser call, since _user_name must be set. Enrollment
     * also passes _user_key, which stays null for a plain MidaTorListener.
     */
    public boolean startAuth(){
        return isEnrollment() ? _evAuthenticator.startEnrollment(_user_name.toLowerCase(), _user_key)
                : _evAuthenticator.startVerification(_user_name.toLowerCase());
    }
    public boolean continueAuth(){
        return _evAuthenticator.continueAuth();
    }


    public void enrollUser(String user_name)
            throws InvalidUsernameException
    {
        // Ignores the boolean result and passes no key, so service and local listeners get a
        // generated key.
        enrollUser(user_name.toLowerCase(), null);
    }

    /**
     * Returns false when compliance fails and otherwise returns startAuth's result. An invalid
     * name throws, but only after _isEnrollment and _user_key have already been changed.
     */
    public boolean enrollUser(String username, byte[] user_key)
            throws InvalidUsernameException
    {
        abortActivity = false;
        // A key is generated only for service or local listeners when none is given. For example,
        // a service listener passing an empty array gets a fresh key from generateUserKey.
        if (((_listener instanceof MidaTorServiceListener || _listener instanceof MidaTorLocalListener)) &&
                (user_key == null ||user_key.length == 0)) {
            Log.d(TAG, "Generating user key: username=" + username.toLowerCase());
            user_key = _evAuthenticator.generateUserKey();
        }
        _isEnrollment = true;
        _user_key = user_key;

        // setUsername normalises the name, so " Alice " becomes "alice"; a blank name trims to
        // empty and is rejected.
        String validName = setUsername(username.toLowerCase());
        if (validName == null || validName.trim().length() == 0 || !_evAuthenticator.isUsernameValid(validName.toLowerCase()))
        {
            throw new InvalidUsernameException("Invalid username: " + validName.toLowerCase());
        }

        setMode(EVMode.ENROLL);

        // In restricted mode, startAuth still runs immediately. Any compliance abort arrives later
        // from the background task as an enrollment completed event.
        if (!_properties.isDisableWebSettings()) {
            // Restricted mode comes from stored settings, which the background task may refresh.
            boolean isRestricted = EVSettings.getBoolean(EVSettings.restricted_mode);
            if (isRestricted) {
                Log.d(TAG, "Device is restricted. Trying web settings update...");
                // use background thread to call web service to update settings
                new ComplianceAsyncTask().execute((Void[]) null);
            } else if (EVUtility.getComplianceIssues(launching_context).size() > 0) {
                // abort if device is not itself compliant
                complianceAbort();
                // The caller sees false, and the listener later receives enrollmentCompleted with
                // failure through the published event.
                return false;
            }
        } else {
            // abort if device is not itself compliant
            if (EVUtility.getComplianceIssues(launching_context).size() > 0) {
                complianceAbort();
                return false;
            }
        }

        // Reached in restricted mode and on compliant devices alike.
        return startAuth();

    }
    /**
     * Unlike enrollUser, verification runs no compliance check and requires an existing enrollment
     * for the normalised name.
     */
    public boolean verifyUser(String username)
            throws UnknownUsernameException,InvalidUsernameException
    {
        abortActivity = false;
        _isEnrollment = false;
        _user_key = null;

        String validName = setUsername(username.toLowerCase());
        if (validName == null || validName.trim().length() == 0 || !_evAuthenticator.isUsernameValid(validName.toLowerCase())) {
            throw new InvalidUsernameException("Invalid username: " + validName.toLowerCase());
        }

        if (!_evAuthenticator.isUserEnrolled(validName.toLowerCase()))
            throw new UnknownUsernameException ("Unknown username: " + validName.toLowerCase() + ". Please enroll before you verify.");

        setMode(EVMode.VERIFY);

        return startAuth();

    }

    public void removeUser(String userId) {
        Log.d(TAG, "Removing MidaTor enrollment: userId=" + userId);
        // The id is lowercased first, matching how names are stored at enrollment.
        _evAuthenticator.deleteEnrollments (userId.toLowerCase());
    }

    public void removeAllUsers()
    {
        Log.d(TAG, "Removing MidaTor enrollment for all users.");
        // The list is built from the enrolled-users array before any deletion starts, so removing
        // entries does not change the loop.
        List<String> usernames = Arrays.asList(_evAuthenticator.getEnrolledUsers());
        for (String username : usernames) {
            removeUser(username.toLowerCase());
        }

    }

    public boolean isUserEnrolled(String username)
    {
        // Returns false for null or empty input. A whitespace-only name passes the length check
        // and is trimmed before the lookup.
        return ( (username != null) &&
                username.length() != 0 &&
                _evAuthenticator.isUserEnrolled(username.trim().toLowerCase()) );
    }



    public List<String> getEnrolledUsers(){
        return Arrays.asList(_evAuthenticator.getEnrolledUsers());
    }

    public boolean isAuthenticatorBusy()
    {
        return _evAuthenticator.isAuthenticationBusy();
    }

    private void complianceAbort()
    {
        // Logs the device manufacturer and model, then reports the device as unsupported.
        Log.d(TAG, "Aborting MidaTor because device is not compliant: deviceManufacturer=" + Build.MANUFACTURER + "; deviceModel=" + Build.MODEL);

        Map<String, String> params = new HashMap<String, String>();
        // Codes are written as decimal strings; handleEvent reads them back as integers under the
        // same keys.
        params.put("result", String.valueOf(enroll_result.aborted.getCode()));
        params.put("abort_reason", String.valueOf(abort_reason.unsupported_device.getCode()));

        EVPublisherSubscriber.getInstance().publishEvent(EVEvents.DispatchEvent_EnrollmentCompleted, params);

    }
    /**
     * Adds any device or license problems to errors. It returns true only when the set is empty at
     * the end, so entries already present on entry also give false. With a null set, the result is
     * false only when a license problem is found.
     */
    public boolean checkCompliance( String username, Set<EVError> errors)
    {
        boolean compliant = false;

        if (EVUtility.getComplianceIssues(launching_context).size() > 0) {
            EVError deviceError = null;
            if (errors != null)
            {
                deviceError = EVError.EVUnsupportedDeviceError;
                deviceError.setDescription(launching_context.getString(R.string.compliance_incompatible_message));
            }

            if (deviceError != null) errors.add (deviceError);
        }

        // License validation runs only off the main thread; on the main thread this step is
        // skipped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            license_result result = EVAuthenticator.validateLicense(username.toLowerCase());

            if (result != null) {
                EVError licenseError = null;

                // Each of the three license results maps to EVInvalidLicenseError with its own
                // description; any other result adds nothing.
                if (result == license_result.customer_not_active) {
                    licenseError = EVError.EVInvalidLicenseError;
                    licenseError.setDescription(launching_context.getString(R.string.capture_license_limited_suggestion));
                } else if (result == license_result.certificate_expired) {
                    licenseError = EVError.EVInvalidLicenseError;
                    licenseError.setDescription(launching_context.getString(R.string.capture_license_expired_suggestion));
                } else if (result == license_result.certificate_invalid) {
                    licenseError = EVError.EVInvalidLicenseError;
                    licenseError.setDescription(launching_context.getString(R.string.capture_license_invalid_suggestion));
                }

                if (licenseError != null) {
                    if (errors == null) {
                        return compliant;
                    } else {
                        errors.add(licenseError);
                    }
                }
            }
        }
        if (errors == null || errors.size() == 0) compliant = true;
        return compliant;
    }

    public void signalLowLighting()
    {

        // Only capture listeners are told about low light; other listener types ignore it.
        if (_listener instanceof MidaTorCaptureListener)
        {
            ((MidaTorCaptureListener) _listener).lightingLevelTooLow();
        }
    }

    public void signalEnrollment(enroll_result enrollResult, abort_reason abortReason)
    {
        // Only the success result counts as success; the abort reason is converted into an
        // EVError, which may stand for no error.
        boolean success = enrollResult == enroll_result.success;
        EVError error = EVAuthenticator.abortReason2error(abortReason);
        signalEnrollment(success,error);
    }

    public void signalEnrollment(boolean success,EVError error)
    {
        byte[] noKey = null;

        // The key goes out only on success. Service is checked before local and plain listeners,
        // so a listener of more than one type gets the first matching callback, and a listener of
        // none of these types gets nothing.
        if (_listener instanceof MidaTorServiceListener)
            ((MidaTorServiceListener) _listener).enrollmentCompleted(success, success ? _user_key : noKey, error);
        else if (_listener instanceof MidaTorLocalListener)
            ((MidaTorLocalListener) _listener).enrollmentCompleted(success, success ? _user_key : noKey, error);

        else if (_listener instanceof  MidaTorListener)
            ((MidaTorListener) _listener).enrollmentCompleted(success, error);
    }


    public void signalVerification(verify_result verifyResult, abort_reason abortReason, byte[] data)
    {
        // verify_success decides success; data carries the user key taken from the event.
        boolean success = EVEnums.verify_success(verifyResult);
        EVError error = EVAuthenticator.abortReason2error(abortReason);
        signalVerification(success, error, data);
    }
    public void signalVerification(boolean success, EVError error, byte[]userKey)
    {
        // On failure, service and local listeners receive a null key whatever the event carried.
        if (_listener instanceof MidaTorServiceListener)
            ((MidaTorServiceListener) _listener).verificationCompleted(success, !success ? null : userKey, error);

        else if (_listener instanceof MidaTorLocalListener)
            ((MidaTorLocalListener) _listener).verificationCompleted(success, !success ? null : userKey, error);

        else if (_listener instanceof MidaTorListener)
            ((MidaTorListener) _listener).verificationCompleted(success, error);
    }

    /**
     * Later events go to the new listener; a verification or enrollment already running reports
     * there too.
     */
    public void setListener(MidaTorAbstractListener listener) {this._listener = listener;}

    public String getUsername() {return  _user_name.toLowerCase();}

    public String setUsername (String username) {
        _user_name = username != null? username.trim().toLowerCase() : null;
        return _user_name;
    }

    /**
     * Package-private; returns the key as stored, without copying it.
     */
    byte[] getUserKey() { return _user_key; }

    EVMode getMode()
    {
        return _mode;
    }

    private void setMode(EVMode mode)
    {
        _mode = mode;
    }

    /**
     * Every completion, success or abort, reaches the listener through signalEnrollment.
     */
    void enrollmentCompleted(enroll_result enrollResult, abort_reason abortReason)
    {
        Log.d(TAG, "Enrollment Completed");

        signalEnrollment(enrollResult, abortReason);
    }

    public void runCodeOnUIThread ( Runnable codeToRun) {
        // A new Handler on the context's main looper is made per call; the runnable is queued even
        // when called from the UI thread.
        Handler mainHandler = new Handler(launching_context.getMainLooper());
        //-------- execute runnable on main looper
        mainHandler.post(codeToRun);
    }
    /**
     * For example, a delay of 500 runs the code about half a second later.
     */
    public void runCodeOnUIThread ( Runnable codeToRun, long delayMillis) {
        Handler mainHandler = new Handler(launching_context.getMainLooper());
        //-------- execute runnable on main looper after a delay
        mainHandler.postDelayed(codeToRun, delayMillis);
    }


    /**
     * Caller flags are combined with fixed ones. NEW_TASK allows starting from a non-activity
     * context, and NO_HISTORY keeps the launched screen off the back stack.
     */
    public void launchRootActivity(Class launchClass,int flags){

        final Intent intent = new Intent(launching_context, launchClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                | flags
                |Intent.FLAG_ACTIVITY_NO_HISTORY
                |Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The start happens on the UI thread; a failure is logged and never reaches the caller.
        runCodeOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    launching_context.startActivity(intent);
                } catch (Throwable ex){
                    Log.e(TAG,"Failed to launching activity",ex);
                }

            }
        });



    }


    public String getVersion(){
        // Version, license and attempt limits live in static EVSettings, so they apply beyond this
        // one instance.
        return EVSettings.getVersion();
    }

    public void setLicenseCertificate(String license_certificate){
        EVSettings.setLicenseCertificate(license_certificate);
    }

    public String getLicenseCertificate(){
        return EVSettings.getLicenseCertificate();
    }

    public void setMaxVerificationAttempts(int value){
        // Stored in the shared settings under max_verification_attempts.
        EVSettings.setInt(EVSettings.max_verification_attempts,value);
    }

    @Override
    public List<Integer> getSubscriptions()
    {
        // The publisher delivers to handleEvent only these five event codes; a new list is built
        // on each call.
        ArrayList<Integer> subscriptions = new ArrayList<Integer>();

        subscriptions.add (EVEvents.DispatchEvent_Aborted);
        subscriptions.add (EVEvents.DispatchEvent_EnrollmentCompleted);
        subscriptions.add (EVEvents.DispatchEvent_VerificationCompleted);
        subscriptions.add (EVEvents.DispatchEvent_CapturingStarted);
        subscriptions.add (EVEvents.DispatchEvent_CapturingCompleted);

        return subscriptions;
    }

    @Override
    public void handleEvent(int eventCode,
                            Map<String,String> params)
    {
        switch (eventCode) {

            case EVEvents.DispatchEvent_Aborted:
                // An abort only sets the flag; no listener callback is made here.
                abortActivity = true;
                break;

            case EVEvents.DispatchEvent_EnrollmentCompleted:
                // Reads the result and abort_reason codes that complianceAbort or the
                // authenticator published.
                int enrollResultCode = EVEvents.getParameter("result", params, Integer.class);
                int abortReasonCode =  EVEvents.getParameter("abort_reason",params, Integer.class);

                enroll_result enrollResult = enroll_result.valueByCode(enrollResultCode);
                abort_reason abortReason = abort_reason.valueByCode(abortReasonCode);

                enrollmentCompleted(enrollResult, abortReason);
                break;

            case EVEvents.DispatchEvent_CapturingStarted:
                // Capture start and end reach only capture listeners; other listener types ignore
                // them.
                if (_listener instanceof MidaTorCaptureListener)
                {
                    ((MidaTorCaptureListener) _listener).captureProcessBegan();
                }
                break;

            case EVEvents.DispatchEvent_CapturingCompleted:
                if (_listener instanceof MidaTorCaptureListener)
                {
                    ((MidaTorCaptureListener) _listener).captureProcessCompleted();
                }
                break;

            case EVEvents.DispatchEvent_VerificationCompleted:
                int verifyResultCode = EVEvents.getParameter("result", params, Integer.class);
                verify_result verifyResult = verify_result.valueByCode(verifyResultCode);
                // Reuses variables declared in the enrollment case, since both cases share the
                // switch scope.
                abortReasonCode = EVEvents.getParameter("abort_reason", params, Integer.class);
                abortReason = abort_reason.valueByCode(abortReasonCode);
                // The user key is read as a byte array and sent on to signalVerification.
                byte[] data = EVEvents.getParameter("user_key",params, byte[].class);
                signalVerification(verifyResult,abortReason,data);
                break;

        }
    }
}
