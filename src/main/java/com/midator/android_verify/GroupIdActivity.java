package com.midator.android_verify;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Asks for the group id, which the demo keeps as its licence certificate.
 */
public class GroupIdActivity extends BaseActivity {

    /**
     * Key of the group id in the default shared preferences.
     */
    public static final String LICENSE_CERTIFICATE = "license_certificate";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_group_id);

        final EditText group_id_field = (EditText) findViewById(R.id.group_id_field);
        Button submit_button = (Button) findViewById(R.id.submit_button);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupId = group_id_field.getText().toString().trim();
                // An empty group id keeps the user on this screen.
                if (groupId.length() == 0) {
                    group_id_field.setError(getString(R.string.error_empty_license_message));
                    return;
                }
                PreferenceManager.getDefaultSharedPreferences(GroupIdActivity.this).edit()
                        .putString(LICENSE_CERTIFICATE, groupId).apply();
                pushActivity(new Intent(getBaseContext(), WelcomeActivity.class));
            }
        });
    }
}
