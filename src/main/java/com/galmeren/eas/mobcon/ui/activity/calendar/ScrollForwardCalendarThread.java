/*
 * Moves the week grid one hour later on a background thread. It clears the per-week tables, shifts
 * the hour range, reloads the selected week keeping the selection, then asks for a redraw and
 * closes the progress screen that load opened under request 17.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class ScrollForwardCalendarThread extends java.lang.Thread{
    final CalendarWeekView weekView;

    ScrollForwardCalendarThread(CalendarWeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public final void run()
    {
    	// Shifts currentDate and the shown hour range one hour later; fmove goes back to 0.
    	weekView.currentDate.add(Calendar.HOUR, +1);
    	weekView.cellTexts = null;
    	weekView.cellTexts = new String[8][25][25];
    	weekView.cellFlags = null;
    	weekView.cellFlags = new boolean[8][25][25];
    	weekView.cellBounds = null;
    	weekView.cellBounds = new String[8][24]; 
    	// Fresh tables drop the cells and hit areas of the old hour range; loadEvents refills the
    	// texts, and the next draw records the areas again.
    	weekView.initMatrix();
    	weekView.firstHour++;
    	weekView.lastHour++;
    	weekView.fmove=0;
   		weekView.redrawHours();
   		// postInvalidate is used because this runs off the UI thread.
   		weekView.view.postInvalidate();
    	weekView.finishActivity(17);
       }
    }
