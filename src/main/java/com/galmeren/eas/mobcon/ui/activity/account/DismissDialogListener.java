package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

/**
 * Sets up a listener that dismisses the dialog
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
	final AccountsList accounts;
	/**
     * Called to construct the listener.
     * @param accountsList The activity for which this object is the listener.
     */
	DismissDialogListener(AccountsList accountsList) {
		// The activity is kept, but a click acts only on the dialog passed in.
		accounts = accountsList;
	}
	/**
     * When user clicks the button on the dialog, dismiss the dialog
     * @param dialog      The dialog that received the click.
     * @param which       The button that was clicked (e.g. BUTTON1) or the position of the item clicked. 
     */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the dialog closes; the activity stays in its current state.
		dialog.dismiss();
	}

}
