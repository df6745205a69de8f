package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;

/**
 * Periodic sync toggle: turning it on while direct push is on and the two schedules overlap is
 * refused with a notice; otherwise the change is confirmed first (CancelDialogOkListener applies it).
 */
final class PeriodicSyncClickListener implements View.OnClickListener {
	final AlertStatus status;

	PeriodicSyncClickListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onClick(final View v) {
		if (status.periodicSyncState == 0 && status.directPushState == 1 && status.hasOverlap())
			status.showInfoDialog(status.getString(R.string.alert_overlapping_schedules), 2);
		else
			status.showCancelDialog(status.periodicSyncState == 1 ? "Turn off periodic sync?" : "Turn on periodic sync?", 2);
	}
}
