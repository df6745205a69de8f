package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * OK on the reminders question: the setting is switched and stored.
 */
final class WarningOkListener implements DialogInterface.OnClickListener {
	final AlertStatus status;

	WarningOkListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		status.dialog = null;
		status.remindersState = status.remindersState == 1 ? 0 : 1;
		status.remindersToggle.setChecked(status.remindersState == 1);
		status.saveReminders();
	}
}
