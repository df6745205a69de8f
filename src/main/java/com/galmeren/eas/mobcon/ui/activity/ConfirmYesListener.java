package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * Yes on the certificate question: the server's certificate is accepted as it is and the policy
 * command is sent again.
 */
final class ConfirmYesListener implements DialogInterface.OnClickListener {
	final UserSelection selection;

	ConfirmYesListener(final UserSelection selection) {
		this.selection = selection;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		selection.account2.setIgnoreSsl(1);
		UserSelection.sendPolicyCommand(selection);
	}
}
