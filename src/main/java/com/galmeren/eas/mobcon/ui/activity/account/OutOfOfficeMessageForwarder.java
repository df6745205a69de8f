/*
 * Handler that passes each message's what code on to ProgressView.progressHandler as an empty
 * message; while EASSync.suppressAlerts is set, messages are dropped.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class OutOfOfficeMessageForwarder extends Handler {
	final OutOfOffice outOfOffice;

    OutOfOfficeMessageForwarder(OutOfOffice outOfOffice) {
        this.outOfOffice =outOfOffice;
    }

	@Override
	public final void handleMessage(final Message msg) {
		if (!EASSync.suppressAlerts) {
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
		}
	}
}
