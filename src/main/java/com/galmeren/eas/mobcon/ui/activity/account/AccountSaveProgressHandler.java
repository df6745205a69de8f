/*
 * Relays progress codes from an account save to the shared progress screen: each message's what
 * value is forwarded as an empty message to ProgressView.handler, dropping any attached data,
 * unless EASSync.suppressAlerts is set.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

class AccountSaveProgressHandler extends Handler {

	final private AccountSaveSuccess accountSave;
	
	AccountSaveProgressHandler(AccountSaveSuccess parent)	{
		this.accountSave = parent;
	}
	
	public void handleMessage(Message msg) {
		
			if(!EASSync.suppressAlerts)
				ProgressView.handler.sendEmptyMessage(msg.what);
	}
}
