/*
 * Runs MidaTor end to end under Robolectric, with a Recorder that is both its result listener and
 * its capture listener. Host supplies the camera, the capture view's surface and the preview
 * frames, and each frame is filled with a single byte value. Results arrive through the main
 * looper, so each step is followed by Host.idle or feedFrames before anything is asserted.
 * tearDown releases the newest instance and restores the shared settings a test may have changed.
 */
package com.midator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;

import com.midator.core.EVPublisherSubscriber;
import com.midator.core.EVSettings;
import com.midator.evserviceinterface.constants.EVError;
import com.midator.exceptions.InvalidUsernameException;
import com.midator.exceptions.UnknownUsernameException;
import com.midator.listeners.MidaTorCaptureListener;
import com.midator.listeners.MidaTorLocalListener;
import com.midator.ui.views.CaptureRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's jobs, run as an app runs them: a MidaTor, a capture view inflated from
 * midator_capture_layout, and frames from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MidaTorTest {

    /** Byte values of frames that enroll, match and don't match. */
    private static final int EYES = 100;
    /**
     * Far enough from EYES that verification fails, while EYES + 2 (102) is expected to still
     * match.
     */
    private static final int OTHER_EYES = 200;

    private final ContextWrapper app = RuntimeEnvironment.getApplication();
    private final Recorder listener = new Recorder();
    private MidaTor midaTor;

    /**
     * Logs each callback as a short string in arrival order, so a test can assert the exact
     * sequence. key and error hold only the last result and are overwritten by every enrollment or
     * verification callback.
     */
    static class Recorder implements MidaTorLocalListener, MidaTorCaptureListener {
        final List<String> calls = new ArrayList<String>();
        byte[] key;
        EVError error;

        @Override
        public void enrollmentCompleted(boolean enrolled, byte[] userKey, EVError error) {
            calls.add("enrolled " + enrolled);
            this.key = userKey;
            this.error = error;
        }

        @Override
        public void verificationCompleted(boolean verified, byte[] userKey, EVError error) {
            calls.add("verified " + verified);
            this.key = userKey;
            this.error = error;
        }

        @Override
        public void captureProcessBegan() {
            calls.add("began");
        }

        @Override
        public void captureProcessCompleted() {
            calls.add("completed");
        }

        @Override
        public void lightingLevelTooLow() {
            calls.add("low light");
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own instance. A test that replaces it assigns the new one to midaTor,
        // so tearDown releases the newest.
        midaTor = new MidaTor(app, listener, "licence-1");
    }

    @After
    public void tearDown() {
        // These settings are set through static calls and would otherwise carry into later tests.
        // They go back to one session, one attempt and restricted mode off.
        Host.release(app, midaTor);
        EVSettings.setInt(EVSettings.enrollment_session_count, 1);
        EVSettings.setInt(EVSettings.max_verification_attempts, 1);
        EVSettings.setBoolean(EVSettings.restricted_mode, false);
    }

    /**
     * The camera has to exist before the view gets its surface, because that surface starts the
     * preview on it.
     */
    private void showCapture() {
        Host.addCamera();
        Host.showSurface((CaptureRelativeLayout) View.inflate(app, R.layout.midator_capture_layout, null));
    }

    private byte[] enroll(String name) throws Exception {
        midaTor.enrollUser(name);
        Host.idle();
        // The frame count comes from target_enrollment_count, so the helper follows that setting.
        // The returned key is the last one the Recorder saw, which after setListener(null) is
        // still the previous user's.
        Host.feedFrames(app, EYES, EVSettings.getInt(EVSettings.target_enrollment_count));
        return listener.key;
    }

    @Test
    public void startHandsDeviceDataAndLicenceToTheCore() throws Exception {
        MidaTorProperties properties = new MidaTorProperties("licence-2", "http://localhost:8080/");
        midaTor = new MidaTor(app, listener, properties);

        assertEquals(Build.MANUFACTURER, EVSettings.getSettings().get(EVSettings.DEVICE_MANUFACTURER));
        assertEquals("Android " + Build.VERSION.RELEASE, EVSettings.getString(EVSettings.OS_VERSION));
        assertEquals("http://localhost:8080/", EVSettings.getString(EVSettings.SERVICE_URL));
        assertEquals("licence-2", midaTor.getLicenseCertificate());
        midaTor.setLicenseCertificate(null);
        // A null certificate is stored as an empty string, not as null.
        assertEquals("", EVSettings.getString(EVSettings.LICENSE_CERTIFICATE));
        assertFalse(midaTor.getVersion().isEmpty());
        // Keys outside the named constants are stored too and show up in the getSettings map.
        EVSettings.setString("answer", "42");
        assertEquals("42", EVSettings.getSettings().get("answer"));
    }

    @Test
    public void enrollmentCapturesFramesAndKeepsTheUser() throws Exception {
        showCapture();

        byte[] key = enroll("Alice");

        assertEquals(Arrays.asList("began", "completed", "enrolled true"), listener.calls);
        assertEquals(32, key.length);
        // Names are matched trimmed and lowercased, so " ALICE " finds alice, and getEnrolledUsers
        // lists the stored lowercase form.
        assertTrue(midaTor.isUserEnrolled(" ALICE "));
        assertEquals(Arrays.asList("alice"), midaTor.getEnrolledUsers());
        assertFalse(midaTor.isAuthenticatorBusy());
        // Without a listener that takes keys, bob is enrolled without one.
        midaTor.setListener(null);
        enroll("bob");
        // A new instance on the same data folder reads the enrollments back.
        Host.release(app, midaTor);
        midaTor = new MidaTor(app, listener, "licence-1");
        assertEquals(Arrays.asList("alice", "bob"), midaTor.getEnrolledUsers());
    }

    @Test
    public void enrollmentRefusesBadNamesAndNonCompliantDevices() throws Exception {
        try {
            // A name containing path characters is refused with an exception before any capture
            // starts.
            midaTor.enrollUser("alice/../bob");
            fail();
        } catch (InvalidUsernameException expected) {
        }

        // No camera: the device does not comply.
        assertFalse(midaTor.enrollUser("alice", "key".getBytes()));
        Host.idle();

        // There is no "began" entry: the compliance failure ends the request before capture, with
        // no key and with EVUnsupportedDeviceError.
        assertEquals(Arrays.asList("enrolled false"), listener.calls);
        assertNull(listener.key);
        assertEquals(EVError.EVUnsupportedDeviceError, listener.error);
        assertFalse(midaTor.isAuthenticatorBusy());
    }

    @Test
    public void eventsStillReachTheNewestInstanceWhenAnOlderIsFinalized() throws Exception {
        MidaTor older = midaTor;
        midaTor = new MidaTor(app, listener, "licence-1");
        // Finalizing the older instance must not detach the newer one, even though both share the
        // listener and the publisher instance.
        older.finalize();

        // No camera: the compliance abort comes back through the core as an event.
        midaTor.enrollUser("alice", "key".getBytes());
        Host.idle();

        assertEquals(Arrays.asList("enrolled false"), listener.calls);
    }

    @Test
    public void enrollmentSessionsPauseUntilContinueAuth() throws Exception {
        EVSettings.setInt(EVSettings.enrollment_session_count, 2);
        showCapture();

        byte[] key = "given key".getBytes();
        midaTor.enrollUser("alice", key);
        // Six frames across two sessions: the first three end session one, and the next three
        // arrive while it is paused and leave no event, as the list below shows.
        Host.feedFrames(app, EYES, 3);
        Host.feedFrames(app, EYES, 3);
        assertEquals(Arrays.asList("began", "completed"), listener.calls);
        assertTrue(midaTor.isAuthenticatorBusy());

        assertTrue(midaTor.continueAuth());
        Host.feedFrames(app, EYES, 3);

        assertEquals(Arrays.asList("began", "completed", "began", "completed", "enrolled true"), listener.calls);
        // A key passed to enrollUser comes back unchanged instead of a generated one.
        assertArrayEquals(key, listener.key);
        assertFalse(midaTor.continueAuth());
    }

    @Test
    public void verificationMatchesTheEnrolledEyes() throws Exception {
        try {
            // Verifying a user who was never enrolled throws rather than returning false.
            midaTor.verifyUser("alice");
            fail();
        } catch (UnknownUsernameException expected) {
        }
        showCapture();
        byte[] key = enroll("alice");
        listener.calls.clear();

        assertTrue(midaTor.verifyUser("Alice"));
        // The test expects frames of 102 to match eyes enrolled at 100.
        Host.feedFrames(app, EYES + 2, 3);
        assertEquals(Arrays.asList("began", "completed", "verified true"), listener.calls);
        assertArrayEquals(key, listener.key);

        midaTor.verifyUser("alice");
        Host.feedFrames(app, OTHER_EYES, 3);
        assertEquals("verified false", listener.calls.get(listener.calls.size() - 1));
        assertNull(listener.key);
    }

    @Test
    public void eachVerificationAttemptResumesWithContinueAuth() throws Exception {
        showCapture();
        byte[] key = enroll("alice");
        // With two attempts, a failed first attempt pauses the request instead of reporting
        // verified false.
        midaTor.setMaxVerificationAttempts(2);
        listener.calls.clear();

        midaTor.verifyUser("alice");
        Host.feedFrames(app, OTHER_EYES, 3);
        assertEquals(Arrays.asList("began", "completed"), listener.calls);
        assertTrue(midaTor.continueAuth());
        Host.feedFrames(app, EYES, 3);

        assertEquals(Arrays.asList("began", "completed", "began", "completed", "verified true"), listener.calls);
        assertArrayEquals(key, listener.key);
    }

    @Test
    public void cancelEndsTheRequestWithItsReason() throws Exception {
        showCapture();
        midaTor.enrollUser("alice");
        Host.idle();
        assertTrue(midaTor.isAuthenticatorBusy());

        midaTor.stop();
        Host.idle();

        // app_background has no EVError of its own.
        assertEquals(Arrays.asList("began", "enrolled false"), listener.calls);
        assertNull(listener.error);
        assertFalse(midaTor.isAuthenticatorBusy());

        midaTor.enrollUser("alice");
        // The assertions below expect event 4, published straight to the shared publisher, to end
        // the request as a user abort.
        EVPublisherSubscriber.getInstance().publishEvent(4);
        Host.idle();

        assertEquals(EVError.EVUserAbortedError, listener.error);
        assertFalse(midaTor.isAuthenticatorBusy());
        assertFalse(midaTor.isUserEnrolled("alice"));
    }

    @Test
    public void removeDeletesEnrollments() throws Exception {
        showCapture();
        enroll("alice");
        enroll("bob");

        // Removal matches names in the same case-insensitive way as the lookups.
        midaTor.removeUser("ALICE");
        assertEquals(Arrays.asList("bob"), midaTor.getEnrolledUsers());
        enroll("carol");
        midaTor.removeAllUsers();

        assertTrue(midaTor.getEnrolledUsers().isEmpty());
    }

    @Test
    public void complianceReportsTheDeviceAndOffTheMainThreadTheLicence() throws Exception {
        Set<EVError> errors = new HashSet<EVError>();
        assertFalse(midaTor.checkCompliance("alice", errors));
        // Only the first reported error is checked. With no camera it is the unsupported-device
        // error, whose description is the compliance string resource.
        assertEquals(EVError.EVUnsupportedDeviceError, errors.iterator().next());
        assertEquals(app.getString(R.string.compliance_incompatible_message), EVError.EVUnsupportedDeviceError.getDescription());

        Host.addCamera();
        // On the main thread only the device is checked.
        assertTrue(midaTor.checkCompliance("alice", new HashSet<EVError>()));

        Set<EVError> licenceErrors = new HashSet<EVError>();
        // The lambda needs an effectively final set, hence licenceErrors. Off the main thread the
        // licence is checked as well, and licence-1 is rejected.
        assertFalse(Host.offMainThread(() -> midaTor.checkCompliance("alice", licenceErrors)));
        assertEquals(EVError.EVInvalidLicenseError, licenceErrors.iterator().next());
        assertEquals(app.getString(R.string.capture_license_invalid_suggestion), EVError.EVInvalidLicenseError.getDescription());
    }

    @Test
    public void restrictedModeAbortsWhenWebSettingsCannotBeUpdated() throws Exception {
        // The test expects restricted mode to make enrollment wait for a web settings update that
        // does not succeed here, so the request aborts as an unsupported device.
        EVSettings.setBoolean(EVSettings.restricted_mode, true);
        showCapture();

        midaTor.enrollUser("alice");
        // The web settings update runs in the background.
        for (int i = 0; i < 500 && !listener.calls.contains("enrolled false"); i++) {
            TimeUnit.MILLISECONDS.sleep(20);
            Host.idle();
        }

        assertTrue(listener.calls.contains("enrolled false"));
        assertEquals(EVError.EVUnsupportedDeviceError, listener.error);
    }
}
