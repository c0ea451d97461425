/*
 * Overrides getLaunchIntent so the intent it returns targets GroupIdActivity.
 */
package com.midator.android_verify;

import android.content.Intent;

public class DemoSplashActivity extends SplashActivity {

    @Override
    protected Intent getLaunchIntent() {
        return new Intent(this, GroupIdActivity.class);
    }
}
