/*
 * Dialog button handler with an empty body, so pressing the button only triggers the dialog's own
 * default dismissal and changes no preference.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class CancelPreferencesDialogListener implements DialogInterface.OnClickListener {
	
	final EmailPreferences preferences;

	CancelPreferencesDialogListener(EmailPreferences activity) {
		preferences = activity;
	}
 
	public final void onClick(final DialogInterface dialog, int which) { }
}
