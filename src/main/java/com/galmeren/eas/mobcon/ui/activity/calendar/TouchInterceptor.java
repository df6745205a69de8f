/*
 * Touch listener that opens CalendarDayEventView with request code 3 for the selected event's
 * server id when one is selected. Every touch dismisses the owner's bubble popup.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.galmeren.eas.sorting.HashUtil;

final class TouchInterceptor implements View.OnTouchListener {
	final UniversalDayView owner;

	TouchInterceptor(UniversalDayView calendardayview) {
		owner = calendardayview;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
		String s = owner.selectedServerId;
		// Both null and empty ids count as no selection, so such touches only dismiss the popup.
		if (s != null && !s.equals("")) {
			Intent intent = new Intent(UniversalDayView.appContext, CalendarDayEventView.class);
			intent.putExtra("SEARCH_SERVERID", owner.selectedServerId);
			// UNIV set to true and the default account key go along as extras for the event view.
			intent.putExtra("UNIV", true);
			intent.putExtra("EMAIL", HashUtil.defaultKey);
			owner.startActivityForResult(intent, 3);
		}
		owner.bubblePopup.dismiss();
		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
	}
}
