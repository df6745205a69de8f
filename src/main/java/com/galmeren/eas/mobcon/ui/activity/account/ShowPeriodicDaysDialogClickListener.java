/*
 * Button handler that opens the schedule screen's dialog 2, the same id that the periodic retry
 * path reopens.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class ShowPeriodicDaysDialogClickListener implements View.OnClickListener {

	final Customschedule schedule;

	ShowPeriodicDaysDialogClickListener(Customschedule parent) {
		schedule = parent;
	}
	
	public final void onClick(View v) {
		schedule.showDialog(2);
	}
}
