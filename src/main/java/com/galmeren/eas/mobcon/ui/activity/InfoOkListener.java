package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * OK on a notice: nothing changes, so both sync toggles show their stored states again.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {
	final AlertStatus status;

	InfoOkListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		status.dialog = null;
		status.directPushToggle.setChecked(status.directPushState == 1);
		status.periodicSyncToggle.setChecked(status.periodicSyncState == 1);
	}
}
