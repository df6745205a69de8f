/*
 * Background thread that reads every stored address from the accounts list database. For each
 * address it resets the sync flag, cancels the pending schedule and starts a locked sync through
 * SyncScheduler.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;
import android.database.Cursor;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.mobcon.service.SyncScheduler;

final class AccountsLoaderThread extends Thread {
	private final Context             context;
	final EASSync                     sync;

	AccountsLoaderThread(final EASSync paramSync, final Context paramContext) {
		this.sync=paramSync;
		this.context=paramContext;
	}

	public final void run() {
		final AccountsListDatabase accountsListDB=new AccountsListDatabase(this.context);
		final String[] EASColumn={"EMAIL"};

		Cursor accounts=null;
		try {
			accounts=accountsListDB.queryWithArgs("DB_EAS_ACCOUNTSLIST", EASColumn);
			if (accounts.moveToFirst())
				do {
					// entries containing the unit separator character (31) are skipped
					if (accounts.getString(accounts.getColumnIndex("EMAIL")).indexOf(31)<0) {
						// The address's flag in the shared syncFlags map is set to false before
						// its schedule is cancelled and a locked sync is started.
						SyncScheduler.syncFlags.put(accounts.getString(accounts.getColumnIndex("EMAIL")), Boolean.FALSE);
						SyncScheduler.getInstance(this.sync.getApplication(), accounts.getString(accounts.getColumnIndex("EMAIL"))).cancelSchedule(accounts.getString(accounts.getColumnIndex("EMAIL")));
						SyncScheduler.getInstance(this.sync.getApplication(), accounts.getString(accounts.getColumnIndex("EMAIL"))).startSyncLocked(accounts.getString(accounts.getColumnIndex("EMAIL")));
					}
				} while (accounts.moveToNext());
			if (accounts!=null)
				accounts.close();
		} catch (final Exception err) {
		} finally {
			// The database helper is closed in finally, so it is released even when the query or
			// scheduling throws. An exception ends the loop early, and later addresses are not
			// processed.
			accountsListDB.close();
		}
	}
}
