package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Shows the dialog with id 1 upon clicking
 */
final class ShowSecondDialogListener implements OnClickListener {
	final Advanced advanced;

	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	ShowSecondDialogListener(Advanced advancedActivity) {
		advanced = advancedActivity;
	}

	/**
     * Shows the dialog with id 1.  
     * @param view The view that was clicked. 
     */
	@Override
	public final void onClick(View view) {
		// Id 1 is passed straight to the activity's showDialog, which picks the dialog.
		advanced.showDialog(1);
	}

}
