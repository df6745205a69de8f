/*
 * Turns the selection in a purchase list dialog into a billing request, and shows dialog 4 if the
 * billing service refuses it.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class PurchaseChoiceListener implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;

    PurchaseChoiceListener(CalendarReminderView reminderView) {
        this.reminderView = reminderView;
    }

		             @Override
		             public final void onClick(DialogInterface dialog, int which) {
                 	SparseBooleanArray selection = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
           		 	// Falls back to con_2012 of type inapp when nothing is checked. Otherwise the
           		 	// lowest checked position wins: 0 maps to hotph_m_2012 and 1 to a_hotph_2012,
           		 	// both subs, and 2 to con_2012 inapp.
           		 	String productId="con_2012";
      				String itemType="inapp";
      				if (selection.get(0)) {
      					productId="hotph_m_2012";
      					itemType="subs";
      				} else if (selection.get(1)) {
      					productId="a_hotph_2012";
      					itemType="subs";
      				} else if (selection.get(2)) {
      					productId="con_2012";
      					itemType="inapp";
      				}
      				if (!reminderView.billingService.requestPurchase(productId, itemType)) {
      					reminderView.showDialog(4);
      				}
      				// The dialog closes whether or not the request was accepted.
      				dialog.dismiss();
                 }
             }
