/*
 * Advances the hour in a text view by one and wraps 23 round to 0. The current hour lives in the
 * view's tag as a decimal string, and each new value is shown as schedule.hourLabels at that
 * index.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class HourStepUpListener implements View.OnClickListener {

	final Customschedule schedule;
	private final TextView timeView;
	
	HourStepUpListener(Customschedule parent, TextView textView) {
		schedule = parent;
		timeView = textView;
	}
	
	public final void onClick(View v) {
		// hourLabels needs at least 24 entries. Example: tag "9" shows hourLabels[10] and becomes
		// "10".
		int hour = Integer.parseInt((String)timeView.getTag());
		if (hour == 23) {
			timeView.setText(schedule.hourLabels[0]);
			timeView.setTag("0");	    			
		} else {
			timeView.setText(schedule.hourLabels[hour + 1]);
			timeView.setTag(new StringBuilder(String.valueOf(++hour)).toString());	    			
		}	    		
	}
}
