package com.galmeren.eas.mobcon.ui.activity.tasks;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

import java.util.Set;

/**
 * Adds the owned items to the reminder and updates
 * the subscription state from them.
 */
final class ReminderItemsRunnable implements Runnable {
    private final Set items;
    private final TaskReminderView owner;

    /**
     * Constructor for the runnable.
     * 
     * @param items
     *            the owned items to add
     */
    ReminderItemsRunnable(final TaskReminderView owner, final Set items) {
        this.owner = owner;
        this.items = items;
    }

    /**
     * Finds out if a product was already purchased.
     */
    @SuppressWarnings("static-access")
    public final void run() {
        this.owner.ownedItems.addAll(this.items);
        String TAG = "mOwnedItems in run";
        TAG = TAG + String.valueOf(this.owner.ownedItems);
        if (this.owner.ownedItems.contains("con_2012") || this.owner.ownedItems.contains("hotph_m_2012") || this.owner.ownedItems.contains("a_hotph_2012")) {
            EASSync.ready = true;
            com.galmeren.eas.sorting.AppState.subscribed = true;
        } else {
            EASSync.ready = false;
            com.galmeren.eas.sorting.AppState.subscribed = false;
        }
        this.owner.sendLicenseMessage();

    }
}
