/*
 * Opens the EASSYNC SQLite database at schema version 4 and migrates older copies. onCreate builds
 * nothing, so all the work is in onUpgrade. onUpgrade splits a jump across several versions into
 * single steps, then acts only on the steps 2 to 3 and 3 to 4. Both steps read the account e-mail
 * addresses kept as values in the ACCOUNTS shared preferences. The first step adds a WEBPAGE
 * column to each account's contact table, and the second copies the accounts into a new
 * DB_EAS_ACCOUNTSLIST table.
 */
package com.galmeren.eas.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Map;

final class SyncDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Kept so that onUpgrade can read the ACCOUNTS preferences and write the RELEASEHELP flag.
	 */
	Context con;

	SyncDatabaseHelper(Context context) {
		// Version 4 is the target that onUpgrade steps toward; a null factory means the default
		// cursor factory is used.
		super(context, "EASSYNC", null, 4);
		this.con = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch acts only on a one-step upgrade. An upgrade across several versions is run
		// one step at a time.
		if (newVersion - oldVersion > 1) {
			// For example, an upgrade from 2 to 4 runs onUpgrade(db, 2, 3) and then onUpgrade(db,
			// 3, 4). Steps from any other old version fall to the default branch and do nothing.
			for (int v = oldVersion; v < newVersion; v++)
				onUpgrade(db, v, v + 1);
			return;
		}
		switch (oldVersion) {
		default:
			return;

		case 2:
			// Adds the WEBPAGE column to the contact table of every stored account
			if (newVersion == 3)
				try {
					Iterator accounts = this.con.getSharedPreferences("ACCOUNTS", 0).getAll().entrySet().iterator();
					do {
						try {
							if (!accounts.hasNext())
								break;
							Map.Entry entry = (Map.Entry) accounts.next();
							// The table name is the contact prefix plus the hash of the stored
							// e-mail, matching the per-account naming in EmailDatabase. A failure
							// for one account, such as a missing table, is ignored and the loop
							// moves on to the next account.
							String sql = "ALTER TABLE " + "DB_EAS_CONTACT_REFERENCE" + com.galmeren.eas.sorting.HashUtil.hashOf((String) entry.getValue()) + " ADD COLUMN WEBPAGE TEXT NOT NULL DEFAULT ' '";
							db.execSQL(sql);
						} catch (Exception ignored) {
						}
					} while (true);
					return;
				} catch (Exception ignored) {
					return;
				}
			break;

		case 3:
			// Moves the accounts kept in the preferences into the new accounts table
			if (newVersion == 4)
				try {
					db.execSQL("create table DB_EAS_ACCOUNTSLIST (ID INTEGER PRIMARY KEY autoincrement, SERVER_NAME TEXT, SSL INTEGER(1), USERNAME TEXT, PASSWORD TEXT, ISDEFAULT INTEGER(1), DOMAIN TEXT, EMAIL TEXT not null, PIN TEXT, CONFIRM_PIN TEXT, SERVER_TYPE TEXT, SIGNATURE TEXT, POLICY_AEFrqType INTEGER(1), POLICY_AEFrqValue INTEGER(1), MIN_PASS_LENGTH INTEGER(2), PASS_COMPLEXCITY INTEGER(1), DEVICE_WIPE INTEGER(1), POLICY TEXT, LAST_LOGIN INTEGER(10), HAS_NEW_POLICY INTEGER(1), REMEMBER_PIN INTEGER(1), DEV_PASS_ENABLED INTEGER(1), DEV_ENCRYPT INTEGER(1), ATT_ENABLED INTEGER(1), INACTIVE_TIME INTEGER(1), MAX_ATT_SIZE INTEGER(10), ALLOW_SIMPLE_PASS INTEGER(1), DEVICE_PASSWORD_EXPIRATION INTEGER(2), IGNORE_SSL INTEGER(1), ACCOUNT_TYPE INTEGER(2), CONTACT_NATIVE INTEGER(1))");
					Iterator accounts = con.getSharedPreferences("ACCOUNTS", 0).getAll().entrySet().iterator();
					do {
						if (!accounts.hasNext())
							break;
						try {
							Map.Entry entry = (Map.Entry) accounts.next();
							String[] columns = { "EMAIL", "ISDEFAULT", "USERNAME" };
							String[] values = new String[columns.length];
							values[0] = (String) entry.getValue();
							// The account stored under preference key "0" becomes the default
							// (ISDEFAULT "1"), and every other account gets "0". Its e-mail
							// address also fills USERNAME.
							values[1] = (((String) entry.getKey()).equalsIgnoreCase("0") ? "1" : "0");
							values[2] = (String) entry.getValue();
							ContentValues contentValues = new ContentValues();
							for (int i = 0; i < values.length; i++)
								contentValues.put(columns[i], values[i]);
							db.insert("DB_EAS_ACCOUNTSLIST", null, contentValues);
						} catch (Exception ignored) {
						}
					} while (true);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not the migration threw, so STATUS in RELEASEHELP is set to
					// true even after a failed table creation.
					SharedPreferences.Editor editor = con.getSharedPreferences("RELEASEHELP", 0).edit();
					editor.putBoolean("STATUS", true);
					editor.commit();
				}
			break;
		}
	}

}
