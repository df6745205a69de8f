/*
 * After the no-day warning is acknowledged, reopens the schedule's dialog 2 through the confirming
 * listener's schedule reference, so days can be picked again.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class PeriodicDaysRetryListener implements DialogInterface.OnClickListener {

	final PeriodicDaysConfirmListener parentListener;
	
	PeriodicDaysRetryListener(PeriodicDaysConfirmListener parent) {
		parentListener = parent;
	}
	
	public final void onClick(DialogInterface arg0, int arg1) {
		parentListener.schedule.showDialog(2);
	}
}
