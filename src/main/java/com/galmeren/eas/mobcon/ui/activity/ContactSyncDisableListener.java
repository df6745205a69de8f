/*
 * Turns off native contact synchronization by setting the account's flag to 0 in memory and then
 * storing "0" in the CONTACT_NATIVE column of the key-hash-suffixed account table before
 * dismissing the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.db.AccountDatabase;

/**
 * Disable the synchronization of native contacts.
 */
final class ContactSyncDisableListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	ContactSyncDisableListener(MenuGrid menuGrid){
		this.grid = menuGrid;
	}

	public final void onClick(DialogInterface d, int i) {	
		grid.account.setContactNative(0);
		
		AccountDatabase accountDB = new AccountDatabase(grid.application);
		String[] spCol = {"CONTACT_NATIVE"};
		String[] spText = {"0"};
		accountDB.updateRows("DB_EAS_ACCOUNT"+HashUtil.currentKeyHash(), spCol, spText);
		accountDB.close();
		
		d.dismiss();
	}
}
