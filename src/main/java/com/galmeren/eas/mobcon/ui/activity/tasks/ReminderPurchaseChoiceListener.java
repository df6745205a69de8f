package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

/**
 * Allows the user to select different purchases of the
 * premium pack.
 */
final class ReminderPurchaseChoiceListener implements DialogInterface.OnClickListener {
    private final TaskReminderView owner;

    /**
     * Constructor for this purchase choice listener.
     */
    ReminderPurchaseChoiceListener(final TaskReminderView owner) {
        this.owner = owner;
    }

    /**
     * Starts the purchase of the checked item; shows dialog 4
     * if it could not be started.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        final AlertDialog alertDialog = (AlertDialog) dialog;
        final ListView listView = alertDialog.getListView();
        final SparseBooleanArray simpleBoolArray = listView.getCheckedItemPositions();
        String constantItem = "inapp";
        String premiumItem = "con_2012";
        if (simpleBoolArray.get(0)) {
            constantItem = "subs";
            premiumItem = "hotph_m_2012";
        } else if (simpleBoolArray.get(1)) {
            constantItem = "subs";
            premiumItem = "a_hotph_2012";
        } else if (simpleBoolArray.get(2)) {
            constantItem = "inapp";
            premiumItem = "con_2012";
        }
        if (!this.owner.billingService.launchPurchase(premiumItem, constantItem)) {
            this.owner.showDialog(4);
        }
        dialog.dismiss();
    }
}
