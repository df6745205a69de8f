/*
 * Runnable that merges purchased item ids into the grid's ownedItems, sets subscription state from
 * them, then calls checkLicense.
 */
package com.galmeren.eas.mobcon.ui.activity;

import java.util.Set;

import com.galmeren.eas.sorting.AppState;

final class OwnedItemsUpdater implements Runnable
{
	final MenuGrid grid;
	private final Set items;

	OwnedItemsUpdater(MenuGrid me, Set items) {
		this.grid = me;
		this.items = items;
	}

	@Override
	public final void run()
	{
		this.grid.ownedItems.addAll(this.items);

		String s = "mOwnedItems in run" + String.valueOf(this.grid.ownedItems);
		MenuGrid.logDebug();
		// The set keeps ids from earlier runs, so owning any one of these three ids sets
		// EASSync.ready and AppState.subscribed to true; if none is present, both become false.
		if ((this.grid.ownedItems.contains("con_2012")) || (this.grid.ownedItems.contains("hotph_m_2012")) || (this.grid.ownedItems.contains("a_hotph_2012"))) {
			MenuGrid.logDebug();
			EASSync.ready = true;
			AppState.subscribed = true;
		} else {
			EASSync.ready = false;
			AppState.subscribed = false;
		}

		this.grid.checkLicense();
	}
}
