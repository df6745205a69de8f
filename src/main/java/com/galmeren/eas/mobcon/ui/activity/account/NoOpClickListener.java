package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * 
 * Performs no action when a button of the dialog is clicked
 */
final class NoOpClickListener implements OnClickListener {
	/**
	 * Used where a button only needs to close the dialog. AlertDialog dismisses itself after a
	 * button's listener returns.
	 */
	final Advanced advanced;
	
	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	NoOpClickListener(Advanced advancedActivity) {
		advanced = advancedActivity;
	}

	/**
     * Called when a button of the dialog is clicked. 
     * @param dialog      The dialog that received the click.
     * @param which       The button that was clicked (e.g. BUTTON1) or the position of the item clicked. 
     */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
