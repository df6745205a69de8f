/*
 * Reads the seven checked rows of the periodic days dialog into the shared static array
 * periodicDayCountsPerFrequency (1 for checked, 0 otherwise), turns it into a mask with
 * dayHelper.dayMask and stores that in periodicOkDayCount. The schedule's directPushEnabledFlag
 * field is reused here as the "at least one day checked" test. With nothing checked, a warning
 * appears whose OK button reopens dialog 2; otherwise the periodic days button reads "Custom".
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class PeriodicDaysConfirmListener implements DialogInterface.OnClickListener {
	
	final Customschedule schedule;

	PeriodicDaysConfirmListener(Customschedule parent) {
		schedule = parent;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
    	// Cleared first so it becomes true only if some row from 0 to 6 is checked; this
    	// overwrites whatever the direct-push path left in it.
    	schedule.directPushEnabledFlag = false;
    	
    	ListView list = ((AlertDialog)dialog).getListView();
    	// Missing positions read as false, so unchecked rows write 0. Example: checking rows 0 and
    	// 6 gives {1,0,0,0,0,0,1}.
    	SparseBooleanArray checked = list.getCheckedItemPositions();
    	if (checked.get(0)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerFrequency[0] = 1;
    	} else
    		Customschedule.periodicDayCountsPerFrequency[0] = 0;
    	
    	if (checked.get(1)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerFrequency[1] = 1;
    	} else 
    		Customschedule.periodicDayCountsPerFrequency[1] = 0; 

    	if (checked.get(2)) {
    		Customschedule.periodicDayCountsPerFrequency[2] = 1;
    		schedule.directPushEnabledFlag = true;
    	} else
    		Customschedule.periodicDayCountsPerFrequency[2] = 0;
    	
    	if (checked.get(3)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerFrequency[3] = 1;
    	} else
    		Customschedule.periodicDayCountsPerFrequency[3] = 0;
    	
    	if (checked.get(4)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerFrequency[4] = 1;
    	} else 
    		Customschedule.periodicDayCountsPerFrequency[4] = 0;
    	
    	if (checked.get(5)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerFrequency[5] = 1;
    	} else
    		Customschedule.periodicDayCountsPerFrequency[5] = 0;
    	
    	if (checked.get(6)) {
    		schedule.directPushEnabledFlag = true;
    		Customschedule.periodicDayCountsPerFrequency[6] = 1;
    	} else
    		Customschedule.periodicDayCountsPerFrequency[6] = 0;
    	
    	// The mask is written even when no day is checked.
    	schedule.periodicOkDayCount = schedule.dayHelper.dayMask(Customschedule.periodicDayCountsPerFrequency);
    	if (!schedule.directPushEnabledFlag) {
    		new AlertDialog.Builder(schedule.context)
            .setTitle(R.string.customschedule)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.select_one_day)
            .setNeutralButton(android.R.string.ok, new PeriodicDaysRetryListener(this))
            .create()
            .show();
    	} else {
    		Button button = (Button)schedule.findViewById(R.id.periodicsyncdays);
    		button.setText("Custom");	    		
    	}
    }
}
