/*
 * Forwards each message's what code to ProgressView.progressHandler as an empty message, dropping
 * everything while EASSync.suppressAlerts is set. Only the what code is passed on.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ProgressRelayHandler extends Handler { 

    ProgressRelayHandler(ContactCompose contactcompose) { 
        super(); 
        contactCompose = contactcompose;
    }

    @Override
    public final void handleMessage(Message message) { 
        if(!EASSync.suppressAlerts) { 
            ProgressView.progressHandler.sendEmptyMessage(message.what);
        }
    }
	final ContactCompose contactCompose;
}
