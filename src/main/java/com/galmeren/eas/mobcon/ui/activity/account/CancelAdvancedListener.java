package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Leaves the advanced settings without saving
 */
final class CancelAdvancedListener implements OnClickListener {
	final Advanced advanced;
	
	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	CancelAdvancedListener(Advanced advancedActivity) {
		advanced = advancedActivity;
	}

	/**
     * When the app user hits cancel, unregister the receiver
     * and finish with a canceled result.
     * @param view The view that was clicked.
     */
	@Override
	public final void onClick(View view) {
		// stop the receiver of the activity
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered. That is ignored so cancelling still finishes.
			advanced.unregisterReceiver(advanced.receiver);
		}
		catch (Exception e) {
			
		}
		// The flag is cleared whether or not unregistering succeeded.
		Advanced.registered = false;
		
		advanced.setResult(Activity.RESULT_CANCELED, null);
		advanced.finish();
	}
	
}
