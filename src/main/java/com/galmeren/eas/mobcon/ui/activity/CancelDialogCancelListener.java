package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * Cancel on the periodic sync question: the toggle shows the stored state again.
 */
final class CancelDialogCancelListener implements DialogInterface.OnClickListener {
	final AlertStatus status;

	CancelDialogCancelListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		status.dialog = null;
		status.periodicSyncToggle.setChecked(status.periodicSyncState == 1);
	}
}
