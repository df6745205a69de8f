/*
 * Keeps the event view's screenOff flag in step with screen-off and screen-on broadcasts, except
 * while AppState.notificationActive is set.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;

final class ScreenStateReceiver extends BroadcastReceiver {
	ScreenStateReceiver(CalendarDayEventView view) { super(); this.eventView = view;}
	final CalendarDayEventView eventView;
	public final void onReceive(Context context, Intent intent) {
		if(!AppState.notificationActive)
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				eventView.screenOff = true; 
	        } else 
	        	if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		        	eventView.screenOff = false;
		        }
    }
}
