/*
 * Runs off the UI thread. It fills the grid's syncOptions and syncChecked arrays from
 * ContactCache, makes sure the RemoSync group exists, then inserts each contact with its phones,
 * emails and postal addresses through the legacy Contacts provider. Progress goes out as code 31,
 * whose text reads ContactStatus.storedCount against AppState.contactTotal. Every exit, including
 * an error or OutOfMemoryError, calls finishActivity(9).
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.cache.ContactStatus;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.mobcon.ui.activity.contact.ContactList;

/**
 * Copies the cached contacts into the device's contacts provider and adds them to the "RemoSync" group.
 */
final class ContactSyncThread extends Thread
{
	final MenuGrid grid;

	ContactSyncThread(MenuGrid menuGrid)
	{
		this.grid = menuGrid;
	}

	@Override
	public final void run() {
		try {
			// The cache is loaded lazily with HashUtil.defaultKey only when no contacts are held
			// yet.
			if (ContactCache.contacts == null) {
			    ContactCache.loadContacts(this.grid.context, HashUtil.defaultKey);
			}
			int count = ContactCache.contacts.length;
			String s = "ContactUtils count" + count;
			MenuGrid.logDebug();
			ContactList.contacts = ContactCache.contacts;
			// With no contacts the arrays get one slot holding the no_contacts string, so the
			// option list is never empty.
			if (count == 0) {
			    this.grid.syncOptions = new String[1];
			    this.grid.syncChecked = new boolean[1];
			    this.grid.syncOptions[0] = this.grid.getString(R.string.no_contacts);
			} else {
			    this.grid.syncOptions = new String[count];
			    this.grid.syncChecked = new boolean[count];
			}
			for (int j = 0; j < count; j++)
			{
				// split always returns at least one element (an empty name gives [""]), so index 0
				// is always present.
				String[] firstNameParts = ContactList.contacts[j].getFirstName().trim().split(" ");
				String[] middleNameParts = ContactList.contacts[j].getMiddleName().trim().split(" ");
				String[] lastNameParts = ContactList.contacts[j].getLastName().trim().split(" ");
				s = String.valueOf(firstNameParts[0]) + " " + middleNameParts[0] + " " + lastNameParts[0];
				this.grid.syncOptions[j] = ContactList.buildPhoneLabel(ContactList.contacts[j]);
				// searchMode decides whether every option starts checked.
				if (ContactList.searchMode)
					this.grid.syncChecked[j] = true;
				else
				{
					this.grid.syncChecked[j] = false;
				}
			}

			ContentResolver resolver = this.grid.getContentResolver();
			String[] projection = { "_id", "name", "system_id" };
			// If the group query finds no row, the group is inserted and the query is repeated so
			// the cursor points at the new row.
			Cursor cursor = resolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");
			if (cursor.getCount() == 0) {
				Uri groupsUri = Contacts.Groups.CONTENT_URI;
				ContentValues groupValues = new ContentValues();
				groupValues.put("name", "RemoSync");
				this.grid.getContentResolver().insert(groupsUri, groupValues);
				groupValues.clear();
				cursor.close();
				cursor = resolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");
				cursor.moveToFirst();
				cursor.getInt(0);
			}
			else {
				cursor.moveToFirst();
				cursor.getInt(0);
			}
			cursor.close();
			Uri peopleUri = Contacts.People.CONTENT_URI;
			new ContentValues();
			Uri.withAppendedPath(peopleUri, "phones");
			Uri.withAppendedPath(peopleUri, "contact_methods");
			// total comes from count, not syncChecked. The two differ only when there are no
			// contacts.
			int total = count;
			Contact[] contacts = ContactList.contacts;
			// Both counters are reset here because the code-31 progress text reads them while the
			// loop runs.
			AppState.contactTotal = total;
			ContactStatus.storedCount = 0;
			for (int j = 0; j < total; j++)
			{
				// The flag is tested once per contact, so a cancel stops further inserts, but the
				// loop still runs through the remaining indexes.
				if (!EASSync.suppressAlerts) {
					// The message carries only its code; the text is built when it is handled and
					// reads storedCount at that time.
					this.grid.errorHandler.sendEmptyMessage(31);
					ContactStatus.storedCount += 1;
					ContentValues values = new ContentValues();
					String[] phones = contacts[j].getPhoneNumbers();
					String[] addressParts = contacts[j].getAddressParts();
					s = "";
					// Only non-blank parts are joined, and the trim at the put removes a leading
					// space. For example, first "", middle "Jo", last "Lee" gives " Jo Lee",
					// stored as "Jo Lee".
					if (contacts[j].getFirstName().trim().length() > 0) {
						s = contacts[j].getFirstName().trim();
					}
					if (contacts[j].getMiddleName().trim().length() > 0) {
						s = s + " " + contacts[j].getMiddleName().trim();
					}
					if (contacts[j].getLastName().trim().length() > 0) {
						s = s + " " + contacts[j].getLastName().trim();
					}
					values.put("name", s.trim());
					Uri personUri = resolver.insert(Contacts.People.CONTENT_URI, values);
					values.clear();
					Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
					Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
					// The new person row is read back to get its numeric _id, which is then used
					// to add it to the RemoSync group.
					Cursor personCursor = resolver.query(personUri, null, null, null, null);
					personCursor.moveToLast();
					int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
					personCursor.close();
					Contacts.People.addToGroup(resolver, personId, "RemoSync");

					// Phone slots map to the legacy Contacts.Phones type codes: [2] to 2 (mobile),
					// [1] to 1 (home), [4] to 3 (work), [0] to 4 (work fax) and [3] to 7 (other).
					// Blank slots are skipped.
					if (phones[2].trim().length() > 0) {
						values.put("type", Integer.valueOf(2));
						values.put("number", phones[2].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					if (phones[1].trim().trim().length() > 0) {
						values.put("type", Integer.valueOf(1));
						values.put("number", phones[1].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					if (phones[4].trim().length() > 0) {
						values.put("type", Integer.valueOf(3));
						values.put("number", phones[4].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					if (phones[0].trim().length() > 0) {
						values.put("type", Integer.valueOf(4));
						values.put("number", phones[0].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					if (phones[3].trim().length() > 0) {
						values.put("type", Integer.valueOf(7));
						values.put("number", phones[3].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}

					// Kind 1 is an email contact method; type 1, 2 and 3 are home, work and other.
					// The blank test trims the address, but the stored value is untrimmed.
					if (contacts[j].getHomeEmail().trim().length() > 0) {
						values.put("kind", Integer.valueOf(1));
						values.put("data", contacts[j].getHomeEmail());
						values.put("type", Integer.valueOf(1));
						resolver.insert(methodsUri, values);
						values.clear();
					}
					if (contacts[j].getWorkEmail().trim().length() > 0) {
						values.put("kind", Integer.valueOf(1));
						values.put("data", contacts[j].getWorkEmail());
						values.put("type", Integer.valueOf(2));
						resolver.insert(methodsUri, values);
						values.clear();
					}
					if (contacts[j].getOtherEmail().trim().length() > 0) {
						values.put("kind", Integer.valueOf(1));
						values.put("data", contacts[j].getOtherEmail());
						values.put("type", Integer.valueOf(3));
						resolver.insert(methodsUri, values);
						values.clear();
					}

					// Parts 0–4 form the home address, 5–9 the work address and 10–14 the other
					// address. Each non-blank part is appended with a trailing newline, so ["1
					// Main St","","Springfield","",""] gives "1 Main St\nSpringfield\n".
					String homeAddress;
					if (addressParts[0].trim().length() > 0) {
						homeAddress = addressParts[0] + "\n";
					} else {
						homeAddress = "";
					}
					if (addressParts[1].trim().length() > 0) {
						homeAddress = homeAddress + addressParts[1] + "\n";
					}
					if (addressParts[2].trim().length() > 0) {
						homeAddress = homeAddress + addressParts[2] + "\n";
					}
					if (addressParts[3].trim().length() > 0) {
						homeAddress = homeAddress + addressParts[3] + "\n";
					}
					if (addressParts[4].trim().length() > 0) {
						homeAddress = homeAddress + addressParts[4] + "\n";
					}

					String workAddress;
					if (addressParts[5].trim().length() > 0) {
						workAddress = addressParts[5] + "\n";
					} else {
						workAddress = "";
					}
					if (addressParts[6].trim().length() > 0) {
						workAddress = workAddress + addressParts[6] + "\n";
					}
					if (addressParts[7].trim().length() > 0) {
						workAddress = workAddress + addressParts[7] + "\n";
					}
					if (addressParts[8].trim().length() > 0) {
						workAddress = workAddress + addressParts[8] + "\n";
					}
					if (addressParts[9].trim().length() > 0) {
						workAddress = workAddress + addressParts[9] + "\n";
					}

					String otherAddress;
					if (addressParts[10].trim().length() > 0) {
						otherAddress = addressParts[10] + "\n";
					} else {
						otherAddress = "";
					}
					if (addressParts[11].trim().length() > 0) {
						otherAddress = otherAddress + addressParts[11] + "\n";
					}
					if (addressParts[12].trim().length() > 0) {
						otherAddress = otherAddress + addressParts[12] + "\n";
					}
					if (addressParts[13].trim().length() > 0) {
						otherAddress = otherAddress + addressParts[13] + "\n";
					}
					if (addressParts[14].trim().length() > 0) {
						otherAddress = otherAddress + addressParts[14] + "\n";
					}

					// Kind 2 is a postal contact method; an address whose parts are all blank is
					// not stored.
					if (homeAddress.trim().length() > 0) {
						values.put("kind", Integer.valueOf(2));
						values.put("data", homeAddress);
						values.put("type", Integer.valueOf(1));
						resolver.insert(methodsUri, values);
						values.clear();
					}
					if (workAddress.trim().length() > 0) {
						values.put("kind", Integer.valueOf(2));
						values.put("data", workAddress);
						values.put("type", Integer.valueOf(2));
						resolver.insert(methodsUri, values);
						values.clear();
					}
					if (otherAddress.trim().length() > 0) {
						values.put("kind", Integer.valueOf(2));
						values.put("data", otherAddress);
						values.put("type", Integer.valueOf(3));
						resolver.insert(methodsUri, values);
						values.clear();
					}
				}
			}

			// finishActivity(9) closes the activity that was started with request code 9,
			// whichever way the thread ends.
			this.grid.finishActivity(9);
			return;
		} catch (OutOfMemoryError localOutOfMemoryError) {
			this.grid.finishActivity(9);
		} catch (Exception localException) {
			this.grid.finishActivity(9);
		}
	}
}
