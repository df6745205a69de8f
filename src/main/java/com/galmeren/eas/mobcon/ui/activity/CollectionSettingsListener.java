/*
 * Handles a confirming click on a prompt saying that one collection (Email, Contacts, Calendar or
 * Tasks) was not synchronized. It reads the comma-separated COLLECTION value from the settings
 * table, inserts the prompted collection in the fixed order EMAIL, CONTACT, CALENDAR, TASKS,
 * writes the value back and then starts that collection's sync on the owning MenuGrid. The exact
 * prompt text selects both the collection to add and the sync to start, so the two chains of
 * comparisons must stay in step.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.database.Cursor;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.db.AccountDatabase;

/**
 * EAS Collection selection popup for synchronization. Adds a collection that
 * was not synchronized to the comma-separated collection setting and starts
 * its synchronization.
 */
final class CollectionSettingsListener implements DialogInterface.OnClickListener{
	final MenuGrid grid;

	/**
	 * Must equal one of the four prompt strings exactly; any other text writes the stored list
	 * back unchanged and starts no sync.
	 */
	private final String prompt;
	 CollectionSettingsListener(MenuGrid menuGrid, String s) {
		this.grid = menuGrid;
		prompt = s;
	}

	/**
	 * Any exception, including one from reading a settings cursor that has no row, is printed and
	 * skips the update and the sync; the database is still closed and the dialog still dismissed.
	 */
	public final void onClick(DialogInterface d, int i) {
		AccountDatabase accountDB = new AccountDatabase(grid.context);
		try {
			// The settings table name is suffixed with the current key hash, and the update below
			// builds the same name, so the read and the write hit one table.
			Cursor settings = accountDB.getAccounts("DB_EAS_SETTINGS"+HashUtil.currentKeyHash());
			String collectionCurrent;
			try {
				settings.moveToFirst();
				int o = settings.getColumnIndexOrThrow("COLLECTION");
				collectionCurrent  = settings.getString(o);
			} finally {
				settings.close();
			}
			
			// An empty value needs its own case because splitting an empty string yields one empty
			// element, which would otherwise fall into the one-entry branch.
			String[] aCollection = collectionCurrent.length() == 0 ? new String[0] : collectionCurrent.split(",");
			
			// Each branch matches the stored entries only in the fixed order; for example, with
			// the Calendar prompt, "EMAIL,TASKS" splits into two entries, passes the second pair
			// test and becomes "EMAIL,CALENDAR,TASKS". A list in another order, or one already
			// holding the prompted collection, passes no test and is kept as read.
			if(prompt.equals("Email collection was not synchronized. Do you wish to synchronize Email now?")){
				if (aCollection.length == 0) {
					collectionCurrent = "EMAIL";
				}else if (aCollection.length == 1) {
					if (aCollection[0].equals("CONTACT")) {
						collectionCurrent = "EMAIL,CONTACT";
					}else if (aCollection[0].equals("CALENDAR")) {
						collectionCurrent = "EMAIL,CALENDAR";
					}else if (aCollection[0].equals("TASKS")) {
						collectionCurrent = "EMAIL,TASKS";
					}
				}else if (aCollection.length == 2) {
					if (aCollection[0].equals("CONTACT") && aCollection[1].equals("CALENDAR")) {
						collectionCurrent = "EMAIL,CONTACT,CALENDAR";
					}else if(aCollection[0].equals("CONTACT") && aCollection[1].equals("TASKS")){
						collectionCurrent = "EMAIL,CONTACT,TASKS";
					}else if (aCollection[0].equals("CALENDAR") && aCollection[1].equals("TASKS")) {
						collectionCurrent = "EMAIL,CALENDAR,TASKS";
					}				
				}else if (aCollection.length == 3) {
					// With three entries all four names are written, without checking which three
					// were stored.
					collectionCurrent = "EMAIL,CONTACT,CALENDAR,TASKS";
				}
			}else if(prompt.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?")){
				if (aCollection.length == 0) {
					collectionCurrent = "CONTACT";
				}else if (aCollection.length == 1) {
					if (aCollection[0].equals("EMAIL")) {
						collectionCurrent = "EMAIL,CONTACT";
					}else if (aCollection[0].equals("CALENDAR")) {
						collectionCurrent = "CONTACT,CALENDAR";
					}else if (aCollection[0].equals("TASKS")) {
						collectionCurrent = "CONTACT,TASKS";
					}
				}else if (aCollection.length == 2) {
					if (aCollection[0].equals("EMAIL") && aCollection[1].equals("CALENDAR")) {
						collectionCurrent = "EMAIL,CONTACT,CALENDAR";
					}else if(aCollection[0].equals("EMAIL") && aCollection[1].equals("TASKS")){
						collectionCurrent = "EMAIL,CONTACT,TASKS";
					}else if (aCollection[0].equals("CALENDAR") && aCollection[1].equals("TASKS")) {
						collectionCurrent = "CONTACT,CALENDAR,TASKS";
					}				
				}else if (aCollection.length == 3) {
					collectionCurrent = "EMAIL,CONTACT,CALENDAR,TASKS";
				}
			}else if(prompt.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?")){
				if (aCollection.length == 0) {
					collectionCurrent = "CALENDAR";
				}else if (aCollection.length == 1) {
					if (aCollection[0].equals("EMAIL")) {
						collectionCurrent = "EMAIL,CALENDAR";
					}else if (aCollection[0].equals("CONTACT")) {
						collectionCurrent = "CONTACT,CALENDAR";
					}else if (aCollection[0].equals("TASKS")) {
						collectionCurrent = "CALENDAR,TASKS";
					}
				}else if (aCollection.length == 2) {
					if (aCollection[0].equals("EMAIL") && aCollection[1].equals("CONTACT")) {
						collectionCurrent = "EMAIL,CONTACT,CALENDAR";
					}else if(aCollection[0].equals("EMAIL") && aCollection[1].equals("TASKS")){
						collectionCurrent = "EMAIL,CALENDAR,TASKS";
					}else if (aCollection[0].equals("CONTACT") && aCollection[1].equals("TASKS")) {
						collectionCurrent = "CONTACT,CALENDAR,TASKS";
					}				
				}else if (aCollection.length == 3) {
					collectionCurrent = "EMAIL,CONTACT,CALENDAR,TASKS";
				}
			}else if(prompt.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?")){		
				if (aCollection.length == 0) {
					collectionCurrent = "TASKS";
				}else if (aCollection.length == 1) {
					if (aCollection[0].equals("EMAIL")) {
						collectionCurrent = "EMAIL,TASKS";
					}else if (aCollection[0].equals("CONTACT")) {
						collectionCurrent = "CONTACT,TASKS";
					}else if (aCollection[0].equals("CALENDAR")) {
						collectionCurrent = "CALENDAR,TASKS";
					}
				}else if (aCollection.length == 2) {
					if (aCollection[0].equals("EMAIL") && aCollection[1].equals("CONTACT")) {
						collectionCurrent = "EMAIL,CONTACT,TASKS";
					}else if(aCollection[0].equals("EMAIL") && aCollection[1].equals("CALENDAR")){
						collectionCurrent = "EMAIL,CALENDAR,TASKS";
					}else if (aCollection[0].equals("CONTACT") && aCollection[1].equals("CALENDAR")) {
						collectionCurrent = "CONTACT,CALENDAR,TASKS";
					}				
				}else if (aCollection.length == 3) {
					collectionCurrent = "EMAIL,CONTACT,CALENDAR,TASKS";
				}
			}
			String[] spCol = {"COLLECTION"};
			String[] spText = {collectionCurrent};
			// The list is saved before the sync starts, so it already includes the new collection
			// when the start method runs.
			accountDB.updateRows("DB_EAS_SETTINGS"+HashUtil.currentKeyHash(), spCol, spText);
			
			if (prompt.equals("Email collection was not synchronized. Do you wish to synchronize Email now?")){
				grid.startEmailSync();
			}else if (prompt.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?")) {
				grid.startCalendarSync();
			}else if (prompt.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?")) {
				grid.startTaskSync();
			}else if (prompt.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?")) {
				grid.startContactSync();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			accountDB.close();
		}
		// Runs outside the try, so the dialog closes whether or not the update succeeded.
		d.dismiss();
	}
}
