package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * No on the certificate question: nothing is sent and the dialog closes.
 */
final class ConfirmNoListener implements DialogInterface.OnClickListener {
	final UserSelection selection;

	ConfirmNoListener(final UserSelection selection) {
		this.selection = selection;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
