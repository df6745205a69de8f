package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * 
 * Reopens the what to sync dialog after the warning that no collection was selected
 */
final class RetrySyncTypeDialogListener implements OnClickListener {
	
	final SyncTypeDialogListener parent;
	
	/**
	 * Called to construct the listener.
	 * @param parentClass The listener of the what to sync dialog.
	 */
	RetrySyncTypeDialogListener(SyncTypeDialogListener parentClass) {
		parent = parentClass;
	}

	/**
     * Called when the button of the warning is clicked; shows the what to sync dialog again. 
     * @param dialog      The dialog that received the click.
     * @param which       The button that was clicked (e.g. BUTTON1) or the position of the item clicked. 
     */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The activity is reached through the parent listener. Dialog 0 reopens, so the user must
		// choose again.
		parent.advanced.showDialog(0);

	}

}
