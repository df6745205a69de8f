package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;

/**
 * Alerts and reminders toggle: the change is confirmed first (WarningOkListener applies it).
 */
final class RemindersClickListener implements View.OnClickListener {
	final AlertStatus status;

	RemindersClickListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onClick(final View v) {
		status.showWarningDialog(status.remindersState == 1 ? "Turn off alerts and reminders?" : "Turn on alerts and reminders?");
	}
}
