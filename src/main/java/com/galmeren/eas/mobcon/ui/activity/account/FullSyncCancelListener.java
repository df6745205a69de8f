/*
 * Cancels the full sync screen: it unregisters screenReceiver, ignoring any failure such as the
 * receiver already being removed, then finishes with RESULT_CANCELED.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;

class FullSyncCancelListener implements View.OnClickListener {

	private final FullSync fullSync;
	
	FullSyncCancelListener(FullSync parent)	{
		this.fullSync = parent;
	}
	
	@Override
	public void onClick(View v) {
		try	{
			fullSync.unregisterReceiver(fullSync.screenReceiver);
		} catch(Exception e)	{
			
		}
		fullSync.setResult(Activity.RESULT_CANCELED);
		fullSync.finish();
	}

}
