/*
 * Dialog button handler with an empty body, so the click only closes the dialog through the
 * dialog's default handling.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class NoOpDaysDialogListener implements DialogInterface.OnClickListener {
	
	final Customschedule schedule;

	NoOpDaysDialogListener(Customschedule parent) {
		schedule = parent;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
    }
}
