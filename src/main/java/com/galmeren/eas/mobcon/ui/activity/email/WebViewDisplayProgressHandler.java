/*
 * Relays each progress code to ProgressView.progressHandler as an empty message with the same what
 * value. Nothing is sent while EASSync.suppressAlerts is true.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class WebViewDisplayProgressHandler extends Handler {
    final WebViewDisplay display;

    WebViewDisplayProgressHandler(WebViewDisplay d) {
        super();
        this.display = d;
    }

    @Override
    public final void handleMessage(Message message) {
        if(!EASSync.suppressAlerts) {
            ProgressView.progressHandler.sendEmptyMessage(message.what);
        }

    }
    
}
