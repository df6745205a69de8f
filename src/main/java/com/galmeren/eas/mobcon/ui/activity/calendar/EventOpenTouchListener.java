/*
 * On any touch, opens CalendarDayEventView for the day view's selectedServerId, with
 * HashUtil.defaultKey as the EMAIL extra and request code 3, then dismisses the day view's bubble
 * popup.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.galmeren.eas.sorting.HashUtil;

final class EventOpenTouchListener implements View.OnTouchListener {
	EventOpenTouchListener(CalendarDayView view) { this.dayView = view; }
	final CalendarDayView dayView;
	public final boolean onTouch(final View view, final MotionEvent event) {
		final Intent calendarEventView = new Intent(CalendarDayView.context, CalendarDayEventView.class);
    	calendarEventView.putExtra("SEARCH_SERVERID", dayView.selectedServerId);
    	calendarEventView.putExtra("EMAIL", HashUtil.defaultKey);
        dayView.startActivityForResult(calendarEventView, 3);
        
        dayView.bubblePopup.dismiss();

        // Returning false leaves the touch unconsumed, so the touched view still gets it.
        return false;
    }
}
