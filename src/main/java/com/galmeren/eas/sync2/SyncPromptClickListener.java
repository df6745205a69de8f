/*
 * When the user confirms a prompt about an unsynchronized collection, reads the comma-separated
 * COLLECTION list from the account settings table, adds the prompted collection, writes the list
 * back and starts that collection's sync. The prompt text stored at construction selects both the
 * collection to add and the sync to start, by exact string match. Rebuilt lists follow the fixed
 * order EMAIL, CONTACT, CALENDAR, TASKS. A caught failure is printed and skips the remaining write
 * or sync, and the dialog is dismissed afterwards.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;
import android.database.Cursor;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.db.AccountDatabase;

/**
 * Listens for confirmation to sync a collection of unsynchronized data,
 * adds the collection to the stored sync collection list and launches the
 * synchronization
 */
final class SyncPromptClickListener implements DialogInterface.OnClickListener {
	final SyncController owner;
	/**
	 * Compared against four fixed prompt texts; any other text rewrites the list unchanged and
	 * starts no sync.
	 */
	private final String message;

	SyncPromptClickListener(SyncController owner, final String message) {
		this.owner = owner;
		this.message = message;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AccountDatabase db = new AccountDatabase(owner.appContext);
		try {
			// The settings table name is the prefix plus the current key hash, and only its first
			// row is read.
			Cursor c = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			String collectionBitset;
			try {
				// With no rows, getString throws; the outer catch prints it, so nothing is written
				// and no sync starts.
				c.moveToFirst();
				collectionBitset = c.getString(c
						.getColumnIndexOrThrow("COLLECTION"));
			} finally {
				c.close();
			}
			// the stored list is kept when no branch below matches
			String syncCollection = collectionBitset;
			// The empty case is handled separately because splitting "" yields one empty element;
			// for example, "" gives length 0 and "CALENDAR,TASKS" gives length 2.
			String[] syncCollectionBitset = collectionBitset.isEmpty() ? new String[0]
					: collectionBitset.split(",");
			// Email prompt: the merged list keeps the fixed order, so ["CONTACT","TASKS"] becomes
			// "EMAIL,CONTACT,TASKS". A list that already holds EMAIL, or a pair in another order,
			// matches no case.
			if (message
					.equals("Email collection was not synchronized. Do you wish to synchronize Email now?")) {
				// The length picks the case: 0 gives the prompted collection alone, 1 and 2 match
				// named entries, and 3 entries of any kind give all four.
				if (syncCollectionBitset.length == 0)
					syncCollection = "EMAIL";
				else if (syncCollectionBitset.length == 1) {
					if (syncCollectionBitset[0].equals("CONTACT"))
						syncCollection = "EMAIL,CONTACT";
					else if (syncCollectionBitset[0].equals("CALENDAR"))
						syncCollection = "EMAIL,CALENDAR";
					else if (syncCollectionBitset[0].equals("TASKS"))
						syncCollection = "EMAIL,TASKS";
				} else if (syncCollectionBitset.length == 2) {
					if (syncCollectionBitset[0].equals("CONTACT")
							&& syncCollectionBitset[1].equals("CALENDAR"))
						syncCollection = "EMAIL,CONTACT,CALENDAR";
					else if (syncCollectionBitset[0].equals("CONTACT")
							&& syncCollectionBitset[1].equals("TASKS"))
						syncCollection = "EMAIL,CONTACT,TASKS";
					else if (syncCollectionBitset[0].equals("CALENDAR")
							&& syncCollectionBitset[1].equals("TASKS"))
						syncCollection = "EMAIL,CALENDAR,TASKS";
				} else if (syncCollectionBitset.length == 3)
					syncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
			} else if (message
					.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?")) {
				// Contacts prompt: the same scheme with CONTACT placed second, so "EMAIL,CALENDAR"
				// becomes "EMAIL,CONTACT,CALENDAR".
				if (syncCollectionBitset.length == 0)
					syncCollection = "CONTACT";
				else if (syncCollectionBitset.length == 1) {
					if (syncCollectionBitset[0].equals("EMAIL"))
						syncCollection = "EMAIL,CONTACT";
					else if (syncCollectionBitset[0].equals("CALENDAR"))
						syncCollection = "CONTACT,CALENDAR";
					else if (syncCollectionBitset[0].equals("TASKS"))
						syncCollection = "CONTACT,TASKS";
				} else if (syncCollectionBitset.length == 2) {
					if (syncCollectionBitset[0].equals("EMAIL")
							&& syncCollectionBitset[1].equals("CALENDAR"))
						syncCollection = "EMAIL,CONTACT,CALENDAR";
					else if (syncCollectionBitset[0].equals("EMAIL")
							&& syncCollectionBitset[1].equals("TASKS"))
						syncCollection = "EMAIL,CONTACT,TASKS";
					else if (syncCollectionBitset[0].equals("CALENDAR")
							&& syncCollectionBitset[1].equals("TASKS"))
						syncCollection = "CONTACT,CALENDAR,TASKS";
				} else if (syncCollectionBitset.length == 3)
					syncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
			} else if (message
					.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?")) {
				// Calendar prompt: CALENDAR goes after EMAIL and CONTACT, so "CONTACT" becomes
				// "CONTACT,CALENDAR" and "EMAIL,TASKS" becomes "EMAIL,CALENDAR,TASKS".
				if (syncCollectionBitset.length == 0)
					syncCollection = "CALENDAR";
				else if (syncCollectionBitset.length == 1) {
					if (syncCollectionBitset[0].equals("EMAIL"))
						syncCollection = "EMAIL,CALENDAR";
					else if (syncCollectionBitset[0].equals("CONTACT"))
						syncCollection = "CONTACT,CALENDAR";
					else if (syncCollectionBitset[0].equals("TASKS"))
						syncCollection = "CALENDAR,TASKS";
				} else if (syncCollectionBitset.length == 2) {
					if (syncCollectionBitset[0].equals("EMAIL")
							&& syncCollectionBitset[1].equals("CONTACT"))
						syncCollection = "EMAIL,CONTACT,CALENDAR";
					else if (syncCollectionBitset[0].equals("EMAIL")
							&& syncCollectionBitset[1].equals("TASKS"))
						syncCollection = "EMAIL,CALENDAR,TASKS";
					else if (syncCollectionBitset[0].equals("CONTACT")
							&& syncCollectionBitset[1].equals("TASKS"))
						syncCollection = "CONTACT,CALENDAR,TASKS";
				} else if (syncCollectionBitset.length == 3)
					syncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
			} else if (message
					.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?")) {
				// Tasks prompt: TASKS ends every list this branch builds, so "EMAIL,CALENDAR"
				// becomes "EMAIL,CALENDAR,TASKS".
				if (syncCollectionBitset.length == 0)
					syncCollection = "TASKS";
				else if (syncCollectionBitset.length == 1) {
					if (syncCollectionBitset[0].equals("EMAIL"))
						syncCollection = "EMAIL,TASKS";
					else if (syncCollectionBitset[0].equals("CONTACT"))
						syncCollection = "CONTACT,TASKS";
					else if (syncCollectionBitset[0].equals("CALENDAR"))
						syncCollection = "CALENDAR,TASKS";
				} else if (syncCollectionBitset.length == 2) {
					if (syncCollectionBitset[0].equals("EMAIL")
							&& syncCollectionBitset[1].equals("CONTACT"))
						syncCollection = "EMAIL,CONTACT,TASKS";
					else if (syncCollectionBitset[0].equals("EMAIL")
							&& syncCollectionBitset[1].equals("CALENDAR"))
						syncCollection = "EMAIL,CALENDAR,TASKS";
					else if (syncCollectionBitset[0].equals("CONTACT")
							&& syncCollectionBitset[1].equals("CALENDAR"))
						syncCollection = "CONTACT,CALENDAR,TASKS";
				} else if (syncCollectionBitset.length == 3)
					syncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
			}
			String[] syncColumns = { "COLLECTION" };
			String[] syncValues = { syncCollection };

			// The row is written back even when no case changed the list.
			db.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), syncColumns, syncValues);
			// The sync starts only after the write succeeds, chosen by the same four texts as
			// above.
			if (message
					.equals("Email collection was not synchronized. Do you wish to synchronize Email now?"))
			{
				owner.startEmailSync();
			}
			else if (message
					.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?"))
			{
				owner.startCalendarSync();
			}
			else if (message
					.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?"))
			{
				owner.startTasksSync();
			}
			else if (message
					.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?"))
			{
				owner.startContactsSync();
			}
		} catch (Exception e) {
			// Failures from the read, the write or the sync start are printed, and then the
			// database is closed.
			e.printStackTrace();
		} finally {
			db.close();
		}
		// Also reached after a caught failure, so the prompt closes either way.
		dialog.dismiss();
	}
}
