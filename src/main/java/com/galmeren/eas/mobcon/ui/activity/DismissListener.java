/*
 * Dialog button handler that only dismisses the dialog that was clicked, leaving the MenuGrid
 * activity open.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	DismissListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface arg0, final int arg1) {
		arg0.dismiss();
	}
}
