package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * Handle the answer to the purchase offer from the main menu. If the item is
 * not purchased, show the purchase dialog again.
 */
final class MainMenuPurchaseListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	MainMenuPurchaseListener(MenuGrid menuGrid) {
		this.grid = menuGrid;
	}

	public final void onClick(DialogInterface d, int i) {
		String arg = "mainmenu dialog " + grid.billingObserver;
		MenuGrid.logDebug();

		// Dialog 4 keeps coming back until the in-app item counts as purchased; this dialog is
		// dismissed either way.
		if (!grid.billingService.isPurchased("con_2012", "inapp")) {
			grid.showDialog(4);
		}

		d.dismiss();
	}
}
