package com.galmeren.conemail.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Works off the broadcasts EmailBroadcastReceiver hands on, outside the receiver: after boot the
 * mail service re-arms its mail checks.
 */
public class EmailBroadcastProcessorService extends IntentService {

    public EmailBroadcastProcessorService() {
        super(EmailBroadcastProcessorService.class.getName());
    }

    /** Starts the service with the received broadcast. */
    public static void processBroadcastIntent(Context context, Intent broadcastIntent) {
        Intent intent = new Intent(context, EmailBroadcastProcessorService.class);
        intent.putExtra(Intent.EXTRA_INTENT, broadcastIntent);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcast = intent == null ? null : (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (broadcast != null && Intent.ACTION_BOOT_COMPLETED.equals(broadcast.getAction()))
            MailService.reschedule(this);
    }
}
