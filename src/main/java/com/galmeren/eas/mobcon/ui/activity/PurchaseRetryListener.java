package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * Handle the answer to a purchase offer. If the item is not purchased, show
 * the purchase dialog again.
 */
final class PurchaseRetryListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	PurchaseRetryListener(MenuGrid menuGrid) {
		this.grid = menuGrid;
	}

	public final void onClick(DialogInterface d, int i) {
		// Dialog 4 reopens until the in-app item is purchased; the dismiss below runs in both
		// cases.
		if (!grid.billingService.isPurchased("con_2012", "inapp")) {
			grid.showDialog(4);
		}

		d.dismiss();
	}
}
