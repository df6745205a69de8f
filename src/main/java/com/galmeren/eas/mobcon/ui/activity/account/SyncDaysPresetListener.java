/*
 * Applies the preset chosen for direct-push days. It unchecks rows 0 to 6 of the dialog list, sets
 * directPushDayCount and directPushDayMode from directPushDayLabel, and writes that label on the
 * dpsyncdaysbutton.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SyncDaysPresetListener implements DialogInterface.OnClickListener {
	
	final Customschedule schedule;

	SyncDaysPresetListener(Customschedule parent) {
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
		Button button = (Button)schedule.findViewById(R.id.dpsyncdaysbutton);
		// "Every Day" gives count 127 (seven low bits set) and mode 0. "Week Days" gives 62 (bits
		// 1 to 5) and mode 1. "Custom" only sets mode 2, keeping the earlier count. An unmatched
		// label leaves the button text empty and the fields unchanged.
		if (schedule.directPushDayLabel.equals("Every Day")) {
			newLabel = "Every Day";
	    	schedule.directPushDayCount = 127;
	    	schedule.directPushDayMode = 0;
		} else if (schedule.directPushDayLabel.equals("Week Days")) {
			newLabel = "Week Days";    		
	    	schedule.directPushDayCount = 62;
	    	schedule.directPushDayMode = 1;
		} else if (schedule.directPushDayLabel.equals("Custom")) {
			newLabel = "Custom"; 
			schedule.directPushDayMode = 2;
		}
		button.setText(newLabel);	    	    		
	}
}
