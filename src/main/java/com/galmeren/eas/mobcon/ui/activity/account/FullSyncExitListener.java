/*
 * Dialog click listener that closes the full sync screen only when PolicyManager.deviceWiped is
 * set; otherwise the click leaves the activity open.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

class FullSyncExitListener implements DialogInterface.OnClickListener {

	private final FullSync fullSync;
	
	FullSyncExitListener(FullSync parent)	{
		this.fullSync = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (PolicyManager.deviceWiped)	{
			fullSync.finish();
		}
	}

}
