/*
 * Turns on native contact synchronization: it clears contact search mode, sets the account flag to
 * 1 in memory and in the account table, loads the stored Contacts collection state for the
 * account, and refreshes contacts only when a usable sync key is present.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.ui.activity.contact.ContactList;

/**
 * Enable synchronization of native contacts.
 */
final class ContactSyncEnableListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;
	
	ContactSyncEnableListener(MenuGrid menuGrid){
		this.grid = menuGrid;
	}
	
	public final void onClick(DialogInterface d, int i) {
		
		try {
			ContactList.searchMode = false;
			grid.account.setContactNative(1);
			
			AccountDatabase accountDB = new AccountDatabase(grid.application);
			String[] spCol = {"CONTACT_NATIVE"};
			String[] spText = {"1"};
			accountDB.updateRows("DB_EAS_ACCOUNT"+HashUtil.currentKeyHash(), spCol, spText);
			accountDB.close();
			
			SyncKeyDao syncKeyDao = new SyncKeyDao(grid.context);
			syncKeyDao.loadCollectionState("Contacts", grid.account.getEmail());
			syncKeyDao.close();
			
			d.dismiss();
			// Refreshes only when the manager's collection sync key is set and, once trimmed, is
			// not "0"; otherwise the dialog just closes.
			if (AccountManager.getInstance().getCollectionSyncKey() != null && !AccountManager.getInstance().getCollectionSyncKey().trim().equals("0"))
				grid.refreshContacts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
