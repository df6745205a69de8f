/*
 * Dismisses the selected reminder when its dialog button is clicked. It marks the reminder FIRED
 * in the calendar database for the selected server id and account. If that was the last row in the
 * list, it clears the notification and closes the reminder view; otherwise it reloads the list.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;

final class ReminderDismissListener implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;

    ReminderDismissListener(CalendarReminderView reminderView) {
        this.reminderView = reminderView;
    }

	             @Override
	             public final void onClick(DialogInterface dialog, int whichButton) {
			 		CalendarDatabase calDB = new CalendarDatabase(reminderView.hostContext);
                 	try{
                    	calDB.updateReminder("REM_STATUS", "FIRED", "SERVERID", reminderView.selectedServerId, reminderView.accountEmail);
                         
                    	ListView mainList = (ListView) reminderView.findViewById(R.id.listEventReminder);
        				// The count is read before any reload, so a count of 1 means the row just
        				// dismissed was the only one.
        				if(mainList.getCount() == 1){
        					
        					AppState.notificationActive = false;
        					NotificationManager mNotificationManager;
        		            mNotificationManager = (NotificationManager) reminderView.hostContext.getSystemService(Context.NOTIFICATION_SERVICE);
        					// Cancels the notification with id 0 before the view finishes.
        					mNotificationManager.cancel(0);
        					reminderView.finish();
        				}
        				else{
        					reminderView.loadReminders();
        				}	
					
                	 }
                    catch(Exception e)
                    {
                    	// If the update throws, both the finish and the reload are skipped and the
                    	// error is only printed.
                    	e.printStackTrace();
                    }
                    finally{
                    	// Runs after success and failure alike, so the database opened above is
                    	// closed on every path.
                    	calDB.close();
                     }
                }
     }
