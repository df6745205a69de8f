/*
 * When its broadcast arrives, finishes the week view and clears the shared reminderActive flag. It
 * also puts EASSync.menuCounter back to 1 when the counter stands at 3.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class WeekFinishReceiver extends BroadcastReceiver {
        final CalendarWeekView weekView;

        WeekFinishReceiver(CalendarWeekView weekView) {
            this.weekView = weekView;
        }

        @Override
        public final void onReceive(Context paramContext, Intent paramIntent) {
            weekView.finish();
        	AppState.reminderActive = false;
                 // reset the home counter
	             	if(EASSync.menuCounter == 3){
	             		// Any other menuCounter value is left unchanged.
	             		EASSync.menuCounter = 1;
	         		}
				     		
        }
    }
