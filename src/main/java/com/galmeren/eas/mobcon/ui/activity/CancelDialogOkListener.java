package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * OK on the periodic sync question: the setting is switched and stored, and the schedule restarts.
 */
final class CancelDialogOkListener implements DialogInterface.OnClickListener {
	final AlertStatus status;

	CancelDialogOkListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		status.dialog = null;
		status.togglePeriodicSync();
	}
}
