package com.galmeren.eas;

import android.content.Context;

import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;

/**
 * Test fixture: an EAS account saved the way account setup leaves it (its tables made by
 * AccountManager.purgeAccountData, its row pointing at the server stand-in, default settings and
 * schedules, an entry in the accounts list), made the current account.
 */
public final class TestAccount {

	public static final String COLLECTIONS = "EMAIL,CONTACT,CALENDAR,TASKS";

	/** Saves the account (type 13 Exchange, 15 Google, 17 Hotmail) of a stand-in user. */
	public static void save(final Context context, final EasServer server, final String email, final String user,
			final String password, final int type) {
		final AccountsListDatabase list = new AccountsListDatabase(context);
		list.open();
		list.deleteRows("DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL", "ISDEFAULT", "USERNAME" }, new String[] { email, "1", user });
		list.close();
		AccountManager.purgeAccountData(context, email);
		HashUtil.defaultKey = email;
		final AccountDatabase db = new AccountDatabase(context);
		db.open();
		db.deleteRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(email),
				new String[] { "SERVER_NAME", "SSL", "USERNAME", "PASSWORD", "DOMAIN", "EMAIL", "SERVER_TYPE", "POLICY", "ACCOUNT_TYPE",
						"IGNORE_SSL", "CONTACT_NATIVE", "ATT_ENABLED", "MAX_ATT_SIZE", "REMEMBER_PIN" },
				new String[] { "127.0.0.1:" + server.port(), "0", user, new com.galmeren.conemail.provider.Account().encode(password), "",
						email, "12.1", "", String.valueOf(type), "0", "0", "1", "0", "0" });
		db.deleteRows("DB_EAS_SETTINGS" + HashUtil.hashOf(email),
				new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES", "REMINDERS", "EMAIL" },
				new String[] { COLLECTIONS, "1", "0", "2", "1", "1", email });
		db.close();
		AppState.clearState(context);
	}
}
