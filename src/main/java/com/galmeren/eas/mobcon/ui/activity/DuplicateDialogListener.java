package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * OK on the duplicate account dialog: the dialog closes and the user may enter other details.
 */
final class DuplicateDialogListener implements DialogInterface.OnClickListener {
	final UserSelection selection;

	DuplicateDialogListener(final UserSelection selection) {
		this.selection = selection;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		selection.dismissDialog(2);
	}
}
