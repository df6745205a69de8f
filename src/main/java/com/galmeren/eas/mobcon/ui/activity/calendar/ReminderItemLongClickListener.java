/*
 * Records the id of a long-pressed reminder row on the reminder view as pendingIndex.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.AdapterView;

final class ReminderItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final CalendarReminderView reminderView;

    ReminderItemLongClickListener(CalendarReminderView reminderView) {
        this.reminderView = reminderView;
    }

		             @Override
		             public final boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
                  // The long row id is cast to int. Returning false leaves the long press
                  // unconsumed, so a context menu can still open.
                  reminderView.pendingIndex = (int) id;
                  return false;
              }
     }
