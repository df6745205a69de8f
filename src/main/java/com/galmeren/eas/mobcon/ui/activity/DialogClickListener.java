/*
 * A dialog button listener that cancels setup by calling activity.onCancel(), whichever button was
 * pressed.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final UserSelection activity;

	DialogClickListener(final UserSelection activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.onCancel();
	}
}
