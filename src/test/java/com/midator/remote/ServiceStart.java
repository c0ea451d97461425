/*
 * Drives the service entirely on the test thread. Host boots it, starts it and wires the client to
 * it. This object is the listener passed to EVServiceClient, so results print from the callbacks
 * below rather than from the client calls. Calls must follow the order in start(): the boot step
 * queues the intent that startService needs, and disconnect comes before release.
 */
package com.midator.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.midator.Host;
import com.midator.MidaTor;
import com.midator.evserviceinterface.client.EVEnrollCompletion;
import com.midator.evserviceinterface.client.EVRegisterCompletion;
import com.midator.evserviceinterface.client.EVServiceClient;
import com.midator.evserviceinterface.client.EVServiceListener;
import com.midator.evserviceinterface.client.EVVerifyCompletion;
import com.midator.evserviceinterface.client.base.EVServiceProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Boots the service under Robolectric through BootCompletedReceiver, binds a client to it, then
 * enrolls and verifies a user, printing what comes back: mvn -q test -Dtest=ServiceStart.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStart implements EVServiceListener {

    /**
     * Robolectric's application, shared by the boot, start, frame-feeding and release steps so
     * they all act on one app.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Host.bootCompleted(app);
        // Pops the intent that the boot step queued; if no service was started this is null and
        // the next line throws, failing the run early.
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("Boot started " + started.getComponent().getClassName());
        MidaTorRemoteService service = Host.startService(app, started);

        // Passes this object as the listener, so enroll and verify outcomes reach
        // enrollmentCompleted and verificationCompleted.
        EVServiceClient client = new EVServiceClient(this, new EVServiceProperties("demo-group"));
        Host.connect(client, service);
        System.out.println("Service version " + client.getVersion());

        // The enroll call hands back no result; feeding frames afterwards lets the pending request
        // finish before the user list is read.
        client.enrollUser("alice", "alice's key".getBytes());
        Host.feedFrames(app, 100, 3);
        System.out.println("Enrolled users " + String.join(", ", client.getEnrolledUsers()));
        // The nonce is 16 ASCII characters, so getBytes gives a 16-byte array.
        client.verifyUser("alice", "a nonce of 16 b.".getBytes());
        Host.feedFrames(app, 100, 3);

        client.disconnect();
        // Passes the static MidaTor.currentMidaTor so release also gets the instance in use.
        Host.release(app, MidaTor.currentMidaTor, service);
    }

    @Override
    public void enrollmentCompleted(EVEnrollCompletion completion) {
        System.out.println("Enrollment " + (completion.isSuccess() ? "succeeded" : "failed") + ", user key " + new String(completion.getUserKey()));
    }

    @Override
    public void verificationCompleted(EVVerifyCompletion completion) {
        System.out.println("Verification " + (completion.isSuccess() ? "succeeded" : "failed") + ", user key " + new String(completion.getUserKey())
                + ", signed nonce of " + completion.getSignedNonce().length + " bytes");
    }

    /**
     * No registration is requested in this run, so this callback stays empty.
     */
    @Override
    public void registrationCompleted(EVRegisterCompletion completion) {
    }

    @Override
    public void handleEvent(int eventID, Map<String, String> eventData) {
        System.out.println("Event " + eventID + " " + eventData);
    }

    @Override
    public void onWindowFailure() {
        System.out.println("Preview window failed");
    }

    @Override
    public void onServiceAvailable() {
        System.out.println("Service available");
    }

    @Override
    public void onWindowAdded() {
        System.out.println("Preview window added");
    }

    @Override
    public void onWindowRemoved() {
        System.out.println("Preview window removed");
    }
}
