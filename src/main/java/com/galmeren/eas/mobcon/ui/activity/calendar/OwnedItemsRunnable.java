/*
 * Merges a set of owned item ids into the reminder view. From that set it sets the shared ready
 * and subscribed flags, then tells the view to update its license state.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

import java.util.Set;

final class OwnedItemsRunnable implements Runnable {
        final CalendarReminderView reminderView;
        private final Set items;

        @Override
        public final void run() {
			final Set localSet = this.items;
			reminderView.mOwnedItems.addAll(localSet);
			String str = "mOwnedItems in run" + reminderView.mOwnedItems;
			// Both flags become true if any of con_2012, hotph_m_2012 or a_hotph_2012 is in the
			// owned set, and false otherwise; the set only grows here, so ids added earlier still
			// count.
			if (!reminderView.mOwnedItems.contains("con_2012") && !reminderView.mOwnedItems.contains("hotph_m_2012")
					&& !reminderView.mOwnedItems.contains("a_hotph_2012")) {
				EASSync.ready = false;
				AppState.subscribed = false;
			} else {
				EASSync.ready = true;
				AppState.subscribed = true;

			}
			// Called after both flags are set, so the view sees the new state.
			reminderView.notifyLicenseState();
		}

		OwnedItemsRunnable(CalendarReminderView reminderView, Set items) {
			this.reminderView = reminderView;
			this.items = items;
		}
    }
