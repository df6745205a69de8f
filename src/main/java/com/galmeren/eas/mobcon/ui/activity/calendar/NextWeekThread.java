/*
 * Moves the week view forward by seven days as a thread. It replaces the cell arrays, clears the
 * matrix, reloads events for the new date, redraws, and closes the progress activity opened with
 * request code 17.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class NextWeekThread extends java.lang.Thread{
    	final CalendarWeekView weekView;

    	NextWeekThread(CalendarWeekView weekView) {
    		this.weekView = weekView;
    	}

    	@Override
    	public final void run()
        {
    		// Adding seven days keeps the weekday, so a Sunday start stays a Sunday; Calendar
    		// carries the change over month and year ends.
    		weekView.currentDate.add(Calendar.DAY_OF_MONTH, +7);
			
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
			// today follows the new currentDate, including its hour and minute.
			weekView.today.set(weekView.currentDate.get(Calendar.YEAR), weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH), weekView.currentDate.get(Calendar.HOUR_OF_DAY), weekView.currentDate.get(Calendar.MINUTE));
			   
			//Initialize the graphics/canvas
			weekView.initGraphics(false);
			
			//Refreshes the view
			weekView.view.postInvalidate();
			// Closes the progress activity only after the new week has been loaded and drawn.
			weekView.finishActivity(17);
        }    	
    }
