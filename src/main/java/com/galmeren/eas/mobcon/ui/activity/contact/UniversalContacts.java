/*
 * Shows one merged, searchable list of the contacts stored for every account in the ACCOUNTS
 * preferences. From that list the user can view, edit, delete, call or text a contact, or copy
 * contacts into the phone's own address book. onCreate opens a progress screen and starts
 * InitContactsThread; buildContactList then reads each account's contact table into the static
 * contacts cache, fills the parallel labels, subtitles and checkedItems arrays and signals the UI
 * through uiHandler messages. Many fields are static and shared with the other contact screens, so
 * flags such as reloadRequested, skipSelection and searchQuery carry state from one activity
 * instance to the next. onPause and onResume time each absence and open a PIN screen once the
 * account's idle limit has passed.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Contacts;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.cache.ContactStatus;
import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.SyncHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class UniversalContacts extends Activity {
	/**
	 * Set elsewhere; when this or reloadRequested is true after a view returns (request code 2),
	 * onActivityResult closes this screen and reopens ContactList.
	 */
	public static boolean refreshRequested = false;

	/**
	 * When true, the next buildContactList rereads every table even if contacts is already cached;
	 * buildContactList clears it before reading.
	 */
	public static boolean reloadRequested = false;

	private static Context unusedContext = null;

	Context appContext;

	Context activityContext;

	/**
	 * Holds the account ids last read by loadAccountIds; each one is hashed into a contact table
	 * name.
	 */
	static Vector accountIds;

	/**
	 * First-word short names, one per contact, rebuilt only outside search mode; its size is also
	 * the guard used by the key handlers and by the 2000-entry limit on adding.
	 */
	public static ArrayList displayNames = null;

	/**
	 * Captured from isFinishing() in onPause so that onDestroy can tell a finish apart from other
	 * teardowns.
	 */
	private boolean finishing;

	ListView listView;

	TextView countLabel;

	AutoCompleteTextView contactSearch;

	ArrayAdapter contactAdapter;

	UniversalContactsAdapter listAdapter = null;

	public static int contactCount = 0;

	/**
	 * Cleared in onCreate and when search results return under request code 15.
	 */
	public static Contact[] contactArray = null;

	/**
	 * Static cache of loaded contacts in list order; a list position doubles as the index here, so
	 * labels, subtitles and checkedItems must keep the same length and order.
	 */
	public static Contact[] contacts = null;

	PowerManager.WakeLock wakeLock;

	public static boolean searchActive = false;

	/**
	 * When true, buildContactList marks every row as checked; most menu actions reset it to false
	 * first.
	 */
	public static boolean skipSelection = false;

	/**
	 * Passed to ContactSearchResults and to the reopened screen; onCreate resets it to an empty
	 * string.
	 */
	public static String searchQuery = "";

	/**
	 * Set by buildContactList just before it sends message 6 to uiHandler.
	 */
	static String screenTitle = null;

	static String screenSubtitle = null;

	/**
	 * Menu.FIRST is 1, so these ids run from 1 to 17. The switch cases below use the same values
	 * as literals: menuView is 2, menuCall 10, menuSms 11, menuDuplicate 13, menuAllContacts 14,
	 * menuSearchGal 16 and menuUniversal 17.
	 */
	private final int menuNew = Menu.FIRST;

	private final int menuView = menuNew + 1;

	private final int menuEdit = menuView + 1;

	private final int menuDelete = menuEdit + 1;

	private final int menuRefresh = menuDelete + 1;

	private final int menuOption6 = menuRefresh + 1;

	private final int menuOption7 = menuOption6 + 1;

	private final int menuOption8 = menuOption7 + 1;

	private final int menuOption9 = menuOption8 + 1;

	private final int menuCall = menuOption9 + 1;

	private final int menuSms = menuCall + 1;

	private final int menuOption12 = menuSms + 1;

	private final int menuDuplicate = menuOption12 + 1;

	private final int menuAllContacts = menuDuplicate + 1;

	private final int menuOption15 = menuAllContacts + 1;

	private final int menuSearchGal = menuOption15 + 1;

	private final int menuUniversal = menuSearchGal + 1;

	boolean stateFlag = false;

	boolean modeFlag = false;

	/**
	 * Index into contacts, taken from the list's selected item id; it is -1 when nothing is
	 * selected.
	 */
	int selectedPosition = 0;

	Account accountSettings = new Account();

	String[] labels = null;

	String[] subtitles = null;

	/**
	 * Parallel to labels and subtitles; when several rows are checked, the delete key in onKeyUp
	 * acts on the last checked index.
	 */
	boolean[] checkedItems = null;

	boolean emptyList = false;

	/**
	 * Wall-clock milliseconds recorded in onPause and subtracted in onResume to measure the time
	 * away.
	 */
	long lastPausedTime = 0;

	boolean resumeCheck = false;

	/**
	 * Labelled number from phoneSummary, such as "Mobile 555", set when the context menu is built;
	 * the call and SMS actions cut off the label at the first space.
	 */
	String phoneNumber = null;

	private SyncController pinState = null;

	private int pinCounter = 0;

	/**
	 * These handlers and receivers hold this activity so that worker threads and broadcasts can
	 * reach its fields.
	 */
	Handler uiHandler = new UniversalHandler(this);

	BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	BroadcastReceiver wipeReceiver = new FinishActivityReceiver(this);

	Handler loadHandler = new ProgressForwardHandler(this);

	Handler storeHandler = new ContactLoadHandler(this);

	/**
	 * Reads a trimmed string column and returns an empty string when the cursor is null, the
	 * column is missing or its value is null. Both cases throw, and the catches swallow them, so
	 * every contact field built with it is a non-null string.
	 */
	private static final String readColumn(Cursor mCursor, String name) {
		String str = "";
		try {
			if (mCursor != null) {
				str = mCursor.getString(mCursor.getColumnIndex(name)).trim();
			}
			Log.d("UniversalContacts @@", " label " + str);

		} catch (NullPointerException e) {
			str = "";
			e.printStackTrace();
		} catch (Exception e) {
			str = "";
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Builds a labelled number for the context menu from the first non-blank slot, in the order
	 * mobile, work, home, other, fax. For phones {"", "555", "", "", "777"} it returns "Work 777",
	 * while primaryPhone picks "555" for the same contact. It returns an empty string when every
	 * slot is blank, and then the call and SMS items are not offered.
	 */
	private static String phoneSummary(Contact contact) {
		String number = "";

		String[] aPhone = contact.getPhones();
		Log.d("", "aPhone: " + aPhone.length);
		for (String NS : aPhone) {
			Log.d("", "NS: " + NS);
		}

		if (aPhone != null && aPhone.length > 0) {
			// 0 fax,1 home,2 mobile,3 other,4 work
			if (aPhone[2] != null && aPhone[2].trim().length() > 0) {
				number = "Mobile " + aPhone[2].trim();
			} else if (aPhone[4] != null && aPhone[4].trim().length() > 0) {
				number = "Work " + aPhone[4].trim().trim();
			} else if (aPhone[1] != null && aPhone[1].trim().length() > 0) {
				number = "Home " + aPhone[1].trim();
			} else if (aPhone[3] != null && aPhone[3].trim().length() > 0) {
				number = "Other " + aPhone[3].trim();
			} else if (aPhone[0] != null && aPhone[0].trim().length() > 0) {
				number = "Fax " + aPhone[0].trim().trim();
			}

		}

		return number;
	}

	/**
	 * The OK button hands the position to DeleteContactsListener; cancel only closes the dialog.
	 */
	private void confirmDelete(int currentPosition) {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_delete)
		.setMessage(R.string.delete_warning)
		.setPositiveButton(android.R.string.ok,
				new DeleteContactsListener(this, currentPosition))
				.setNegativeButton(R.string.cancel_button, null).create().show();
	}

	// loads the contacts of all accounts and fills the list arrays
	static void buildContactList(UniversalContacts activity, boolean searchMode) {
		// A fresh adapter is created on every call, even when the cached contacts are reused.
		activity.listAdapter = new UniversalContactsAdapter(activity, activity.appContext);
		// The database is read only the first time or when a reload was asked for; otherwise the
		// static cache from an earlier call or instance is kept.
		if (contacts == null || reloadRequested) {
			reloadRequested = false;
			Vector accounts = activity.loadAccountIds();
			Vector loaded = new Vector();
			ContactDatabase db = new ContactDatabase(activity.appContext);
			Cursor cursor = null;
			try {
				// With no accounts, contacts is left as it was; below, it is replaced by an empty
				// array only if it was null.
				if (accounts.size() > 0) {
					for (int i = 0; i < accounts.size(); i++) {
						// Each account has its own table, named by a fixed prefix plus
						// HashUtil.hashOf of the account id. Rows are taken in the order
						// selectContactsSorted returns them.
						cursor = db.selectContactsSorted("DB_EAS_CONTACT_REFERENCE"
								+ HashUtil.hashOf(accounts.elementAt(i).toString()));
						if (cursor.moveToFirst()) {
							do {
								// While suppressAlerts is set, the cursor is still walked to the
								// end but no rows are kept, so a stop request yields a shorter
								// list.
								if (!EASSync.suppressAlerts) {
									Contact contact = new Contact();
									contact.setId(readColumn(cursor, "_id"));
									contact.setServerId(readColumn(cursor, "SERVERID"));
									contact.setFirstName(readColumn(cursor, "FNAME"));
									contact.setMiddleName(readColumn(cursor, "MNAME"));
									contact.setLastName(readColumn(cursor, "LNAME"));
									contact.setCompany(AppState.normalize(readColumn(cursor, "COMPANYNAME")));
									// Only the name, company, three phone numbers and status are
									// loaded here; findContact reads the full record on demand.
									// The slot numbers follow findContact's scheme, where 1 to 5
									// take FAX, HOME, MOBILE, OTHER and WORK.
									contact.setPhone(2, AppState.normalize(readColumn(cursor, "HOME")));
									contact.setPhone(3, AppState.normalize(readColumn(cursor, "MOBILE")));
									contact.setPhone(5, AppState.normalize(readColumn(cursor, "WORK")));
									contact.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
									// The owning account id is kept in the primary email field;
									// the view and edit actions pass it on as EMAIL, and
									// findContact uses it to pick the table.
									contact.setPrimaryEmail(accounts.elementAt(i).toString());
									String entry = contact.getFirstName() + " " + contact.getLastName()
											+ "  aPhonenumber == " + primaryPhone(contact);
									loaded.add(contact);
								}
							} while (cursor.moveToNext());
						}
						cursor.close();
					}
					int size = loaded.size();
					// The array is rebuilt with exactly the number of kept rows, in account order
					// and then cursor order.
					contacts = null;
					contacts = new Contact[size];
					for (int i = 0; i < size; i++) {
						Contact loadedContact = (Contact) loaded.elementAt(i);
						String before = loadedContact.getFirstName() + " " + loadedContact.getLastName()
								+ "  aPhonenumber == " + primaryPhone(loadedContact)
								+ loadedContact.getPrimaryEmail();
						contacts[i] = (Contact) loaded.elementAt(i);
						String after = contacts[i].getFirstName() + " " + contacts[i].getLastName()
								+ "  aPhonenumber == " + primaryPhone(contacts[i]) + contacts[i].getPrimaryEmail();
					}
				}
			} catch (Exception e) {
				// Any failure is printed, and the arrays below are built from whatever contacts
				// holds at that point.
				e.printStackTrace();
			} finally {
				// The last cursor is closed again here; it is also closed inside the loop.
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		if (!searchMode) {
			displayNames = new ArrayList();
		}
		// Ensures an empty array, so the loops below run zero times instead of failing on null.
		if (contacts == null) {
			contacts = new Contact[0];
		}
		contactCount = contacts.length;
		// An empty result still gets one row holding the "no contacts" text; emptyList records
		// that this single row is only a placeholder.
		if (contactCount == 0) {
			activity.labels = new String[1];
			activity.subtitles = new String[1];
			activity.checkedItems = new boolean[1];
			activity.labels[0] = "";
			activity.subtitles[0] = activity.getString(R.string.no_contacts);
			activity.emptyList = true;
			if (!searchMode) {
				screenTitle = "Universal Contacts ( 0 )";
				activity.uiHandler.sendEmptyMessage(6);
			} else {
				// In search mode the title shows zero against the size of the unfiltered name
				// list.
				screenTitle = "Universal Contacts ( 0/" + displayNames.size() + " )";
				activity.uiHandler.sendEmptyMessage(6);
			}
		} else {
			activity.labels = new String[contactCount];
			activity.subtitles = new String[contactCount];
			activity.checkedItems = new boolean[contactCount];
			if (!searchMode) {
				screenTitle = "Universal Contacts (" + contactCount + ")";
				activity.uiHandler.sendEmptyMessage(6);
			} else {
				screenTitle = "Universal Contacts ( " + contactCount + " )";
				activity.uiHandler.sendEmptyMessage(6);
			}
		}
		// Worked example: first "Mary Ann", middle "" and last "Smith Jones" give the short name
		// "Mary  Smith" and the label "Mary Ann  Smith Jones". The double space stays because only
		// the ends are trimmed. The label falls back to the alternate name only when all three
		// parts are blank.
		for (int i = 0; i < contactCount; i++) {
			String[] firstParts = contacts[i].getFirstName().trim().split(" ");
			String[] middleParts = contacts[i].getMiddleName().trim().split(" ");
			String[] lastParts = contacts[i].getLastName().trim().split(" ");
			String shortName = (firstParts[0] + " " + middleParts[0] + " " + lastParts[0]).trim();
			activity.labels[i] = contacts[i].getFirstName().trim() + " " + contacts[i].getMiddleName().trim()
					+ " " + contacts[i].getLastName().trim();
			if (activity.labels[i].trim().length() == 0 && contacts[i].getAlternateName().length() > 0) {
				activity.labels[i] = contacts[i].getAlternateName();
			}
			if (!searchMode) {
				displayNames.add(shortName);
			}
			// The subtitle comes from primaryPhone, so it shows mobile, then home, then work.
			activity.subtitles[i] = primaryPhone(contacts[i]);
			if (skipSelection) {
				activity.checkedItems[i] = true;
			} else {
				activity.checkedItems[i] = false;
			}
		}
		// A search that finds exactly one contact skips the list. Unless paused, it closes the
		// progress screen started with request code 9, finishes this screen and opens that contact
		// directly with ID 0.
		if (contactCount == 1 && searchMode) {
			if (!EASSync.paused) {
				activity.finishActivity(9);
				activity.finish();
				try {
					activity.unregisterReceiver(activity.screenReceiver);
				} catch (Exception e) {
				}
				skipSelection = false;
				Intent intent = new Intent(activity.appContext, ViewContact.class);
				Bundle extras = new Bundle();
				extras.putBoolean("SEARCH", false);
				extras.putInt("ID", 0);
				intent.putExtras(extras);
				activity.startActivityForResult(intent, 2);
			}
		} else {
			// Any other outcome sends message 5 to uiHandler instead.
			activity.uiHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * Chooses the number shown under each name: the first non-blank of mobile, home and work,
	 * trimmed. Fax and other are never used here, and all three blank gives an empty string.
	 */
	static String primaryPhone(Contact contact) {
		String phone = "";
		String[] aPhone = contact.getPhones();

		if (aPhone != null && aPhone.length > 0) {
			// 0 fax,1 home,2 mobile,3 other,4 work
			if (aPhone[2] != null && aPhone[2].trim().length() > 0) {
				phone = aPhone[2].trim();
			} else if (aPhone[1] != null && aPhone[1].trim().length() > 0) {
				phone = aPhone[1].trim();
			} else if (aPhone[4] != null && aPhone[4].trim().length() > 0) {
				phone = aPhone[4].trim().trim();
			}

		}

		return phone;
	}

	// copies contacts into the phone's own address book, in the RemoSync group
	static void storeNativeContacts(UniversalContacts activity, boolean all) {
		// With all set, every contact in ContactCache.contacts up to checkedItems.length is
		// copied. Otherwise only ContactList.selectedContact is copied, in the code after this
		// block.
		if (all) {
			ContentResolver resolver = activity.getContentResolver();
			String[] projection = {"_id", "name", "system_id"};
			// Looks the address-book group up by name and creates it when the query finds none, so
			// the group exists before any person is added to it by name.
			Cursor groupCursor = resolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null,
					"name");
			if (groupCursor.getCount() == 0) {
				Uri groupUri = Contacts.Groups.CONTENT_URI;
				ContentValues groupValues = new ContentValues();
				groupValues.put("name", "RemoSync");
				activity.getContentResolver().insert(groupUri, groupValues);
				groupValues.clear();
				groupCursor.close();
				groupCursor = resolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null,
						"name");
				groupCursor.moveToFirst();
				groupCursor.getInt(0);
			} else {
				groupCursor.moveToFirst();
				groupCursor.getInt(0);
			}
			groupCursor.close();
			Uri peopleUri = Contacts.People.CONTENT_URI;
			new ContentValues();
			Uri.withAppendedPath(peopleUri, "phones");
			Uri.withAppendedPath(peopleUri, "contact_methods");
			// The count comes from checkedItems but the records come from ContactCache.contacts,
			// so both arrays are expected to line up index by index.
			int count = activity.checkedItems.length;
			Contact[] stored = ContactCache.contacts;
			// contactTotal and storedCount are the totals behind progress message 31. The loop
			// stops early once suppressAlerts is set.
			AppState.contactTotal = count;
			ContactStatus.storedCount = 0;
			for (int i = 0; i < count && !EASSync.suppressAlerts; i++) {
				// Since all is true in this branch, every index passes this test; checkedItems
				// supplies only the length.
				if (all || activity.checkedItems[i]) {
					if (all) {
						// One progress message 31 is sent per contact, with storedCount counting
						// up to contactTotal.
						activity.loadHandler.sendEmptyMessage(31);
						ContactStatus.storedCount++;
					}
					ContentValues values = new ContentValues();
					String[] phones = stored[i].getPhones();
					String[] addresses = stored[i].getAddresses();
					String name = "";
					// Non-blank name parts are joined with single spaces, so "Ann", "", "Lee"
					// gives "Ann Lee".
					if (stored[i].getFirstName().trim().length() > 0) {
						name = stored[i].getFirstName().trim();
					}
					if (stored[i].getMiddleName().trim().length() > 0) {
						name = name + " " + stored[i].getMiddleName().trim();
					}
					if (stored[i].getLastName().trim().length() > 0) {
						name = name + " " + stored[i].getLastName().trim();
					}
					values.put("name", name.trim());
					// Inserting the person returns its row URI. The phone and contact-method URIs
					// are built under it, and the row is queried back to read the _id that
					// addToGroup needs.
					Uri personUri = resolver.insert(Contacts.People.CONTENT_URI, values);
					values.clear();
					Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
					Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
					Cursor personCursor = resolver.query(personUri, null, null, null, null);
					personCursor.moveToLast();
					int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
					personCursor.close();
					Contacts.People.addToGroup(resolver, personId, "RemoSync");
					// Phone slots map to the legacy Contacts.Phones types: slot 2 to mobile (2), 1
					// to home (1), 4 to work (3), 0 to work fax (4) and 3 to other (7). Blank
					// slots are skipped.
					if (phones[2].trim().length() > 0) {
						values.put("type", 2);
						values.put("number", phones[2].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					if (phones[1].trim().trim().length() > 0) {
						values.put("type", 1);
						values.put("number", phones[1].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					if (phones[4].trim().length() > 0) {
						values.put("type", 3);
						values.put("number", phones[4].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					if (phones[0].trim().length() > 0) {
						values.put("type", 4);
						values.put("number", phones[0].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					if (phones[3].trim().length() > 0) {
						values.put("type", 7);
						values.put("number", phones[3].trim());
						resolver.insert(phonesUri, values);
						values.clear();
					}
					// Each non-blank email becomes a contact method of kind 1 (email), with types
					// 1, 2 and 3 for the three addresses; the untrimmed value is stored.
					if (stored[i].getEmail1().trim().length() > 0) {
						values.put("kind", 1);
						values.put("data", stored[i].getEmail1());
						values.put("type", 1);
						resolver.insert(methodsUri, values);
						values.clear();
					}
					if (stored[i].getEmail2().trim().length() > 0) {
						values.put("kind", 1);
						values.put("data", stored[i].getEmail2());
						values.put("type", 2);
						resolver.insert(methodsUri, values);
						values.clear();
					}
					if (stored[i].getEmail3().trim().length() > 0) {
						values.put("kind", 1);
						values.put("data", stored[i].getEmail3());
						values.put("type", 3);
						resolver.insert(methodsUri, values);
						values.clear();
					}
					// The fifteen address parts form three blocks of five: home 0 to 4, work 5 to
					// 9 and other 10 to 14. Each non-blank part is kept with a trailing newline,
					// so "1 Main St", "", "Springfield", "", "12345" gives "1 Main
					// St\nSpringfield\n12345\n".
					String homeAddress;
					if (addresses[0].trim().length() > 0) {
						homeAddress = addresses[0] + "\n";
					} else {
						homeAddress = "";
					}
					if (addresses[1].trim().length() > 0) {
						homeAddress = homeAddress + addresses[1] + "\n";
					}
					if (addresses[2].trim().length() > 0) {
						homeAddress = homeAddress + addresses[2] + "\n";
					}
					if (addresses[3].trim().length() > 0) {
						homeAddress = homeAddress + addresses[3] + "\n";
					}
					if (addresses[4].trim().length() > 0) {
						homeAddress = homeAddress + addresses[4] + "\n";
					}
					String workAddress;
					if (addresses[5].trim().length() > 0) {
						workAddress = addresses[5] + "\n";
					} else {
						workAddress = "";
					}
					if (addresses[6].trim().length() > 0) {
						workAddress = workAddress + addresses[6] + "\n";
					}
					if (addresses[7].trim().length() > 0) {
						workAddress = workAddress + addresses[7] + "\n";
					}
					if (addresses[8].trim().length() > 0) {
						workAddress = workAddress + addresses[8] + "\n";
					}
					if (addresses[9].trim().length() > 0) {
						workAddress = workAddress + addresses[9] + "\n";
					}
					String otherAddress;
					if (addresses[10].trim().length() > 0) {
						otherAddress = addresses[10] + "\n";
					} else {
						otherAddress = "";
					}
					if (addresses[11].trim().length() > 0) {
						otherAddress = otherAddress + addresses[11] + "\n";
					}
					if (addresses[12].trim().length() > 0) {
						otherAddress = otherAddress + addresses[12] + "\n";
					}
					if (addresses[13].trim().length() > 0) {
						otherAddress = otherAddress + addresses[13] + "\n";
					}
					if (addresses[14].trim().length() > 0) {
						otherAddress = otherAddress + addresses[14] + "\n";
					}
					// Each non-empty block is stored as kind 2 (postal), with type 1 home, 2 work
					// or 3 other.
					if (homeAddress.trim().length() > 0) {
						values.put("kind", 2);
						values.put("data", homeAddress);
						values.put("type", 1);
						resolver.insert(methodsUri, values);
						values.clear();
					}
					if (workAddress.trim().length() > 0) {
						values.put("kind", 2);
						values.put("data", workAddress);
						values.put("type", 2);
						resolver.insert(methodsUri, values);
						values.clear();
					}
					if (otherAddress.trim().length() > 0) {
						values.put("kind", 2);
						values.put("data", otherAddress);
						values.put("type", 3);
						resolver.insert(methodsUri, values);
						values.clear();
					}
				}
			}
			// Ends the all branch so that the single-contact copy below does not also run.
			return;
		}
		// Same group lookup as above, followed by one copy of ContactList.selectedContact, which
		// onCreateContextMenu or onPrepareOptionsMenu loads through findContact.
		ContentResolver resolver = activity.getContentResolver();
		String[] projection = {"_id", "name", "system_id"};
		Cursor groupCursor = resolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");
		if (groupCursor.getCount() == 0) {
			Uri groupUri = Contacts.Groups.CONTENT_URI;
			ContentValues groupValues = new ContentValues();
			groupValues.put("name", "RemoSync");
			activity.getContentResolver().insert(groupUri, groupValues);
			groupValues.clear();
			groupCursor.close();
			groupCursor = resolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");
			groupCursor.moveToFirst();
			groupCursor.getInt(0);
		} else {
			groupCursor.moveToFirst();
			groupCursor.getInt(0);
		}
		groupCursor.close();
		Uri peopleUri = Contacts.People.CONTENT_URI;
		new ContentValues();
		Uri.withAppendedPath(peopleUri, "phones");
		Uri.withAppendedPath(peopleUri, "contact_methods");
		// The whole single copy is skipped while suppressAlerts is set.
		if (!EASSync.suppressAlerts) {
			Contact selected = ContactList.selectedContact;
			ContentValues values = new ContentValues();
			String[] phones = ContactList.selectedContact.getPhones();
			String[] addresses = ContactList.selectedContact.getAddresses();
			String name = "";
			if (ContactList.selectedContact.getFirstName().trim().length() > 0) {
				name = ContactList.selectedContact.getFirstName().trim();
			}
			if (ContactList.selectedContact.getMiddleName().trim().length() > 0) {
				name = name + " " + ContactList.selectedContact.getMiddleName().trim();
			}
			// The last name is appended only when it is non-blank, giving the same joined name as
			// the loop above.
			values.put("name", (ContactList.selectedContact.getLastName().trim().length() > 0
					? name + " " + ContactList.selectedContact.getLastName().trim() : name).trim());
			Uri personUri = resolver.insert(Contacts.People.CONTENT_URI, values);
			values.clear();
			Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
			Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
			Cursor personCursor = resolver.query(personUri, null, null, null, null);
			personCursor.moveToLast();
			int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
			personCursor.close();
			Contacts.People.addToGroup(resolver, personId, "RemoSync");
			// Same slot-to-type mapping as in the loop above.
			if (phones[2].trim().length() > 0) {
				values.put("type", 2);
				values.put("number", phones[2].trim());
				resolver.insert(phonesUri, values);
				values.clear();
			}
			if (phones[1].trim().trim().length() > 0) {
				values.put("type", 1);
				values.put("number", phones[1].trim());
				resolver.insert(phonesUri, values);
				values.clear();
			}
			if (phones[4].trim().length() > 0) {
				values.put("type", 3);
				values.put("number", phones[4].trim());
				resolver.insert(phonesUri, values);
				values.clear();
			}
			if (phones[0].trim().length() > 0) {
				values.put("type", 4);
				values.put("number", phones[0].trim());
				resolver.insert(phonesUri, values);
				values.clear();
			}
			if (phones[3].trim().length() > 0) {
				values.put("type", 7);
				values.put("number", phones[3].trim());
				resolver.insert(phonesUri, values);
				values.clear();
			}
			if (ContactList.selectedContact.getEmail1().trim().length() > 0) {
				values.put("kind", 1);
				values.put("data", ContactList.selectedContact.getEmail1());
				values.put("type", 1);
				resolver.insert(methodsUri, values);
				values.clear();
			}
			if (ContactList.selectedContact.getEmail2().trim().length() > 0) {
				values.put("kind", 1);
				values.put("data", ContactList.selectedContact.getEmail2());
				values.put("type", 2);
				resolver.insert(methodsUri, values);
				values.clear();
			}
			if (ContactList.selectedContact.getEmail3().trim().length() > 0) {
				values.put("kind", 1);
				values.put("data", ContactList.selectedContact.getEmail3());
				values.put("type", 3);
				resolver.insert(methodsUri, values);
				values.clear();
			}
			String homeAddress;
			if (addresses[0].trim().length() > 0) {
				homeAddress = addresses[0] + "\n";
			} else {
				homeAddress = "";
			}
			if (addresses[1].trim().length() > 0) {
				homeAddress = homeAddress + addresses[1] + "\n";
			}
			if (addresses[2].trim().length() > 0) {
				homeAddress = homeAddress + addresses[2] + "\n";
			}
			if (addresses[3].trim().length() > 0) {
				homeAddress = homeAddress + addresses[3] + "\n";
			}
			if (addresses[4].trim().length() > 0) {
				homeAddress = homeAddress + addresses[4] + "\n";
			}
			String workAddress;
			if (addresses[5].trim().length() > 0) {
				workAddress = addresses[5] + "\n";
			} else {
				workAddress = "";
			}
			if (addresses[6].trim().length() > 0) {
				workAddress = workAddress + addresses[6] + "\n";
			}
			if (addresses[7].trim().length() > 0) {
				workAddress = workAddress + addresses[7] + "\n";
			}
			if (addresses[8].trim().length() > 0) {
				workAddress = workAddress + addresses[8] + "\n";
			}
			if (addresses[9].trim().length() > 0) {
				workAddress = workAddress + addresses[9] + "\n";
			}
			String otherAddress;
			if (addresses[10].trim().length() > 0) {
				otherAddress = addresses[10] + "\n";
			} else {
				otherAddress = "";
			}
			if (addresses[11].trim().length() > 0) {
				otherAddress = otherAddress + addresses[11] + "\n";
			}
			if (addresses[12].trim().length() > 0) {
				otherAddress = otherAddress + addresses[12] + "\n";
			}
			if (addresses[13].trim().length() > 0) {
				otherAddress = otherAddress + addresses[13] + "\n";
			}
			if (addresses[14].trim().length() > 0) {
				otherAddress = otherAddress + addresses[14] + "\n";
			}
			if (homeAddress.trim().length() > 0) {
				values.put("kind", 2);
				values.put("data", homeAddress);
				values.put("type", 1);
				resolver.insert(methodsUri, values);
				values.clear();
			}
			if (workAddress.trim().length() > 0) {
				values.put("kind", 2);
				values.put("data", workAddress);
				values.put("type", 2);
				resolver.insert(methodsUri, values);
				values.clear();
			}
			if (otherAddress.trim().length() > 0) {
				values.put("kind", 2);
				values.put("data", otherAddress);
				values.put("type", 3);
				resolver.insert(methodsUri, values);
				values.clear();
			}
		}
	}

	/**
	 * Returns the values of every entry in the ACCOUNTS preferences and also stores them in the
	 * static accountIds. The do-while calls next() before hasNext(), so an empty map throws at
	 * once; the outer catch swallows that and an empty Vector is returned. A value that is not a
	 * String fails its cast and is skipped by the inner catch.
	 */
	final Vector loadAccountIds() {
		SharedPreferences settings;
		Vector favIds = null;
		try {
			favIds = new Vector();
			settings = appContext.getSharedPreferences("ACCOUNTS", 0);
			Map accountIds = settings.getAll();
			Iterator it = accountIds.entrySet().iterator();
			Map.Entry entry = null;
			do {
				entry = (Map.Entry) it.next();
				try {
					favIds.add((String) entry.getValue());
				} catch (java.lang.IllegalStateException e) {
				} catch (Exception e) {
					e.printStackTrace();
					String msg = "Exception##: " + e.getMessage();
				}
			} while (it.hasNext());
		} catch (Exception e) {
		}
		accountIds = favIds;
		return accountIds;
	}

	/**
	 * Reports whether the settings table for the current key hash lists CONTACT in its COLLECTION
	 * column. A null column, a missing row or any exception gives false. The refresh menu item
	 * depends on this.
	 */
	private boolean isContactCollectionEnabled() {
		String collectionList;
		boolean contact = false;
		AccountDatabase db = new AccountDatabase(this);
		try {
			String dbName = "DB_EAS_SETTINGS"
					+ HashUtil.currentKeyHash();
			Cursor c1 = db.getAccounts(dbName);
			c1.moveToFirst();
			collectionList = c1.getString(c1
					.getColumnIndexOrThrow("COLLECTION"));
			c1.close();
			if (collectionList == null)
				return contact;
			if (collectionList.indexOf("CONTACT") == -1)
				return contact;
			contact = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return contact;
	}

	/**
	 * Reads one full contact by row id from the given account's table. The read is wrapped in
	 * AppState.acquire and release, and release sits in finally so it runs even on failure.
	 * Returns null when no row matches; if an exception is thrown partway through, it is printed
	 * and the partly filled contact is returned.
	 */
	public final Contact findContact(int rowId, String account) {
		Contact contact = null;
		ContactDatabase db = new ContactDatabase(appContext);
		Cursor cursor = null;
		try {
			AppState.acquire();
			String dbName = "DB_EAS_CONTACT_REFERENCE"
					+ HashUtil.hashOf(account);
			cursor = db.selectById(dbName, rowId);
			if (cursor.getCount() == 0) {
				contact = null;
			} else {
				if (cursor.moveToFirst()) {
					contact = new Contact();
					contact.setId(readColumn(cursor, "_id"));
					contact.setServerId((readColumn(cursor, "SERVERID")));
					contact.setFirstName((readColumn(cursor, "FNAME")));
					contact.setMiddleName((readColumn(cursor, "MNAME")));
					contact.setLastName((readColumn(cursor, "LNAME")));
					contact.setJobTitle((AppState.normalize(readColumn(cursor, "JOBTITLE"))));
					contact.setOfficeLocation((AppState.normalize(readColumn(cursor, "OFFICELOCATION"))));
					contact.setCompany((AppState.normalize(readColumn(cursor, "COMPANYNAME"))));
					contact.setPhone(1, (AppState.normalize(readColumn(cursor, "FAX"))));
					contact.setPhone(2, (AppState.normalize(readColumn(cursor, "HOME"))));
					contact.setPhone(3, (AppState.normalize(readColumn(cursor, "MOBILE"))));
					contact.setPhone(4, (AppState.normalize(readColumn(cursor, "OTHER"))));
					contact.setPhone(5, (AppState.normalize(readColumn(cursor, "WORK"))));
					contact.setEmail1((AppState.normalize(readColumn(cursor, "EMAIL1"))));
					contact.setEmail2((AppState.normalize(readColumn(cursor, "EMAIL2"))));
					contact.setEmail3((AppState.normalize(readColumn(cursor, "EMAIL3"))));
					contact.setImAddress((AppState.normalize(readColumn(cursor, "IM_ADDRESS"))));
					// readColumn already turns any read failure into an empty string, so an
					// exception caught here can only come from normalize or setWebPage.
					try {
						contact.setWebPage((AppState.normalize(readColumn(cursor, "WEBPAGE"))));
					} catch (java.lang.Exception e) {
					}

					// Address groups 1, 2 and 3 take the home, work and other parts in the order
					// street, city, state, country, postal code.
					contact.setAddress(1, AppState.normalize(readColumn(cursor, "HOMEADD_STREET")),
							AppState.normalize(readColumn(cursor, "HOMEADD_CITY")),
							AppState.normalize(readColumn(cursor, "HOMEADD_STATE")),
							AppState.normalize(readColumn(cursor, "HOMEADD_COUNTRY")),
							AppState.normalize(readColumn(cursor, "HOMEADD_POSTALCODE")));
					contact.setAddress(2, AppState.normalize(readColumn(cursor, "WORKADD_STREET")),
							AppState.normalize(readColumn(cursor, "WORKADD_CITY")),
							AppState.normalize(readColumn(cursor, "WORKADD_STATE")),
							AppState.normalize(readColumn(cursor, "WORKADD_COUNTRY")),
							AppState.normalize(readColumn(cursor, "WORKADD_POSTALCODE")));
					contact.setAddress(3, AppState.normalize(readColumn(cursor, "OTHERADD_STREET")),
							AppState.normalize(readColumn(cursor, "OTHERADD_CITY")),
							AppState.normalize(readColumn(cursor, "OTHERADD_STATE")),
							AppState.normalize(readColumn(cursor, "OTHERADD_COUNTRY")),
							AppState.normalize(readColumn(cursor, "OTHERADD_POSTALCODE")));
					contact.setNotes((AppState.normalize(readColumn(cursor, "NOTES"))));

					int CONTACT_STATUS = cursor.getColumnIndex("STATUS");
					int contactStatus = cursor.getInt(CONTACT_STATUS);
					contact.setStatus(contactStatus);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if (cursor != null)
				cursor.close();
			AppState.release();
		}
		return contact;
	}

	// function for search
	final void openSearchResults() {
		// Opens the result list for the current searchQuery across all accounts (UNIVERSAL true);
		// its return under request code 15 restarts this screen.
		Intent intent = new Intent(appContext, ContactSearchResults.class);
		Bundle extras = new Bundle();
		extras.putString("QUERY", searchQuery);
		extras.putBoolean("UNIVERSAL", true);
		intent.putExtras(extras);
		startActivityForResult(intent, 15);
	}

	// show error for blank search result
	final void showSearchError(String message) {
		// ExitDialogListener receives this activity and runs when OK is pressed.
		new AlertDialog.Builder(this).setTitle(R.string.search_label)
		.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
		.setPositiveButton(android.R.string.ok, new ExitDialogListener(this))
		.create().show();
	}

	/** Rebuilds the list from the tables (InitContactsThread, ContactLoadHandler). */
	final void loadContacts(boolean searchMode) {
		buildContactList(this, searchMode);
	}

	/** Copies the selected contact, or with all every stored one, to the phone's contacts. */
	final void startLoad(boolean all) {
		storeNativeContacts(this, all);
	}

	static void traceLog() {
	}

	// invoking the thread for loading or storing
	final void refreshContacts(boolean mode) {

		// mode true runs ContactLoadThread and false runs ContactRefreshThread, each behind a
		// ProgressView opened with request code 9 and a matching label. suppressAlerts is cleared
		// before the thread starts, because buildContactList and storeNativeContacts stop taking
		// contacts while it is set.
		if (mode) {
			Intent intent = new Intent(this, ProgressView.class);
			intent.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.status_loading_contacts));

			startActivityForResult(intent, 9);
			EASSync.suppressAlerts = false;
			new ContactLoadThread(this, mode).start();
		} else {
			Intent intent = new Intent(this, ProgressView.class);
			intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.label_storing)
					+ getString(R.string.label_space_contact));

			startActivityForResult(intent, 9);
			EASSync.suppressAlerts = false;
			new ContactRefreshThread(this, mode).start();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return clears paused, so the onResume that follows a child screen skips the PIN
		// check. A device wipe overrides every request code and simply finishes.
		super.onActivityResult(requestCode, resultCode, data);

		try {
			EASSync.paused = false;
			if (PolicyManager.deviceWiped) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
				this.finish();
			} else {
				Intent intent;
				Bundle extras;
				switch (requestCode) {
				// Back from ViewContact: ContactList is reopened only if a refresh or reload was
				// asked for.
				case 2:
					skipSelection = false;
					if (refreshRequested || reloadRequested) {
						searchActive = false;
						refreshRequested = false;
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {
						}
						this.finish();

						intent = new Intent(appContext, ContactList.class);
						extras = new Bundle();
						extras.putBoolean("SEARCH", false);
						extras.putString("QUERY", "");
						intent.putExtras(extras);

						startActivityForResult(intent, 9);
					}
					break;

				// After a contact is added the cache must be reread, so reloadRequested is set
				// before ContactList is reopened.
				case 6:
					skipSelection = false;
					refreshRequested = false;
					reloadRequested = true;
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception e) {
					}
					this.finish();

					intent = new Intent(appContext, ContactList.class);
					extras = new Bundle();
					extras.putBoolean("SEARCH", false);
					extras.putString("QUERY", "");
					intent.putExtras(extras);

					startActivityForResult(intent, 9);
					break;

				// After an edit, ContactList is reopened without forcing a reload.
				case 7:
					skipSelection = false;
					refreshRequested = false;
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception e) {
					}
					this.finish();

					intent = new Intent(appContext, ContactList.class);
					extras = new Bundle();
					extras.putBoolean("SEARCH", false);
					extras.putString("QUERY", "");
					intent.putExtras(extras);

					startActivityForResult(intent, 9);
					break;

				// Return from the PIN screen; it finishes here only on a wipe.
				case 25:
					if (PolicyManager.deviceWiped) {
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {
						}
						this.finish();
					}
					break;

				// Back from search results, this screen restarts with the current searchQuery.
				case 15:
					skipSelection = false;
					contactArray = null;
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception e) {
					}
					this.finish();

					intent = new Intent(appContext, UniversalContacts.class);
					extras = new Bundle();
					extras.putBoolean("SEARCH", false);
					extras.putString("QUERY", searchQuery);
					intent.putExtras(extras);

					startActivityForResult(intent, 9);
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		skipSelection = false;
		String str = null;
		// Ids 10 and 11 are call and SMS, 2 view, 3 edit, 4 delete and 13 duplicate, matching the
		// menu fields; onCreateContextMenu adds only 10, 11 and 2.
		switch (item.getItemId()) {
		case 11:
			Intent smsIntent;
			Bundle smsExtras;
			// Keeps the text from the first space on, dropping the label, so "Mobile 555 0100"
			// becomes " 555 0100", which is trimmed when passed on.
			phoneNumber = phoneNumber.substring(phoneNumber.indexOf(" "), phoneNumber.length());
			smsIntent = new Intent(appContext, SendSMS.class);
			smsExtras = new Bundle();
			smsExtras.putString("PHONE", phoneNumber.trim());
			smsIntent.putExtras(smsExtras);
			startActivityForResult(smsIntent, 12);
			break;
		case 10:

			EASSync.paused = true;
			str = phoneNumber;

			str = str.substring(str.indexOf(" "), str.length());
			try {
				// Every non-digit is removed, so "Work +1 (555) 0100" ends up as "15550100" in the
				// tel: URI; ACTION_CALL dials it straight away.
				str = str.replaceAll("[^0-9]", "");
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ str.trim()));
				startActivityForResult(dialIntent, 1);
			} catch (Exception e) {
			}
			break;
		// View Contact
		case 2:
			// The view request passes the list position as ID and the owning account id as EMAIL.
			Intent viewIntent = new Intent(appContext, ViewContact.class);
			Bundle viewExtras = new Bundle();
			viewExtras.putBoolean("SEARCH", false);
			viewExtras.putBoolean("UNIVERSAL", true);
			viewExtras.putInt("ID", selectedPosition);
			viewExtras.putString("EMAIL", contacts[selectedPosition]
					.getPrimaryEmail());
			viewIntent.putExtras(viewExtras);
			startActivityForResult(viewIntent, 2);
			break;
		// Edit Contact
		case 3:
			Intent editIntent = new Intent(getApplication(), AddEditContact.class);
			Bundle editExtras = new Bundle();
			editExtras.putBoolean("SEARCH", false);
			editExtras.putInt("ID", selectedPosition);
			editExtras.putString("EMAIL",
					contacts[selectedPosition].getPrimaryEmail());
			editIntent.putExtras(editExtras);
			startActivityForResult(editIntent, 7);
			break;

		// delete Contact
		case 4:
			confirmDelete(selectedPosition);
			break;

		// Duplicate Contact
		case 13: {
			// A selectedPosition of -1 means no row is selected, so a prompt is shown instead.
			if (selectedPosition == -1) {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)
				.setPositiveButton(android.R.string.ok, null).create().show();
			} else {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.duplicate_contacts)
				.setPositiveButton("Yes", new CancelDialogListener(this))
				.setNegativeButton("No", new DuplicateNegativeListener(this))
				.create().show();

			}
			break;
		}
		default:
			break;
		}
		return true;
	}// end onContextItemSelected

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the pause flag and both static caches, so every new instance reads the contact
		// tables afresh.
		EASSync.paused = false;
		contactArray = null;
		contacts = null;
		appContext = getApplication();
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_list);
		countLabel = (TextView) findViewById(R.id.lblContacts);
		ImageView imgContacts = (ImageView) findViewById(R.id.imgContact);
		imgContacts.setImageResource(android.R.drawable.ic_menu_search);
		AccountDatabase acdb = new AccountDatabase(this);
		Cursor c = null;
		// Loads the current account's settings from the table named with HashUtil.currentKeyHash.
		// Any failure is only printed and leaves accountSettings partly or wholly at its defaults.
		// CONTACT_NATIVE may be absent, so its IllegalArgumentException is ignored separately.
		try {
			if (accountSettings == null)
				accountSettings = new Account();
			String dbName = "DB_EAS_ACCOUNT" + HashUtil.currentKeyHash();
			c = acdb.getAccounts(dbName);
			c.moveToFirst();

			accountSettings
			.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
			accountSettings.setSsl(c.getInt(c
					.getColumnIndexOrThrow("SSL")));
			accountSettings.setUsername(c.getString(c
					.getColumnIndexOrThrow("USERNAME")));
			accountSettings.setPassword(c.getString(c
					.getColumnIndexOrThrow("PASSWORD")));
			accountSettings.setDomain(c.getString(c
					.getColumnIndexOrThrow("DOMAIN")));
			accountSettings.setServerType(c.getString(c
					.getColumnIndexOrThrow("SERVER_TYPE")));
			accountSettings.setPolicy(c.getString(c
					.getColumnIndexOrThrow("POLICY")));
			accountSettings.setEmail(c.getString(c
					.getColumnIndexOrThrow("EMAIL")));
			accountSettings
			.setIgnoreSsl(c.getInt(c
					.getColumnIndexOrThrow("IGNORE_SSL")));
			accountSettings.setPin(c.getString(c
					.getColumnIndexOrThrow("PIN")));
			accountSettings.setConfirmPin(c.getString(c
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			try {
				accountSettings
				.setContactNative(c.getInt(c
						.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
			}
			accountSettings.setAccountType(c.getShort(c
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			acdb.close();
		}

		activityContext = this;

		countLabel = (TextView) findViewById(R.id.lblContacts);
		ImageView imgContacts2 = (ImageView) findViewById(R.id.imgContact);
		imgContacts2.setImageResource(android.R.drawable.ic_menu_search);

		SharedPreferences settings = getSharedPreferences("ACCOUNTS",
				MODE_PRIVATE);
		HashMap allEntries = (HashMap) settings.getAll();
		int numAccounts = allEntries.size();

		ArrayList accountList = new ArrayList<String>(allEntries.values());

		// The progress screen opens with its button disabled under request code 9.
		// buildContactList closes it through finishActivity when a search finds one contact.
		// InitContactsThread is then started with this activity and the search icon view.
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.status_loading_contacts));
		intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(intent, 9);
		contactSearch = (AutoCompleteTextView) findViewById(R.id.txtContact);

		contactSearch.setHint(R.string.default_contact);

		searchQuery = "";

		new InitContactsThread(this, imgContacts2).start();

	}// end onCreate()

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built only when the adapter has rows and there is at least one real contact;
		// it relies on selectedPosition having been set by the key handlers.
		if (listAdapter.getCount() != 0) {
			menu.clear();
			if (contactCount != 0) {
				String str = "";
				String title = "";
				str = "........onCreateContextMenu....." + "mSelectedItemId...."
						+ selectedPosition;
				// Loads the full record for the selected row, including phones, emails and
				// addresses, into ContactList.selectedContact, where the copy path reads it. The
				// id string is parsed as an int, so a non-numeric id throws here.
				ContactList.selectedContact = null;
				ContactList.selectedContact = findContact(
						Integer.parseInt((contacts[selectedPosition].getId())),
						contacts[selectedPosition].getPrimaryEmail());

				if (ContactList.selectedContact.getFirstName().trim().length() > 0) {
					title = ContactList.selectedContact.getFirstName().trim();
				}
				if (ContactList.selectedContact.getMiddleName().trim().length() > 0) {
					title = title + " "
							+ ContactList.selectedContact.getMiddleName().trim();
				}
				if (ContactList.selectedContact.getLastName().trim().length() > 0) {
					title = title + " "
							+ ContactList.selectedContact.getLastName().trim();
				}
				title = title.trim();
				menu.setHeaderTitle(title);
				phoneNumber = phoneSummary(ContactList.selectedContact);

				// Call and SMS are offered only when some phone slot is filled.
				if (phoneNumber != null && phoneNumber.trim().length() > 0) {

					menu.add(0, 10, 0, R.string.menu_call);
					menu.add(0, 11, 0, R.string.menu_sms);

				}

				menu.add(0, 2, 0, R.string.menu_view);
			}

		}

	}

	@Override
	protected void onDestroy() {
		// finishing is captured in onPause, so the reminder flag is cleared only when the activity
		// is destroyed without finishing. exitRequested is set back to true here after onKeyDown
		// cleared it.
		if (!finishing)
			AppState.reminderActive = false;
		SyncHelper.exitRequested = true;
		super.onDestroy();
		// Closes any child activity started with request code 33.
		this.finishActivity(33);
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
	}// end onDestroy

	// key code letter search
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exitRequested stays false after any key except back.
		SyncHelper.exitRequested = false;
		try {
			// Key codes are the standard KeyEvent values: 4 is back, 7 to 16 are the digits 0 to
			// 9, 17 is star, 20 is d-pad down and 29 to 54 are the letters a to z. Each printable
			// key replaces the whole search text with that one character and focuses the field.
			switch (keyCode) {
			// Back clears the selected contact and the search text, and sets exitRequested, before
			// super handles the key.
			case 4:
				SyncHelper.exitRequested = true;
				ContactList.selectedContact = null;
				contactSearch.setText("");
				contactSearch.requestFocus();
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
				break;

			case 7:
				contactSearch.setText("0");
				contactSearch.requestFocus();
				break;

			case 8:
				contactSearch.setText("1");
				contactSearch.requestFocus();
				break;

			case 9:
				contactSearch.setText("2");
				contactSearch.requestFocus();
				break;

			case 10:
				contactSearch.setText("3");
				contactSearch.requestFocus();
				break;

			case 11:
				contactSearch.setText("4");
				contactSearch.requestFocus();
				break;

			case 12:
				contactSearch.setText("5");
				contactSearch.requestFocus();
				break;

			case 13:
				contactSearch.setText("6");
				contactSearch.requestFocus();
				break;

			case 14:
				contactSearch.setText("7");
				contactSearch.requestFocus();
				break;

			case 15:
				contactSearch.setText("8");
				contactSearch.requestFocus();
				break;

			case 16:
				contactSearch.setText("9");
				contactSearch.requestFocus();
				break;

			case 17:
				contactSearch.setText("*");
				contactSearch.requestFocus();
				break;

			// Down moves focus into the list and records the selected row.
			case 20:
				if (displayNames != null && displayNames.size() > 0) {
					ListView list = (ListView) findViewById(R.id.listcontacts);
					selectedPosition = (int) list.getSelectedItemId();
					list.requestFocus();
				}
				break;

			case 29:
				contactSearch.setText("a");
				contactSearch.requestFocus();
				break;

			case 30:
				contactSearch.setText("b");
				contactSearch.requestFocus();
				break;

			case 31:
				contactSearch.setText("c");
				contactSearch.requestFocus();
				break;

			case 32:
				contactSearch.setText("d");
				contactSearch.requestFocus();
				break;

			case 33:
				contactSearch.setText("e");
				contactSearch.requestFocus();
				break;

			case 34:
				contactSearch.setText("f");
				contactSearch.requestFocus();
				break;

			case 35:
				contactSearch.setText("g");
				contactSearch.requestFocus();
				break;

			case 36:
				contactSearch.setText("h");
				contactSearch.requestFocus();
				break;

			case 37:
				contactSearch.setText("i");
				contactSearch.requestFocus();
				break;

			case 38:
				contactSearch.setText("j");
				contactSearch.requestFocus();
				break;

			case 39:
				contactSearch.setText("k");
				contactSearch.requestFocus();
				break;

			case 40:
				contactSearch.setText("l");
				contactSearch.requestFocus();
				break;

			case 41:
				contactSearch.setText("m");
				contactSearch.requestFocus();
				break;

			case 42:
				contactSearch.setText("n");
				contactSearch.requestFocus();
				break;

			case 43:
				contactSearch.setText("o");
				contactSearch.requestFocus();
				break;

			case 44:
				contactSearch.setText("p");
				contactSearch.requestFocus();
				break;

			case 45:
				contactSearch.setText("q");
				contactSearch.requestFocus();
				break;

			case 46:
				contactSearch.setText("r");
				contactSearch.requestFocus();
				break;

			case 47:
				contactSearch.setText("s");
				contactSearch.requestFocus();
				break;

			case 48:
				contactSearch.setText("t");
				contactSearch.requestFocus();
				break;

			case 49:
				contactSearch.setText("u");
				contactSearch.requestFocus();
				break;

			case 50:
				contactSearch.setText("v");
				contactSearch.requestFocus();
				break;

			case 51:
				contactSearch.setText("w");
				contactSearch.requestFocus();
				break;

			case 52:
				contactSearch.setText("x");
				contactSearch.requestFocus();
				break;

			case 53:
				contactSearch.setText("y");
				contactSearch.requestFocus();
				break;

			case 54:
				contactSearch.setText("z");
				contactSearch.requestFocus();
				break;

			case 55:
				contactSearch.setText(",");
				contactSearch.requestFocus();
				break;

			case 56:
				contactSearch.setText(".");
				contactSearch.requestFocus();
				break;

			case 69:
				contactSearch.setText("-");
				contactSearch.requestFocus();
				break;

			case 70:
				contactSearch.setText("=");
				contactSearch.requestFocus();
				break;

			case 71:
				contactSearch.setText("(");
				contactSearch.requestFocus();
				break;

			case 72:
				contactSearch.setText(")");
				contactSearch.requestFocus();
				break;

			case 73:
				contactSearch.setText("\\");
				contactSearch.requestFocus();
				break;

			case 74:
				contactSearch.setText(";");
				contactSearch.requestFocus();
				break;

			case 76:
				contactSearch.setText("/");
				contactSearch.requestFocus();
				break;

			case 77:
				contactSearch.setText("@");
				contactSearch.requestFocus();
				break;

			case 81:
				contactSearch.setText("+");
				contactSearch.requestFocus();
				break;

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}// end onKeyDown()

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key release refreshes selectedPosition from the list; the context and options
		// menus rely on it.
		if (displayNames != null && displayNames.size() > 0) {
			ListView list = (ListView) findViewById(R.id.listcontacts);
			selectedPosition = (int) list.getSelectedItemId();

			switch (keyCode) {
			// Delete (67) while the list has focus removes the last checked row if any, otherwise
			// the selected one. -1 means nothing is selected, and the user is prompted instead.
			case 67:
				if (list.isFocused()) {
					int cPosition = selectedPosition;
					for (int i = 0; i < checkedItems.length; i++) {
						if (checkedItems[i] == true)
							cPosition = i;
					}
					if (cPosition == -1) {

						new AlertDialog.Builder(this)
						.setTitle(R.string.contact_list)
						.setMessage(R.string.select_item)
						.setPositiveButton(android.R.string.ok, null).create()
						.show();
					} else {
						confirmDelete(cPosition);
					}
				}
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}// end onkeyUP

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// mSelectedItemId is the list's selected item id, -1 when there is none. Actions that need
		// a contact also refuse while the search field has focus.
		ListView list = (ListView) findViewById(R.id.listcontacts);
		int mSelectedItemId = (int) list.getSelectedItemId();

		switch (item.getItemId()) {
		case Menu.FIRST:
			skipSelection = false;

			int contactSize = (displayNames != null ? displayNames.size() : 0);
			// Adding is refused once the short-name list reaches 2000 entries.
			if (contactSize < 2000) {
				// Request code 6 makes onActivityResult set reloadRequested and reopen
				// ContactList.
				Intent intent2 = new Intent(this, AddEditContact.class);
				Bundle extras2 = new Bundle();
				extras2.putBoolean("SEARCH", false);
				extras2.putInt("ID", -1);
				startActivityForResult(intent2, 6);
			} else {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.addressbook_full)
				.setPositiveButton(android.R.string.ok, null).create().show();
			}
			break;

		case Menu.FIRST + 1:
			skipSelection = false;

			if (mSelectedItemId == -1 || contactSearch.isFocused()) {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)
				.setPositiveButton(android.R.string.ok, null).create().show();
			} else {
				// Request code 2 sends the result back through the refresh check in
				// onActivityResult.
				Intent intent2 = new Intent(appContext, ViewContact.class);
				Bundle extras2 = new Bundle();
				extras2.putBoolean("SEARCH", false);
				extras2.putInt("ID", mSelectedItemId);
				intent2.putExtras(extras2);
				startActivityForResult(intent2, 2);
			}
			break;

		case Menu.FIRST + 2:
			skipSelection = false;
			if (mSelectedItemId == -1 || contactSearch.isFocused()) {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)
				.setPositiveButton(android.R.string.ok, null).create().show();
			} else {
				Intent intent2 = new Intent(this, AddEditContact.class);
				Bundle extras2 = new Bundle();
				extras2.putBoolean("SEARCH", false);
				extras2.putInt("ID", mSelectedItemId);
				intent2.putExtras(extras2);
				startActivityForResult(intent2, 7);
			}
			break;

		case Menu.FIRST + 3:
			skipSelection = false;
			if (mSelectedItemId == -1 || contactSearch.isFocused()) {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)
				.setPositiveButton(android.R.string.ok, null).create().show();
			} else {

				confirmDelete(mSelectedItemId);
			}
			break;

		case Menu.FIRST + 4:
			skipSelection = false;
			// When the collection is enabled, only the stored counter is reset here; otherwise a
			// dialog explains the problem and MenuRefreshListener runs on OK.
			boolean collectionStatus = isContactCollectionEnabled();
			if (collectionStatus) {
				ContactStatus.storedCount = 0;
			} else {
				new AlertDialog.Builder(this)
				.setTitle(R.string.menu_refresh)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(
						"Collection not enabled. Check the required collection from the 'What to Sync' option.")
						.setPositiveButton(android.R.string.ok,
								new MenuRefreshListener(this)).create().show();
			}
			break;

		case Menu.FIRST + 13:
			skipSelection = false;

			// AllContactsYesListener runs on Yes; No only closes the dialog.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.contact_list)
			.setMessage(R.string.all_contacts)
			.setPositiveButton("Yes", new AllContactsYesListener(this))
			.setNegativeButton("No", null).create().show();

			break;

		case Menu.FIRST + 12:
			skipSelection = false;
			if (mSelectedItemId == -1 || contactSearch.isFocused()) {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)
				.setPositiveButton(android.R.string.ok, null).create().show();
			} else {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.duplicate_contacts)
				.setPositiveButton("Yes", new DuplicateYesListener(this))
				.setNegativeButton("No", new DuplicateNoListener(this)).create()
				.show();

			}
			break;

		case Menu.FIRST + 15:
			Intent gal = new Intent(appContext, SearchGAL.class);
			// Account type 15 asks SearchGAL for class GAL; every other type asks for OWA.
			if (accountSettings.getAccountType() == 15) {
				gal.putExtra("CLASS", "GAL");
			} else {
				gal.putExtra("CLASS", "OWA");
			}
			startActivityForResult(gal, 0);
			break;

		// Opens a fresh copy of this screen with no query.
		case Menu.FIRST + 16:
			ContactList.searchMode = false;
			Intent intent = new Intent(this, UniversalContacts.class);
			Bundle extras = new Bundle();
			extras.putBoolean("SEARCH", false);
			extras.putString("QUERY", "");
			intent.putExtras(extras);
			startActivity(intent);
			break;

		default:
			break;
		}// end switch

		return super.onContextItemSelected(item);
	}// end onOptions

	@Override
	protected void onPause() {
		super.onPause();
		// Records whether this pause is part of finishing, for onDestroy, and the pause time in
		// milliseconds, for the PIN timeout in onResume.
		finishing = isFinishing();
		EASSync.paused = true;

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(cal1.getTime());
		lastPausedTime = cal1.getTimeInMillis();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// The only item offered is view (id 2), and only when contacts exist. Preparing the menu
		// also preloads the selected contact into ContactList.selectedContact.
		if (contactCount != 0) {
			ListView list = (ListView) findViewById(R.id.listcontacts);
			int selectedItemId = (int) list.getSelectedItemId();
			if (selectedItemId >= 0) ContactList.selectedContact = findContact(
					Integer.parseInt((contacts[selectedItemId].getId())),
					contacts[selectedItemId].getPrimaryEmail());
			menu
			.add(0, Menu.FIRST + 1, 0, R.string.menu_view)
			.setIcon(android.R.drawable.ic_menu_view);
		}
		return super.onPrepareOptionsMenu(menu);

	}// end onPrepareOptions

	@Override
	protected void onResume() {
		super.onResume();

		// Receivers are registered on every resume, and screenReceiver gets both screen-on and
		// screen-off. wipeReceiver is removed in onStop and screenReceiver in many exit paths.
		// Each removal is wrapped in try, because unregisterReceiver throws for a receiver that is
		// not registered.
		registerReceiver(wipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, onFilter);
		IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, offFilter);

		// paused is still true only when the activity returns without passing through
		// onActivityResult, so the PIN check runs after a plain return, such as from the home
		// screen.
		if (EASSync.paused) {
			EASSync.paused = false;

			long timeOut = 0;
			int rememberPin = 0;
			int inactiveTime = 0;
			long timeInPause = 0;
			String lastLogin = "";

			AccountDatabase acdb = new AccountDatabase(this);

			try {
				String dbName = "DB_EAS_ACCOUNT" + HashUtil.currentKeyHash();
				Cursor c = acdb.getAccounts(dbName);
				c.moveToFirst();
				lastLogin = c.getString(c
						.getColumnIndexOrThrow("LAST_LOGIN"));
				rememberPin = c.getInt(c
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				inactiveTime = c.getInt(c
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				String protocol = c.getString(c
						.getColumnIndexOrThrow("SERVER_TYPE"));
				// Idle limit in milliseconds. With INACTIVE_TIME 5 it is 300000 for SERVER_TYPE
				// "2.5" (minutes) and 5000 otherwise (seconds). When INACTIVE_TIME is not positive
				// and REMEMBER_PIN is 3, it is 180000. Other REMEMBER_PIN values leave it at 0.
				if (inactiveTime > 0) {
					if (protocol.equals("2.5"))
						timeOut = inactiveTime * 60 * 1000; // minutes,seconds,millseconds
					else
						timeOut = inactiveTime * 1000; // seconds,millseconds
				} else if (rememberPin == 1 || rememberPin == 3
						|| rememberPin == 5)
					timeOut = rememberPin * 60 * 1000;
				c.close();
				Calendar cal2 = Calendar.getInstance();
				long currentTime = cal2.getTimeInMillis();
				timeInPause = currentTime - lastPausedTime;

				// When resumeCheck is set, it is cleared here and only the idle timeouts apply.
				// Otherwise REMEMBER_PIN 0 asks every time, and 24 asks when LAST_LOGIN differs
				// from today's day of month (a stored "14" on the 15th asks). Values 1, 3 or 5 ask
				// once the time away reaches the limit.
				if (resumeCheck) {
					resumeCheck = false;
					if ((inactiveTime > 0 && timeInPause >= timeOut)
							|| (inactiveTime == -1 && timeInPause >= timeOut && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
						// Before the PIN screen opens, a wipe state of -1 is moved to 3 and
						// password expiration is set to 1; the result returns under request code
						// 25.
						EASSync.pinRequired = true;
						if (EASSync.deviceWipeState == -1) {
							EASSync.deviceWipeState = 3;
						}
						EASSync.devicePasswordExpiration = 1;
						Intent pin = new Intent(this, PausePinEntry.class);
						startActivityForResult(pin, 25);
					}
				} else if (rememberPin == 0
						|| (rememberPin == 24 && (!lastLogin.equals(String
								.valueOf(cal2.get(Calendar.DAY_OF_MONTH)))))
						|| (timeInPause >= timeOut && (rememberPin == 1
								|| rememberPin == 3 || rememberPin == 5))) {
					EASSync.pinRequired = true;
					if (EASSync.deviceWipeState == -1)
						EASSync.deviceWipeState = 3;
					EASSync.devicePasswordExpiration = 1;
					Intent pin = new Intent(this, PausePinEntry.class);
					startActivityForResult(pin, 25);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				acdb.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Pairs with the registration in onResume.
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
		}
	}// end onStop()

}
