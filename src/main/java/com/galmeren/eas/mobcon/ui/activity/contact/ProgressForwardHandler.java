/*
 * Forwards each message's what code, without its data, to ProgressView's static handler, and drops
 * the message when EASSync.suppressAlerts is set.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ProgressForwardHandler extends Handler {
    final UniversalContacts contacts;

    ProgressForwardHandler(UniversalContacts universalcontacts) {
        super();
        contacts = universalcontacts;
    }

    @Override
    public final void handleMessage(Message message) {
        if (!EASSync.suppressAlerts) {
            ProgressView.handler.sendEmptyMessage(message.what);
        }
    }
}
