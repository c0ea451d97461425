/*
 * Runs MidaTorRemoteService's jobs end to end under Robolectric through EVServiceClient. Each test
 * starts a fresh service and connects a client before it runs, then disconnects and releases both
 * afterwards. Host.feedFrames drives each enroll, register or verify to its end. The Recorder
 * listener keeps the callbacks in the order they arrive, so tests read results from it after
 * feeding frames. tearDown resets the enrollment session count that one test changes.
 */
package com.midator.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.midator.Host;
import com.midator.MidaTor;
import com.midator.core.EVSettings;
import com.midator.evserviceinterface.client.EVEnrollCompletion;
import com.midator.evserviceinterface.client.EVRegisterCompletion;
import com.midator.evserviceinterface.client.EVServiceBusyException;
import com.midator.evserviceinterface.client.EVServiceClient;
import com.midator.evserviceinterface.client.EVServiceException;
import com.midator.evserviceinterface.client.EVServiceListener;
import com.midator.evserviceinterface.client.EVVerifyCompletion;
import com.midator.evserviceinterface.client.base.EVServiceProperties;
import com.midator.evserviceinterface.constants.EVError;
import com.midator.evserviceinterface.constants.EVEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The remote service's jobs, called through EVServiceClient as another app calls them. The run
 * does Android's part: it creates the service and hands its binder to bindService, names the
 * calling app, gives the capture view its surface and feeds camera frames.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    /**
     * Two different values for Host.feedFrames: verification must pass with the value used at
     * enrollment and fail with the other.
     */
    private static final int EYES = 100;
    private static final int OTHER_EYES = 200;
    private static final int FRAMES = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Recorder listener = new Recorder();
    private MidaTorRemoteService service;
    private EVServiceClient client;

    /**
     * Keeps callback names with their success flag in arrival order, the last completion of each
     * kind, and the ids of events that carry a request_session_number.
     */
    static class Recorder implements EVServiceListener {
        final List<String> calls = new ArrayList<String>();
        final List<Integer> events = new ArrayList<Integer>();
        EVEnrollCompletion enrolled;
        EVVerifyCompletion verified;
        EVRegisterCompletion registered;

        @Override
        public void enrollmentCompleted(EVEnrollCompletion enrollCompletion) {
            calls.add("enrolled " + enrollCompletion.isSuccess());
            enrolled = enrollCompletion;
        }

        @Override
        public void verificationCompleted(EVVerifyCompletion verifyCompletion) {
            calls.add("verified " + verifyCompletion.isSuccess());
            verified = verifyCompletion;
        }

        @Override
        public void registrationCompleted(EVRegisterCompletion registerCompletion) {
            calls.add("registered " + registerCompletion.isSuccess());
            registered = registerCompletion;
        }

        @Override
        public void handleEvent(int eventID, Map<String, String> eventData) {
            if (eventData.containsKey("request_session_number")) {
                events.add(eventID);
            }
        }

        @Override
        public void onWindowFailure() {
            calls.add("window failure");
        }

        @Override
        public void onServiceAvailable() {
            calls.add("available");
        }

        @Override
        public void onWindowAdded() {
            calls.add("window added");
        }

        @Override
        public void onWindowRemoved() {
            calls.add("window removed");
        }
    }

    @Before
    public void setUp() throws Exception {
        // A light sensor is added before the service starts; the registration test checks the
        // service's listener on this manager.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        service = Host.startService(app, new Intent(app, MidaTorRemoteService.class));
        client = new EVServiceClient(listener, new EVServiceProperties("group-1"));
        Host.connect(client, service);
    }

    @After
    public void tearDown() throws Exception {
        client.disconnect();
        Host.release(app, MidaTor.currentMidaTor, service);
        // Reset to 1 because one test sets it to 2, and a failure before that test restores it
        // would otherwise leave later tests needing two sessions.
        EVSettings.setInt(EVSettings.enrollment_session_count, 1);
    }

    private EVEnrollCompletion enroll(String userId, byte[] userKey) throws Exception {
        client.enrollUser(userId, userKey);
        Host.feedFrames(app, EYES, FRAMES);
        // Returns whatever enrolled holds after the frames; if nothing completed, that is the
        // previous completion, which is why one test clears it first.
        return listener.enrolled;
    }

    /**
     * Checks a SHA1withRSA signature over the nonce against the X.509-encoded public key returned
     * at enrollment.
     */
    private static boolean signatureVerifies(byte[] encodedPublicKey, byte[] nonce, byte[] signedNonce) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedPublicKey));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(publicKey);
        signature.update(nonce);
        return signature.verify(signedNonce);
    }

    @Test
    public void connectShowsThePreviewAndDisconnectRemovesIt() throws Exception {
        // Connecting reports the window before reporting the service as available.
        assertEquals(Arrays.asList("window added", "available"), listener.calls);
        assertTrue(client.isVideoPreviewShowing());
        assertTrue(client.getVersion().endsWith(" (local)"));

        client.disconnect();
        Host.idle();

        assertEquals(Arrays.asList("window added", "available", "window removed"), listener.calls);
        assertFalse(client.isVideoPreviewShowing());
        assertFalse(client.isConnected());
        // After disconnect, no capture view is left on the service's context.
        assertEquals(null, Host.addedCaptureView(service.getBaseContext()));
    }

    @Test
    public void enrollmentReturnsTheUserKeyAndAPublicKey() throws Exception {
        EVEnrollCompletion completion = enroll("Alice", "user key".getBytes());

        assertTrue(completion.isSuccess());
        assertArrayEquals("user key".getBytes(), completion.getUserKey());
        // The encoded public key decodes as an X.509 RSA key.
        assertEquals("RSA", KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(completion.getEncodedPublicKey())).getAlgorithm());
        // The service forwards the events it subscribes to.
        assertTrue(listener.events.contains(EVEvents.DispatchEvent_EnrollmentCompleted));

        // bob's enrollment is left running without frames, so the next enrollment finds the
        // service busy.
        client.enrollUser("bob", null);
        try {
            client.enrollUser("carol", null);
            fail();
        } catch (EVServiceBusyException expected) {
        }

        // With no certificate, the validator's rejection reaches the client as an
        // EVServiceException that carries its message.
        client.setLicenseCertificate(null);
        try {
            client.enrollUser("dave", null);
            fail();
        } catch (EVServiceException expected) {
            assertTrue(expected.getMessage().contains("License Certificate argument is required"));
        }
    }

    @Test
    public void registrationOfAnEnrolledUserKeysItToTheApp() throws Exception {
        enroll("alice", "user key".getBytes());

        client.registerUser("alice", "app key".getBytes());
        // A query while the registration runs leaves its session and sensors be; its end turns
        // the sensors off.
        assertFalse(client.isUserRegistered("alice"));
        assertTrue(shadowOf(sensors).hasListener(service));
        Host.feedFrames(app, EYES, FRAMES);
        assertFalse(shadowOf(sensors).hasListener(service));

        assertTrue(listener.registered.isSuccess());
        // The completion hands back the app key passed to registerUser, not the key given at
        // enrollment.
        assertArrayEquals("app key".getBytes(), listener.registered.getUserKey());
        assertTrue(listener.registered.getEncodedPublicKey().length > 0);
        assertTrue(client.isUserRegistered("alice"));
        assertArrayEquals(new String[]{"alice"}, client.getRegisteredUsers());
    }

    @Test
    public void verificationSignsTheNonceForTheEnrolledEyes() throws Exception {
        EVEnrollCompletion enrollment = enroll("alice", "user key".getBytes());
        byte[] nonce = "sixteen byte nonce".getBytes();

        client.verifyUser("alice", nonce);
        Host.feedFrames(app, EYES, FRAMES);

        assertTrue(listener.verified.isSuccess());
        assertArrayEquals("user key".getBytes(), listener.verified.getUserKey());
        // The nonce signed during verification checks out against the public key from enrollment.
        assertTrue(signatureVerifies(enrollment.getEncodedPublicKey(), nonce, listener.verified.getSignedNonce()));

        client.verifyUser("alice", nonce);
        Host.feedFrames(app, OTHER_EYES, FRAMES);
        // Frames with the other eyes end the verification in failure.
        assertFalse(listener.verified.isSuccess());

        // Without registrations the service hands back the core's key, for a server to check.
        service.disableRegistration = true;
        client.verifyUser("alice", nonce);
        Host.feedFrames(app, EYES, FRAMES);
        assertTrue(listener.verified.isSuccess());
        // With registration off, the returned key is 32 bytes long, not the key given at
        // enrollment.
        assertEquals(32, listener.verified.getUserKey().length);

        try {
            // Four bytes is under the eight-byte minimum, so the call fails with the validator's
            // message.
            client.verifyUser("alice", new byte[4]);
            fail();
        } catch (EVServiceException expected) {
            assertTrue(expected.getMessage().contains("at least 8 bytes"));
        }
    }

    @Test
    public void usersAreListedRemovedAndUnregistered() throws Exception {
        enroll("alice", "key a".getBytes());
        enroll("bob", "key b".getBytes());
        client.registerUser("bob", "app key".getBytes());
        // Registers only bob, so alice stays enrolled but unregistered.
        Host.feedFrames(app, EYES, FRAMES);

        assertTrue(client.isUserEnrolled("alice"));
        assertEquals(new HashSet<String>(Arrays.asList("alice", "bob")), new HashSet<String>(Arrays.asList(client.getEnrolledUsers())));
        client.removeUser("alice");
        assertFalse(client.isUserEnrolled("alice"));

        client.unregisterUser("bob");
        assertFalse(client.isUserRegistered("bob"));
        // Unregistering keeps the enrollment.
        assertTrue(client.isUserEnrolled("bob"));
        client.registerUser("bob", "app key".getBytes());
        Host.feedFrames(app, EYES, FRAMES);
        client.unregisterAllUsers();
        // bob is registered again first, so unregisterAllUsers has a record to clear.
        assertEquals(0, client.getRegisteredUsers().length);

        client.removeAllUsers();
        assertEquals(0, client.getEnrolledUsers().length);
    }

    @Test
    public void settingsComplianceAndCameraAreServed() throws Exception {
        client.setSetting(EVSettings.enrollment_session_count, 2);
        // Read back typed as an Integer, and as the string 2 in the full settings map.
        assertEquals(Integer.valueOf(2), client.getSetting(EVSettings.enrollment_session_count, Integer.class));
        assertEquals("2", client.getSettings().get(EVSettings.enrollment_session_count));

        client.enrollUser("alice", null);
        Host.feedFrames(app, EYES, FRAMES);
        // With two sessions, one run of frames ends only the first: the authenticator stays busy
        // and a session-completed event arrives.
        assertTrue(client.isAuthenticatorBusy());
        assertTrue(listener.events.contains(EVEvents.DispatchEvent_EnrollmentSessionCompleted));
        // continueAuth starts the second session, and its frames finish the enrollment.
        client.continueAuth();
        Host.feedFrames(app, EYES, FRAMES);
        assertTrue(listener.enrolled.isSuccess());
        assertFalse(client.isAuthenticatorBusy());

        // Binder calls arrive off the main thread, where the licence is checked too.
        Set<EVError> errors = new HashSet<EVError>();
        // checkCompliance returns false for alice and fills errors with the invalid-licence error.
        assertFalse(Host.offMainThread(() -> client.checkCompliance("alice", errors)));
        assertEquals(EVError.EVInvalidLicenseError, errors.iterator().next());

        // A camera opened again shows its preview on the view's texture that is still there.
        client.setSetting(EVSettings.enrollment_session_count, 1);
        assertTrue(client.getCamera());
        client.releaseCamera();
        assertTrue(client.getCamera());
        // Cleared so that a stale completion from the earlier enrollment can't pass for kim's.
        listener.enrolled = null;
        assertTrue(enroll("kim", "kim-key".getBytes()).isSuccess());
    }

    @Test
    public void bootCompletedStartsTheService() throws Exception {
        // Cleared first, so the next started service is the one that boot completion starts.
        shadowOf(app).clearStartedServices();

        Host.bootCompleted(app);

        assertEquals(MidaTorRemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
