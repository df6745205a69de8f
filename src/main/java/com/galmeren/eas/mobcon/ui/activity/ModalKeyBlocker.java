/*
 * Consumes every key while the dialog is shown, since both paths return true.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Eat all keys entered during dialog display.
 */
final class ModalKeyBlocker implements DialogInterface.OnKeyListener {
	final MenuGrid grid;

	ModalKeyBlocker(MenuGrid menuGrid) {
		this.grid = menuGrid;
	}

	/**
	 * Back is handled like any other key, so the dialog cannot be closed with it.
	 */
	public final boolean onKey(DialogInterface d, int keyCode, KeyEvent ke) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return true;
	}
}
