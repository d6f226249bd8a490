/*
 * Starts the splashscreen activity whenever a broadcast reaches this receiver, adding
 * FLAG_ACTIVITY_NEW_TASK because a receiver's context has no task of its own.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, splashscreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
