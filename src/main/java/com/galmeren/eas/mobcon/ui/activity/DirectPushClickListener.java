package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;

/**
 * Direct push toggle: turning it on while periodic sync is on and the two schedules overlap is
 * refused with a notice; otherwise the change is confirmed first (StatusClickListener applies it).
 */
final class DirectPushClickListener implements View.OnClickListener {
	final AlertStatus status;

	DirectPushClickListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onClick(final View v) {
		if (status.directPushState == 0 && status.periodicSyncState == 1 && status.hasOverlap())
			status.showInfoDialog(status.getString(R.string.alert_overlapping_schedules), 1);
		else
			status.showConfirmDialog(status.directPushState == 1 ? "Turn off direct push?" : "Turn on direct push?", 1);
	}
}
