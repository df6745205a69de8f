/*
 * Refreshes the reminder list when run and drops any exception the refresh throws.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class ReminderRefreshTask implements Runnable{
    	final CalendarReminderView reminderView;

    	ReminderRefreshTask(CalendarReminderView reminderView){
    		this.reminderView = reminderView;
    	}

		@Override
		public final void run(){
			try{
				reminderView.refreshReminders();
			}
			catch(Exception e){}
			
		}    	
    }
