/*
 * Shows the contacts that the current account has cached in its own local table, and drives the
 * actions on them: search, view, edit, delete, copy to the phone's contacts, and starting syncs.
 * onCreate loads the account, builds the account spinner and the sync buttons, opens a
 * ProgressView under request code 9 and starts LoadContactsThread. loadContacts fills the static
 * contacts array and the per-row name, subtitle and check arrays, then posts messages 6 and 5 to
 * mainHandler. Much of the state is static and shared with the helper threads, listeners and child
 * activities: contacts, contactNames, selectedContact, searchMode, searchQuery and the reload
 * flags. For most request codes, onActivityResult finishes this instance and starts a fresh
 * ContactList, and onResume applies the PIN re-entry rules after a pause.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.cache.ContactStatus;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ContactList extends Activity implements View.OnTouchListener {
  ListView contactListView;
  Context appContext = null;
  ContactListAdapter contactAdapter = null;
  /**
   * Row index into contacts that the context menu acts on, and the value sent as "ID" to
   * ViewContact and AddEditContact; key handlers set it from the ListView's selected item id,
   * which is -1 when nothing is selected.
   */
  int selectedPosition = 0;
  /**
   * Checked with reloadAfterSave when ViewContact returns (request 2): only if one of them is set
   * does the list restart itself, and that path clears this flag.
   */
  public static boolean reloadRequested = false;
  /**
   * Makes loadContacts reread the table even when contacts is already filled; loadContacts clears
   * it again, and a return from AddEditContact under request 6 sets it.
   */
  public static boolean reloadAfterSave = false;
  /**
   * Short names, one per contact, built from the first word of each name part; its size is the
   * denominator of the title in search mode and the count checked against the 2000 limit before
   * adding a contact.
   */
  public static ArrayList contactNames = null;
  /**
   * Row count that the last loadContacts produced; menus and the context menu offer per-contact
   * items only when it is non-zero.
   */
  public static int contactCount = 0;
  /**
   * Full record from loadContact for the contact a menu was opened on; copyToPhone without addAll
   * copies this object, and both back and a change of account clear it.
   */
  public static com.galmeren.eas.cache.Contact selectedContact = null;
  /**
   * Menu item ids shared by both menus: 1 add, 2 view, 3 edit, 4 delete, 5 refresh, 10 call, 11
   * SMS, 13 copy to phone, 14 copy all, 16 server search, 17 universal contacts; values without a
   * menu item here are never added.
   */
  private final int constantOne = 1, constantTwo = 2, constantThree = 3,
      constantFour = 4, constantFive = 5, constantSix = 6,
      constantSeven = 7, constantEight = 8, constantNine = 9, constantTen = 10,
      constantEleven = 11, constantTwelve = 12, constantThirteen = 13,
      constantFourteen = 14, constantFifteen = 15, constantSixteen = 16,
      constantSeventeen = 17;
  /**
   * Cleared in onCreate, after a search returns (request 15) and after a change of account.
   */
  public static Contact[] searchResults = null;
  /**
   * Cached rows of the current account's table, holding names, company, three phones and status
   * only; null makes the next loadContacts read the table, and onCreate sets it to null so each
   * new instance reads fresh data.
   */
  public static Contact[] contacts = null;
  public static boolean resultsPending = false;
  /**
   * Copied into every checkedItems entry by loadContacts; each menu action sets it back to false
   * before acting.
   */
  public static boolean searchMode = false;
  /**
   * Query handed to ContactSearchResults and carried into the relaunched list after a search;
   * cleared when loading starts.
   */
  public static String searchQuery = "";
  Context activityContext;
  /**
   * Built by loadContacts just before it posts message 6 to mainHandler.
   */
  static String titleText = null;
  TextView titleLabel;
  static String lastStatus = null;
  ArrayAdapter listAdapter;
  boolean loaded = false;
  boolean accountCheckPending = false;
  protected String accountEmail;
  com.galmeren.eas.account.Account account = new com.galmeren.eas.account.Account();
  protected int accountIndex;
  /**
   * One entry per row, or a single placeholder when there are no contacts; displayNames, subtitles
   * and checkedItems are always allocated with the same length.
   */
  String[] displayNames = null;
  String[] subtitles = null;
  boolean[] checkedItems = null;
  /**
   * True when the table had no rows and the arrays hold only the "no contacts" placeholder row.
   */
  boolean listEmpty = false;
  /**
   * Wall-clock time of the last onPause; onResume measures how long the screen was away from this
   * value.
   */
  long pauseTimeMillis = 0;
  /**
   * When set, the next PIN check uses only the inactivity rule and then clears the flag.
   */
  boolean resumeFromPause = false;
  /**
   * Label from buildPhoneLabel such as "Mobile 5550100"; call and SMS cut off everything before
   * the first space to get the number.
   */
  String selectedPhoneLine = null;
  protected ArrayAdapter accountAdapter;
  private Spinner accountSpinner = null;
  private com.galmeren.eas.sync2.SyncController syncActions = null;
  /**
   * 0 lets one touch on a sync button through; the first accepted touch sets it to 1, and onPause,
   * onResume and regaining window focus set it back to 0.
   */
  private int busyFlag = 0;
  private static boolean firstLaunch = true;
  /**
   * Captured from isFinishing in onPause so that onDestroy can tell a finishing exit from one the
   * system started.
   */
  private boolean finishing;
  private static android.content.Context appContextStatic = null;
  /**
   * Gets what 0 with an "errMsg" extra for errors, 6 after the title text is built, and 5 once the
   * row arrays are ready.
   */
  Handler mainHandler = new ContactListHandler(this);
  BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
  BroadcastReceiver remoteWipeReceiver = new ContactListCloseReceiver(this);
  /**
   * Given to the sync request and to copy-all, which posts message 31 for each contact it stores.
   */
  Handler progressHandler = new ContactProgressHandler(this);
  AutoCompleteTextView searchField;
  Handler resultHandler = new ContactReloadHandler(this);
  /**
   * Acquired by startContactSync.
   */
  PowerManager.WakeLock wakeLock;

  /**
   * Returns the trimmed text of a column, or "" when the cursor is null or when any exception
   * occurs, such as a column that does not exist or a null value that cannot be trimmed; the
   * exception is printed, not thrown.
   */
  private static final String getCursorString(Cursor cursor, String column) {
    String value = "";
    if (cursor != null) {
      try {
        value = cursor.getString(cursor.getColumnIndex(column)).trim();
      }
      catch (java.lang.NullPointerException npe) {
        value = "";
        npe.printStackTrace();
      }
      catch (Exception e) {
        value = "";
        e.printStackTrace();
      }
    }
    return value;
  }

  /**
   * Picks the first non-blank number in the order slot 2 Mobile, 4 Work, 1 Home, 3 Other, 0 Fax.
   * For example, slots {"", "555 1", "", "", "777"} give "Work 777", because slot 2 is blank.
   * getPhones() must return a non-null array, and slots up to index 4 may be read. The first word
   * is a label that the call and SMS actions remove by cutting at the first space.
   */
  public static String buildPhoneLabel(Contact contact) {
    String phoneLabel = "";
    String[] aPhone;
    aPhone = contact.getPhones();
    Log.d("", "aPhone: " + aPhone.length);
    String NS;
    for (String n : aPhone) {
      NS = n;
      Log.d("", "NS: " + NS);
    }
    if ((aPhone != null && aPhone.length > 0)) {
      if (aPhone[2] != null && aPhone[2].trim().length() > 0) {
        phoneLabel = "Mobile " + aPhone[2].trim();
      }
      else if (aPhone[4] != null && aPhone[4].trim().length() > 0) {
        phoneLabel = "Work " + aPhone[4].trim().trim();
      }
      else if (aPhone[1] != null && aPhone[1].trim().length() > 0) {
        phoneLabel = "Home " + aPhone[1].trim();
      }
      else if (aPhone[3] != null && aPhone[3].trim().length() > 0) {
        phoneLabel = "Other " + aPhone[3].trim();
      }
      else if (aPhone[0] != null && aPhone[0].trim().length() > 0) {
        phoneLabel = "Fax " + aPhone[0].trim().trim();
      }
    }
    return phoneLabel;
  }

  /**
   * Takes the activity explicitly because it is static and runs on the helper threads. It reads
   * the table only when nothing is cached or a reload after a save was requested, then rebuilds
   * the row arrays and the title from contacts. Exceptions from the database are not caught here;
   * the finally block still closes the cursor and the database.
   */
  static void loadContacts(ContactList list, boolean isSearch) {
    list.contactAdapter = new ContactListAdapter(list, list.appContext);
    if (contacts == null || reloadAfterSave) {
      reloadAfterSave = false;
      ContactDatabase database = new ContactDatabase(list.appContext);
      Cursor contactCursor = null;
      try {
        // The table name is derived from the account's email, so an account must be loaded before
        // the query.
        if (list.account == null) {
          list.loadAccount();
        }
        // Table name is "DB_EAS_CONTACT_REFERENCE" followed by the hash of the account email, so
        // each account reads its own table.
        contactCursor = database.selectContactsSorted("DB_EAS_CONTACT_REFERENCE"
            + HashUtil.hashOf(list.account.getEmail()));
        // The array has one slot per row. Rows read while EASSync.suppressAlerts is true are
        // skipped, and the array is then cut to the index rows that were stored.
        contacts = new Contact[contactCursor.getCount()];
        if (contactCursor.moveToFirst()) {
          int index = 0;
          do {
            if (!EASSync.suppressAlerts) {
              contacts[index] = new Contact();
              contacts[index].setId(getCursorString(contactCursor, "_id"));
              contacts[index].setServerId(getCursorString(contactCursor, "SERVERID"));
              contacts[index].setFirstName(getCursorString(contactCursor, "FNAME"));
              contacts[index].setMiddleName(getCursorString(contactCursor, "MNAME"));
              contacts[index].setLastName(getCursorString(contactCursor, "LNAME"));
              contacts[index].setCompany(AppState.sanitize(getCursorString(contactCursor, "COMPANYNAME")));
              contacts[index].setPhone(2, AppState.sanitize(getCursorString(contactCursor, "HOME")));
              contacts[index].setPhone(3, AppState.sanitize(getCursorString(contactCursor, "MOBILE")));
              contacts[index].setPhone(5, AppState.sanitize(getCursorString(contactCursor, "WORK")));
              contacts[index].setStatus(contactCursor.getInt(contactCursor.getColumnIndex("STATUS")));
              index++;
            }
          } while (contactCursor.moveToNext());
          // Applies only when some rows were skipped; without the cut, the trailing null slots
          // would make the later per-row loop fail on getFirstName.
          if (index < contacts.length) {
            contacts = Arrays.copyOf(contacts, index);
          }
        }
      }
      finally {
        if (contactCursor != null) {
          contactCursor.close();
        }
        database.close();
      }
    }
    // In search mode the previous contactNames list is kept, so its size still counts every
    // contact of the account and works as the denominator of the title.
    if (!isSearch) {
      contactNames = new ArrayList<>();
    }
    // Assigns contactCount and tests it in one step.
    if ((contactCount = contacts.length) == 0) {
      // An empty table still gets one row, with a blank name and the "no contacts" text as
      // subtitle, so the list shows a message instead of nothing.
      list.displayNames = new String[1];
      list.subtitles = new String[1];
      list.checkedItems = new boolean[1];
      list.displayNames[0] = "";
      list.subtitles[0] = list.getString(R.string.no_contacts);
      list.listEmpty = true;
      if (!isSearch) {
        titleText = list.activityContext.getString(R.string.contact_list) + " ( 0/2000 )";
        list.mainHandler.sendEmptyMessage(6);
      }
      else {
        titleText = list.activityContext.getString(R.string.contact_list)
            + " ( 0/" + contactNames.size() + " )";
        list.mainHandler.sendEmptyMessage(6);
      }
    }
    else {
      list.displayNames = new String[contactCount];
      list.subtitles = new String[contactCount];
      list.checkedItems = new boolean[contactCount];
      // The title shows shown/limit; 37 contacts outside search give the contact_list text
      // followed by " ( 37/2000 )", while 3 search hits out of 120 names give " ( 3/120 )".
      if (!isSearch) {
        titleText = list.activityContext.getString(R.string.contact_list)
            + " ( " + contactCount + "/2000 )";
        list.mainHandler.sendEmptyMessage(6);
      }
      else {
        titleText = list.activityContext.getString(R.string.contact_list)
            + " ( " + contactCount + "/" + contactNames.size() + " )";
        list.mainHandler.sendEmptyMessage(6);
      }
    }
    for (int i = 0; i < contactCount; i++) {
      // split(" ") on a blank string yields one empty element, so index 0 always exists. For first
      // "Mary Ann", middle "" and last "Lee Smith", the short name is "Mary  Lee" (inner double
      // space kept) and the display name is "Mary Ann  Lee Smith".
      String[] firstParts = contacts[i].getFirstName().trim().split(" ");
      String[] middleParts = contacts[i].getMiddleName().trim().split(" ");
      String[] lastParts = contacts[i].getLastName().trim().split(" ");
      String shortName = (firstParts[0] + " " + middleParts[0] + " " + lastParts[0]).trim();
      list.displayNames[i] = contacts[i].getFirstName().trim() + " "
          + contacts[i].getMiddleName().trim() + " " + contacts[i].getLastName().trim();
      // When all name parts are blank, the company name is shown instead; if the company is blank
      // too, the row shows only spaces.
      if (list.displayNames[i].trim().length() == 0 && contacts[i].getCompany().length() > 0) {
        list.displayNames[i] = contacts[i].getCompany();
      }
      // Only a full load records names, so a search never shrinks the list used for the 2000
      // limit.
      if (!isSearch) {
        if (contactNames == null) {
          contactNames = new ArrayList<>();
        }
        contactNames.add(shortName);
      }
      // Subtitle shows the first available of mobile, home and work number
      String subtitle = "";
      String[] phones = contacts[i].getPhones();
      if (phones != null && phones.length > 0) {
        if (phones[2] != null && phones[2].trim().length() > 0) {
          subtitle = phones[2].trim();
        }
        else if (phones[1] != null && phones[1].trim().length() > 0) {
          subtitle = phones[1].trim();
        }
        else if (phones[4] != null && phones[4].trim().length() > 0) {
          subtitle = phones[4].trim().trim();
        }
      }
      list.subtitles[i] = subtitle;
      // All rows start checked in search mode and unchecked otherwise.
      list.checkedItems[i] = searchMode;
    }
    // A search with exactly one hit skips the list and opens that contact directly, as row 0 under
    // request 2, unless EASSync.paused is set; the progress screen (request 9) and this list are
    // closed first.
    if (contactCount == 1 && isSearch) {
      if (!EASSync.paused) {
        list.finishActivity(9);
        list.finish();
        try {
          // The receiver may not be registered at this point, so the failure to unregister it is
          // ignored.
          list.unregisterReceiver(list.screenReceiver);
        }
        catch (Exception ex) {
        }
        searchMode = false;
        Intent viewIntent = new Intent(list.appContext, ViewContact.class);
        Bundle viewBundle = new Bundle();
        viewBundle.putBoolean("SEARCH", false);
        viewBundle.putInt("ID", 0);
        viewIntent.putExtras(viewBundle);
        list.startActivityForResult(viewIntent, 2);
      }
    }
    else {
      // Any other outcome, including an empty list and a paused single hit, sends message 5.
      list.mainHandler.sendEmptyMessage(5);
    }
  }

  @SuppressWarnings("deprecation")
  private void confirmDelete(int selectedPosition) {
    new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.menu_delete)
        .setMessage(R.string.delete_warning)
        .setPositiveButton(android.R.string.ok,
            new ContactListDeleteListener(this, selectedPosition))
        .setNegativeButton(R.string.cancel_button, null).create().show();
  }

  /**
   * Copies contacts into the phone's legacy Contacts provider and adds each one to the "RemoSync"
   * group. The group is created first if the query finds no row, so addToGroup can find it. With
   * addAll, every row of checkedItems is read from ContactCache.contacts at the same index, so
   * that array must be at least as long. Without addAll, selectedContact is copied and must be
   * set. Phone slots 0 to 4 and address slots 0 to 14 must be non-null.
   */
  @SuppressWarnings("deprecation")
  static void copyToPhone(ContactList list, boolean addAll) {
    // Both branches first make sure the "RemoSync" group row exists, then insert people through
    // the legacy Contacts provider.
    if (addAll) {
      ContentResolver contentResolver = list.getContentResolver();
      String[] groupProjection = {"_id", "name", "system_id"};
      Cursor groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, groupProjection,
          "name='RemoSync'", null, "name");
      // With no matching group row, the group is inserted and queried again, so addToGroup can
      // find it by name for every contact.
      if (groupCursor.getCount() == 0) {
        Uri groupUri = Contacts.Groups.CONTENT_URI;
        ContentValues groupValues = new ContentValues();
        groupValues.put("name", "RemoSync");
        list.getContentResolver().insert(groupUri, groupValues);
        groupValues.clear();
        groupCursor.close();
        groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, groupProjection,
            "name='RemoSync'", null, "name");
        groupCursor.moveToFirst();
        groupCursor.getInt(0);
      }
      else {
        groupCursor.moveToFirst();
        groupCursor.getInt(0);
      }
      groupCursor.close();
      Uri peopleUri = Contacts.People.CONTENT_URI;
      new ContentValues();
      Uri.withAppendedPath(peopleUri, "phones");
      Uri.withAppendedPath(peopleUri, "contact_methods");
      // The count of rows to copy comes from checkedItems, which loadContacts sized to the number
      // of loaded contacts.
      int length = list.checkedItems.length;
      Contact[] allContacts = ContactCache.contacts;
      // Together with storedCount reset to 0, this gives the progress screen its total and its
      // running count.
      AppState.contactTotal = length;
      ContactStatus.storedCount = 0;
      // The copy stops between two contacts once EASSync.suppressAlerts becomes true;
      // startStoreOrLoad clears the flag before it starts the worker thread.
      for (int i = 0; i < length && !EASSync.suppressAlerts; i++) {
        // With addAll every row passes; the checkedItems test only matters when addAll is false,
        // which this branch does not reach.
        if (addAll || list.checkedItems[i]) {
          if (addAll) {
            // Message 31 and storedCount advance once per contact, against
            // AppState.contactTotal set to the row count above.
            list.progressHandler.sendEmptyMessage(31);
            ContactStatus.storedCount++;
          }
          ContentValues values = new ContentValues();
          String[] phones = allContacts[i].getPhones();
          String[] addresses = allContacts[i].getAddresses();
          // Only non-blank parts are joined with single spaces, so first "Ann", blank middle and
          // last "Lee" give "Ann Lee".
          String name = "";
          if (allContacts[i].getFirstName().trim().length() > 0) {
            name = allContacts[i].getFirstName().trim();
          }
          if (allContacts[i].getMiddleName().trim().length() > 0) {
            name += " " + allContacts[i].getMiddleName().trim();
          }
          if (allContacts[i].getLastName().trim().length() > 0) {
            name += " " + allContacts[i].getLastName().trim();
          }
          values.put("name", name.trim());
          // insert returns the new person's URI; the phones and contact_methods sub-URIs are built
          // from it so each later row is attached to this person.
          Uri personUri = contentResolver.insert(Contacts.People.CONTENT_URI, values);
          values.clear();
          Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
          Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
          // The person row is queried again only to read its numeric _id, which addToGroup needs.
          Cursor personCursor = contentResolver.query(personUri, null, null, null, null);
          personCursor.moveToLast();
          int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
          personCursor.close();
          Contacts.People.addToGroup(contentResolver, personId, "RemoSync");
          // Phone slots map to legacy Contacts.Phones types: slot 2 to 2 (mobile), slot 1 to 1
          // (home), slot 4 to 3 (work), slot 0 to 4 (work fax) and slot 3 to 7 (other); blank
          // slots are skipped.
          if (phones[2].trim().length() > 0) {
            values.put("type", 2);
            values.put("number", phones[2].trim());
            contentResolver.insert(phonesUri, values);
            values.clear();
          }
          if (phones[1].trim().trim().length() > 0) {
            values.put("type", 1);
            values.put("number", phones[1].trim());
            contentResolver.insert(phonesUri, values);
            values.clear();
          }
          if (phones[4].trim().length() > 0) {
            values.put("type", 3);
            values.put("number", phones[4].trim());
            contentResolver.insert(phonesUri, values);
            values.clear();
          }
          if (phones[0].trim().length() > 0) {
            values.put("type", 4);
            values.put("number", phones[0].trim());
            contentResolver.insert(phonesUri, values);
            values.clear();
          }
          if (phones[3].trim().length() > 0) {
            values.put("type", 7);
            values.put("number", phones[3].trim());
            contentResolver.insert(phonesUri, values);
            values.clear();
          }
          // Up to three emails go in as contact methods of kind 1 (email), with types 1, 2 and 3
          // (home, work, other); the value is stored untrimmed.
          if (allContacts[i].getEmail1().trim().length() > 0) {
            values.put("kind", 1);
            values.put("data", allContacts[i].getEmail1());
            values.put("type", 1);
            contentResolver.insert(methodsUri, values);
            values.clear();
          }
          if (allContacts[i].getEmail2().trim().length() > 0) {
            values.put("kind", 1);
            values.put("data", allContacts[i].getEmail2());
            values.put("type", 2);
            contentResolver.insert(methodsUri, values);
            values.clear();
          }
          if (allContacts[i].getEmail3().trim().length() > 0) {
            values.put("kind", 1);
            values.put("data", allContacts[i].getEmail3());
            values.put("type", 3);
            contentResolver.insert(methodsUri, values);
            values.clear();
          }
          // Address fields come in blocks of five: home, work, other
          String homeAddress = "";
          for (int k = 0; k < 5; k++) {
            if (addresses[k].trim().length() > 0) {
              homeAddress += addresses[k] + "\n";
            }
          }
          String workAddress = "";
          for (int k = 5; k < 10; k++) {
            if (addresses[k].trim().length() > 0) {
              workAddress += addresses[k] + "\n";
            }
          }
          String otherAddress = "";
          for (int k = 10; k < 15; k++) {
            if (addresses[k].trim().length() > 0) {
              otherAddress += addresses[k] + "\n";
            }
          }
          // Blocks that are blank after trimming are skipped; the rest are stored as kind 2
          // (postal) with types 1, 2 and 3 for home, work and other.
          if (homeAddress.trim().length() > 0) {
            values.put("kind", 2);
            values.put("data", homeAddress);
            values.put("type", 1);
            contentResolver.insert(methodsUri, values);
            values.clear();
          }
          if (workAddress.trim().length() > 0) {
            values.put("kind", 2);
            values.put("data", workAddress);
            values.put("type", 2);
            contentResolver.insert(methodsUri, values);
            values.clear();
          }
          if (otherAddress.trim().length() > 0) {
            values.put("kind", 2);
            values.put("data", otherAddress);
            values.put("type", 3);
            contentResolver.insert(methodsUri, values);
            values.clear();
          }
        }
      }
      // Copy-all writes only names, phones, emails and addresses; company, website and job title
      // are written only by the single-contact path below.
      return;
    }
    ContentResolver contentResolver = list.getContentResolver();
    String[] groupProjection = {"_id", "name", "system_id"};
    Cursor groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, groupProjection,
        "name='RemoSync'", null, "name");
    if (groupCursor.getCount() == 0) {
      Uri groupUri = Contacts.Groups.CONTENT_URI;
      ContentValues groupValues = new ContentValues();
      groupValues.put("name", "RemoSync");
      list.getContentResolver().insert(groupUri, groupValues);
      groupValues.clear();
      groupCursor.close();
      groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, groupProjection,
          "name='RemoSync'", null, "name");
      groupCursor.moveToFirst();
      groupCursor.getInt(0);
    }
    else {
      groupCursor.moveToFirst();
      groupCursor.getInt(0);
    }
    groupCursor.close();
    Uri peopleUri = Contacts.People.CONTENT_URI;
    new ContentValues();
    Uri.withAppendedPath(peopleUri, "phones");
    Uri.withAppendedPath(peopleUri, "contact_methods");
    // The single-contact copy runs only while EASSync.suppressAlerts is false, and it reads
    // everything from selectedContact, so a menu must have loaded that first.
    if (!EASSync.suppressAlerts) {
      ContentValues values = new ContentValues();
      String[] phones = selectedContact.getPhones();
      String[] addresses = selectedContact.getAddresses();
      String name = "";
      if (selectedContact.getFirstName().trim().length() > 0) {
        name = selectedContact.getFirstName().trim();
      }
      if (selectedContact.getMiddleName().trim().length() > 0) {
        name += " " + selectedContact.getMiddleName().trim();
      }
      if (selectedContact.getLastName().trim().length() > 0) {
        name += " " + selectedContact.getLastName().trim();
      }
      values.put("name", name.trim());
      Uri personUri = contentResolver.insert(Contacts.People.CONTENT_URI, values);
      values.clear();
      Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
      Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
      Cursor personCursor = contentResolver.query(personUri, null, null, null, null);
      personCursor.moveToLast();
      int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
      personCursor.close();
      Contacts.People.addToGroup(contentResolver, personId, "RemoSync");
      if (phones[2].trim().length() > 0) {
        values.put("type", 2);
        values.put("number", phones[2].trim());
        contentResolver.insert(phonesUri, values);
        values.clear();
      }
      if (phones[1].trim().trim().length() > 0) {
        values.put("type", 1);
        values.put("number", phones[1].trim());
        contentResolver.insert(phonesUri, values);
        values.clear();
      }
      if (phones[4].trim().length() > 0) {
        values.put("type", 3);
        values.put("number", phones[4].trim());
        contentResolver.insert(phonesUri, values);
        values.clear();
      }
      if (phones[0].trim().length() > 0) {
        values.put("type", 4);
        values.put("number", phones[0].trim());
        contentResolver.insert(phonesUri, values);
        values.clear();
      }
      if (phones[3].trim().length() > 0) {
        values.put("type", 7);
        values.put("number", phones[3].trim());
        contentResolver.insert(phonesUri, values);
        values.clear();
      }
      if (selectedContact.getEmail1().trim().length() > 0) {
        values.put("kind", 1);
        values.put("data", selectedContact.getEmail1());
        values.put("type", 1);
        contentResolver.insert(methodsUri, values);
        values.clear();
      }
      if (selectedContact.getEmail2().trim().length() > 0) {
        values.put("kind", 1);
        values.put("data", selectedContact.getEmail2());
        values.put("type", 2);
        contentResolver.insert(methodsUri, values);
        values.clear();
      }
      if (selectedContact.getEmail3().trim().length() > 0) {
        values.put("kind", 1);
        values.put("data", selectedContact.getEmail3());
        values.put("type", 3);
        contentResolver.insert(methodsUri, values);
        values.clear();
      }
      // Company is stored in two places: as a legacy contact method of kind 4 here, and as
      // organization data below.
      if (selectedContact.getCompany().trim().length() > 0) {
        values.put("kind", 4);
        values.put("data", selectedContact.getCompany());
        values.put("type", 3);
        contentResolver.insert(methodsUri, values);
        values.clear();
      }
      // The website goes to ContactsContract.Data, with the legacy People _id given as
      // raw_contact_id.
      if (selectedContact.getWebsite().trim().length() > 0) {
        values.put("raw_contact_id", personId);
        values.put("mimetype", "vnd.android.cursor.item/website");
        values.put("data1", selectedContact.getWebsite().trim());
        contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
      }
      // One organization row holds the company in data1 and the job title in data4; data2 is set
      // to 1, the work type, and each field is written only when it is non-blank.
      if (selectedContact.getCompany().trim().length() > 0 || selectedContact.getJobTitle().trim().length() > 0) {
        values.put("raw_contact_id", personId);
        values.put("mimetype", "vnd.android.cursor.item/organization");
        if (selectedContact.getCompany().trim().length() > 0) {
          values.put("data1", selectedContact.getCompany().trim());
        }
        if (selectedContact.getJobTitle().trim().length() > 0) {
          values.put("data4", selectedContact.getJobTitle().trim());
        }
        values.put("data2", 1);
        contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
      }
      // Address fields come in blocks of five: home, work, other
      String homeAddress = "";
      for (int k = 0; k < 5; k++) {
        if (addresses[k].trim().length() > 0) {
          homeAddress += addresses[k] + "\n";
        }
      }
      String workAddress = "";
      for (int k = 5; k < 10; k++) {
        if (addresses[k].trim().length() > 0) {
          workAddress += addresses[k] + "\n";
        }
      }
      String otherAddress = "";
      for (int k = 10; k < 15; k++) {
        if (addresses[k].trim().length() > 0) {
          otherAddress += addresses[k] + "\n";
        }
      }
      if (homeAddress.trim().length() > 0) {
        values.put("kind", 2);
        values.put("data", homeAddress);
        values.put("type", 1);
        contentResolver.insert(methodsUri, values);
        values.clear();
      }
      if (workAddress.trim().length() > 0) {
        values.put("kind", 2);
        values.put("data", workAddress);
        values.put("type", 2);
        contentResolver.insert(methodsUri, values);
        values.clear();
      }
      if (otherAddress.trim().length() > 0) {
        values.put("kind", 2);
        values.put("data", otherAddress);
        values.put("type", 3);
        contentResolver.insert(methodsUri, values);
        values.clear();
      }
    }
  }

  static void logDebug() {
  }

  /**
   * Decides whether the user must enter the PIN again after a switch of account, using the account
   * row of the current key. The remember period is REMEMBER_PIN hours in milliseconds, so 3 gives
   * 10,800,000; elapsed time runs from AppState.lastPauseTime. When the rules apply, it marks the
   * PIN as required and opens PausePinEntry under request 25. A missing row or column ends in the
   * catch with no prompt.
   */
  static void checkPinTimeout(ContactList list) {
    AccountDatabase accountDatabase = new AccountDatabase(list);
    try {
      Cursor accountCursor = accountDatabase.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
      accountCursor.moveToFirst();
      String lastLoginDay = accountCursor.getString(accountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
      int rememberPin = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
      int inactiveMinutes = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
      accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
      // Computed in int before it is widened to long; 24 gives 86,400,000, well inside int range.
      long rememberPeriod = rememberPin * 60 * 60 * 1000;
      accountCursor.close();
      Calendar calendar = Calendar.getInstance();
      long timeLapsed = calendar.getTimeInMillis() - AppState.lastPauseTime;
      // After a pause, only the time rule applies: any positive INACTIVE_TIME once the period has
      // passed, or INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5.
      if (list.resumeFromPause) {
        list.resumeFromPause = false;
        if ((inactiveMinutes > 0 && timeLapsed >= rememberPeriod)
            || (inactiveMinutes == -1 && timeLapsed >= rememberPeriod && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
          EASSync.pinRequired = true;
          // deviceWipeState changes from -1 to 3 only; any other value it already holds is left as
          // it is.
          if (EASSync.deviceWipeState == -1) {
            EASSync.deviceWipeState = 3;
          }
          EASSync.devicePasswordExpiration = 1;
          list.startActivityForResult(new Intent(list, PausePinEntry.class), 25);
        }
      }
      else if (rememberPin == 0
          || (rememberPin == 24 && !lastLoginDay.equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))))
          || (timeLapsed >= rememberPeriod && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
        EASSync.pinRequired = true;
        if (EASSync.deviceWipeState == -1) {
          EASSync.deviceWipeState = 3;
        }
        EASSync.devicePasswordExpiration = 1;
        list.startActivityForResult(new Intent(list, PausePinEntry.class), 25);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      accountDatabase.close();
    }
  }

  /**
   * Holds a partial wake lock while the sync request is queued. The lock is released here only
   * when the device was wiped or an SyncException occurs; on the enqueue path it is still held when
   * this method returns.
   */
  static void startContactSync(ContactList list) {
    list.wakeLock = ((PowerManager) list.getSystemService(Context.POWER_SERVICE))
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
    list.wakeLock.acquire();
    try {
      // A pending account check initializes and provisions the sync helper before the request is
      // queued; a SyncException from these steps goes to the catch below.
      if (list.accountCheckPending) {
        list.accountCheckPending = false;
        SyncHelper.initialize(list.getApplication(), list.account.getEmail());
        SyncHelper.provision(list.account, list.progressHandler);
      }
      Message message = new Message();
      Bundle bundle = new Bundle();
      // After a wipe, no request is queued: the progress screen (request 9) is closed, the lock is
      // released and mainHandler gets message 0 with the text as "errMsg".
      if (PolicyManager.deviceWiped) {
        list.finishActivity(9);
        list.wakeLock.release();
        bundle.putString("errMsg",
            "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
        message.setData(bundle);
        message.what = 0;
        list.mainHandler.sendMessage(message);
      }
      else {
        // The request carries this activity's handlers, so results and progress of the queued work
        // come back to mainHandler and progressHandler; it is queued on the dispatcher for this
        // account's email.
        SyncRequest request = new SyncRequest();
        request.account = list.account;
        request.handler = list.mainHandler;
        request.context = list.appContext;
        request.application = list.getApplication();
        request.command = 107;
        request.progressHandler = list.progressHandler;
        SyncDispatcher.forAccount(list.account.getEmail()).submit(request);
      }
    }
    catch (SyncException ex) {
      // The failure closes the progress screen, releases the lock and reports the exception
      // message through mainHandler as message 0.
      ex.printStackTrace();
      list.finishActivity(9);
      list.wakeLock.release();
      ex.printStackTrace();
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("errMsg", ex.getMessage());
      message.setData(bundle);
      message.what = 0;
      list.mainHandler.sendMessage(message);
      HashUtil.cache.put(HashUtil.defaultKey, Boolean.FALSE);
    }
  }

  /** Rebuilds the list from the table (LoadContactsThread, SearchThread, ContactReloadHandler). */
  final void loadContacts(boolean isSearch) {
    loadContacts(this, isSearch);
  }

  /** Copies the selected contact, or with addAll every cached one, to the phone's contacts. */
  final void refreshContacts(boolean addAll) {
    copyToPhone(this, addAll);
  }

  final void performSync() {
    startContactSync(this);
  }

  /** After a switch of account: asks for that account's PIN when its settings call for it. */
  final void updateAccountView() {
    checkPinTimeout(this);
  }

  /**
   * Reads one complete record by its _id from the same per-account table that loadContacts uses;
   * list rows hold only a few fields, so menus and the copy need this method. Returns null when no
   * row matches or on any exception, which is printed. beginDbAccess and endDbAccess are always
   * paired through finally.
   */
  public final Contact loadContact(int contactId) {
    Contact contact = null;
    ContactDatabase database = new ContactDatabase(appContext);
    Cursor databaseCursor = null;
    try {
      com.galmeren.eas.sorting.AppState.beginDbAccess();
      String tableName = "DB_EAS_CONTACT_REFERENCE"
          + com.galmeren.eas.sorting.HashUtil.hashOf(this.account.getEmail());
      databaseCursor = database.selectById(tableName, contactId);
      if (databaseCursor.getCount() != 0 && databaseCursor.moveToFirst()) {
        contact = new Contact();
        contact.setId(getCursorString(databaseCursor, "_id"));
        contact.setServerId(getCursorString(databaseCursor, "SERVERID"));
        contact.setFirstName(getCursorString(databaseCursor, "FNAME"));
        contact.setMiddleName(getCursorString(databaseCursor, "MNAME"));
        contact.setLastName(getCursorString(databaseCursor, "LNAME"));
        contact.setJobTitle(com.galmeren.eas.sorting.AppState
            .sanitize(getCursorString(databaseCursor, "JOBTITLE")));
        contact.setOfficeLocation(com.galmeren.eas.sorting.AppState
            .sanitize(getCursorString(databaseCursor,
                "OFFICELOCATION")));
        contact.setCompany(com.galmeren.eas.sorting.AppState
            .sanitize(getCursorString(databaseCursor, "COMPANYNAME")));
        // Phone slots 1 to 5 take FAX, HOME, MOBILE, OTHER and WORK, and address blocks 1 to 3
        // take home, work and other; every value passes through AppState.sanitize.
        contact.setPhone(1,
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor, "FAX")));
        contact.setPhone(2,
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor, "HOME")));
        contact.setPhone(3,
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor, "MOBILE")));
        contact.setPhone(4,
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor, "OTHER")));
        contact.setPhone(5,
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor, "WORK")));
        contact.setEmail1(com.galmeren.eas.sorting.AppState
            .sanitize(getCursorString(databaseCursor, "EMAIL1")));
        contact.setEmail2(com.galmeren.eas.sorting.AppState
            .sanitize(getCursorString(databaseCursor, "EMAIL2")));
        contact.setEmail3(com.galmeren.eas.sorting.AppState
            .sanitize(getCursorString(databaseCursor, "EMAIL3")));
        contact.setIm(com.galmeren.eas.sorting.AppState
            .sanitize(getCursorString(databaseCursor, "IM_ADDRESS")));

        // A failure while setting the website is ignored, so the rest of the record still loads.
        try {
          contact.setWebsite(com.galmeren.eas.sorting.AppState
              .sanitize(getCursorString(databaseCursor, "WEBPAGE")));
        }
        catch (Exception e) {

        }

        contact.setAddress(
            1,
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "HOMEADD_STREET")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "HOMEADD_CITY")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "HOMEADD_STATE")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "HOMEADD_COUNTRY")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "HOMEADD_POSTALCODE")));
        contact.setAddress(
            2,
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "WORKADD_STREET")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "WORKADD_CITY")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "WORKADD_STATE")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "WORKADD_COUNTRY")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "WORKADD_POSTALCODE")));
        contact.setAddress(
            3,
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "OTHERADD_STREET")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "OTHERADD_CITY")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "OTHERADD_STATE")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "OTHERADD_COUNTRY")),
            com.galmeren.eas.sorting.AppState
                .sanitize(getCursorString(databaseCursor,
                    "OTHERADD_POSTALCODE")));
        contact.setNotes(com.galmeren.eas.sorting.AppState
            .sanitize(getCursorString(databaseCursor, "NOTES")));
        contact.setStatus(databaseCursor.getInt(databaseCursor
            .getColumnIndex("STATUS")));
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      database.close();
      if (databaseCursor != null) {
        databaseCursor.close();
      }
      com.galmeren.eas.sorting.AppState.endDbAccess();
    }
    return contact;
  }

  /**
   * Replaces account with a new object filled from the first row of the current key's account
   * table. Any failure is printed and leaves the new object filled only up to the failing column.
   */
  final void loadAccount() {
    Cursor accountCursor = null;
    AccountDatabase accountDatabase = new AccountDatabase(this);
    try {
      account = new Account();
      accountCursor = accountDatabase.getAccounts("DB_EAS_ACCOUNT"
          + com.galmeren.eas.sorting.HashUtil.currentKeyHash());
      accountCursor.moveToFirst();
      account.setServerName(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("SERVER_NAME")));
      account.setSsl(accountCursor.getInt(accountCursor
          .getColumnIndexOrThrow("SSL")));
      account.setUsername(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("USERNAME")));
      account.setPassword(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("PASSWORD")));
      account.setDomain(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("DOMAIN")));
      account.setServerType(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("SERVER_TYPE")));
      account.setPolicy(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("POLICY")));
      account.setEmail(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("EMAIL")));
      account.setIgnoreSsl(accountCursor.getInt(accountCursor
          .getColumnIndexOrThrow("IGNORE_SSL")));
      account.setPin(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("PIN")));
      account.setConfirmPin(accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("CONFIRM_PIN")));
      // getColumnIndexOrThrow throws IllegalArgumentException on a table without CONTACT_NATIVE;
      // that case is ignored so the rest of the account still loads.
      try {
        account.setContactNative(accountCursor.getInt(accountCursor
            .getColumnIndexOrThrow("CONTACT_NATIVE")));
      }
      catch (IllegalArgumentException iae) {

      }
      account.setAccountType(accountCursor.getShort(accountCursor
          .getColumnIndexOrThrow("ACCOUNT_TYPE")));
      accountCursor.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      if (accountCursor != null) {
        accountCursor.close();
      }
      accountDatabase.close();
    }
  }

  /**
   * Error dialog whose OK button goes to ContactListExitListener, so confirming it runs that
   * listener's exit handling.
   */
  final void showErrorDialog(String errorMessage) {
    new AlertDialog.Builder(this)
        .setTitle(R.string.search_label)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(errorMessage)
        .setPositiveButton(android.R.string.ok, new ContactListExitListener(this))
        .create().show();
  }

  @SuppressWarnings("deprecation")
  final void showTitledMessage(String errorMessage, String title) {
    // Stays silent while EASSync.suppressAlerts is true.
    if (!EASSync.suppressAlerts) {
      new AlertDialog.Builder(this).setTitle(title).setMessage(errorMessage)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setPositiveButton(android.R.string.ok, new ContactListExitDialogListener(this)).create()
          .show();
    }
  }

  @SuppressWarnings("deprecation")
  final void startStoreOrLoad(boolean isLoading) {
    Intent pauseIntent;
    if (isLoading) {
      pauseIntent = new Intent(this, ProgressView.class);
      pauseIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
      startActivityForResult(pauseIntent, 9);
      EASSync.suppressAlerts = false;
      Thread contactWriteThread = new ContactListRefreshThread(this, isLoading);
      contactWriteThread.start();
    }
    else {
      pauseIntent = new Intent(this, com.galmeren.eas.mobcon.ui.activity.ProgressView.class);
      pauseIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.label_storing) + getString(R.string.label_space_contact));
      startActivityForResult(pauseIntent, 9);
      EASSync.suppressAlerts = false;
      Thread contactWriteThread = new ContactReloadThread(this, isLoading);
      contactWriteThread.start();
    }
  }

  @SuppressWarnings("deprecation")
  final void startSearch() {
    // The search screen returns under request 15, after which onActivityResult relaunches the list
    // with the same query.
    Intent searchResultsIntent = new Intent(appContext, ContactSearchResults.class);
    Bundle bundle = new Bundle();
    bundle.putString("QUERY", searchQuery);
    searchResultsIntent.putExtras(bundle);
    startActivityForResult(searchResultsIntent, 15);
  }

  /**
   * True only when the COLLECTION value of the current key's settings row contains "CONTACT", for
   * example "EMAIL,CONTACT"; a missing row, a null value or any exception gives false.
   */
  private boolean hasContactCollection() {
    Cursor accountCursor;
    AccountDatabase accountDatabase = new AccountDatabase(this);
    try {
      accountCursor = accountDatabase.getAccounts("DB_EAS_SETTINGS"
          + com.galmeren.eas.sorting.HashUtil.currentKeyHash());
      accountCursor.moveToFirst();
      String collection = accountCursor.getString(accountCursor
          .getColumnIndexOrThrow("COLLECTION"));
      accountCursor.close();
      if (collection != null && collection.indexOf("CONTACT") != -1) {
        return true;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      accountDatabase.close();
    }
    return false;
  }

  /**
   * Shows the synchronizing progress screen under request 9 and runs SyncThread; suppressAlerts is
   * cleared first, in the same way as in startStoreOrLoad.
   */
  final void startSync() {
    Intent searchResultsIntent = new Intent(this, ProgressView.class);
    searchResultsIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
    startActivityForResult(searchResultsIntent, 9);
    EASSync.suppressAlerts = false;
    Thread syncThread = new com.galmeren.eas.mobcon.ui.activity.contact.SyncThread(this);
    syncThread.start();
  }

  /**
   * Clears the query and opens a progress screen whose button is disabled, then lets SearchThread
   * load the list.
   */
  final void startLoadingContacts() {
    searchQuery = "";
    Intent i = new Intent(this, ProgressView.class);
    i.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
    i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
    startActivityForResult(i, 9);
    Thread readThread = new com.galmeren.eas.mobcon.ui.activity.contact.SearchThread(this);
    readThread.start();
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // Cleared first, because onActivityResult runs before onResume; returning from a child
      // activity therefore skips the pause-based PIN check.
      EASSync.paused = false;
      // After a device wipe, any result just closes the list.
      if (com.galmeren.eas.account.PolicyManager.deviceWiped) {
        try {
          unregisterReceiver(screenReceiver);
        }
        catch (Exception ex) {
        }
        finish();
        return;
      }
      // Codes not listed here, such as 9 (progress screens and relaunched lists), 1 (call), 12
      // (SMS) and 0 (server search), do nothing. The listed cases restart the list by dropping the
      // screen receiver, finishing, and starting a new ContactList with an empty query.
      switch (requestCode) {
        case 2: {
          searchMode = false;
          // Returning from ViewContact restarts the list only when reloadRequested or
          // reloadAfterSave is set; otherwise the current list stays.
          if (!reloadRequested && !reloadAfterSave) {
            break;
          }
          resultsPending = false;
          reloadRequested = false;
          try {
            unregisterReceiver(screenReceiver);
          }
          catch (Exception ex) {

          }
          finish();
          Intent contactReloadIntent = new Intent(appContext, ContactList.class);
          Bundle pauseData = new Bundle();
          pauseData.putBoolean("SEARCH", false);
          pauseData.putString("QUERY", "");
          contactReloadIntent.putExtras(pauseData);
          startActivityForResult(contactReloadIntent, 9);
          break;
        }
        case 6: {
          searchMode = false;
          reloadRequested = false;
          // After an add, the flag makes loadContacts in the new instance read the table again.
          reloadAfterSave = true;
          try {
            unregisterReceiver(screenReceiver);
          }
          catch (Exception ex) {

          }
          finish();
          Intent contactReloadIntent = new Intent(appContext, ContactList.class);
          Bundle pauseData = new Bundle();
          pauseData.putBoolean("SEARCH", false);
          pauseData.putString("QUERY", "");
          contactReloadIntent.putExtras(pauseData);
          startActivityForResult(contactReloadIntent, 9);
          break;
        }
        case 7: {
          searchMode = false;
          reloadRequested = false;
          try {
            unregisterReceiver(screenReceiver);
          }
          catch (Exception ex) {

          }
          finish();
          Intent contactReloadIntent = new Intent(appContext, ContactList.class);
          Bundle pauseData = new Bundle();
          pauseData.putBoolean("SEARCH", false);
          pauseData.putString("QUERY", "");
          contactReloadIntent.putExtras(pauseData);
          startActivityForResult(contactReloadIntent, 9);
          break;
        }
        case 15: {
          searchMode = false;
          searchResults = null;
          try {
            unregisterReceiver(screenReceiver);
          }
          catch (Exception ex) {

          }
          finish();
          Intent contactReloadIntent = new Intent(appContext, ContactList.class);
          Bundle pauseData = new Bundle();
          pauseData.putBoolean("SEARCH", false);
          // Unlike the other relaunches, this one passes the current search query on.
          pauseData.putString("QUERY", searchQuery);
          contactReloadIntent.putExtras(pauseData);
          startActivityForResult(contactReloadIntent, 9);
          break;
        }
        // After the PIN screen, the list closes only if the device was wiped in the meantime.
        case 25: {
          if (com.galmeren.eas.account.PolicyManager.deviceWiped) {
            try {
              unregisterReceiver(screenReceiver);
            }
            catch (Exception ex) {

            }
            finish();
          }
          break;
        }
      }
    }
    catch (Exception ex) {
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {
    searchMode = false;
    Intent addeditIntent;
    Bundle bundle;
    // Context menu items act on selectedPosition, which is a row index and not a database id; the
    // method always reports the item as handled.
    switch (menuItem.getItemId()) {
      case constantTwo:
        Intent viewIntent = new Intent(appContext, ViewContact.class);
        Bundle viewBundle = new Bundle();
        viewBundle.putBoolean("SEARCH", false);
        viewBundle.putInt("ID", selectedPosition);
        viewIntent.putExtras(viewBundle);
        startActivityForResult(viewIntent, 2);
        break;
      case constantThree:
        addeditIntent = new Intent(this.getApplication(), AddEditContact.class);
        bundle = new Bundle();
        bundle.putBoolean("SEARCH", false);
        bundle.putInt("ID", selectedPosition);
        addeditIntent.putExtras(bundle);
        startActivityForResult(addeditIntent, 7);
        break;
      case constantFour:
        confirmDelete(selectedPosition);
        break;
      case constantTen:
        // Everything before the first space is dropped and then every non-digit is removed, so
        // "Mobile +1 (555) 010-2000" dials "15550102000". paused is set before the call screen
        // opens.
        String aPhone = selectedPhoneLine;
        EASSync.paused = true;
        aPhone = aPhone.substring(aPhone.indexOf(" "), aPhone.length());
        try {
          aPhone = aPhone.replaceAll("[^0-9]", "");
          startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aPhone.trim())), 1);
        }
        catch (Exception ex) {
        }
        break;
      case constantEleven:
        // SMS keeps the number's formatting and only removes the label and the surrounding spaces;
        // selectedPhoneLine itself is overwritten with the result.
        selectedPhoneLine = selectedPhoneLine.substring(selectedPhoneLine.indexOf(" "), selectedPhoneLine.length());
        Intent smsIntent = new Intent(appContext, SendSMS.class);
        Bundle smsBundle = new Bundle();
        smsBundle.putString("PHONE", selectedPhoneLine.trim());
        smsIntent.putExtras(smsBundle);
        startActivityForResult(smsIntent, 12);
        break;

      case constantThirteen:
        if (selectedPosition == -1) {
          new AlertDialog.Builder(this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create().show();
        }
        else {
          // Asks before copying because the copy may duplicate an existing phone contact; Yes goes
          // to ContactListDismissListener.
          new AlertDialog.Builder(this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.duplicate_contacts)
              .setPositiveButton("Yes", new ContactListDismissListener(this))
              .setNegativeButton("No", new ContactListNoOpListener(this)).create().show();
        }
        break;
    }
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Clearing contacts here makes this instance's first loadContacts read the table again.
    EASSync.paused = false;
    searchResults = null;
    contacts = null;
    // Every entry into this screen (create, restart, resume) cancels and drops the shared sync
    // timer.
    if (com.galmeren.eas.sync2.SyncController.timer != null) {
      com.galmeren.eas.sync2.SyncController.timer.cancel();
      com.galmeren.eas.sync2.SyncController.timer = null;
    }
    appContext = getApplication();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.contact_list);
    titleLabel = (TextView) findViewById(R.id.lblContacts);
    ImageView titleImage = (ImageView) findViewById(R.id.imgContact);
    findViewById(R.id.titlelay).setVisibility(View.VISIBLE);
    titleImage.setImageResource(android.R.drawable.ic_menu_search);
    // The account is loaded before the buttons are set up, because the account type decides
    // whether the tasks button is shown.
    loadAccount();
    Button btn1 = (Button) findViewById(R.id.eml1);
    btn1.setVisibility(View.VISIBLE);
    btn1.setClickable(true);
    btn1.setFocusable(true);
    btn1.setEnabled(true);
    btn1.setOnTouchListener(this);
    btn1 = (Button) findViewById(R.id.cal1);
    btn1.setClickable(true);
    btn1.setFocusable(true);
    btn1.setEnabled(true);
    btn1.setOnTouchListener(this);
    btn1 = (Button) findViewById(R.id.rs1);
    btn1.setVisibility(View.VISIBLE);
    btn1.setClickable(true);
    btn1.setFocusable(true);
    btn1.setEnabled(true);
    btn1.setOnTouchListener(this);
    btn1 = (Button) findViewById(R.id.ts1);
    // The tasks button is active only for account types 13 and 17 and is hidden for all others.
    switch (account.getAccountType()) {
      case 13:
      case 17: {
        btn1.setVisibility(View.VISIBLE);
        btn1.setClickable(true);
        btn1.setFocusable(true);
        btn1.setEnabled(true);
        btn1.setOnTouchListener(this);
        break;
      }
      default: {
        btn1.setVisibility(View.GONE);
        break;
      }
    }
    this.activityContext = this;
    titleLabel = (TextView) findViewById(R.id.lblContacts);
    titleImage = (ImageView) findViewById(R.id.imgContact);
    titleImage.setImageResource(android.R.drawable.ic_menu_search);

    SharedPreferences settingsAccounts = getSharedPreferences("ACCOUNTS", Activity.MODE_PRIVATE);
    Map accountMap = settingsAccounts.getAll();
    SharedPreferences settingsAdmin = getSharedPreferences("MDMUSER", Activity.MODE_PRIVATE);
    // When multiple accounts are not allowed and an admin email is set, the spinner lists only
    // that email, and it becomes HashUtil.defaultKey.
    boolean allowMultiple = settingsAdmin.getBoolean("ALLOW_MULTIPLEACC", true);
    String allowPerEmail = null;
    if (!allowMultiple) {
      allowPerEmail = settingsAdmin.getString("EMAIL", null);
    }

    ArrayList<String> accountList = new ArrayList<String>(accountMap.size());
    accountList = new ArrayList<String>(accountMap.values());
    if (!allowMultiple && allowPerEmail != null) {
      accountList = new ArrayList<String>();
      accountList.add(allowPerEmail);
      HashUtil.defaultKey = allowPerEmail;
    }

    accountSpinner = (Spinner) findViewById(R.id.Spinner03);
    accountSpinner.setVisibility(View.VISIBLE);
    accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, accountList);
    accountSpinner.setAdapter(accountAdapter);
    ContactListSpinnerListener accountListener = new ContactListSpinnerListener(this, this, accountAdapter);
    accountSpinner.setOnItemSelectedListener(accountListener);
    // The spinner starts on the default account, and accountEmail records which account is shown
    // so onResume can detect a switch.
    accountIndex = accountList.indexOf(HashUtil.defaultKey);
    accountEmail = HashUtil.defaultKey;
    accountSpinner.setSelection(accountIndex);
    Intent readIntent = new Intent(this, ProgressView.class);
    readIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
    readIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
    // The progress screen opens before the loading thread starts, so it is already up while
    // contacts are read.
    this.startActivityForResult(readIntent, 9);
    searchField = (AutoCompleteTextView) findViewById(R.id.txtContact);
    searchField.setHint(R.string.default_contact);
    searchQuery = "";
    Thread accountReadThread = new com.galmeren.eas.mobcon.ui.activity.contact.LoadContactsThread(this, titleImage);
    accountReadThread.start();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Nothing is offered when the list is empty or holds only the placeholder row.
    if (contactAdapter.getCount() == 0) {
      return;
    }
    menu.clear();
    if (this.contactCount == 0) {
      return;
    }
    String nameLine = "";
    // Loads the full record for the selected row; contacts[selectedPosition].getId() holds the _id
    // column text.
    selectedContact = loadContact(Integer.parseInt(contacts[selectedPosition].getId()));
    if (selectedContact.getFirstName().trim().length() > 0) {
      nameLine += selectedContact.getFirstName().trim();
    }
    if (selectedContact.getMiddleName().trim().length() > 0) {
      nameLine += (" " + selectedContact.getMiddleName().trim());
    }
    if (selectedContact.getLastName().trim().length() > 0) {
      nameLine += (" " + selectedContact.getLastName().trim());
    }
    nameLine = nameLine.trim();
    menu.setHeaderTitle(nameLine);
    selectedPhoneLine = buildPhoneLabel(this.selectedContact);
    // Call and SMS appear only when the contact has at least one non-blank phone number.
    if (selectedPhoneLine.trim().length() > 0) {
      menu.add(Menu.NONE, constantTen, Menu.NONE, R.string.menu_call);
      menu.add(Menu.NONE, constantEleven, Menu.NONE, R.string.menu_sms);
    }
    menu.add(Menu.NONE, constantTwo, Menu.NONE, R.string.menu_view);
    menu.add(Menu.NONE, constantThree, Menu.NONE, R.string.calevent_edit);
    menu.add(Menu.NONE, constantFour, Menu.NONE, R.string.menu_delete);
    SharedPreferences settingsAdmin = appContext
        .getSharedPreferences("MDMUSER", Activity.MODE_PRIVATE);
    // The copy-to-phone item follows the admin setting CONTACT_NATIVE, which defaults to true.
    boolean copyToPhone = settingsAdmin.getBoolean("CONTACT_NATIVE", true);
    if (copyToPhone) {
      menu.add(Menu.NONE, constantThirteen, Menu.NONE, R.string.native_button);
    }
    return;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      // Indeterminate wait dialog shown by the sync buttons; onPause and onResume dismiss it and
      // ignore the error when it is not shown.
      case 19: {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please wait while loading...");
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        return progress;
      }
      default: {
        return super.onCreateDialog(id);
      }
    }
  }

  @Override
  protected void onDestroy() {
    if (!finishing) {
      // The reminder flag is cleared only when the activity is destroyed without finishing.
      AppState.reminderActive = false;
    }
    SyncHelper.exitRequested = true;
    super.onDestroy();
    finishActivity(33);
    try {
      unregisterReceiver(screenReceiver);
    }
    catch (Exception ex) {
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    try {
      // Any key first clears exitRequested; only Back sets it again below.
      SyncHelper.exitRequested = false;
      switch (keyCode) {
        // Key codes 0 to 9 are contiguous, so KEYCODE_0 + n is the key for digit n, and KEYCODE_9
        // + 1 is the star key. Each printable key replaces the search text with that one character
        // and moves focus there, so typing starts a search.
        case KeyEvent.KEYCODE_0 + 0:
          searchField.setText("0");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 1:
          searchField.setText("1");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 2:
          searchField.setText("2");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 3:
          searchField.setText("3");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 4:
          searchField.setText("4");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 5:
          searchField.setText("5");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 6:
          searchField.setText("6");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 7:
          searchField.setText("7");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 8:
          searchField.setText("8");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_0 + 9:
          searchField.setText("9");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_9 + 1:
          searchField.setText("*");
          searchField.requestFocus();
          break;
        // Moves focus into the list and takes its selected id as the current row, but only when
        // names have been loaded.
        case KeyEvent.KEYCODE_DPAD_DOWN:
          if (contactNames != null && contactNames.size() > 0) {
            ListView contactListView = (ListView) findViewById(R.id.listcontacts);
            selectedPosition = (int) contactListView.getSelectedItemId();
            contactListView.requestFocus();
          }
          break;
        case KeyEvent.KEYCODE_A:
          searchField.setText("a");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_B:
          searchField.setText("b");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_C:
          searchField.setText("c");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_D:
          searchField.setText("d");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_E:
          searchField.setText("e");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_F:
          searchField.setText("f");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_G:
          searchField.setText("g");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_H:
          searchField.setText("h");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_I:
          searchField.setText("i");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_J:
          searchField.setText("j");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_K:
          searchField.setText("k");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_L:
          searchField.setText("l");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_M:
          searchField.setText("m");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_N:
          searchField.setText("n");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_O:
          searchField.setText("o");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_P:
          searchField.setText("p");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_Q:
          searchField.setText("q");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_R:
          searchField.setText("r");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_S:
          searchField.setText("s");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_T:
          searchField.setText("t");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_U:
          searchField.setText("u");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_V:
          searchField.setText("v");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_W:
          searchField.setText("w");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_X:
          searchField.setText("x");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_Y:
          searchField.setText("y");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_Z:
          searchField.setText("z");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_SLASH:
          searchField.setText("/");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_BACKSLASH:
          searchField.setText("\\");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_AT:
          searchField.setText("@");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_PERIOD:
          searchField.setText(".");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_COMMA:
          searchField.setText(",");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_MINUS:
          searchField.setText("-");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_EQUALS:
          searchField.setText("=");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_LEFT_BRACKET:
          searchField.setText("[");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_RIGHT_BRACKET:
          searchField.setText("]");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_PLUS:
          searchField.setText("+");
          searchField.requestFocus();
          break;
        case KeyEvent.KEYCODE_SEMICOLON:
          searchField.setText(";");
          searchField.requestFocus();
          break;
        // Back clears the selection and the search text and drops the screen receiver; the call to
        // super below then handles the key as usual.
        case KeyEvent.KEYCODE_BACK:
          try {
            SyncHelper.exitRequested = true;
            selectedContact = null;
            searchField.setText("");
            searchField.requestFocus();
            try {
              unregisterReceiver(screenReceiver);
            }
            catch (Exception ex) {
            }
          }
          catch (java.lang.NullPointerException npe) {
            npe.printStackTrace();
          }
          break;
      }
    }
    catch (java.lang.NullPointerException npe) {
      npe.printStackTrace();
    }
    // Every key is passed on to the default handling, including the ones handled above.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (contactNames != null && contactNames.size() > 0) {
      ListView contactListView = (ListView) findViewById(R.id.listcontacts);
      selectedPosition = (int) contactListView.getSelectedItemId();
      switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:
          if (contactListView.isFocused()) {
            int selectedPosition = this.selectedPosition;
            // When any row is checked, the last checked row wins over the list selection; {false,
            // true, true} deletes row 2, and -1 (no selection and nothing checked) shows an alert
            // instead.
            for (int i = 0; i < checkedItems.length; i++) {
              if (checkedItems[i]) {
                selectedPosition = i;
              }
            }
            if (selectedPosition == -1)
              new AlertDialog.Builder(ContactList.this)
                  .setTitle(R.string.contact_list)
                  .setMessage(R.string.select_item)
                  .setPositiveButton(android.R.string.ok, null).create().show();
            else {
              confirmDelete(selectedPosition);
            }
          }
          break;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    ListView contactListView = (ListView) findViewById(R.id.listcontacts);
    // -1 when the list has no selected row; the view, edit, delete and copy items need a selected
    // row and an unfocused search field.
    int selectedPosition = (int) contactListView.getSelectedItemId();
    switch (item.getItemId()) {
      case constantOne: {
        searchMode = false;
        Intent addeditIntent;
        Bundle bundle;
        int numContacts = contactNames != null ? contactNames.size() : 0;
        // New contacts are refused once 2000 short names are loaded, the same limit the title
        // shows.
        if (numContacts < 2000) {
          addeditIntent = new Intent(ContactList.this, AddEditContact.class);
          bundle = new Bundle();
          bundle.putBoolean("SEARCH", false);
          bundle.putInt("ID", -1);
          startActivityForResult(addeditIntent, 6);
        }
        else {
          new AlertDialog.Builder(ContactList.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.addressbook_full)
              .setPositiveButton(android.R.string.ok, null).create().show();
        }
        break;
      }
      case constantTwo: {
        searchMode = false;
        if (selectedPosition == -1 || searchField.isFocused()) {
          new AlertDialog.Builder(ContactList.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create().show();
        }
        else {
          Intent viewIntent = new Intent(appContext, ViewContact.class);
          Bundle viewBundle = new Bundle();
          viewBundle.putBoolean("SEARCH", false);
          viewBundle.putInt("ID", selectedPosition);
          viewIntent.putExtras(viewBundle);
          startActivityForResult(viewIntent, 2);
        }
        break;
      }
      case constantThree: {
        searchMode = false;
        if (selectedPosition == -1 || searchField.isFocused()) {
          new AlertDialog.Builder(ContactList.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create().show();
        }
        else {
          Intent editIntent = new Intent(ContactList.this, AddEditContact.class);
          Bundle editBundle = new Bundle();
          editBundle.putBoolean("SEARCH", false);
          editBundle.putInt("ID", selectedPosition);
          editIntent.putExtras(editBundle);
          startActivityForResult(editIntent, 7);
        }
        break;
      }
      case constantFour: {
        searchMode = false;
        if (selectedPosition == -1 || searchField.isFocused()) {
          new AlertDialog.Builder(ContactList.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create().show();
        }
        else {
          confirmDelete(selectedPosition);
        }
        break;
      }
      case constantFive: {
        searchMode = false;
        // Refresh needs the contact collection enabled in the settings; it resets the stored count
        // before starting the sync.
        boolean hasCollection = hasContactCollection();
        if (hasCollection) {
          ContactStatus.storedCount = 0;
          startSync();
        }
        else {
          new AlertDialog.Builder(ContactList.this)
              .setTitle(R.string.menu_refresh)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setMessage("Collection not enabled. Check the required collection from the 'What to Sync' option.")
              .setPositiveButton(android.R.string.ok, new ContactListCancelListener(this)).create().show();
        }
        break;
      }
      case constantThirteen: {
        searchMode = false;
        if (selectedPosition == -1 || searchField.isFocused()) {
          new AlertDialog.Builder(ContactList.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create().show();
        }
        else {
          // Copies the selected contact after a duplicate warning; Yes goes to
          // ContactListRefreshListener.
          new AlertDialog.Builder(ContactList.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.duplicate_contacts)
              .setPositiveButton("Yes", new ContactListRefreshListener(this))
              .setNegativeButton("No", new ContactListDuplicateNoListener(this)).create().show();
        }
        break;
      }
      case constantFourteen: {
        searchMode = false;
        // Copy-all asks for confirmation only; Yes goes to ContactListSyncListener.
        new AlertDialog.Builder(ContactList.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.contact_list)
            .setMessage(R.string.all_contacts)
            .setPositiveButton("Yes", new ContactListSyncListener(this))
            .setNegativeButton("No", null).create().show();
        break;
      }
      case constantSixteen: {
        Intent search = new Intent(appContext, SearchGAL.class);
        // Account type 15 searches with CLASS "GAL"; any other type uses "OWA".
        if (this.account.getAccountType() == 15) {
          search.putExtra("CLASS", "GAL");
        }
        else {
          search.putExtra("CLASS", "OWA");
        }
        startActivityForResult(search, 0);
        break;
      }
      case constantSeventeen: {
        searchMode = false;
        Intent universalIntent = new Intent(this, UniversalContacts.class);
        Bundle universalBundle = new Bundle();
        universalBundle.putBoolean("SEARCH", false);
        universalBundle.putString("QUERY", "");
        universalIntent.putExtras(universalBundle);
        startActivity(universalIntent);
        break;
      }
    }
    return super.onContextItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Re-enables the sync buttons, and the pause time stored below starts the inactivity count
    // that onResume checks.
    busyFlag = 0;
    finishing = isFinishing();
    try {
      dismissDialog(19);
    }
    catch (Exception ex) {
    }
    EASSync.paused = true;
    Calendar calendar = Calendar.getInstance();
    Date currentTime = calendar.getTime(); // get current date time with Date()

    calendar.setTime(currentTime);

    pauseTimeMillis = calendar.getTimeInMillis();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Rebuilt each time the menu opens: refresh and add are always offered, the rest only when
    // contacts are loaded.
    menu.clear();
    menu.add(0, constantFive, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
    menu.add(0, constantOne, 0, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);
    if (contactCount == 0) {
      return super.onPrepareOptionsMenu(menu);
    }
    ListView contactListView = (ListView) findViewById(R.id.listcontacts);
    int selectedPosition = (int) contactListView.getSelectedItemId();
    // Opening the menu with a row selected loads its full record into selectedContact.
    if (selectedPosition >= 0) selectedContact = this.loadContact(Integer.parseInt(ContactList.contacts[selectedPosition].getId()));
    menu.add(0, constantTwo, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
    menu.add(0, constantThree, 0, R.string.calevent_edit).setIcon(android.R.drawable.ic_menu_edit);
    menu.add(0, constantFour, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
    // Any protocol other than "2.5" gets the OWA search item; "2.5" gets the GAL item only for
    // account type 15.
    if (!this.account.getProtocolVersion().equals("2.5")) {
      menu.add(0, constantSixteen, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
    }
    else if (this.account.getAccountType() == 15) {
      menu.add(0, constantSixteen, 0, "Search GAL Contacts").setIcon(android.R.drawable.ic_menu_search);
    }
    SharedPreferences settingsAdmin = appContext
        .getSharedPreferences("MDMUSER", Activity.MODE_PRIVATE);
    boolean copyToPhone = settingsAdmin.getBoolean("CONTACT_NATIVE", true);
    // Both copy items follow the same CONTACT_NATIVE setting as the context menu.
    if (copyToPhone) {
      menu.add(0, constantThirteen, 0, R.string.native_button).setIcon(android.R.drawable.ic_menu_save);
      menu.add(0, constantFourteen, 0, "Add All To Phone").setIcon(android.R.drawable.ic_menu_save);
    }
    menu.add(0, constantSeventeen, 0, "Universal Contacts").setIcon(android.R.drawable.ic_menu_view);
    return super.onPrepareOptionsMenu(menu);
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onRestart() {
    super.onRestart();
    if (com.galmeren.eas.sync2.SyncController.timer != null) {
      com.galmeren.eas.sync2.SyncController.timer.cancel();
      com.galmeren.eas.sync2.SyncController.timer = null;
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onResume() {
    super.onResume();
    // Registered on every resume and unregistered in onStop.
    registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    if (com.galmeren.eas.sync2.SyncController.timer != null) {
      com.galmeren.eas.sync2.SyncController.timer.cancel();
      com.galmeren.eas.sync2.SyncController.timer = null;
    }
    busyFlag = 0;
    try {
      dismissDialog(19);
    }
    catch (Exception ex) {
    }
    // The screen receiver listens for both screen on and screen off; back, relaunch and onDestroy
    // unregister it and ignore the failure when it is not registered.
    final IntentFilter SCREEN_SELECTON = new IntentFilter(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenReceiver, SCREEN_SELECTON);
    final IntentFilter SCREEN_SELECTOFF = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    registerReceiver(screenReceiver, SCREEN_SELECTOFF);
    // Another account than the one shown reloads the spinner, the caches and the account.
    if (accountEmail == null || !accountEmail.equals(HashUtil.defaultKey)) {
      accountEmail = HashUtil.defaultKey;
      SharedPreferences settingsAccounts = getSharedPreferences("ACCOUNTS", Activity.MODE_PRIVATE);
      Map accountMap = settingsAccounts.getAll();
      ArrayList<String> accountList = new ArrayList<String>(accountMap.size());
      accountList = new ArrayList<String>(accountMap.values());
      accountSpinner = (Spinner) findViewById(R.id.Spinner03);
      accountIndex = accountList.indexOf(HashUtil.defaultKey);
      accountSpinner.setSelection(accountIndex);
      searchResults = null;
      selectedContact = null;
      ContactList.contactNames = null;
      PingService.pingCache = null;
      startLoadingContacts();
      account = null;
      if (account == null) {
        loadAccount();
      }
      Button btn1 = (Button) findViewById(R.id.ts1);
      switch (account.getAccountType()) {
        case 13:
        case 17: {
          btn1.setVisibility(View.VISIBLE);
          break;
        }
        default: {
          btn1.setVisibility(View.GONE);
          break;
        }
      }
    }
    // Runs only after a real pause, since onPause sets EASSync.paused and any returning child
    // result clears it again first.
    if (EASSync.paused) {
      EASSync.paused = false;
      Cursor accountCursor = null;
      AccountDatabase accountDatabase = new AccountDatabase(this);
      try {
        accountCursor = accountDatabase.getAccounts("DB_EAS_ACCOUNT"
            + HashUtil.currentKeyHash());
        accountCursor.moveToFirst();
        String lastLoginDay = accountCursor.getString(accountCursor
            .getColumnIndexOrThrow("LAST_LOGIN"));
        int rememberPin = accountCursor.getInt(accountCursor
            .getColumnIndexOrThrow("REMEMBER_PIN"));
        int inactiveMinutes = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
        String serverType = accountCursor.getString(accountCursor
            .getColumnIndexOrThrow("SERVER_TYPE"));
        long inactivePeriod = 0;
        // INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds otherwise, so 5 gives
        // 300,000 ms or 5,000 ms; without it, REMEMBER_PIN 1, 3 or 5 counts minutes, so 3 gives
        // 180,000 ms.
        if (inactiveMinutes > 0) {
          if (serverType.equals("2.5")) {
            inactivePeriod = inactiveMinutes * 60 * 1000;
          }
          else {
            inactivePeriod = inactiveMinutes * 1000;
          }
        }
        else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
          inactivePeriod = rememberPin * 60 * 1000;
        }
        accountCursor.close();
        Calendar calendar = Calendar.getInstance();
        // Measured from this instance's own pause time; checkPinTimeout uses
        // AppState.lastPauseTime instead.
        long timeLapsed = calendar.getTimeInMillis() - pauseTimeMillis;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The prompt rules match checkPinTimeout: after a pause only the time rule applies;
        // otherwise REMEMBER_PIN 0, a new day for 24, or the elapsed period for 1, 3 or 5 prompt
        // through PausePinEntry under request 25.
        if (resumeFromPause) {
          resumeFromPause = false;
          if ((inactiveMinutes > 0 && timeLapsed >= inactivePeriod)
              || (inactiveMinutes == -1 && timeLapsed >= inactivePeriod && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
            EASSync.pinRequired = true;
            if (EASSync.deviceWipeState == -1) {
              EASSync.deviceWipeState = 3;
            }
            EASSync.devicePasswordExpiration = 1;
            Intent sync = new Intent(this, PausePinEntry.class);
            startActivityForResult(sync, 25);
          }
        }
        else if (rememberPin == 0
            || (rememberPin == 24 && !lastLoginDay.equals(String.valueOf(day)))
            || (timeLapsed >= inactivePeriod && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
          EASSync.pinRequired = true;
          if (EASSync.deviceWipeState == -1) {
            EASSync.deviceWipeState = 3;
          }
          EASSync.devicePasswordExpiration = 1;
          Intent sync = new Intent(this, PausePinEntry.class);
          startActivityForResult(sync, 25);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      finally {
        accountDatabase.close();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    try {
      unregisterReceiver(remoteWipeReceiver);
    }
    catch (Exception ex) {
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    boolean redraw = true;
    String s = view.getId() + "R.id.eml12131558685";
    // Created once per instance, with the account loaded at the time of the first touch.
    if (syncActions == null) {
      syncActions = new com.galmeren.eas.sync2.SyncController(this, account);
    }
    // Only the first touch event after a reset gets through; later events of the same gesture, and
    // other buttons, are refused until busyFlag is reset.
    if (busyFlag == 0) {
      busyFlag += 1;
    }
    else {
      return false;
    }
    if (this.isFinishing()) {
      return false;
    }
    // Each button shows the wait dialog and starts its sync; returning true consumes the touch,
    // and any other view returns false.
    switch (view.getId()) {
      case R.id.eml1: {
        showDialog(19);
        syncActions.checkAndSyncEmail();
        break;
      }
      case R.id.cal1: {
        showDialog(19);
        syncActions.checkAndSyncCalendar();
        break;
      }
      case R.id.rs1: {
        showDialog(19);
        syncActions.startSyncPolling();
        break;
      }
      case R.id.ts1: {
        showDialog(19);
        syncActions.checkAndSyncTasks();
        break;
      }
      default: {
        redraw = false;
      }
    }
    return redraw;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Regaining focus, for example after a dialog or child screen closes, re-enables the sync
    // buttons.
    if (hasFocus) {
      busyFlag = 0;
    }
  }
}
