package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

/**
 * OK on a setup message: after a device wipe the setup screen closes, otherwise it stays.
 */
final class StatementOkListener implements DialogInterface.OnClickListener {
	final UserSelection selection;

	StatementOkListener(final UserSelection selection) {
		this.selection = selection;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (PolicyManager.deviceWiped) {
			selection.finish();
		}
	}
}
