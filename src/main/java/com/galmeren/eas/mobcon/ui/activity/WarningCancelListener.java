package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * Cancel on the reminders question: the toggle shows the stored state again.
 */
final class WarningCancelListener implements DialogInterface.OnClickListener {
	final AlertStatus status;

	WarningCancelListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		status.dialog = null;
		status.remindersToggle.setChecked(status.remindersState == 1);
	}
}
