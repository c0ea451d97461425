package com.midator.android_verify;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the demo app at DemoSplashActivity under Robolectric and goes through its screens as a
 * user would, printing each screen and its texts: mvn -q test -Dtest=DemoAppStart
 * (-Dgroup.id=... sets the group id typed in). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppStart {

    private final DemoHost host = new DemoHost();

    @After
    public void tearDown() {
        host.release();
    }

    private static Activity show(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + texts);
        return screen;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void start() throws Exception {
        Activity groupId = show(host.next(show(host.launch(DemoSplashActivity.class))));
        ((EditText) groupId.findViewById(R.id.group_id_field)).setText(System.getProperty("group.id", "demo-group"));
        groupId.findViewById(R.id.submit_button).performClick();
        Activity welcome = show(host.next(groupId));
        welcome.findViewById(R.id.welcome_next_button).performClick();
        Activity instructions = show(host.next(welcome));
        instructions.findViewById(R.id.instructions_start_button).performClick();
        show(host.capture(host.nextIntent(instructions)));
    }
}
