/*
 * Reads the checked row of the subscription dialog's list, maps it to a product id and item type,
 * and shows dialog 4 if the billing service reports that product as not purchased.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

/**
 * Choose one of the subscription versions
 */
final class SubscriptionChoiceListener2 implements
		DialogInterface.OnClickListener {
	final MenuGrid grid;
	SubscriptionChoiceListener2(MenuGrid menuGrid){
		this.grid = menuGrid;
	}
	public final void onClick(DialogInterface d, int i) {
		String sku = "con_2012";
		String itemType = "inapp";
		ListView list = ((AlertDialog) d).getListView();
		SparseBooleanArray checked = list.getCheckedItemPositions();
		// The first checked row among 0, 1 and 2 wins; with none checked, the defaults "con_2012"
		// and "inapp" are kept.
		if (checked.get(0)) {
			MenuGrid.logDebug();
			itemType = "subs";
			sku = "hotph_m_2012";
		} else if (checked.get(1)) {
			MenuGrid.logDebug();
			itemType = "subs";
			sku = "a_hotph_2012";
		} else if (checked.get(2)) {
			MenuGrid.logDebug();
			itemType = "inapp";
			sku = "con_2012";
		}

		if (!grid.billingService.isPurchased(sku, itemType))
			grid.showDialog(4);
		d.dismiss();
	}
}
