/*
 * Button listener for the account-failure dialog that finishes the AccountSetupOptions screen the
 * dialog was built on, whichever button fired.
 */
package com.galmeren.conemail.activity.setup;

import android.content.DialogInterface;

final class FailureDialogDismissListener implements DialogInterface.OnClickListener {

	final AccountFailureDialogRunnable dialog;

	FailureDialogDismissListener(AccountFailureDialogRunnable dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.options.finish();
	}

}
