package com.midator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.midator.core.CaptureController;
import com.midator.core.EVPublisherSubscriber;
import com.midator.evserviceinterface.client.EVServiceClient;
import com.midator.evserviceinterface.client.EVServiceException;
import com.midator.remote.MidaTorRemoteService;
import com.midator.ui.views.CaptureRelativeLayout;

import org.robolectric.shadows.ShadowBinder;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Does the part of the device and of Android that no main code does under Robolectric: the
 * camera and its frames, the capture view's surface, the calling app of a binder call, the looper.
 */
public final class Host {

    public static final int CLIENT_UID = 10123;
    public static final String CLIENT_PACKAGE = "com.example.client";

    private Host() {
    }

    /**
     * A front camera whose largest picture size is 720 lines high, as compliance asks.
     */
    public static void addCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        camera.getParameters().set("picture-size-values", "640x480,1280x720");
        camera.release();
    }

    /**
     * Hands the capture view the surface that only a device's display would create; the view
     * then starts the preview.
     */
    public static void showSurface(CaptureRelativeLayout view) {
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        idle();
    }

    /**
     * The capture view that a service added to the window manager of context.
     */
    public static CaptureRelativeLayout addedCaptureView(Context context) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof CaptureRelativeLayout) {
                return (CaptureRelativeLayout) view;
            }
        }
        return null;
    }

    /**
     * The camera delivers count preview frames whose bytes all hold value.
     */
    public static void feedFrames(Context context, int value, int count) {
        Camera camera = CaptureController.getInstance(context).getCamera();
        for (int i = 0; i < count; i++) {
            byte[] frame = new byte[64];
            Arrays.fill(frame, (byte) value);
            shadowOf(camera).invokePreviewCallback(frame);
        }
        idle();
    }

    /**
     * Binder calls come from CLIENT_PACKAGE, with its uid and signature.
     */
    public static void setCaller(Context context) {
        PackageInfo client = new PackageInfo();
        client.packageName = CLIENT_PACKAGE;
        client.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(context.getPackageManager()).installPackage(client);
        shadowOf(context.getPackageManager()).setPackagesForUid(CLIENT_UID, CLIENT_PACKAGE);
        ShadowBinder.setCallingUid(CLIENT_UID);
    }

    /**
     * Android delivers the boot broadcast to the receiver the manifest declares for it.
     */
    public static void bootCompleted(Context context) throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        String receiver = context.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(context, boot);
    }

    /**
     * Android's part of starting the service: with the camera and the calling app in place, it
     * creates the service for intent and hands its binder to bindService.
     */
    public static MidaTorRemoteService startService(Application app, Intent intent) {
        addCamera();
        setCaller(app);
        MidaTorRemoteService service = Robolectric.buildService(MidaTorRemoteService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MidaTorRemoteService.class), service.onBind(intent));
        return service;
    }

    /**
     * Connects client with a window of an activity's own, as an app does.
     */
    public static void connect(EVServiceClient client, MidaTorRemoteService service) throws EVServiceException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View window = new FrameLayout(activity);
        activity.setContentView(window);
        idle();
        client.connect(activity, window);
        awaitPreview(service);
    }

    /**
     * Lets a connecting client reach the service, then hands the preview the service added its
     * surface.
     */
    public static void awaitPreview(MidaTorRemoteService service) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        showSurface(addedCaptureView(service.getBaseContext()));
    }

    /**
     * Runs call off the main thread, as a binder call arrives, and returns its result.
     */
    public static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } finally {
            worker.shutdown();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ends what a test left running in the process: the request, the subscriber and the camera.
     */
    public static void release(Context context, MidaTor midaTor, EVPublisherSubscriber.EVSubscriber... others) {
        midaTor.stop();
        idle();
        EVPublisherSubscriber.getInstance().removeSubscriber(midaTor);
        for (EVPublisherSubscriber.EVSubscriber other : others) {
            EVPublisherSubscriber.getInstance().removeSubscriber(other);
        }
        CaptureController.getInstance(context).shutdown();
    }
}
