/*
 * Exercises the app's SQLite wrappers under Robolectric: the accounts list, the per-account tables
 * whose names end in the address's hash, the sync-key table read back through the sync2
 * AccountManager singleton, the mail table and AppState's cipher. Each test opens its DAO, writes
 * through the calls the app itself uses, reads back with a cursor and closes both.
 */
package com.galmeren.eas.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stores that the jobs rest on, through the DAOs as the screens and the sync call them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void accountsListRowIsWrittenAndReadBack() {
		final AccountsListDatabase list = new AccountsListDatabase(context);
		list.open();
		// deleteRows inserts (the wrapper's name is not its job)
		list.deleteRows("DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL", "ISDEFAULT" }, new String[] { "ann@example.test", "1" });
		// The cursor holds only the EMAIL column, so index 0 is that column.
		final Cursor rows = list.queryWithArgs("DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL" });
		assertTrue(rows.moveToFirst());
		assertEquals("ann@example.test", rows.getString(0));
		rows.close();
		list.close();
	}

	@Test
	public void accountRowAndSyncKeysLiveUnderTheHashedTableNames() {
		final String email = "bob@example.test";
		final AccountDatabase accounts = new AccountDatabase(context);
		// Creates this address's tables before anything is written; the row below goes to
		// DB_EAS_ACCOUNT plus the same HashUtil.hashOf suffix.
		accounts.createAccountTables(email);
		// deleteRows inserts
		accounts.deleteRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(email), new String[] { "SERVER_NAME", "USERNAME", "PASSWORD", "DOMAIN", "EMAIL" },
				new String[] { "127.0.0.1:1", "bob", "x", "", email });
		final Cursor row = accounts.queryAccounts("DB_EAS_ACCOUNT" + HashUtil.hashOf(email), "EMAIL", email);
		assertTrue(row.moveToFirst());
		assertEquals("bob", row.getString(row.getColumnIndex("USERNAME")));
		row.close();
		accounts.close();

		final SyncKeyDao keys = new SyncKeyDao(context);
		keys.createSyncKeyTable(email);
		// The Inbox key starts at 0 and is then updated to 7 by collection name, so reading 7
		// later proves that the update reached the row.
		keys.insertSyncKey(new String[] { "COLLECTION_ID", "COLLECTION_NAME", "COLLECTION_KEY" }, new String[] { "1", "Inbox", "0" }, email);
		keys.updateSyncKey("Inbox", new String[] { "COLLECTION_KEY" }, new String[] { "7" }, email);
		// Loads the row's key and id into the sync2 AccountManager singleton, which the assertions
		// read instead of the table.
		keys.loadCollectionState("Inbox", email);
		keys.close();
		assertEquals("7", com.galmeren.eas.sync2.AccountManager.getInstance().getCollectionSyncKey());
		assertEquals("1", com.galmeren.eas.sync2.AccountManager.getInstance().getCollectionId());
	}

	@Test
	public void mailRowIsStoredEncryptedAndReadBackDecoded() {
		final String account = "ann@example.test";
		final EmailDatabase mails = new EmailDatabase(context);
		mails.createTables(context, account);
		final MailItem mail = new MailItem();
		mail.setServerId("1:1");
		mail.setFrom("bob@example.test");
		mail.setSubject("Quarterly report");
		mail.setBody("See attached.");
		mail.setFolderName("Inbox");
		mails.insertMail("DB_EAS_EMAIL" + HashUtil.hashOf(account), mail);

		// Reads the Inbox folder sorted by DATE; the subject is stored in the column sSUBJECT.
		final Cursor rows = mails.queryMails("Inbox", "DATE", account);
		assertTrue(rows.moveToFirst());
		final String stored = rows.getString(rows.getColumnIndex("sSUBJECT"));
		rows.close();
		mails.close();
		// The stored subject differs from the plain text, yet AppState.decode restores it, so the
		// insert encrypted it.
		assertNotEquals("Quarterly report", stored);
		assertEquals("Quarterly report", AppState.decode(stored));
	}

	@Test
	public void cipherRoundTripAndPlainValuesPassThrough() {
		final String secret = AppState.encrypt("p4ss word");
		assertNotEquals("p4ss word", secret);
		assertEquals("p4ss word", AppState.decode(secret));
		// a value that was never encrypted comes back as stored
		assertEquals("plain", AppState.decode("plain"));
	}
}
