/*
 * Rebuilds the week view for a date picked in the date picker, in the thread that
 * WeekDateSetListener starts. It reaches the week view through that listener, replaces its cell
 * arrays with fresh empty ones, and reloads events for the picked date. It then copies that date
 * into today, walks currentDate back to the preceding Sunday, redraws, and closes the progress
 * activity opened with request code 17.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class DateLoadThread extends java.lang.Thread{
      /**
       * The listener whose week view this thread updates; it sets currentDate to the picked date
       * before starting the thread.
       */
      final WeekDateSetListener listener;

      DateLoadThread(WeekDateSetListener listener) {
          this.listener = listener;
      }

      @Override
      public final void run()
      {
    	    CalendarWeekView weekView = listener.weekView;
		    //Reset the cached event matrices
		    weekView.cellTexts = null;
		    // New arrays replace the old ones, so no event from the previous week stays in any
		    // cell.
		    weekView.cellTexts = new String[8][24][24];
		    weekView.cellFlags = null;
	       	weekView.cellFlags = new boolean[8][25][25];
	       	weekView.cellBounds = null;
	       	weekView.cellBounds = new String[8][24];
	       	
	       	//Clear the cached data
	       	weekView.initMatrix();
	    	   
	       	weekView.loadEvents(weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH),weekView.currentDate.get(Calendar.YEAR));
	       	// today takes the picked date's year, month, day, hour and minute here, before the
	       	// loop below changes currentDate.
	       	weekView.today.set(weekView.currentDate.get(Calendar.YEAR), weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH), weekView.currentDate.get(Calendar.HOUR_OF_DAY), weekView.currentDate.get(Calendar.MINUTE));
	       	weekView.weekNavigationFlag=0;
	       	// Move back to the start of the week
	       	while(weekView.currentDate.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY){
	       					// For example, a Wednesday steps back three days to Sunday; a date
	       					// that is already a Sunday is left as it is.
	       					weekView.currentDate.add(Calendar.DAY_OF_MONTH, -1);
	       	}
	       	
	       	//Initialize the graphics/canvas
	       	weekView.initGraphics(false);	    	
	    	   
	    	//Refreshes the view
	       	weekView.view.postInvalidate();
	        // Ends the progress activity that WeekDateSetListener started with request code 17.
	        weekView.finishActivity(17);
      		
    }    
  }
