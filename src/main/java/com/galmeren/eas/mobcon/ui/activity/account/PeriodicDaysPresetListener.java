/*
 * Applies the preset chosen for periodic sync days. It clears the checks on rows 0 to 6 of the
 * dialog list, sets periodicDayCount and periodicDayMode from periodicDayLabel, and shows that
 * label on the periodicsyncdays button.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class PeriodicDaysPresetListener implements DialogInterface.OnClickListener {
	
	final Customschedule schedule;

	PeriodicDaysPresetListener(Customschedule parent) {
		schedule = parent;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		ListView list = ((AlertDialog)dialog).getListView();
		list.getCheckedItemPositions();
		
		list.setItemChecked(0, false);
		list.setItemChecked(1, false);
		list.setItemChecked(2, false);
		list.setItemChecked(3, false);
		list.setItemChecked(4, false);
		list.setItemChecked(5, false);
		list.setItemChecked(6, false);
		
		String newLabel = "";
		Button button = (Button)schedule.findViewById(R.id.periodicsyncdays);
		// "Every Day" gives count 127 (all seven low bits set) and mode 0. "Week Days" gives 62
		// (bits 1 to 5) and mode 1. "Custom" sets mode 2 and keeps the existing count. Any other
		// label blanks the button text and changes nothing else.
		if (schedule.periodicDayLabel.equals("Every Day")) {
			newLabel = "Every Day";
	    	schedule.periodicDayCount = 127;
	    	schedule.periodicDayMode = 0;
		} else if (schedule.periodicDayLabel.equals("Week Days")) {
			newLabel = "Week Days";    		
	    	schedule.periodicDayCount = 62;
	    	schedule.periodicDayMode = 1;
		} else if (schedule.periodicDayLabel.equals("Custom")) {
			newLabel = "Custom"; 
			schedule.periodicDayMode = 2;
		}
		button.setText(newLabel);	    	    		
	}
}
