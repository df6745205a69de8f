/*
 * Relays progress messages from the compose screen to ProgressView's shared handler and passes on
 * only the message code.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ComposeProgressForwardHandler extends Handler {
    final ComposeEmail activity;

    ComposeProgressForwardHandler(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        // While EASSync.suppressAlerts is set the update is dropped; the bundle and arguments are
        // never forwarded, only what.
        if (!EASSync.suppressAlerts) {
            ProgressView.handler.sendEmptyMessage(msg.what);
        }
    }
}
