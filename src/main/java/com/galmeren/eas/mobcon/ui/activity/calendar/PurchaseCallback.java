/*
 * Reacts to billing events for the reminder view. A change in purchase state adds the item id to
 * the owned set or removes it, and sets the shared ready, subscribed and reminder version values.
 * A purchase response other than OK unregisters the view's screen receiver and closes the view.
 * The billing support check either calls restoreDatabaseIfNeeded or shows dialog 4 or dialog 8,
 * and a successful restore is recorded in the activity's private preferences.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.BillingObserver;
import com.galmeren.eas.mobcon.ui.activity.BillingResult;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.PurchaseState;

final class PurchaseCallback extends BillingObserver {
		        final CalendarReminderView reminderView;

		        public PurchaseCallback(CalendarReminderView reminderView, Handler handler) {
		        	super(reminderView, handler);
		        	this.reminderView = reminderView;
				}

		        @Override
		        public final void onPurchaseState(PurchaseState purchaseState, String itemId) {
		        	try{
		        		// PURCHASED marks the item owned and sets reminderVersion to 1; CANCELED
		        		// and REFUNDED undo that and set it to 0; any other state changes nothing.
		        		if(purchaseState == PurchaseState.PURCHASED){
		        			reminderView.mOwnedItems.add(itemId);
		        			EASSync.ready = true;
							AppState.subscribed = true;
		        			CalendarReminderView.reminderVersion = 1;
		        		}
		        		else if(purchaseState == PurchaseState.CANCELED){
		        			AppState.subscribed = false;
		        			EASSync.ready = false;
		        			// Only the CANCELED branch also resets EASSync.cancelled.
		        			EASSync.cancelled = false;
		        			reminderView.mOwnedItems.remove(itemId);
		        			CalendarReminderView.reminderVersion = 0;
		        		}
		        		else if(purchaseState == PurchaseState.REFUNDED){
		        			CalendarReminderView.reminderVersion = 0;
		        			EASSync.ready = false;
		        			AppState.subscribed = false;
		        			reminderView.mOwnedItems.remove(itemId);
		        		}
		        	}
		        	catch(Exception e){
		        		
		        	}
		        }
		        
		        @Override
		        public final void onPurchaseResponse(BillingResult billingResult) {
		        	// RESULT_OK leaves every value as it is.
		        	if (billingResult != BillingResult.RESULT_OK) {
		        		// The user-cancel branch and the other failure branch make the same
		        		// changes in a slightly different order.
		        		if(billingResult == BillingResult.RESULT_USER_CANCELED){
		        			AppState.subscribed = false;
		        			AppState.reminderActive = false;
		        			try{
		        				AppState.notificationActive = false;
		        				// unregisterReceiver throws if the receiver is not registered; the
		        				// catch lets finish still run in that case.
		        				reminderView.unregisterReceiver(reminderView.screenReceiver);
		        			}catch(Exception e){}
		        			reminderView.finish();
		        			AppState.reminderActive = false;
		        		}
		        		else{
		        			try{
		        				AppState.notificationActive = false;
		        				reminderView.unregisterReceiver(reminderView.screenReceiver);
		        			}
		        			catch(Exception e){}
		        			AppState.subscribed = false;
		        			AppState.reminderActive = false;
		        			reminderView.finish();
		        			AppState.reminderActive = false;
		        		}
		        	}
		        }
		        
		        @Override
		        public final void onCheckBillingSupported(boolean supported, String type) {
		        	// A null type is handled like "inapp". The "subs" type takes no action, and
		        	// any other type shows dialog 8.
		        	if (type == null || type.equals("inapp")) {
		        		if (supported) {
		        			// When billing is supported, the reminder view's
		        			// restoreDatabaseIfNeeded is called; otherwise dialog 4 is shown.
		        			CalendarReminderView.restoreDatabaseIfNeeded(reminderView);
		        		} else {
		        			reminderView.showDialog(4);
		        		}
		        	} else if (type.equals("subs")) {
		        	} else {
		        		reminderView.showDialog(8);
		        	}
		        }
		        	
		        @Override
		        public final void onRestoreResponse(BillingResult billingResult) {
		        	if (billingResult == BillingResult.RESULT_OK) {
		        		// Remember that the restore succeeded.
		        		SharedPreferences prefs = reminderView.getPreferences(Context.MODE_PRIVATE);
		        		SharedPreferences.Editor edit = prefs.edit();
		        		edit.putBoolean("db_initialized", true);
		        		// commit writes the db_initialized flag synchronously before returning.
		        		edit.commit();
		        	}
		        }
		    }
