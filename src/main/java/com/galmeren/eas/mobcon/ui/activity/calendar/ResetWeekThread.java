/*
 * Rebuilds the week view for its current date as a thread. It replaces the cell arrays, clears the
 * matrix, reloads events, sets the navigation flag to 6 and today to currentDate, redraws, sets
 * fmove to -2, and closes the activity opened with request code 17.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class ResetWeekThread extends java.lang.Thread{
        final CalendarWeekView weekView;

        ResetWeekThread(CalendarWeekView weekView) {
            this.weekView = weekView;
        }

        @Override
        public final void run()
        {
        	//Reset the cached event matrices
                weekView.cellTexts = null;
                // Here cellTexts is 8 by 25 by 25, where the other week threads use 8 by 24 by 24.
                weekView.cellTexts = new String[8][25][25];
                weekView.cellFlags = null;
             	weekView.cellFlags = new boolean[8][25][25];
             	weekView.cellBounds = null;
             	weekView.cellBounds = new String[8][24]; 
             	weekView.initMatrix();
             	
            	// Unlike DateLoadThread, currentDate is not moved back to Sunday here.
            	weekView.loadEvents(weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH),weekView.currentDate.get(Calendar.YEAR));
            	weekView.weekNavigationFlag = 6;
            	weekView.today.set(weekView.currentDate.get(Calendar.YEAR), weekView.currentDate.get(Calendar.MONTH), weekView.currentDate.get(Calendar.DAY_OF_MONTH), weekView.currentDate.get(Calendar.HOUR_OF_DAY), weekView.currentDate.get(Calendar.MINUTE));
            	weekView.initGraphics(false);
    			//Refreshes the view
    	    	weekView.view.postInvalidate();
    			// fmove is set after the redraw has been posted.
    			weekView.fmove=-2;
    			weekView.finishActivity(17);
        }
    }
