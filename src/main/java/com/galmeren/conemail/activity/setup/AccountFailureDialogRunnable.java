/*
 * Builds and shows a cancelable alert on the AccountSetupOptions screen. Its message is the
 * authentication-failure string formatted with the given arguments. Its single button finishes the
 * screen through a FailureDialogDismissListener.
 */
package com.galmeren.conemail.activity.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mobcon.ui.activity.R;

final class AccountFailureDialogRunnable implements Runnable {

	private final Object[] messageArgs;
	private final int messageId;
	final AccountSetupOptions options;

	AccountFailureDialogRunnable(AccountSetupOptions options, Object[] messageArgs) {
		this.options = options;
		// The message resource is fixed, and only its format arguments vary from one caller to the
		// next.
		messageId = R.string.account_setup_failed_dlg_auth_message;
		this.messageArgs = messageArgs;
	}

	@Override
	public final void run() {
		DialogInterface.OnClickListener clickListener = new FailureDialogDismissListener(this);
		(new AlertDialog.Builder(options))
		.setIcon(0x1080027)
		.setTitle(options.getString(R.string.account_setup_failed_dlg_title))
		.setMessage(options.getString(messageId, messageArgs))
		.setCancelable(true)
		.setPositiveButton(options.getString(R.string.account_setup_failed_dlg_edit_details_action), clickListener)
		.show();
	}
}
