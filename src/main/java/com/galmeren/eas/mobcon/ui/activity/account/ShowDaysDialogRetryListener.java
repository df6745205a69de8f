/*
 * Once the no-day warning's OK is pressed, reopens dialog 1 of the schedule screen, reached
 * through the confirming listener, so days can be chosen again.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class ShowDaysDialogRetryListener implements DialogInterface.OnClickListener {

	final CustomScheduleDaysConfirmListener parentListener;
	
	ShowDaysDialogRetryListener(CustomScheduleDaysConfirmListener parent) {
		parentListener = parent;
	}
	
	public final void onClick(DialogInterface arg0, int arg1) {
		parentListener.schedule.showDialog(1);
	}
}
