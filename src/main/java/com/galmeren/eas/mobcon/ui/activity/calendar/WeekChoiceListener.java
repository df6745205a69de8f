/*
 * Passes the tapped item of a week list dialog to the week view's handleDailyEvent, together with
 * a choice string fixed when the listener is built.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class WeekChoiceListener implements DialogInterface.OnClickListener {
            final CalendarWeekView weekView;
	        private final String choice;
            private final CharSequence[] weekItems;
             WeekChoiceListener(CalendarWeekView weekView, CharSequence[] weekItems, String choice){
            	 this.weekView=weekView;
            	 this.weekItems=weekItems;
            	 this.choice=choice;
            }	 
	 
	         @Override
	         public final void onClick(DialogInterface dialog, int which) {
                 	// cancel rather than dismiss, so any cancel listener on the dialog runs before
                 	// the item is handled.
                 	dialog.cancel();
                 	// which indexes weekItems, so the array must match the dialog's item list.
                 	weekView.handleDailyEvent(weekItems[which], choice);
                 }
             }
