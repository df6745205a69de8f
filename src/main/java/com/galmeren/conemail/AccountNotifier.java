package com.galmeren.conemail;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.db.AccountsListDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the app's accounts list (DB_EAS_ACCOUNTSLIST) in step with the accounts of the mail
 * client after they changed: each has a row "email&lt;0x1F&gt;id" of type 18.
 */
public final class AccountNotifier {

	private AccountNotifier() {
	}

	/**
	 * Adds the rows of new accounts (the first row of the list becomes the default one) and
	 * removes those of deleted ones.
	 */
	public static void notifyAccountsChanged(Context context) {
		Set<String> keys = new HashSet<String>();
		for (EmailContent.Account account : EmailContent.Account.findAll(context))
			keys.add(account.getEmailAddress() + '\u001f' + account.id);
		AccountsListDatabase db = new AccountsListDatabase(context);
		try {
			db.open();
			boolean hasDefault = false;
			Set<String> gone = new HashSet<String>();
			Cursor c = db.queryWithArgs("DB_EAS_ACCOUNTSLIST", new String[] {"EMAIL", "ISDEFAULT"});
			try {
				while (c.moveToNext()) {
					String email = c.getString(0);
					// rows of other kinds, and those of accounts still present, stay
					if (email.indexOf(31) > 0 && !keys.remove(email))
						gone.add(email);
					else
						hasDefault |= c.getInt(1) == 1;
				}
			} finally {
				c.close();
			}
			for (String email : gone)
				db.deleteByColumnEquals("DB_EAS_ACCOUNTSLIST", "EMAIL", email);
			for (String key : keys) {
				db.insertValues("DB_EAS_ACCOUNTSLIST", new String[] {"EMAIL", "USERNAME", "ISDEFAULT", "ACCOUNT_TYPE"},
						new String[] {key, key.substring(0, key.indexOf(31)), hasDefault ? "0" : "1", "18"});
				hasDefault = true;
			}
		} finally {
			db.close();
		}
	}
}
