package com.midator.evserviceinterface.aidl;

/**
 * The calls that other apps make to the MidaTor remote service, bound with EVServiceClient.
 */
interface IMidaTorRemoteService {
    EVGetVersionResponse getVersion();
    boolean getCamera();
    void releaseCamera();
    EVSetupWindowResponse setupWindow(IBinder containingWindowToken, in EVSetupWindowRequest request, IMidaTorRemoteCallback cb);
    EVEnrollResponse enrollUser(in EVEnrollRequest request, IMidaTorRemoteCallback cb);
    EVRegisterResponse registerUser(in EVRegisterRequest request, IMidaTorRemoteCallback cb);
    EVVerifyResponse verifyUser(in EVVerifyRequest request, IMidaTorRemoteCallback cb);
    EVContinueAuthResponse continueAuth();
    boolean isAuthenticatorBusy();
    EVIsUserEnrolledResponse isUserEnrolled(in EVIsUserEnrolledRequest request);
    EVGetEnrolledUsersResponse getEnrolledUsers();
    EVIsUserRegisteredResponse isUserRegistered(in EVIsUserRegisteredRequest request);
    EVGetRegisteredUsersResponse getRegisteredUsers();
    EVStopResponse stop();
    EVRemoveWindowResponse removeWindow();
    void publishEvent(int eventID, in String[] keys, in String[] values);
    EVRemoveUserResponse removeUser(in EVRemoveUserRequest request);
    EVRemoveAllUsersResponse removeAllUsers();
    EVUnregisterUserResponse unregisterUser(in EVUnregisterUserRequest request);
    EVUnregisterAllUsersResponse unregisterAllUsers();
    EVCheckComplianceResponse checkCompliance(in EVCheckComplianceRequest request);
    EVGetSettingResponse getSetting(in EVGetSettingRequest request);
    EVSetSettingResponse setSetting(in EVSetSettingRequest request);
    EVGetSettingsResponse getSettings();
}
