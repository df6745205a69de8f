/*
 * Closes the reminder view from its exit dialog. It dismisses the dialog first, clears the shared
 * reminderActive flag, and sets EASSync.menuCounter to 1.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class ReminderExitListener implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;

    ReminderExitListener(CalendarReminderView reminderView) {
        this.reminderView = reminderView;
    }

	             @Override
	             public final void onClick(DialogInterface dialog, int whichButton) {
                 		// The dialog is dismissed before the activity finishes.
                 		dialog.dismiss();
                		 AppState.reminderActive = false;
                         EASSync.menuCounter = 1;
                         reminderView.finish();
        					
        		 // reset the home counter
                 AppState.reminderActive = false;		
             	if(EASSync.menuCounter == 3){
             		EASSync.menuCounter = 1;
         		}
                   
                 }
             }
