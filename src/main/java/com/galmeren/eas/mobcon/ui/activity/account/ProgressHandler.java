/*
 * Relays each message's what code to ProgressView's static handler as an empty message, and drops
 * it while EASSync.suppressAlerts is set; arguments and data are not forwarded.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ProgressHandler extends Handler {

    final SettingsExpList settings;

    ProgressHandler(SettingsExpList settingsList) {
        super();
        settings = settingsList;
    }
	
	@Override
	public final void handleMessage(Message msg) {
		if ( !EASSync.suppressAlerts ) ProgressView.handler.sendEmptyMessage(msg.what);
	}
	
}
