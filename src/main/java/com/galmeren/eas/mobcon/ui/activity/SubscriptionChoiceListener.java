/*
 * Button handler for a purchase choice dialog. It maps the checked position to a product id and
 * item type and asks the grid's billing service to start the purchase. When the request is refused
 * it shows dialog 4, and the choice dialog is dismissed in both cases.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class SubscriptionChoiceListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	SubscriptionChoiceListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// The defaults equal the position 2 choice, so with no position checked the in-app product
		// is requested.
		String itemType="inapp";
		String SKU="con_2012";
		SparseBooleanArray checked;
		checked=((AlertDialog)dialog).getListView().getCheckedItemPositions();
		// Positions 0 and 1 request subscription products. Only the first checked position counts,
		// because the tests form an else-if chain.
		if (true==checked.get(0)) {
		    MenuGrid.logSyncEvent();
			itemType="subs";
			SKU="hotph_m_2012";
		} else if (true==checked.get(1)) {
		    MenuGrid.logSyncEvent();
			itemType="subs";
			SKU="a_hotph_2012";
		} else if (true==checked.get(2)) {
		    MenuGrid.logSyncEvent();
			itemType="inapp";
			SKU="con_2012";
		}
		if (!this.grid.billingService.requestPurchase(SKU, itemType))
			this.grid.showDialog(4);
		dialog.dismiss();
	}
}
