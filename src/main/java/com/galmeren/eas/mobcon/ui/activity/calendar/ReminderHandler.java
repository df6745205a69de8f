/*
 * Shows a dialog for a message sent to the reminder view: code 13 opens dialog 5 and code 14 opens
 * dialog 6.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

final class ReminderHandler extends Handler {
    final CalendarReminderView reminderView;

    ReminderHandler(CalendarReminderView reminderView) {
        this.reminderView = reminderView;
    }

	@Override
	public final void handleMessage(Message msg) {
    	try{
			// No dialog is shown once the activity is finishing, and codes other than 13 and 14
			// are ignored.
			if(!reminderView.isFinishing()){
				switch (msg.what) 
				{
				case 13:
					reminderView.showDialog(5);
					break;
				case 14:
					reminderView.showDialog(6);
					break;	
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
    }
}
