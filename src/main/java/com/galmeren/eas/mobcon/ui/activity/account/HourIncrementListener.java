/*
 * Steps the hour shown in a text view up by one, wrapping 23 back to 0. The tag stores the current
 * hour as a decimal string, and the text is taken from schedule.hourLabels.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class HourIncrementListener implements View.OnClickListener {

	final Customschedule schedule;
	private final TextView timeView;
	
	HourIncrementListener(Customschedule parent, TextView textView) {
		schedule = parent;
		timeView = textView;
	}
	
	public final void onClick(View v) {
		// Example: tag "22" shows hourLabels[23] and becomes "23"; the next click shows
		// hourLabels[0] with tag "0".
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
