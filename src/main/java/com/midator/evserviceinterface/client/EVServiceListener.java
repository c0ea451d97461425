package com.midator.evserviceinterface.client;

import java.util.Map;

/**
 * Interface for classes wishing to receive callbacks from the MidaTor service.
 */
@SuppressWarnings("all")
public interface EVServiceListener {

    /**
     * This method is called when an enrollment has been completed
     * and should be used to determine success or failure.
     *
     * @param enrollCompletion The result of the enrollment as an object.
     */
    void enrollmentCompleted(EVEnrollCompletion enrollCompletion);

    /**
     * Main callback used to notify the implementing class of any events that occur.
     * Use the Event IDs in {@link com.midator.evserviceinterface.constants.EVEvents} to specify which event you wish to handle.
     * Certain event IDs will come with additional data as the eventData parameter, in which case
     * you can use the {@link com.midator.evserviceinterface.constants.EVEvents#getParameter(String, java.util.Map, Class)} method
     * to access the data in a type-safe manner.
     *
     * @param eventID One of the event IDs stored in the EVEvents class.
     * @param eventData Additional data strings that may be returned with the specified eventID. The keys for the parameters in this map are available in the EVEvents class.
     */
    public void handleEvent(int eventID, Map<String, String> eventData);

    /**
     * This method is called when the service window fails.
     */
    public void onWindowFailure();

    /**
     * This method is called when the service is available.
     */
    public void onServiceAvailable();

    /**
     * This method is called when the service window is added and will become visible.
     */
    public void onWindowAdded();

    /**
     * This method is called when the service window is removed and will no longer be visible.
     */
    public void onWindowRemoved();

    /**
     * This method is called when a verification has been completed
     * and should be used to determine success or failure.
     *
     * @param verifyCompletion The result of the verification as an object.
     */
    public void verificationCompleted(EVVerifyCompletion verifyCompletion);

    /**
     * This method is called when a registration has been completed
     * and should be used to determine success or failure.
     *
     * @param registerCompletion The result of the registration as an object.
     */
    public void registrationCompleted(EVRegisterCompletion registerCompletion);
}
