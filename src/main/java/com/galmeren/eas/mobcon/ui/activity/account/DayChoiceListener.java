/*
 * Handles each toggle in the multi-choice days dialog without changing any state; the dialog's
 * list keeps the checked positions by itself.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	
	final Customschedule schedule;
	 
	DayChoiceListener(Customschedule parent) {
		schedule = parent;
	}
	 
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		((AlertDialog)dialog).getListView();
	}
}
