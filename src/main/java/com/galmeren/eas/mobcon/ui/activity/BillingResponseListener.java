/*
 * Billing callbacks for MenuGrid. Purchase-state changes update the grid's ownedItems set and the
 * shared subscription flags in MenuGrid, EASSync and AppState. A failed purchase response clears
 * those flags and closes the grid. The billing-support check either restores purchases or shows a
 * dialog. A successful restore records db_initialized in the grid's preferences.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.eas.sorting.AppState;

final class BillingResponseListener extends BillingObserver
{
	final MenuGrid grid;

	public BillingResponseListener(MenuGrid me, Handler handler)
	{
		super(me, handler);
		this.grid = me;
	}

	@Override
	public final void onPurchaseState(PurchaseState purchaseState, String itemId) {
		  // Any exception is swallowed, so flags assigned before a failure keep their new values.
		  try{
		    if (purchaseState == PurchaseState.PURCHASED) {
		      this.grid.ownedItems.add(itemId);
		      MenuGrid.lastStatus = 1;
		      EASSync.ready = true;
		      AppState.subscribed = true;
		    }
		    else if (purchaseState == PurchaseState.CANCELED) {
		      AppState.subscribed = false;
		      EASSync.ready = false;
		      EASSync.cancelled = false;
		      this.grid.ownedItems.remove(itemId);
		      MenuGrid.lastStatus = 0;
		    }
		    else if (purchaseState == PurchaseState.REFUNDED) {
		      MenuGrid.lastStatus = 0;
		      EASSync.ready = false;
		      AppState.subscribed = false;

		      this.grid.ownedItems.remove(itemId);
		    }
		  }catch(Exception localException){}
	}

	@Override
	public final void onPurchaseResponse(BillingResult responseCode)
	{
		// Only RESULT_OK leaves state alone; every other code, user cancel included, clears the
		// subscription and closes the grid.
		if (responseCode != BillingResult.RESULT_OK) {
			BillingResult localResponseCode = BillingResult.RESULT_USER_CANCELED;
			AppState.subscribed = false;
			AppState.reminderActive = false;
			EASSync.menuCounter = 1;
			this.grid.finish();
			AppState.reminderActive = false;
		}
	}

	@Override
	public final void onCheckBillingSupported(boolean supported, String itemType)
	{
		// A null type or "inapp" goes on to the supported check, "subs" does nothing, and any
		// other type shows dialog 8.
		if ((itemType != null) && (!itemType.equals("inapp")))
			if (itemType.equals("subs"));
			else
				this.grid.showDialog(8);
		else if (supported) {
			MenuGrid.restorePurchases(this.grid);
		} else {
			this.grid.showDialog(4);
			return;
		}
	}

	@Override
	public final void onRestoreResponse(BillingResult responseCode)
	{
		if (responseCode == BillingResult.RESULT_OK) {
			// Mode 0 is the activity's private preferences; commit writes synchronously before
			// returning.
			SharedPreferences prefs = this.grid.getPreferences(0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("db_initialized", true);
			edit.commit();
		}
	}
}
