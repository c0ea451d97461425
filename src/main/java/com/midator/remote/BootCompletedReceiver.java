package com.midator.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Listens to BOOT_COMPLETED event, which is responsible for starting up the remote
 * MidaTor service.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("boot_broadcast_poc", "starting EV service...");

        context.startService(new Intent(context, MidaTorRemoteService.class));
    }
}
