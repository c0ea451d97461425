/*
 * Runs one enrollment or verification for the user named in the launching intent. onCreate reads
 * the intent's extras, filling in defaults, and builds the service client from the group id kept
 * in the default preferences. Once the capture window is laid out, the client connects, and
 * onServiceAvailable then starts the request that IS_ENROLLMENT picks. The completion callbacks
 * and any thrown error write their outcome into the notification text, and onDestroy disconnects
 * the client.
 */
package com.midator.android_verify;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.midator.evserviceinterface.client.EVEnrollCompletion;
import com.midator.evserviceinterface.client.EVRegisterCompletion;
import com.midator.evserviceinterface.client.EVServiceClient;
import com.midator.evserviceinterface.client.EVServiceListener;
import com.midator.evserviceinterface.client.EVVerifyCompletion;
import com.midator.evserviceinterface.client.base.EVServiceProperties;
import com.midator.evserviceinterface.constants.EVConstants;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Enrolls or verifies a user through the MidaTor service, whose camera preview covers the
 * capture window, and shows the outcome.
 */
public class EVCaptureActivity extends BaseActivity implements EVServiceListener {

    private static final String TAG = EVCaptureActivity.class.getSimpleName();

    private EVServiceClient _client;
    private View _captureWindow;
    private TextView _notificationText;
    /**
     * Read once in onCreate; false, which is also the value when the extra is missing, makes
     * onServiceAvailable verify instead of enroll.
     */
    private boolean _isEnrollment;
    private String _userId;
    private byte[] _userKey;
    private String _servicePackage;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_capture);
        _captureWindow = findViewById(R.id.capture_window);
        _notificationText = (TextView) findViewById(R.id.capture_notification_text);

        _isEnrollment = getIntent().getBooleanExtra("IS_ENROLLMENT", false);
        _userId = getIntent().getStringExtra("USER_ID");
        // A missing USER_ID falls back to the service's internal user.
        _userId = _userId != null ? _userId : EVConstants.INTERNAL_USER;
        // Without a key the service makes one.
        String userKey = getIntent().getStringExtra("USER_KEY");
        // getBytes encodes with the platform default charset, and a missing extra stays null
        // rather than becoming an empty array.
        _userKey = userKey != null ? userKey.getBytes() : null;
        _servicePackage = getIntent().getStringExtra("SERVICE_PACKAGE");
        // Without SERVICE_PACKAGE the client connects to a service in this app's own package.
        _servicePackage = _servicePackage != null ? _servicePackage : getPackageName();

        // GroupIdActivity saves the id under this key; the value is null when that screen never
        // saved one.
        String groupId = PreferenceManager.getDefaultSharedPreferences(this).getString(GroupIdActivity.LICENSE_CERTIFICATE, null);
        _client = new EVServiceClient(this, new EVServiceProperties(groupId));

        // The service places its preview over the capture window, so it connects once the window
        // has its size.
        _captureWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before connecting because layout passes repeat, and each later pass
                // would otherwise call connect again.
                _captureWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    _client.connect(_servicePackage, EVCaptureActivity.this, _captureWindow);
                } catch (Exception ex) {
                    // A failed connect is reported only in the notification text.
                    showNotification(ex.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // Caught and only logged, so super.onDestroy still runs when disconnecting fails.
            _client.disconnect();
        } catch (Exception ex) {
            Log.w(TAG, "Failed to disconnect from the service.", ex);
        }
        super.onDestroy();
    }

    private void showNotification(String text) {
        _notificationText.setText(text);
    }

    @Override
    public void onServiceAvailable() {
        try {
            if (_isEnrollment) {
                _client.enrollUser(_userId, _userKey);
            } else {
                // Each verification gets a new 16-byte nonce from SecureRandom.
                byte[] nonce = new byte[16];
                new SecureRandom().nextBytes(nonce);
                _client.verifyUser(_userId, nonce);
            }
        } catch (Exception ex) {
            // An exception without a message shows its class name instead, so the notification is
            // not left without text.
            showNotification(ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName());
        }
    }

    @Override
    public void enrollmentCompleted(EVEnrollCompletion enrollCompletion) {
        // isSuccess alone chooses between the completed and incomplete strings.
        showNotification(getString(enrollCompletion.isSuccess() ? R.string.enroll_completed_message : R.string.enroll_incomplete_message));
    }

    @Override
    public void verificationCompleted(EVVerifyCompletion verifyCompletion) {
        showNotification(getString(verifyCompletion.isSuccess() ? R.string.main_verify_success : R.string.main_verify_failure));
    }

    /**
     * Registration, events and window changes need no action here; only availability and the two
     * completions change the screen.
     */
    @Override
    public void registrationCompleted(EVRegisterCompletion registerCompletion) {
    }

    @Override
    public void handleEvent(int eventID, Map<String, String> eventData) {
    }

    @Override
    public void onWindowFailure() {
    }

    @Override
    public void onWindowAdded() {
    }

    @Override
    public void onWindowRemoved() {
    }
}
