/*
 * Checks three core rules under Robolectric. EVPublisherSubscriber delivers a code only to
 * subscribers that listed it when they were added, and puts a request_session_number entry in the
 * params; a newer instance also keeps working after an old one is finalized. CameraControl picks
 * picture sizes by aspect ratio and height, and EVSettings parses stored strings by the type asked
 * for. The camera tests set their targets through EVSettings, which the tested methods read, and
 * open a camera that Host.addCamera provides.
 */
package com.midator.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.midator.Host;
import com.midator.MidaTor;
import com.midator.MidaTorProperties;
import com.midator.R;
import com.midator.listeners.MidaTorAbstractListener;
import com.midator.ui.views.CaptureRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rules the SDK's jobs rest on: the core's event routing, the camera size choice and the
 * parsing of settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Records each params map it is handed, in order, and drops the event code; its code list
     * stays open so the test can grow it after registration.
     */
    static class Subscriber implements EVPublisherSubscriber.EVSubscriber {
        List<Integer> subscriptions;
        final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

        Subscriber(Integer... codes) {
            // Copied into an ArrayList because Arrays.asList is fixed-size and the test later
            // calls add on it.
            subscriptions = new ArrayList<Integer>(Arrays.asList(codes));
        }

        @Override
        public List<Integer> getSubscriptions() {
            return subscriptions;
        }

        @Override
        public void handleEvent(int dispatchEvent, Map<String, String> params) {
            received.add(params);
        }
    }

    @Test
    public void coreRoutesOnlySubscribedCodesStampedWithTheRequest() throws Exception {
        MidaTor midaTor = new MidaTor(RuntimeEnvironment.getApplication(), (MidaTorAbstractListener) null, new MidaTorProperties());
        // Held under its own name so it can be finalized later, after getInstance is asked again
        // once its subscribers are gone.
        EVPublisherSubscriber old = EVPublisherSubscriber.getInstance();
        Subscriber subscriber = new Subscriber(500);
        old.addSubscriber(subscriber);

        // 501 reaches the core only after it is told of the subscription.
        subscriber.subscriptions.add(501);
        old.publishEvent(501, Collections.singletonMap("a", "1"));
        Host.idle();
        assertTrue(subscriber.received.isEmpty());

        old.publishEvent(500, Collections.singletonMap("a", "1"));
        Host.idle();
        assertEquals("1", subscriber.received.get(0).get("a"));
        // Only the key's presence is checked, not its value.
        assertTrue(subscriber.received.get(0).containsKey("request_session_number"));

        // Once every subscriber left, a newer instance keeps its subscriptions when the old one
        // is finalized.
        old.removeSubscriber(subscriber);
        // The MidaTor built above is a subscriber too; removing it leaves the old instance with
        // none.
        old.removeSubscriber(midaTor);
        Subscriber newer = new Subscriber(500);
        EVPublisherSubscriber.getInstance().addSubscriber(newer);
        // Called directly, after newer has registered, so the order is fixed: finalizing old must
        // not undo what the current instance holds.
        old.finalize();
        EVPublisherSubscriber.getInstance().publishEvent(500);
        Host.idle();
        // Exactly one delivery: code 500 reached newer once.
        assertEquals(1, newer.received.size());
    }

    @Test
    public void cameraSizeIsTheTallestWithinTheAspectRatioTolerance() {
        Host.addCamera();
        Camera camera = Camera.open(0);
        // The sizes span 4:3 (640x480, 1600x1200), 16:9 (1280x720, 1920x1080) and 5:3 (2000x1200),
        // so each target below lands in a different case.
        camera.getParameters().set("picture-size-values", "640x480,1280x720,1600x1200,1920x1080,2000x1200");
        camera.release();
        // A portrait 1080x1920 target matches the landscape 16:9 sizes.
        EVSettings.setInt(EVSettings.photo_width, 1080);
        EVSettings.setInt(EVSettings.photo_height, 1920);
        // 1920/1080 = 1.78 matches both 16:9 sizes; the taller one, 1920x1080, is picked, giving
        // 1080.
        assertEquals(1080, CameraControl.getCameraResolution(true).height);

        // No size is within the tolerance: the tallest within twice of it, 2000x1200.
        EVSettings.setInt(EVSettings.photo_width, 1150);
        EVSettings.setInt(EVSettings.photo_height, 1978);
        // 1978/1150 ≈ 1.72 sits between 5:3 (1.67) and 16:9 (1.78); 2000x1200 wins over 1920x1080
        // for being taller.
        assertEquals(2000, CameraControl.getCameraResolution(true).width);

        // No size near 1:1: the tallest.
        EVSettings.setInt(EVSettings.photo_height, 1150);
        assertEquals(1200, CameraControl.getCameraResolution(true).height);
        // For the square 1150x1150 target, two sizes are 1200 high, and the width shows that
        // 1600x1200 is returned rather than 2000x1200.
        assertEquals(1600, CameraControl.getCameraResolution(true).width);
    }

    @Test
    public void previewAndExposureFitTheDevice() {
        Host.addCamera();
        CaptureRelativeLayout view = (CaptureRelativeLayout) View.inflate(RuntimeEnvironment.getApplication(), R.layout.midator_capture_layout, null);
        // A landscape view on a camera shown unrotated keeps the preview's own aspect ratio.
        EVSettings.setInt(EVSettings.camera_display_orientation, 0);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // Set only after the surface callback, so the transform read below was computed with
        // orientation 0.
        EVSettings.setInt(EVSettings.camera_display_orientation, 90);
        Camera.Size size = CaptureController.getInstance(RuntimeEnvironment.getApplication()).getCamera().getParameters().getPreviewSize();
        float[] values = new float[9];
        ((TextureView) view.findViewById(R.id.layout_camera_view)).getTransform(null).getValues(values);
        // X scale over Y scale must equal the preview ratio times the view's height over its
        // width. A 640x480 preview in this 1280x720 view gives 720*640/480/1280 = 0.75, so the
        // image keeps 4:3.
        assertEquals(720f * size.width / size.height / 1280, values[Matrix.MSCALE_X] / values[Matrix.MSCALE_Y], 0.01f);
        // Shut down before the CameraControl below opens camera 0 itself.
        CaptureController.getInstance(RuntimeEnvironment.getApplication()).shutdown();

        // The full [-24; 24] spans the device's own range.
        CameraControl control = new CameraControl(RuntimeEnvironment.getApplication(), 0, null);
        control.startCamera();
        control.getParameters().set("min-exposure-compensation", -12);
        control.getParameters().set("max-exposure-compensation", 12);
        // 24 is the top of the SDK scale and must land on 12, the device maximum set just above.
        control.setExposureCompensation(24);
        assertEquals(12, control.getParameters().getExposureCompensation());
        control.releaseCamera();
    }

    @Test
    public void settingsParseAsTheirTypes() {
        String key = "parsed";
        EVSettings.setString(key, "TRUE");
        // Upper-case TRUE reads as true.
        assertTrue(EVSettings.getBoolean(key));
        EVSettings.setString(key, "0.0");
        // A numeric string reads as a boolean by its value, so 0.0 is false.
        assertFalse(EVSettings.getBoolean(key));
        EVSettings.setString(key, "-2.9");
        // -2.9 becomes -2: cut toward zero rather than rounded down to -3.
        assertEquals(-2, EVSettings.getInt(key));
        EVSettings.setString(key, "yes");
        // Words other than true read as false, as does a key that was never set.
        assertFalse(EVSettings.getBoolean(key));
        assertFalse(EVSettings.getBoolean("never set"));
        // An int that can't be parsed from yes reads as 0.
        assertEquals(0, EVSettings.getInt(key));
        EVSettings.setString(key, null);
        // Setting null removes the key, after which getFloat gives NaN rather than 0.
        assertFalse(EVSettings.containsKey(key));
        assertTrue(Float.isNaN(EVSettings.getFloat(key)));
        EVSettings.setString(key, "1, 2,3,");
        // Spaces after commas are dropped and the trailing empty item is skipped.
        assertArrayEquals(new int[]{1, 2, 3}, EVSettings.getIntArray(key));
    }
}
