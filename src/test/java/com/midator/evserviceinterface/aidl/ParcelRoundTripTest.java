/*
 * Checks that each request and response type of IMidaTorRemoteService survives being written into
 * a Parcel by the AIDL proxy and read back by the stub, or the other way for responses. Service is
 * a Stub whose queryLocalInterface returns null, so asInterface returns the proxy and every call
 * is marshalled even inside one process. Its methods store the last argument in request and answer
 * with responses whose fields are set to known values. requestsArriveIntact reads service.request
 * right after each proxy call, so calls and checks must alternate. responsesArriveIntact compares
 * what the proxy returns.
 */
package com.midator.evserviceinterface.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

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
import com.midator.evserviceinterface.constants.EVError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Every request and response crosses IMidaTorRemoteService's generated proxy and stub in a
 * Parcel, as between two processes, and arrives with its fields intact.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * Answers each call with a response whose fields are set, and keeps what it was sent. It
     * hides its local interface, so asInterface hands out the proxy.
     */
    static class Service extends IMidaTorRemoteService.Stub {
        /**
         * Last argument the stub received: the request object, or a marker string for calls
         * without one. Each call overwrites it, so every check must read it right after its own
         * call.
         */
        Object request;
        /**
         * Only setupWindow fills callback and token; the test expects back the very objects it
         * passed, compared by identity.
         */
        IMidaTorRemoteCallback callback;
        IBinder token;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // With no local interface, Stub.asInterface falls back to the generated Proxy, so each
            // call is written into a Parcel and read back by onTransact.
            return null;
        }

        public EVGetVersionResponse getVersion() {
            EVGetVersionResponse response = new EVGetVersionResponse();
            // A fixed version string that responsesArriveIntact expects back unchanged.
            response.setVersion("1.2.3");
            return response;
        }

        public boolean getCamera() {
            return true;
        }

        /**
         * No request type and no result, so this marker is the only sign that the call reached the
         * stub.
         */
        public void releaseCamera() {
            request = "releaseCamera";
        }

        public EVSetupWindowResponse setupWindow(IBinder token, EVSetupWindowRequest request, IMidaTorRemoteCallback cb) {
            this.token = token;
            this.request = request;
            callback = cb;
            EVSetupWindowResponse response = new EVSetupWindowResponse();
            // Responses with no payload of their own carry a message named after their method,
            // which the far side reads through getError().getMessage().
            response.setErrorMessage("setupWindow");
            return response;
        }

        public EVEnrollResponse enrollUser(EVEnrollRequest request, IMidaTorRemoteCallback cb) {
            this.request = request;
            EVEnrollResponse response = new EVEnrollResponse();
            // Only the busy flag is set, so the far side's getAuthBusy must read it back as true.
            response.setAuthBusy();
            return response;
        }

        public EVRegisterResponse registerUser(EVRegisterRequest request, IMidaTorRemoteCallback cb) {
            this.request = request;
            EVRegisterResponse response = new EVRegisterResponse();
            response.setAuthBusy();
            return response;
        }

        public EVVerifyResponse verifyUser(EVVerifyRequest request, IMidaTorRemoteCallback cb) {
            this.request = request;
            EVVerifyResponse response = new EVVerifyResponse();
            response.setAuthBusy();
            // Both the busy flag and a message are set, so the test checks that they travel
            // together in one response.
            response.setErrorMessage("verifyUser");
            return response;
        }

        public EVContinueAuthResponse continueAuth() {
            EVContinueAuthResponse response = new EVContinueAuthResponse();
            response.setErrorMessage("continueAuth");
            return response;
        }

        public boolean isAuthenticatorBusy() {
            return true;
        }

        public EVIsUserEnrolledResponse isUserEnrolled(EVIsUserEnrolledRequest request) {
            this.request = request;
            EVIsUserEnrolledResponse response = new EVIsUserEnrolledResponse();
            // This true must come back through getEnrolled; isUserRegistered does the same through
            // getRegistered.
            response.setEnrolled(true);
            return response;
        }

        public EVGetEnrolledUsersResponse getEnrolledUsers() {
            EVGetEnrolledUsersResponse response = new EVGetEnrolledUsersResponse();
            // Order matters: the test compares against a list, so the ids must arrive as alice,
            // then bob.
            response.setUserIds(Arrays.asList("alice", "bob"));
            return response;
        }

        public EVIsUserRegisteredResponse isUserRegistered(EVIsUserRegisteredRequest request) {
            this.request = request;
            EVIsUserRegisteredResponse response = new EVIsUserRegisteredResponse();
            response.setRegistered(true);
            return response;
        }

        public EVGetRegisteredUsersResponse getRegisteredUsers() {
            EVGetRegisteredUsersResponse response = new EVGetRegisteredUsersResponse();
            response.setErrorMessage("getRegisteredUsers");
            return response;
        }

        public EVStopResponse stop() {
            EVStopResponse response = new EVStopResponse();
            response.setErrorMessage("stop");
            return response;
        }

        public EVRemoveWindowResponse removeWindow() {
            EVRemoveWindowResponse response = new EVRemoveWindowResponse();
            response.setErrorMessage("removeWindow");
            return response;
        }

        public void publishEvent(int eventID, String[] keys, String[] values) {
            // Folds the id and both arrays into one string: 4 with {k} and {v} gives "4 [k][v]",
            // which also shows that both arrays kept their order.
            request = eventID + " " + Arrays.toString(keys) + Arrays.toString(values);
        }

        public EVRemoveUserResponse removeUser(EVRemoveUserRequest request) {
            this.request = request;
            EVRemoveUserResponse response = new EVRemoveUserResponse();
            response.setErrorMessage("removeUser");
            return response;
        }

        public EVRemoveAllUsersResponse removeAllUsers() {
            EVRemoveAllUsersResponse response = new EVRemoveAllUsersResponse();
            response.setErrorMessage("removeAllUsers");
            return response;
        }

        public EVUnregisterUserResponse unregisterUser(EVUnregisterUserRequest request) {
            this.request = request;
            EVUnregisterUserResponse response = new EVUnregisterUserResponse();
            response.setErrorMessage("unregisterUser");
            return response;
        }

        public EVUnregisterAllUsersResponse unregisterAllUsers() {
            EVUnregisterAllUsersResponse response = new EVUnregisterAllUsersResponse();
            response.setErrorMessage("unregisterAllUsers");
            return response;
        }

        public EVCheckComplianceResponse checkCompliance(EVCheckComplianceRequest request) {
            this.request = request;
            EVCheckComplianceResponse response = new EVCheckComplianceResponse();
            response.setCompliant(true);
            // A description is set on the constant before it goes into the set; the far side is
            // checked only for which constants the set holds.
            EVError.EVInvalidLicenseError.setDescription("refused");
            response.setEVErrors(Collections.singleton(EVError.EVInvalidLicenseError));
            return response;
        }

        public EVGetSettingResponse getSetting(EVGetSettingRequest request) {
            this.request = request;
            EVGetSettingResponse response = new EVGetSettingResponse();
            // Echoes the requested name, so one value covers both directions: front_camera comes
            // back as "front_camera value".
            response.setValue(request.getName() + " value");
            response.setErrorMessage("getSetting");
            return response;
        }

        public EVSetSettingResponse setSetting(EVSetSettingRequest request) {
            this.request = request;
            EVSetSettingResponse response = new EVSetSettingResponse();
            response.setErrorMessage("setSetting");
            return response;
        }

        public EVGetSettingsResponse getSettings() {
            EVGetSettingsResponse response = new EVGetSettingsResponse();
            // One entry, read back by its key as the string true.
            response.setSettings(Collections.singletonMap("front_camera", "true"));
            return response;
        }
    }

    /**
     * Does nothing; it exists to be passed through the proxy as a binder and to arrive at the
     * service as the same object.
     */
    static class Callback extends IMidaTorRemoteCallback.Stub {
        public void enrollmentCompleted(EVEnrollCompletionRequest request) {
        }

        public void handleEvent(int evEvent, String[] keys, String[] values) {
        }

        public void registrationCompleted(EVRegisterCompletionRequest request) {
        }

        public void verificationCompleted(EVVerifyCompletionRequest request) {
        }

        public void windowAdded() {
        }

        public void windowRemoved() {
        }
    }

    private final Service service = new Service();
    /**
     * Built from a fresh Service for each test, because JUnit makes a new instance of the class
     * for each test method.
     */
    private final IMidaTorRemoteService proxy = IMidaTorRemoteService.Stub.asInterface(service);

    @Test
    public void requestsArriveIntact() throws Exception {
        // Shows that asInterface handed out a proxy and not the service itself, so the checks
        // below do cross a Parcel.
        assertNotSame(service, proxy);
        Callback callback = new Callback();
        Binder token = new Binder();

        EVSetupWindowRequest window = new EVSetupWindowRequest();
        window.setX(1);
        window.setY(2);
        window.setWidth(300);
        window.setHeight(400);
        proxy.setupWindow(token, window, callback);
        EVSetupWindowRequest sentWindow = (EVSetupWindowRequest) service.request;
        // The four ints are compared as one list, so a swap of two fields is caught.
        assertEquals(Arrays.asList(1, 2, 300, 400), Arrays.asList(sentWindow.getX(), sentWindow.getY(), sentWindow.getWidth(), sentWindow.getHeight()));
        assertSame(token, service.token);
        assertSame(callback, service.callback);

        EVEnrollRequest enroll = new EVEnrollRequest();
        // Sent with spaces around it and expected back as "group", so the certificate is trimmed
        // on its way.
        enroll.setLicenseCertificate(" group ");
        enroll.setUserId("alice");
        // Includes 0 and -1, so a zero byte and a negative byte must both survive the trip.
        enroll.setUserKey(new byte[]{0, 1, -1});
        proxy.enrollUser(enroll, callback);
        EVEnrollRequest sentEnroll = (EVEnrollRequest) service.request;
        assertEquals("group", sentEnroll.getLicenseCertificate());
        assertEquals("alice", sentEnroll.getUserId());
        assertArrayEquals(new byte[]{0, 1, -1}, sentEnroll.getUserKey());

        EVVerifyRequest verify = new EVVerifyRequest();
        verify.setLicenseCertificate("group");
        verify.setUserId("bob");
        // An eight-byte nonce, compared byte for byte after the trip.
        verify.setNonce(new byte[]{9, 8, 7, 6, 5, 4, 3, 2});
        proxy.verifyUser(verify, callback);
        EVVerifyRequest sentVerify = (EVVerifyRequest) service.request;
        assertEquals("group bob", sentVerify.getLicenseCertificate() + " " + sentVerify.getUserId());
        assertArrayEquals(new byte[]{9, 8, 7, 6, 5, 4, 3, 2}, sentVerify.getNonce());

        EVRegisterRequest register = new EVRegisterRequest();
        register.setUserId("carol");
        register.setUserKey("key".getBytes());
        proxy.registerUser(register, callback);
        EVRegisterRequest sentRegister = (EVRegisterRequest) service.request;
        assertEquals("carol", sentRegister.getUserId());
        assertArrayEquals("key".getBytes(), sentRegister.getUserKey());

        EVRemoveUserRequest remove = new EVRemoveUserRequest();
        remove.setUserId("dave");
        proxy.removeUser(remove);
        // Each single-id request is checked only by its user id, right after its own call and
        // before the next call overwrites request.
        assertEquals("dave", ((EVRemoveUserRequest) service.request).getUserId());
        EVUnregisterUserRequest unregister = new EVUnregisterUserRequest();
        unregister.setUserId("erin");
        proxy.unregisterUser(unregister);
        assertEquals("erin", ((EVUnregisterUserRequest) service.request).getUserId());
        EVIsUserEnrolledRequest isEnrolled = new EVIsUserEnrolledRequest();
        isEnrolled.setUserId("frank");
        proxy.isUserEnrolled(isEnrolled);
        assertEquals("frank", ((EVIsUserEnrolledRequest) service.request).getUserId());
        EVIsUserRegisteredRequest isRegistered = new EVIsUserRegisteredRequest();
        isRegistered.setUserId("grace");
        proxy.isUserRegistered(isRegistered);
        assertEquals("grace", ((EVIsUserRegisteredRequest) service.request).getUserId());
        EVCheckComplianceRequest compliance = new EVCheckComplianceRequest();
        compliance.setLicenseCertificate("group");
        compliance.setUserId("heidi");
        proxy.checkCompliance(compliance);
        assertEquals("heidi", ((EVCheckComplianceRequest) service.request).getUserId());

        EVSetSettingRequest setSetting = new EVSetSettingRequest();
        setSetting.setName("front_camera");
        setSetting.setValue("false");
        proxy.setSetting(setSetting);
        EVSetSettingRequest sentSetting = (EVSetSettingRequest) service.request;
        // Name and value are joined, so a swap of the two would show.
        assertEquals("front_camera=false", sentSetting.getName() + "=" + sentSetting.getValue());

        proxy.publishEvent(4, new String[]{"k"}, new String[]{"v"});
        // The event id and both arrays, as folded by Service.publishEvent.
        assertEquals("4 [k][v]", service.request);
        proxy.releaseCamera();
        // The void call leaves only its marker.
        assertEquals("releaseCamera", service.request);
    }

    @Test
    public void responsesArriveIntact() throws Exception {
        Callback callback = new Callback();
        // Responses are checked straight off the proxy's return values; service.request is not
        // read here.
        assertEquals("1.2.3", proxy.getVersion().getVersion());
        assertTrue(proxy.getCamera());
        assertTrue(proxy.isAuthenticatorBusy());
        // Empty requests are enough, because the stub ignores their fields when it builds these
        // responses.
        assertTrue(proxy.enrollUser(new EVEnrollRequest(), callback).getAuthBusy());
        assertTrue(proxy.registerUser(new EVRegisterRequest(), callback).getAuthBusy());
        EVVerifyResponse verify = proxy.verifyUser(new EVVerifyRequest(), callback);
        assertTrue(verify.getAuthBusy());
        assertEquals("verifyUser", verify.getError().getMessage());
        assertTrue(proxy.isUserEnrolled(new EVIsUserEnrolledRequest()).getEnrolled());
        assertTrue(proxy.isUserRegistered(new EVIsUserRegisteredRequest()).getRegistered());
        assertEquals(Arrays.asList("alice", "bob"), proxy.getEnrolledUsers().getUserIds());
        // getRegisteredUsers set no ids, yet the far side gives an empty list rather than null.
        assertTrue(proxy.getRegisteredUsers().getUserIds().isEmpty());
        assertEquals("true", proxy.getSettings().getSettings().get("front_camera"));

        EVGetSettingRequest getSetting = new EVGetSettingRequest();
        getSetting.setName("front_camera");
        EVGetSettingResponse setting = proxy.getSetting(getSetting);
        // The response is kept as setting, and its message is checked in the list below.
        assertEquals("front_camera value", setting.getValue());

        EVCheckComplianceResponse compliance = proxy.checkCompliance(new EVCheckComplianceRequest());
        assertTrue(compliance.getCompliant());
        Set<EVError> errors = new HashSet<EVError>();
        // populateEVErrors fills the caller's set, which must then hold only
        // EVInvalidLicenseError.
        compliance.populateEVErrors(errors);
        assertEquals(Collections.singleton(EVError.EVInvalidLicenseError), errors);

        // The messages of eleven responses are compared as one list, so a mismatch shows which
        // method lost its message. setupWindow is sent a null token here, and the getSetting entry
        // reuses the response fetched above.
        assertEquals(Arrays.asList("setupWindow", "continueAuth", "getRegisteredUsers", "stop", "removeWindow", "removeUser",
                        "removeAllUsers", "unregisterUser", "unregisterAllUsers", "getSetting", "setSetting"),
                Arrays.asList(proxy.setupWindow(null, new EVSetupWindowRequest(), callback).getError().getMessage(),
                        proxy.continueAuth().getError().getMessage(),
                        proxy.getRegisteredUsers().getError().getMessage(),
                        proxy.stop().getError().getMessage(),
                        proxy.removeWindow().getError().getMessage(),
                        proxy.removeUser(new EVRemoveUserRequest()).getError().getMessage(),
                        proxy.removeAllUsers().getError().getMessage(),
                        proxy.unregisterUser(new EVUnregisterUserRequest()).getError().getMessage(),
                        proxy.unregisterAllUsers().getError().getMessage(),
                        setting.getError().getMessage(),
                        proxy.setSetting(new EVSetSettingRequest()).getError().getMessage()));
    }
}
