package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Starts the purchase of the premium item.
 */
final class ReminderCheckPurchaseAltListener implements DialogInterface.OnClickListener {
    private final TaskReminderView owner;

    /**
     * Constructor for this listener.
     */
    ReminderCheckPurchaseAltListener(final TaskReminderView owner) {
        this.owner = owner;
    }

    /**
     * If the purchase could not be started, shows dialog 4.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        if (!this.owner.billingService.launchPurchase("con_2012", "inapp")) {
            this.owner.showDialog(4);
        }
        dialog.dismiss();

    }
}
