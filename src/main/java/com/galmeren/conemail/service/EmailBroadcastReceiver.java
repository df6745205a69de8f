/*
 * Does no work of its own; it passes the context and intent unchanged to processBroadcastIntent on
 * the processor service.
 */
package com.galmeren.conemail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands every received broadcast over to {@link EmailBroadcastProcessorService}.
 */
public class EmailBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EmailBroadcastProcessorService.processBroadcastIntent(context, intent);
    }

}
