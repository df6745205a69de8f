package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.widget.ListView;

/**
 * Keeps the first "all" entry of the what to sync options in step with the others
 */
final class SelectAllChoiceListener implements OnMultiChoiceClickListener {
	final Advanced advanced;
	
	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	SelectAllChoiceListener(Advanced advancedActivity) {
		advanced = advancedActivity;
	}

	/**
     * Called when an item in the select list is clicked. 
     * - Clicking the first entry checks or unchecks all other entries
     * - Clicking another entry checks the first entry only if all others are checked
     * @param di          The dialog that received the click.
     * @param which       The button that was clicked (e.g. BUTTON1) or the position of the item clicked.
     * @param isChecked   True if the click checked the item; false otherwise.
     */
	@Override
	public final void onClick(DialogInterface di, int which, boolean isChecked) {
		
		ListView schedGrid = ((AlertDialog) di).getListView();
		boolean allSet = false;
    	// Entry 0 is the "all" entry, and entries 1..count-1 are the single options.
    	if ( which == 0 ) {
    		// set/unset all values to match selected first entry
    		for (int i = 1; i < schedGrid.getCount(); i++) {
    			schedGrid.setItemChecked(i, isChecked);
    		}
    	}
    	else {
    		// uncheck the first entry if any are unchecked
    		for (int i = 1; i < schedGrid.getCount(); i++) {
    			// The loop stops at the first unchecked entry, so allSet is true only when every
    			// entry from 1 on is checked. For example, with 1 and 2 checked and 3 unchecked,
    			// it is false.
    			allSet = schedGrid.isItemChecked(i);

    			if (allSet == false) {
    				break;
    			}
    		}
    		// With only the "all" entry present the loop never runs, so entry 0 is set unchecked.
    		schedGrid.setItemChecked(0, allSet);
    	}

	}

}
