/*
 * Reads the seven checked rows of the direct-push days dialog into the shared static array
 * periodicDayCountsPerHour (1 for checked, 0 otherwise), turns that array into a mask with
 * dayHelper.dayMask and stores it in directPushOkDayCount. Here directPushEnabledFlag is used as
 * an "at least one day checked" test. With no day checked, a warning is shown whose OK button
 * reopens dialog 1; otherwise the days button is labelled "Custom".
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class CustomScheduleDaysConfirmListener implements DialogInterface.OnClickListener {
	
	final Customschedule schedule;

	CustomScheduleDaysConfirmListener(Customschedule parent) {
		schedule = parent;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
    	// Cleared first so that it ends true only if at least one of rows 0 to 6 is checked.
    	schedule.directPushEnabledFlag = false;
    	
    	ListView list = ((AlertDialog)dialog).getListView();
    	// Rows missing from the SparseBooleanArray read as false, so they write 0. Example:
    	// checking rows 1 and 3 leaves the array as {0,1,0,1,0,0,0} and the flag true.
    	SparseBooleanArray checked = list.getCheckedItemPositions();
    	if (checked.get(0)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerHour[0] = 1;
    	} else
    		Customschedule.periodicDayCountsPerHour[0] = 0;
    	
    	if (checked.get(1)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerHour[1] = 1;
    	} else 
    		Customschedule.periodicDayCountsPerHour[1] = 0; 

    	if (checked.get(2)) {
    		Customschedule.periodicDayCountsPerHour[2] = 1;
    		schedule.directPushEnabledFlag = true;
    	} else
    		Customschedule.periodicDayCountsPerHour[2] = 0;
    	
    	if (checked.get(3)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerHour[3] = 1;
    	} else
    		Customschedule.periodicDayCountsPerHour[3] = 0;
    	
    	if (checked.get(4)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerHour[4] = 1;
    	} else 
    		Customschedule.periodicDayCountsPerHour[4] = 0;
    	
    	if (checked.get(5)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerHour[5] = 1;
    	} else
    		Customschedule.periodicDayCountsPerHour[5] = 0;
    	
    	if (checked.get(6)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerHour[6] = 1;
    	} else
    		Customschedule.periodicDayCountsPerHour[6] = 0;
    	
    	// The mask is stored even when no day is checked and the warning follows.
    	schedule.directPushOkDayCount = schedule.dayHelper.dayMask(Customschedule.periodicDayCountsPerHour);
    	if (!schedule.directPushEnabledFlag) {
    		new AlertDialog.Builder(schedule.context)
            .setTitle(R.string.customschedule)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.select_one_day)
            .setNeutralButton(android.R.string.ok, new ShowDaysDialogRetryListener(this))
            .create()
            .show();
    	} else {
    		Button button = (Button)schedule.findViewById(R.id.dpsyncdaysbutton);
    		button.setText("Custom");	    		
    	}
    }
}
