/*
 * Turns billing callbacks into app-wide subscription flags and into actions on the email list
 * activity. A support check may restore transactions or show a dialog, and a failed purchase
 * closes the activity. Purchase state changes update the product list and purchase level, and a
 * successful restore marks the database initialised in preferences.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.eas.mobcon.ui.activity.BillingObserver;
import com.galmeren.eas.mobcon.ui.activity.BillingResult;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.PurchaseState;
import com.galmeren.eas.sorting.AppState;

final class BillingResultHandler extends BillingObserver
{
  public BillingResultHandler(EmailExpList emailExpList, Handler handler) {
    super(emailExpList, handler);
    this.expList = emailExpList;
  }

  @Override
  public final void onCheckBillingSupported(boolean supported, String itemType) {
    // A null item type counts as in-app; a subscription check does nothing, and any other type
    // shows dialog 8.
    if ((itemType == null) || (itemType.equals("inapp"))) {
      if (supported) {
        EmailExpList.restoreTransactionsIfNeeded(this.expList);
      }
      else {
        this.expList.showDialog(4);
      }
    }
    else if (!itemType.equals("subs")) {
      this.expList.showDialog(8);
    }

  }

  @Override
  public final void onPurchaseResponse(BillingResult result) {
    // Any result other than OK, user cancel included, clears the subscription and reminder flags
    // and finishes the activity.
    if (result != BillingResult.RESULT_OK)
    {
      BillingResult canceledResult = BillingResult.RESULT_USER_CANCELED;
      AppState.subscribed = false;
      AppState.reminderActive = false;
      this.expList.finish();
      AppState.reminderActive = false;
    }
  }

  @Override
  public final void onPurchaseState(PurchaseState purchaseState, String productId)
  {
      try
      {
        // Only PURCHASED sets level 1, and only CANCELED or REFUNDED set level 0; other states
        // change nothing, and an exception silently stops the remaining assignments.
        if (purchaseState == PurchaseState.PURCHASED) {
          this.expList.productIds.add(productId);
          EASSync.ready = true;
          AppState.subscribed = true;
          EmailExpList.purchasedLevel = 1;
        }
        else  if (purchaseState == PurchaseState.CANCELED) {

          AppState.subscribed = false;
          EASSync.ready = false;
          EASSync.cancelled = false;
          this.expList.productIds.remove(productId);
          EmailExpList.purchasedLevel = 0;
        }
        else  if (purchaseState == PurchaseState.REFUNDED) {
          EmailExpList.purchasedLevel = 0;
          EASSync.ready = false;
          AppState.subscribed = false;
          this.expList.productIds.remove(productId);
        }
      }
      catch (Exception e)
      {
      }

  }

  @Override
  public final void onRestoreResponse(BillingResult result)
  {
    if (result == BillingResult.RESULT_OK) {
      // Mode 0 is the activity's private preferences file, and commit writes synchronously.
      SharedPreferences.Editor editor = this.expList.getPreferences(0).edit();
      editor.putBoolean("db_initialized", true);
      editor.commit();
    }
  }

  final EmailExpList expList;
}
