package com.midator.android_verify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.midator.Host;
import com.midator.MidaTor;
import com.midator.remote.MidaTorRemoteService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Does Android's part for the demo app under Robolectric: it starts the screens the app asks
 * for, and runs the service in the app's package with a camera that sees the user's eyes.
 */
public class DemoHost {

    private static final int EYES = 100;

    private final Application app = RuntimeEnvironment.getApplication();
    private MidaTorRemoteService service;
    private ActivityController<EVCaptureActivity> capture;

    public Activity launch(Class<? extends Activity> screen) throws Exception {
        return start(new Intent(app, screen));
    }

    /**
     * The screen that from asked to start, once its delays have passed.
     */
    public Intent nextIntent(Activity from) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(from).getNextStartedActivity();
    }

    public Activity next(Activity from) throws Exception {
        return start(nextIntent(from));
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the capture screen, hands the service's preview its surface and lets the camera
     * capture the user's eyes.
     */
    public Activity capture(Intent intent) {
        if (service == null) {
            service = Host.startService(app, new Intent(app, MidaTorRemoteService.class));
        }
        capture = Robolectric.buildActivity(EVCaptureActivity.class, intent).setup();
        Host.awaitPreview(service);
        Host.feedFrames(app, EYES, 3);
        return capture.get();
    }

    public void destroyCapture() {
        capture.pause().stop().destroy();
        Host.idle();
        capture = null;
    }

    public void release() {
        if (capture != null) {
            destroyCapture();
        }
        if (service != null) {
            Host.release(app, MidaTor.currentMidaTor, service);
        }
    }
}
