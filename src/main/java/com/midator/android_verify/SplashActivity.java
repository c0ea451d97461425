package com.midator.android_verify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the splash screen for a moment, then pushes the screen getLaunchIntent names and closes.
 */
public abstract class SplashActivity extends BaseActivity {

    private static final long SPLASH_DELAY_MILLIS = 1000;

    protected abstract Intent getLaunchIntent();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_splash);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                pushActivity(getLaunchIntent());
                finish();
            }
        }, SPLASH_DELAY_MILLIS);
    }
}
