package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the reminders question cancels it: the toggle shows the stored state again. The key is
 * not consumed, so the dialog closes.
 */
final class WarningKeyListener implements DialogInterface.OnKeyListener {
	final AlertStatus status;

	WarningKeyListener(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			status.dialog = null;
			status.remindersToggle.setChecked(status.remindersState == 1);
		}
		return false;
	}
}
