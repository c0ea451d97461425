package com.midator.android_verify;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the demo's screens; each moves on to the next screen through pushActivity.
 */
public class BaseActivity extends Activity {

    protected void pushActivity(Intent intent) {
        startActivity(intent);
    }
}
