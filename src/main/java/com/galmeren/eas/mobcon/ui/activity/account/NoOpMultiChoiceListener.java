package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;

/**
 * Performs no action when the user selects an item
 */
final class NoOpMultiChoiceListener implements OnMultiChoiceClickListener {
	/**
	 * Toggling an item needs no handling here. The dialog's ListView keeps the checked state for
	 * whatever reads it later.
	 */
	final Advanced advanced;
	
	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	NoOpMultiChoiceListener(Advanced advancedActivity) {
		// Keeps the activity, though the empty click handler never uses it.
		advanced = advancedActivity;
	}

	/**
     * Called when an item in the select list is clicked. 
     * @param dialog      The dialog that received the click.
     * @param which       The button that was clicked (e.g. BUTTON1) or the position of the item clicked.
     * @param isChecked   True if the click checked the item; false otherwise.
     */
	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

}
