package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Prevents quick messages from being saved 
 */
final class CancelQuickMessageListener implements OnClickListener {
	final AddEditQuickMessages messages;

	/**
	 * Called to construct the listener.
	 * @param quickMessages The activity for which this object is the listener.
	 */
	CancelQuickMessageListener(AddEditQuickMessages quickMessages) {
		// The activity reference is used only to set the result and finish.
		messages = quickMessages;
	}

	/**
     * Called when the cancel button is clicked in the activity. 
     * @param view The view that was clicked.
     */
	@Override
	public final void onClick(View view) {
	
		// set a result code of canceled
		messages.setResult(Activity.RESULT_CANCELED);
		// Nothing is written to the database on this path, so the edit is dropped.
		messages.finish();
		}	
	
}
