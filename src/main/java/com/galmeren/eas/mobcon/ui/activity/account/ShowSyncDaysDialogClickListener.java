/*
 * Button handler that opens the schedule screen's dialog 1, the same id that the direct-push retry
 * path reopens.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class ShowSyncDaysDialogClickListener implements View.OnClickListener {

	final Customschedule schedule;

	ShowSyncDaysDialogClickListener(Customschedule parent) {
		schedule = parent;
	}
	
	public final void onClick(View v) {
		schedule.showDialog(1);
	}
}
