/*
 * Exercises the contacts screens against the test EAS server. Before each test, three contacts for
 * ann are added on the server, and opening the main menu's Contacts entry syncs and lists them.
 * The rows helpers wait until the list's child count matches its adapter, because the list fills
 * off the main thread. They then flatten each row's texts into one " | "-separated string that the
 * assertions compare whole. Edits and deletes are checked twice: in the local contact table
 * through stored, and on the server through Held.items after the Refresh menu item.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.mobcon.ui.activity.MenuGridTest;
import com.galmeren.eas.mobcon.ui.activity.PimRun;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.mobcon.ui.activity.email.ComposeEmail;
import com.galmeren.eas.sorting.HashUtil;

import easserver.Held;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowAlertDialog;

/** The contacts area from the main menu's Contacts entry, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends PimRun {

	@Before
	public void contacts() {
		// Only Bob gets a home city, so his detail screen shows an address row that the others
		// lack.
		ann.addContact("Bob", "Stone", "bob@example.test", "555-0101").set("Contacts", "HomeCity", "Springfield");
		ann.addContact("Carol", "Reed", "carol@example.test", "555-0102");
		ann.addContact("Dave", "Wells", "dave@example.test", "555-0103");
	}

	/** The rows of a list once loaded, each row's texts on one line. */
	private static String rows(final ListView rows) {
		// Rows are counted only once every adapter item has a view; reading earlier would miss
		// rows still loading.
		until(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getCount());
		final StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++)
			s.append(" | ").append(Start.texts(rows.getChildAt(i)).trim().replace('\n', ' '));
		return s.toString();
	}

	private static ListView list(final Activity screen, final int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The contact list once loaded: its title and rows. */
	private static String rows(final ContactList list) {
		// Prepends the list's title, which carries the count such as "Contacts ( 3/2000 )", to the
		// joined rows.
		return ((TextView) list.findViewById(R.id.lblContacts)).getText() + rows(list(list, R.id.listcontacts));
	}

	/** Taps a row of a list of the screen once loaded; returns the screen it opens. */
	private static <T extends Activity> T tap(final Activity screen, final ListView rows, final int row, final Class<T> opens)
			throws Exception {
		rows(rows);
		// Waits for the listener after the rows appear, because the rows show before the loader
		// thread installs it, and a click in between would reach no listener.
		until(new Tappable(rows));
		rows.performItemClick(rows.getChildAt(row), row, row);
		return next(screen, opens);
	}

	/** Holds once the list takes taps: ContactList's loader thread sets its tap listener after the rows show. */
	private static final class Tappable implements BooleanSupplier {
		private final ListView rows;

		Tappable(final ListView rows) {
			this.rows = rows;
		}

		@Override
		public boolean getAsBoolean() {
			return rows.getOnItemClickListener() != null;
		}
	}

	/** Taps a contact of the list: its ViewContact. */
	private static ViewContact view(final ContactList list, final int row) throws Exception {
		return tap(list, list(list, R.id.listcontacts), row, ViewContact.class);
	}

	private static void type(final Activity screen, final int field, final String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Taps the contact's first row, its number, and picks that item of the phone dialog (0 call, 1 SMS). */
	private static void phone(final ViewContact contact, final int item) {
		final ListView rows = list(contact, R.id.listViewContact);
		rows(rows);
		// The first row holds the contact's phone number, and its click shows a dialog whose items
		// are picked by index.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void contactsEntrySyncsAndListsTheContactsWithTheirCount() throws Exception {
		final ContactList list = openEntry(1, ContactList.class);
		assertEquals("Contacts ( 3/2000 ) | Bob  Stone 555-0101 | Carol  Reed 555-0102 | Dave  Wells 555-0103", rows(list));
		// the menu in touch mode, no row selected
		assertTrue(list.onPrepareOptionsMenu(new RoboMenu(list)));
	}

	@Test
	public void aContactCopiedToThePhoneGetsNoMailAddressFromItsCompany() throws Exception {
		ann.addContact("Abe", "Moss", "abe@example.test", "555-0100").set("Contacts", "CompanyName", "Acme");
		// Registers a fake provider under the "contacts" authority, so copying to the phone writes
		// into phone.rows.
		final MenuGridTest.PhoneContacts phone = new MenuGridTest.PhoneContacts();
		ShadowContentResolver.registerProviderInternal("contacts", phone);
		final ContactList list = openEntry(1, ContactList.class);
		assertTrue(rows(list).contains(" | Abe  Moss 555-0100 | "));
		// the options menu acts on the first row when none is selected
		list.onPrepareOptionsMenu(new RoboMenu(list));
		// Menu item 13 acts on Abe, the first row, since none is selected; ok confirms the dialog.
		shadowOf(list).clickMenuItem(13);
		ok();
		// Waits until the company reaches the provider, then requires the mail address stored with
		// kind=1 and the company not stored with that same kind.
		until(() -> phone.rows.toString().contains("Acme"));
		assertTrue(phone.rows.toString(), phone.rows.toString().contains("data=abe@example.test kind=1"));
		assertFalse(phone.rows.toString(), phone.rows.toString().contains("data=Acme kind=1"));
	}

	@Test
	public void searchByNameFindsOne() throws Exception {
		final ContactList list = openEntry(1, ContactList.class);
		rows(list);
		// The lowercase "carol" still finds Carol Reed.
		type(list, R.id.txtContact, "carol");
		list.findViewById(R.id.imgContact).performClick();
		assertEquals(" | Carol Reed Mobile 555-0102", rows(list(next(list, ContactSearchResults.class), R.id.listcontacts)));
	}

	@Test
	public void searchOfFourWordsListsOnlyTheContactsNamedByTheFirst() throws Exception {
		final ContactList list = openEntry(1, ContactList.class);
		rows(list);
		// Only the first word, carol, selects contacts; the other three words add none.
		type(list, R.id.txtContact, "carol x y z");
		list.findViewById(R.id.imgContact).performClick();
		assertEquals(" | Carol Reed Mobile 555-0102", rows(list(next(list, ContactSearchResults.class), R.id.listcontacts)));
	}

	@Test
	public void contactShowsItsNumbersMailsAndAddressesAndCallsOrMails() throws Exception {
		final ViewContact bob = view(openEntry(1, ContactList.class), 0);
		final ListView rows = list(bob, R.id.listViewContact);
		assertEquals(" | 555-0101 Mobile phone | bob@example.test Email | Springfield Home address", rows(rows));
		phone(bob, 0);
		// The number is dialled without its dash: 555-0101 becomes tel:5550101.
		assertEquals("tel:5550101", shadowOf(bob).getNextStartedActivity().getDataString());
		// The second row is the mail address. Tapping it opens ComposeEmail, with the address
		// passed in the GAL_ADDRESS extra.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		final Intent mail = shadowOf(bob).getNextStartedActivity();
		assertEquals(ComposeEmail.class.getName(), mail.getComponent().getClassName());
		assertEquals("bob@example.test", mail.getStringExtra("GAL_ADDRESS"));
	}

	@Test
	public void smsToTwoNumbersGoesToTheSmsManager() throws Exception {
		final ViewContact bob = view(openEntry(1, ContactList.class), 0);
		phone(bob, 1);
		final SendSMS sms = next(bob, SendSMS.class);
		assertEquals("555-0101", ((EditText) sms.findViewById(R.id.txtSmsNumbers)).getText().toString());
		// With two comma-separated numbers, the last message sent goes to the second number,
		// 555-0199, and the screen then closes.
		type(sms, R.id.txtSmsNumbers, "555-0101, 555-0199");
		type(sms, R.id.txtSmsMessage, "Running late");
		sms.findViewById(R.id.btnSmsSend).performClick();
		assertEquals("555-0199", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Running late", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(sms.isFinishing());
	}

	/** From the list's menu: a new contact with those fields saved; returns the list that follows. */
	private static ContactList add(final ContactList list, final String first, final String last, final String mobile,
			final String work, final String mail) throws Exception {
		// Menu item 1 opens AddEditContact for a new contact.
		shadowOf(list).clickMenuItem(1);
		final AddEditContact editor = next(list, AddEditContact.class);
		type(editor, R.id.txtFName, first);
		type(editor, R.id.txtLName, last);
		type(editor, R.id.txtMPhone, mobile);
		type(editor, R.id.txtBPhone, work);
		type(editor, R.id.txtEmail1, mail);
		editor.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		// Returning from the editor starts a fresh ContactList, which callers must use from then
		// on.
		back(list, editor);
		return next(list, ContactList.class);
	}

	/** The list's Refresh: the contacts sync, then the list that follows, loaded. */
	private static void sync(final ContactList list) throws Exception {
		// Menu item 5 syncs. The reopened list is waited on, so the sync has ended before the
		// server is read.
		shadowOf(list).clickMenuItem(5);
		rows(next(list, ContactList.class));
	}

	/** The local rows of the account's contacts with that first name, as "FNAME STATUS". */
	private String stored(final String first) {
		final ContactDatabase db = new ContactDatabase(app);
		final StringBuilder s = new StringBuilder();
		// The table name ends with the account's hash, giving each account its own table. Matching
		// rows are appended without a separator, and no match gives "".
		final Cursor c = db.selectByEquals("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(ANN), "FNAME", first);
		while (c.moveToNext())
			s.append(first).append(' ').append(c.getString(c.getColumnIndexOrThrow("STATUS")));
		c.close();
		db.close();
		return s.toString();
	}

	@Test
	public void emptyContactIsRefusedAndANewOneIsListedAndSynced() throws Exception {
		ContactList list = openEntry(1, ContactList.class);
		rows(list);
		shadowOf(list).clickMenuItem(1);
		final AddEditContact empty = next(list, AddEditContact.class);
		// Saving with every field empty shows the no-information alert and keeps the editor open.
		// finish closes it so the list can be used again.
		empty.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		assertEquals(empty.getString(R.string.alert_no_information),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!empty.isFinishing());
		empty.finish();

		list = add(list, "Erin", "Cole", "555-0199", "555-0200", "erin@example.test");
		// The count rises from 3 to 4 and the new contact is listed last.
		assertTrue(rows(list).startsWith("Contacts ( 4/2000 )"));
		assertTrue(rows(list).endsWith(" | Erin  Cole 555-0199"));
		sync(list);
		// After the sync, the server holds the new contact with all four typed fields.
		assertTrue(Held.items(ann, 9, "FirstName", "MobilePhoneNumber", "BusinessPhoneNumber", "Email1Address").contains(
				"FirstName=Erin MobilePhoneNumber=555-0199 BusinessPhoneNumber=555-0200 Email1Address=erin@example.test"));
	}

	@Test
	public void editedAndDeletedContactsChangeTheListAndTheServerOnSync() throws Exception {
		final ContactList list = openEntry(1, ContactList.class);
		final ViewContact bob = view(list, 0);
		shadowOf(bob).clickMenuItem(3);
		final AddEditContact editor = next(bob, AddEditContact.class);
		type(editor, R.id.txtMPhone, "555-0111");
		editor.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		back(bob, editor);
		// Takes the activity started from the contact after the save, before going back to the
		// list.
		next(bob);
		back(list, bob);
		final ContactList edited = next(list, ContactList.class);
		final ViewContact carol = view(edited, 1);
		// Menu item 4 deletes Carol once ok confirms.
		shadowOf(carol).clickMenuItem(4);
		ok();
		back(edited, carol);
		final ContactList after = next(edited, ContactList.class);
		assertEquals("Contacts ( 2/2000 ) | Bob  Stone 555-0111 | Dave  Wells 555-0103", rows(after));
		// Locally, Carol's row stays with status 2 until the sync, while the list already leaves
		// her out.
		assertEquals("Carol 2", stored("Carol"));
		// The sync removes Carol from the server and updates Bob's mobile there.
		sync(after);
		assertEquals("[FirstName=Bob MobilePhoneNumber=555-0111, FirstName=Dave MobilePhoneNumber=555-0103]",
				Held.items(ann, 9, "FirstName", "MobilePhoneNumber").toString());
	}

	@Test
	public void deletingAContactTheServerNeverHadRemovesIt() throws Exception {
		final ContactList list = add(openEntry(1, ContactList.class), "Gus", "Hale", "555-0142", "", "");
		final ViewContact gus = view(list, 3);
		// A contact added on the phone and not yet synced has status 1. Deleting it removes its
		// row at once, unlike Carol's row, which was kept with status 2.
		assertEquals("Gus 1", stored("Gus"));
		shadowOf(gus).clickMenuItem(4);
		ok();
		assertEquals("", stored("Gus"));
		assertTrue(gus.isFinishing());
	}

	@Test
	public void directorySearchFindsTheMatchingEntriesAndOneIsMailed() throws Exception {
		server.addGalEntry("Gail Force", "gail@corp.test", "555-0300");
		server.addGalEntry("Abigail Moss", "abigail@corp.test", "555-0301");
		server.addGalEntry("Hank Hill", "hank@corp.test", "555-0302");
		// Item 5 of the main menu grid opens SearchGAL.
		final Activity menu = next(Start.launch());
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		final SearchGAL search = next(menu, SearchGAL.class);
		type(search, R.id.txtGalQuery, "gail");
		search.findViewById(R.id.btnGalSearch).performClick();
		final GALContactList found = next(search, GALContactList.class);
		final ListView rows = (ListView) ((ViewGroup) found.findViewById(android.R.id.content)).getChildAt(0);
		// "gail" also matches inside "Abigail", while Hank Hill is left out.
		assertEquals(" | Gail Force gail@corp.test 555-0300 | Abigail Moss abigail@corp.test 555-0301", rows(rows));
		final DisplayContact gail = tap(found, rows, 0, DisplayContact.class);
		((CheckBox) gail.findViewById(20000)).setChecked(true);
		gail.findViewById(R.id.btnDisplayMail).performClick();
		final Intent mail = shadowOf(gail).getNextStartedActivity();
		assertEquals(ComposeEmail.class.getName(), mail.getComponent().getClassName());
		assertEquals("gail@corp.test", mail.getStringExtra("GAL_ADDRESS"));
	}
}
