/*
 * Shows the instructions layout and, when its start button is tapped, opens EVCaptureActivity with
 * IS_ENROLLMENT set to true. It passes on the USER_ID, USER_KEY and SERVICE_PACKAGE extras this
 * activity received. The three values are read once in onCreate and held as finals for the click
 * listener.
 */
package com.midator.android_verify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InstructionsActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_instructions);

        Intent intent = getIntent();
        // An absent extra comes back as null and is forwarded as null.
        final String userID = intent.getStringExtra("USER_ID");
        final String userKey = intent.getStringExtra("USER_KEY");
        final String servicePackage = intent.getStringExtra("SERVICE_PACKAGE");

        Button instructions_start_button = (Button) findViewById(R.id.instructions_start_button);
        instructions_start_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), EVCaptureActivity.class);
                intent.putExtra("IS_ENROLLMENT", true);
                intent.putExtra("USER_ID", userID);
                intent.putExtra("USER_KEY", userKey);
                intent.putExtra("SERVICE_PACKAGE", servicePackage);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pushActivity(intent);
            }
        });


    }
}
