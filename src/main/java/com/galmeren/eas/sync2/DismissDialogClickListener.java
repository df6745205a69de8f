/*
 * Dialog button handler that dismisses the owner activity's dialog 19 and then the clicked dialog;
 * if the first call throws, the second is skipped silently.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final SyncController owner;

	DismissDialogClickListener(SyncController owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			owner.activity.dismissDialog(19);
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
