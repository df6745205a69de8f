package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Sets the direct push mode and modifies the UI
 */
final class DirectPushChoiceListener implements OnClickListener {
	final Advanced advanced;
	
	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	DirectPushChoiceListener(Advanced advancedActivity) {
		advanced = advancedActivity;
	
	}

	/**
     * Called when a button is clicked in the dialog. 
     * Modify the UI to reflect user choice.
     * @param di          The dialog that received the click.
     * @param which       The button that was clicked (e.g. BUTTON1) or the position of the item clicked 
     */
	@Override
	public final void onClick(DialogInterface di, int which) {
		String selection = "";

    	// Only the first list entry decides the mode: checked gives 1, unchecked gives 0. Any
    	// other entries are not read.
    	if (((AlertDialog) di).getListView().getCheckedItemPositions().get(0)) {
    		Advanced.directPushMode = 1;
    		selection = advanced.getString(R.string.direct_push_message);
    	}
    	else {
    		Advanced.directPushMode = 0;
    	}
		Advanced.AccountUtils();
		// The auto sync button must be in the activity's current layout, or setText below throws.
		Button acctBtn = (Button)advanced.findViewById(R.id.btnAdvAutoSync);
		// Mode 0 leaves the selection empty, so the button shows the no-schedules text.
		if (selection.length() == 0) selection = advanced.getString(R.string.no_schedules);

		acctBtn.setText(selection);
	}

}
