/*
 * Reloads events for the week view's current date as a thread, rebuilds the graphics, and then
 * closes the activity opened with request code 18.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class WeekRefreshThread extends java.lang.Thread{
         final CalendarWeekView weekView;

         WeekRefreshThread(CalendarWeekView weekView) {
             this.weekView = weekView;
         }

         @Override
         public final void run()
         {
        	 	// The cell arrays are neither replaced nor cleared here, unlike in the navigation
        	 	// threads.
        	 	weekView.loadEvents(weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH),weekView.currentDate.get(Calendar.YEAR));
				weekView.today.set(weekView.currentDate.get(Calendar.YEAR), weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH), weekView.currentDate.get(Calendar.HOUR_OF_DAY), weekView.currentDate.get(Calendar.MINUTE));
				// No postInvalidate follows, unlike in the other week threads.
				weekView.initGraphics(false);
				weekView.finishActivity(18);
         }
         
    }
