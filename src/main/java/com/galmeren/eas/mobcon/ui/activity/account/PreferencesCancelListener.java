/*
 * Cancel button handler that unregisters the screen's receiver, ignoring any failure, reports
 * RESULT_CANCELED with no data intent to the caller, and finishes the preferences screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class PreferencesCancelListener implements View.OnClickListener {

	final EmailPreferences preferences;

	PreferencesCancelListener(EmailPreferences activity) {
		preferences = activity;
	}

	public final void onClick(View v) {
		try {
			preferences.unregisterReceiver(preferences.receiver);
		} catch (Exception e) { }
		preferences.setResult(Activity.RESULT_CANCELED, null);
		preferences.finish();
	}
}
