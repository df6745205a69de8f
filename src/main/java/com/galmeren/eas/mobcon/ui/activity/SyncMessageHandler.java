/*
 * Passes each message's what code on to ProgressView.progressHandler as an empty message, but only
 * while EASSync.suppressAlerts is false.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.os.Handler;
import android.os.Message;

final class SyncMessageHandler extends Handler {
    final EASSync sync;

    SyncMessageHandler(EASSync sync) {
        super();
        this.sync = sync;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!EASSync.suppressAlerts)
            ProgressView.progressHandler.sendEmptyMessage(msg.what);
    }
}
