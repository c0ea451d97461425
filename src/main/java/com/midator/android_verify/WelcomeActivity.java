/*
 * Shows the welcome layout and, when its next button is tapped, opens InstructionsActivity with
 * the same USER_ID, USER_KEY and SERVICE_PACKAGE extras, so the values pass on unchanged toward
 * the capture step.
 */
package com.midator.android_verify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class WelcomeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_welcome);

        Intent intent = getIntent();
        final String userID = intent.getStringExtra("USER_ID");
        final String userKey = intent.getStringExtra("USER_KEY");
        final String servicePackage = intent.getStringExtra("SERVICE_PACKAGE");

        Button welcome_next_button = (Button) findViewById(R.id.welcome_next_button);
        welcome_next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), InstructionsActivity.class);
                intent.putExtra("USER_ID", userID);
                intent.putExtra("USER_KEY", userKey);
                intent.putExtra("SERVICE_PACKAGE", servicePackage);
                // With FLAG_ACTIVITY_NO_HISTORY, InstructionsActivity is not kept in the history
                // stack, so it finishes as soon as the user leaves it and going back never returns
                // to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                pushActivity(intent);
            }
        });
    }

}
