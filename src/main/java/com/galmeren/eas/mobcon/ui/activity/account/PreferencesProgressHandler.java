/*
 * Relays each message's what code to ProgressView.progressHandler as an empty message unless
 * EASSync.suppressAlerts is set. Arguments and objects attached to the message are not forwarded.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class PreferencesProgressHandler extends Handler {

	final EmailPreferences preferences;
 
	PreferencesProgressHandler(EmailPreferences activity) {
		preferences = activity;
	}
 
	public final void handleMessage(Message msg) {
		if (!EASSync.suppressAlerts)
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
	}
}
