/*
 * Dialog key listener that reports every key event as handled, so no key, Back included, reaches
 * the dialog's default handling or can close it.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyConsumeListener implements DialogInterface.OnKeyListener {
	final MenuGrid grid;

	KeyConsumeListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		return true;
	}
}
