/*
 * Redraws the week view as a thread using its graphicsReload flag, refreshes its events, and
 * closes the activity opened with request code 15.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class ReloadThread extends java.lang.Thread {
        final CalendarWeekView weekView;

        ReloadThread(CalendarWeekView weekView) {
            this.weekView = weekView;
        }

        @Override
        public final void run() {
             weekView.initGraphics(weekView.graphicsReload);
             weekView.refreshEvents();
             weekView.finishActivity(15); 
        }
    }
