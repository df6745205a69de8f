/*
 * Dialog button handler with an empty body, so a click does nothing beyond the dialog's own
 * default handling.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	EmptyClickListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface arg0, final int arg1) {
	}
}
