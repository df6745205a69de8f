/*
 * On the dialog button, finishes the preferences screen only when PolicyManager.deviceWiped is
 * set; otherwise the click leaves the screen open.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishOnOkListener implements DialogInterface.OnClickListener {
	
	final EmailPreferences preferences;
	 
	FinishOnOkListener(EmailPreferences activity) {
		preferences = activity;
	}
	 
	public final void onClick(DialogInterface dialog, int arg1) {
		if (PolicyManager.deviceWiped)
			preferences.finish();
	}
}
