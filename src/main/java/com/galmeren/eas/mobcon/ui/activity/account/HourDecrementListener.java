/*
 * Steps the hour shown in a text view down by one, wrapping 0 to 23. The view's tag holds the hour
 * as a decimal string, and the text comes from schedule.hourLabels at that index.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class HourDecrementListener implements View.OnClickListener {

	final Customschedule schedule;
	private final TextView timeView;
	
	HourDecrementListener(Customschedule parent, TextView textView){
		schedule = parent;
		timeView = textView;
	}
	
	public final void onClick(View v) {
		// Example: tag "5" shows hourLabels[4] and becomes "4". A tag that is not a number throws
		// NumberFormatException.
		int hour = Integer.parseInt((String)timeView.getTag());
		if (hour == 0) {
			timeView.setText(schedule.hourLabels[23]);
			timeView.setTag("23");	    			
		} else {
			timeView.setText(schedule.hourLabels[hour - 1]);
			timeView.setTag(new StringBuilder(String.valueOf(--hour)).toString());	    			
		}	    		
	}
}
