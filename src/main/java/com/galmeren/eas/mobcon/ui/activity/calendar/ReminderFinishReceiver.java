/*
 * When its broadcast arrives, finishes the reminder view and clears the shared reminderActive
 * flag. It also puts EASSync.menuCounter back to 1 when the counter stands at 3.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class ReminderFinishReceiver extends BroadcastReceiver {
        final CalendarReminderView reminderView;

        ReminderFinishReceiver(CalendarReminderView reminderView) {
            this.reminderView = reminderView;
        }

        @Override
        public final void onReceive(Context paramContext, Intent paramIntent) {
            reminderView.finish();
        	AppState.reminderActive = false;
        	// reset the home counter
        	if(EASSync.menuCounter == 3){
        		// Any other menuCounter value is left unchanged.
        		EASSync.menuCounter = 1;
    		}
        }
}
