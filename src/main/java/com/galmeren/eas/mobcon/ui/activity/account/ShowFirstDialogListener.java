package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Shows the what to sync dialog upon clicking
 */
final class ShowFirstDialogListener implements OnClickListener {
	final Advanced advanced;
	
	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	ShowFirstDialogListener(Advanced advancedActivity) {
		advanced = advancedActivity;
	}

	/**
     * Shows the what to sync dialog (dialog id 0).  
	 * @param view The view that was clicked. 
     */
	@Override
	public final void onClick(View view) {
		// RetrySyncTypeDialogListener opens the same dialog id 0 after a warning.
		advanced.showDialog(0);
	}

}
