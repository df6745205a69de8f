/*
 * Close button handler that unregisters the preferences screen's receiver, swallowing any
 * exception such as an unregistered receiver, then leaves closing to
 * EmailPreferences.closePreferences.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class PreferencesReceiverCloseListener implements View.OnClickListener {

	final EmailPreferences preferences;

	PreferencesReceiverCloseListener(EmailPreferences activity) {
		preferences = activity;
	}

	public final void onClick(View v) {
		try {
			preferences.unregisterReceiver(preferences.receiver);
		} catch (Exception e) { }

		EmailPreferences.closePreferences(preferences);
	}
}
