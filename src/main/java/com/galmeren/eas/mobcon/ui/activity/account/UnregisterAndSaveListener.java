package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Unregisters the receiver and saves the advanced settings
 */
final class UnregisterAndSaveListener implements OnClickListener {
	final Advanced advanced;
	
	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	UnregisterAndSaveListener(Advanced advancedActivity) {
		advanced = advancedActivity;
	}

	/**
     * When the app user hits save, unregister the receiver and save.
     * @param view The view that was clicked.
     */
	@Override
	public final void onClick(View view) {
		
		// stop the receiver of the activity
		try {
			// An unregistered receiver makes this throw. That is ignored so the save still runs.
			advanced.unregisterReceiver(advanced.receiver);
		}
		catch (Exception e) {
			
		}
		// Saving runs whether or not the receiver was unregistered.
		advanced.saveAccount();
	}
	
}
