/*
 * Dialog click listener for the full sync screen; its onClick takes no action and changes no state
 * of FullSync.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

class FullSyncDialogListener implements DialogInterface.OnClickListener {

	private final FullSync fullSync;
	
	FullSyncDialogListener(FullSync parent)	{
		this.fullSync = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
