/*
 * Moves the week view back by seven days as a thread, in the same steps as NextWeekThread. It
 * replaces the cell arrays, clears the matrix, reloads events for the new date, redraws, and
 * finishes the activity opened with request code 17.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class PreviousWeekThread extends java.lang.Thread{
        final CalendarWeekView weekView;

        PreviousWeekThread(CalendarWeekView weekView) {
            this.weekView = weekView;
        }

        @Override
        public final void run()
        {
        	
            // Subtracting seven days keeps the weekday and lets Calendar borrow across months: the
            // 3rd of a month whose previous month has 30 days becomes the 26th of that previous
            // month.
            weekView.currentDate.add(Calendar.DAY_OF_MONTH, -7);
			 //Reset the cached event matrices
			weekView.cellTexts = null;
			weekView.cellTexts = new String[8][24][24];
				weekView.cellFlags = null;
	        	weekView.cellFlags = new boolean[8][25][25];
	        	weekView.cellBounds = null;
	        	weekView.cellBounds = new String[8][24];
	        	
	        	
	        	//Clear the cached data
	        	weekView.initMatrix();
	
            	weekView.loadEvents(weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH),weekView.currentDate.get(Calendar.YEAR));
            	// today takes the moved date along with currentDate's present hour and minute.
            	weekView.today.set(weekView.currentDate.get(Calendar.YEAR), weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH), weekView.currentDate.get(Calendar.HOUR_OF_DAY), weekView.currentDate.get(Calendar.MINUTE));
            	
            	//Initialize the graphics/canvas
        		weekView.initGraphics(false);
    			
    			//Refreshes the view
    			weekView.view.postInvalidate();
    			
            	// Closes the progress activity opened with request code 17 once the new week is
            	// drawn.
            	weekView.finishActivity(17);
        }
    }
