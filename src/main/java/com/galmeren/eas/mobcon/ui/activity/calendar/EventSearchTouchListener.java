/*
 * When the search popup is touched, opens the day event view for the event the search found, then
 * dismisses the popup.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.galmeren.eas.sorting.HashUtil;

final class EventSearchTouchListener implements View.OnTouchListener {
    	final CalendarWeekView weekView;
    	
    	EventSearchTouchListener(CalendarWeekView weekView){
    		this.weekView = weekView;
    	}

    	 @Override
    	 public final boolean onTouch(View arg0, MotionEvent arg1) {
             Intent dayEventView = new Intent(weekView.context, CalendarDayEventView.class);
             // The day view gets the searched server id and HashUtil.defaultKey as its account
             // email, and its result comes back with request code 16.
             dayEventView.putExtra("SEARCH_SERVERID",weekView.searchServerId);
             dayEventView.putExtra("EMAIL",HashUtil.defaultKey);
             weekView.startActivityForResult(dayEventView, 16);
             weekView.searchPopup.dismiss();
             // Returning false leaves the touch event unconsumed.
             return false;
         }
    }
