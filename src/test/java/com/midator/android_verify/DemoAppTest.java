/*
 * Drives the demo app screen by screen through DemoHost, clicking buttons as a user would and
 * following each intent a screen starts. One test goes from the splash screen to a capture that
 * enrolls, then to a second capture that verifies against the same running service. The other test
 * checks that a blank group id is refused without leaving its screen.
 */
package com.midator.android_verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The demo app from its launcher, as a user goes through it.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {

    private final DemoHost host = new DemoHost();

    @After
    public void tearDown() {
        host.release();
    }

    @Test
    public void launcherLeadsToAnEnrollmentAndAVerification() throws Exception {
        Activity groupId = host.next(host.launch(DemoSplashActivity.class));
        ((EditText) groupId.findViewById(R.id.group_id_field)).setText("group-1");
        groupId.findViewById(R.id.submit_button).performClick();
        Activity welcome = host.next(groupId);
        welcome.findViewById(R.id.welcome_next_button).performClick();
        Activity instructions = host.next(welcome);
        instructions.findViewById(R.id.instructions_start_button).performClick();

        // Uses nextIntent rather than next, because capture starts this screen itself, bringing up
        // the service and feeding the eye frames.
        Activity capture = host.capture(host.nextIntent(instructions));
        TextView notification = capture.findViewById(R.id.capture_notification_text);
        assertEquals(capture.getString(R.string.enroll_completed_message), notification.getText().toString());

        // The second capture asks to verify USER_ID "internal". The first capture is finished and
        // destroyed before it starts, while DemoHost keeps the service it has already started.
        Intent verify = new Intent(capture, EVCaptureActivity.class).putExtra("IS_ENROLLMENT", false).putExtra("USER_ID", "internal");
        capture.finish();
        host.destroyCapture();
        notification = host.capture(verify).findViewById(R.id.capture_notification_text);
        assertEquals(capture.getString(R.string.main_verify_success), notification.getText().toString());
    }

    @Test
    public void anEmptyGroupIdStaysOnItsScreen() throws Exception {
        Activity groupId = host.next(host.launch(DemoSplashActivity.class));
        EditText field = groupId.findViewById(R.id.group_id_field);
        // The field holds only spaces, which the screen treats as empty.
        field.setText("  ");
        groupId.findViewById(R.id.submit_button).performClick();

        assertEquals(groupId.getString(R.string.error_empty_license_message), field.getError().toString());
        // Nothing is started and the activity is not finishing, so the user stays on the group id
        // screen.
        assertNull(shadowOf(groupId).getNextStartedActivity());
        assertTrue(!groupId.isFinishing());
    }
}
