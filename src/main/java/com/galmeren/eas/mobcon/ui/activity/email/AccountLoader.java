/*
 * Background thread that copies one account row from the account database into the compose
 * screen's account object, then asks that screen to load contacts. The finally block releases the
 * cursor and the database whether or not loading succeeds.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.database.Cursor;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class AccountLoader extends Thread {

	final ContactCompose compose;

	AccountLoader(ContactCompose compose) {
		super();
		this.compose=compose;
	}

	@Override
	public final void run() {
		
		AccountDatabase accountDB = new AccountDatabase(compose.context);
		Cursor cur = null;
		try {
			
			// The table name joins the fixed prefix with the current key hash, so which row is
			// read depends on that hash.
			cur = accountDB.getAccounts("DB_EAS_ACCOUNT"
					+ HashUtil.currentKeyHash());
			// Only the first row is used; with no rows, the column reads below throw and the catch
			// skips contactLoad.
			cur.moveToFirst();
			compose.account.setServerName(cur.getString(cur.getColumnIndexOrThrow(
					"SERVER_NAME")));
			compose.account.setSsl(cur.getInt(cur.getColumnIndexOrThrow(
					"SSL")));
			compose.account.setUsername(cur.getString(cur.getColumnIndexOrThrow(
					"USERNAME")));
			compose.account.setPassword(cur.getString(cur.getColumnIndexOrThrow(
					"PASSWORD")));
			compose.account.setDomain(cur.getString(cur.getColumnIndexOrThrow(
					"DOMAIN")));
			compose.account.setServerType(cur.getString(cur.getColumnIndexOrThrow(
					"SERVER_TYPE")));
			compose.account.setEmail(cur.getString(cur.getColumnIndexOrThrow("EMAIL")));
			compose.account.setPolicy(cur.getString(cur.getColumnIndexOrThrow("POLICY")));
			compose.account
					.setIgnoreSsl(cur.getInt(cur.getColumnIndexOrThrow(
							"IGNORE_SSL")));
			compose.account.setPin(cur.getString(cur.getColumnIndexOrThrow(
					"PIN")));
			compose.account.setConfirmPin(cur.getString(cur.getColumnIndexOrThrow(
					"CONFIRM_PIN")));
			compose.account.setAccountType(cur.getShort(cur.getColumnIndexOrThrow(
					"ACCOUNT_TYPE")));
			cur.close();
			// Runs only after every column is copied, so contact loading sees a fully filled
			// account.
			compose.contactLoad();
			
		} catch (Exception e) {		
			e.printStackTrace();
		}finally{
			if (cur != null) {
				cur.close();
			}
			accountDB.close();
		}
	}
}
