/*
 * Reacts to billing callbacks for the task reminder screen. Purchase states keep ownedItems and
 * the shared subscription flags in step, and a failed purchase response closes the screen. The
 * support check either restores transactions or shows dialog 4 or 8, and a successful restore
 * stores db_initialized in the activity's preferences.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.eas.mobcon.ui.activity.BillingObserver;
import com.galmeren.eas.mobcon.ui.activity.BillingResult;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.PurchaseState;

final class TaskReminderPurchaseListener extends BillingObserver
{

	public TaskReminderPurchaseListener(TaskReminderView taskreminderview,
			Handler handler) {
		super(taskreminderview, handler);
		reminderView = taskreminderview;
	}

	@Override
	public void onPurchaseState(PurchaseState state,
			String s) {
		try {
			// PURCHASED adds the item id and sets the account type to 1. CANCELED and REFUNDED
			// remove the item and reset the type to 0, and only CANCELED also clears
			// EASSync.cancelled. Other states change nothing, and any exception is swallowed.
			if (state == PurchaseState.PURCHASED) {
				reminderView.ownedItems.add(s);
				TaskReminderView.pendingAccountType = 1;
				EASSync.ready = true;
				com.galmeren.eas.sorting.AppState.subscribed = true;
			} else if (state == PurchaseState.CANCELED) {
				TaskReminderView.pendingAccountType = 0;
				com.galmeren.eas.sorting.AppState.subscribed = false;
				EASSync.ready = false;
				EASSync.cancelled = false;
				reminderView.ownedItems.remove(s);
			} else if (state == PurchaseState.REFUNDED) {
				TaskReminderView.pendingAccountType = 0;
				EASSync.ready = false;
				com.galmeren.eas.sorting.AppState.subscribed = false;
				reminderView.ownedItems.remove(s);
			}
		} catch (Exception _ex) {
			;
		}
	}

	@Override
	public void onPurchaseResponse(BillingResult billingresult) {
		// RESULT_OK leaves the screen open. Every other result, user cancel included, runs the
		// same teardown: the screen receiver is unregistered (an error if it was not registered is
		// ignored), the subscribed and reminder flags are cleared, and the activity finishes.
		if (billingresult != BillingResult.RESULT_OK) {
			if (billingresult == BillingResult.RESULT_USER_CANCELED) {
				try {
					com.galmeren.eas.sorting.AppState.notificationShown = false;
					reminderView
							.unregisterReceiver(reminderView.screenReceiver);
				} catch (Exception _ex) {
					;
				}
				com.galmeren.eas.sorting.AppState.subscribed = false;
				com.galmeren.eas.sorting.AppState.reminderActive = false;
				reminderView.finish();
				com.galmeren.eas.sorting.AppState.reminderActive = false;
			} else {
				try {
					com.galmeren.eas.sorting.AppState.notificationShown = false;
					reminderView
							.unregisterReceiver(reminderView.screenReceiver);
				} catch (Exception _ex) {
					;
				}
				com.galmeren.eas.sorting.AppState.subscribed = false;
				com.galmeren.eas.sorting.AppState.reminderActive = false;
				reminderView.finish();
				com.galmeren.eas.sorting.AppState.reminderActive = false;
			}
		}
	}

	@Override
	public void onCheckBillingSupported(boolean flag,
			String s) {
		// A null type is treated like "inapp". For "subs", only the unsupported case acts, and any
		// other type is ignored.
		if ((s == null || s.equals("inapp"))) {
			if (flag) {
				reminderView.restoreTransactionsIfNeeded();
			} else {
				reminderView.showDialog(4);
			}
		} else if (s.equals("subs") && !flag) {
			reminderView.showDialog(8);
		}
	}

	@Override
	public void onRestoreResponse(BillingResult billingresult) {
		if (billingresult == BillingResult.RESULT_OK) {
			android.content.SharedPreferences.Editor editor = reminderView
					.getPreferences(0).edit();
			editor.putBoolean("db_initialized", true);
			editor.commit();
		}
	}

	final TaskReminderView reminderView;
}
