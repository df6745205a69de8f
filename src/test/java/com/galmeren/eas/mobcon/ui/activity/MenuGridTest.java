/*
 * Tests the main menu that the launcher opens when an account is saved, against a local EAS
 * server. Before each test the server starts with user ann, her account is saved, and the static
 * state in ContactCache and EASSync is cleared; after each test the server stops. The helpers
 * drive Robolectric. start opens the menu and waits for its trial dialog. click and press act on
 * grid cells and dialog buttons and return the screens they start. await and next poll the main
 * looper for background work. value, provision and trialDay read or seed the databases. The tests
 * cover the grid entries, first-sync prompts, the sync on/off toggles, copying contacts to the
 * phone, and the trial and billing checks.
 */
package com.galmeren.eas.mobcon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.PurchaseDao;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.ping.PingSender;
import com.galmeren.eas.sorting.HashUtil;

import billing.AppStore;
import easserver.EasServer;
import easserver.MailStore.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main menu from the start with a saved account: grid, check-and-sync, sync on/off, copy to phone, trial and billing. */
@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {
	private static final String EMAIL = "ann@example.test";
	/**
	 * One day in milliseconds; it is a long so that days * DAY cannot overflow int arithmetic.
	 */
	private static final long DAY = 86400000L;
	/**
	 * The hash of the e-mail, appended to table prefixes to name this account's tables.
	 */
	private static final int H = HashUtil.hashOf(EMAIL);
	private final Context app = RuntimeEnvironment.getApplication();
	private EasServer server;
	private User user;

	@Before
	public void account() {
		server = EasServer.start();
		user = server.addUser(EMAIL, "ann", "secret");
		TestAccount.save(app, server, EMAIL, "ann", "secret", 13);
		// each test stands for a fresh process: no contacts cached, nothing bought, billing not asked yet
		ContactCache.contacts = null;
		// Both flags start false in every test; trialDayCountDecidesTheOffer sets them per case
		// before each license check.
		EASSync.ready = false;
		EASSync.billingSupported = false;
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the app, which opens the main menu, and waits for its trial check (a dialog on the first day). */
	private static MenuGrid start() throws Exception {
		final MenuGrid grid = (MenuGrid) Start.open(shadowOf(Start.launch()).getNextStartedActivity());
		// The trial check runs off the main thread, so the menu only counts as ready once a dialog
		// id has been recorded.
		await(() -> shadowOf(grid).getLastShownDialogId() != null);
		return grid;
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	private static void await(final BooleanSupplier done) throws InterruptedException {
		// 500 rounds of a 20 ms sleep set the 10 s limit; the time spent idling the looper is not
		// counted.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Clicks a grid cell: the screen it starts, or null. */
	private static Intent click(final MenuGrid grid, final int position) {
		final GridView cells = grid.findViewById(R.id.gridview);
		// Item clicks post work to the main looper, so it is idled before the started-activity
		// queue is read.
		cells.performItemClick(cells.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(grid).getNextStartedActivity();
	}

	private static String name(final Intent screen) {
		return screen.getComponent().getShortClassName();
	}

	/** Presses a button of the latest dialog; a screen that this starts opens at once, as the host opens it. */
	private static Activity press(final Activity screen, final int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		final ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs one task at a time and stops at the first started screen, so tasks queued after it
		// run only once that screen is open.
		while (shadowOf(screen).peekNextStartedActivity() == null && !main.isIdle())
			main.runOneTask();
		final Intent started = shadowOf(screen).getNextStartedActivity();
		return started == null ? null : Start.open(started);
	}

	/** The screen the menu starts next, waiting for its background job. */
	private static Intent next(final MenuGrid grid, final String screen) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the lambda keeps the one it
		// polled in the array.
		await(() -> (started[0] = shadowOf(grid).getNextStartedActivity()) != null);
		assertEquals(screen, name(started[0]));
		return started[0];
	}

	private String value(final String table, final String column) {
		final AccountDatabase db = new AccountDatabase(app);
		try (Cursor c = db.selectAll(table)) {
			// Reads only the first row; an empty table would make getString throw.
			c.moveToFirst();
			return c.getString(c.getColumnIndexOrThrow(column));
		} finally {
			db.close();
		}
	}

	/**
	 * Provisions the device with the client's own sender and codec and keeps the policy key in the account row,
	 * which PolicyManager can't do: its table name is a hidden blank.
	 */
	private void provision() {
		final Account a = new Account();
		a.setServerName("127.0.0.1:" + server.port());
		a.setUsername("ann");
		a.setPassword(new com.galmeren.conemail.provider.Account().encode("secret"));
		a.setServerType("12.1");
		String key = "";
		// Two Provision rounds: the first sends only the policy type and gets a key, and the
		// second echoes that key with Status 1 and gets the key that is stored.
		for (int i = 0; i < 2; i++) {
			ProvisionHelper.prepare();
			final Vector r = new PingSender().sendRequest(app, a, "Provision", ProvisionHelper.encode("<Provision xmlns=\"Provision:\">"
					+ "<Policies><Policy><PolicyType>MS-EAS-Provisioning-WBXML</PolicyType>"
					+ (i == 0 ? "" : "<PolicyKey>" + key + "</PolicyKey><Status>1</Status>") + "</Policy></Policies></Provision>"));
			// The reply is a flat vector of element names and values, so the key is the entry just
			// after "PolicyKey".
			key = (String) r.get(r.indexOf("PolicyKey") + 1);
		}
		final AccountDatabase db = new AccountDatabase(app);
		db.updateRows("DB_EAS_ACCOUNT" + H, new String[] { "POLICY" }, new String[] { key });
		db.close();
	}

	/** The trial began that many days ago; the day count last stored. */
	private void trialDay(final int days, final int stored) {
		final PurchaseDao purchases = new PurchaseDao(app);
		// Dropping the table first leaves the inserted row as the first one, the row value()
		// reads.
		purchases.dropPurchaseTable();
		purchases.open();
		purchases.insertValues("DB_PURCHASE", new String[] { "S_DATE", "NOOFDAYS" },
				new String[] { String.valueOf(System.currentTimeMillis() - days * DAY - 60000), String.valueOf(stored) });
		purchases.close();
	}

	@Test
	public void gridShowsTheEntriesOfItsAccountTypeAndEachOpensItsScreen() throws Exception {
		final MenuGrid grid = start();
		assertEquals("Email\nContacts\nCalendar\nTasks\nSynchronize\nCorporate directory\nQuick messages\nSync on/off\nSettings\n"
				+ "Accounts\nHelp\n", Start.texts(grid.findViewById(R.id.gridview)));
		final String[] screens = { ".contact.SearchGAL", ".account.QuickMessagesView", ".AlertStatus", ".account.SettingsExpList",
				".account.AccountsList", ".account.Help" };
		// Positions 5 to 10 each open a screen directly, and screens[i - 5] pairs each position
		// with its class; every started screen is also opened, so its creation runs.
		for (int i = 5; i < 11; i++) {
			final Intent screen = click(grid, i);
			assertEquals(screens[i - 5], name(screen));
			Start.open(screen);
		}
		// Synchronize starts no screen and shows dialog 2 instead.
		assertNull(click(grid, 4));
		assertEquals(2, (int) shadowOf(grid).getLastShownDialogId());
		// Tasks has not been synced yet, so it asks before opening its list.
		assertNull(click(grid, 3));
		assertEquals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void otherAccountTypesHaveShorterGrids() throws Exception {
		// Saving with 15 instead of 13 gives the shorter grid; there position 5 is Sync on/off,
		// which opens AlertStatus as position 7 does in the full grid.
		TestAccount.save(app, server, EMAIL, "ann", "secret", 15);
		final MenuGrid google = start();
		assertEquals("Email\nContacts\nCalendar\nSynchronize\nQuick messages\nSync on/off\nSettings\nAccounts\nHelp\n",
				Start.texts(google.findViewById(R.id.gridview)));
		assertEquals(".AlertStatus", name(click(google, 5)));
	}

	/** A contact on the server, a provisioned device, then the Contacts entry: asked, synced, its screen started. */
	private MenuGrid syncContacts() throws Exception {
		user.addContact("Bob", "Stone", "bob@example.test", "555 0101");
		provision();
		final MenuGrid grid = start();
		// On first use, Contacts asks before opening; the positive button starts the progress
		// screen and the sync, and ContactList follows once the sync ends.
		assertNull(click(grid, 1));
		final Activity progress = press(grid, AlertDialog.BUTTON_POSITIVE);
		next(grid, ".contact.ContactList");
		// The progress text appears in two views, followed by the Cancel button.
		assertEquals("Synchronizing contacts…\nSynchronizing contacts…\nCancel\n", Start.texts(progress.getWindow().getDecorView()));
		return grid;
	}

	@Test
	public void collectionEntryChecksSyncsAndEndsInItsScreen() throws Exception {
		syncContacts();
		ContactCache.loadContacts(app, EMAIL);
		assertEquals("Bob", ContactCache.contacts[0].getFirstName());
	}

	@Test
	public void syncEntrySyncsTheChosenCollectionsWithTheProgressScreen() throws Exception {
		provision();
		final MenuGrid grid = start();
		click(grid, 4);
		// Picks the first item of the collection choice; after that sync, Contacts, Calendar and
		// Tasks all open their screens without the first-sync prompt.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final Activity progress = press(grid, AlertDialog.BUTTON_POSITIVE);
		await(() -> "Synchronization completed.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Synchronizing…\nSynchronizing tasks…\nCancel\n", Start.texts(progress.getWindow().getDecorView()));
		assertEquals(".contact.ContactList", name(click(grid, 1)));
		assertEquals(".calendar.CalendarDayView", name(click(grid, 2)));
		assertEquals(".tasks.TaskExpList", name(click(grid, 3)));
	}

	@Test
	public void syncWithoutAPolicyKeyProvisionsAndRetriesUntilTheServerFails() throws Exception {
		final MenuGrid grid = start();
		click(grid, 4);
		// Item 2 of the choice is the one stored as CONTACT in the settings row's COLLECTION
		// column.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(press(grid, AlertDialog.BUTTON_POSITIVE) instanceof ProgressView);
		assertEquals("CONTACT", value("DB_EAS_SETTINGS" + H, "COLLECTION"));
		// 449: the retry provisions, but the key is not kept (hidden table name in PolicyManager), so 449 again
		Start.open(next(grid, ".ProgressView"));
		Start.open(next(grid, ".ProgressView"));
		assertEquals("", value("DB_EAS_ACCOUNT" + H, "POLICY"));
		// With the server gone, the next retry fails, and the flow ends on the ERROR dialog.
		server.stop();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "ERROR".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void syncOnOffTogglesWriteTheirSettingsAndRestartTheScheduler() throws Exception {
		final AlertStatus status = (AlertStatus) Start.open(click(start(), 7));
		assertTrue(status.directPushToggle.isChecked() && !status.periodicSyncToggle.isChecked() && status.remindersToggle.isChecked());
		// The started services and the scheduler's periodic list are cleared, so the assertions
		// below see only what the direct-push toggle triggers.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		SyncScheduler.periodicSyncs = null;
		status.directPushToggle.performClick();
		assertEquals("Turn off direct push?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(status, AlertDialog.BUTTON_POSITIVE);
		// Each toggle asks for confirmation first, and only the positive button writes "0" or "1"
		// to its settings column.
		assertEquals("0", value("DB_EAS_SETTINGS" + H, "DIRECT_PUSH"));
		assertEquals("ACTION_CHECK_MAIL", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		assertTrue(SyncScheduler.periodicSyncs != null);
		status.periodicSyncToggle.performClick();
		press(status, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", value("DB_EAS_SETTINGS" + H, "PERIODIC_SYNC"));
		status.remindersToggle.performClick();
		press(status, AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", value("DB_EAS_SETTINGS" + H, "REMINDERS"));
		// The final state is the reverse of the initial one: push off, periodic on, reminders off.
		assertFalse(status.directPushToggle.isChecked() || !status.periodicSyncToggle.isChecked() || status.remindersToggle.isChecked());
	}

	@Test
	public void periodicSyncOverlappingDirectPushIsRefused() throws Exception {
		final AccountDatabase db = new AccountDatabase(app);
		// An active ScheduleSync row with times 8 and 10 is written, so turning periodic sync on
		// clashes with it.
		db.updateValues("DB_EAS_PERIODIC_SYNC" + H, new String[] { "START_TIME", "END_TIME", "ISACTIVE" },
				new String[] { "8", "10", "1" }, "SYNC_TYPE='ScheduleSync'");
		db.close();
		final AlertStatus status = (AlertStatus) Start.open(click(start(), 7));
		status.periodicSyncToggle.performClick();
		press(status, AlertDialog.BUTTON_POSITIVE);
		// A refusal shows the overlap message, leaves PERIODIC_SYNC at "0" and unchecks the
		// toggle.
		assertEquals(status.getString(R.string.alert_overlapping_schedules), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("0", value("DB_EAS_SETTINGS" + H, "PERIODIC_SYNC"));
		assertFalse(status.periodicSyncToggle.isChecked());
	}

	/** The phone's contacts (the host's old Contacts API): keeps every insert as "path values"; any query finds row 1. */
	public static final class PhoneContacts extends ContentProvider {
		public final List<String> rows = new ArrayList<>();

		@Override
		public Uri insert(final Uri uri, final ContentValues values) {
			rows.add(uri.getPath() + " " + values);
			// Each insert returns its uri with id 1 appended, so the follow-up inserts go under
			// /people/1.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public Cursor query(final Uri uri, final String[] p, final String s, final String[] a, final String o) {
			final MatrixCursor group = new MatrixCursor(new String[] { "_id", "name", "system_id" });
			// The single group row has _id 1, which is why the membership insert uses group_id=1.
			group.addRow(new Object[] { 1, "RemoSync", null });
			return group;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(final Uri uri) { return null; }
		@Override public int delete(final Uri uri, final String s, final String[] a) { return 0; }
		@Override public int update(final Uri uri, final ContentValues v, final String s, final String[] a) { return 0; }
	}

	@Test
	public void copyToPhoneWritesTheContactsIntoThePhonesContacts() throws Exception {
		final PhoneContacts phone = new PhoneContacts();
		// Registered under the "contacts" authority, the provider receives the app's writes to the
		// phone's contacts.
		ShadowContentResolver.registerProviderInternal("contacts", phone);
		final MenuGrid grid = syncContacts();
		shadowOf(grid).clickMenuItem(7);
		final Activity progress = press(grid, AlertDialog.BUTTON_POSITIVE);
		// One contact makes four inserts: the person, the group membership, the phone number and
		// the e-mail.
		await(() -> phone.rows.size() == 4);
		assertEquals("[/people name=Bob Stone, /groupmembership person=1 group_id=1, /people/1/phones number=555 0101 type=2, "
				+ "/people/1/contact_methods data=bob@example.test kind=1 type=1]", phone.rows.toString());
		assertEquals("Add to phone\nStoring 1 of 1  contacts\nCancel\n", Start.texts(progress.getWindow().getDecorView()));
		// CONTACT_NATIVE set to "1" records in the account row that the copy was made.
		assertEquals("1", value("DB_EAS_ACCOUNT" + H, "CONTACT_NATIVE"));
	}

	@Test
	public void pastTheTrialAPurchaseMeetsTheUnpaidStoreAndTheMenuCloses() throws Exception {
		// 20 days since the start with 19 stored is past the trial, so the menu shows dialog 5,
		// whose negative button reads Quit.
		trialDay(20, 19);
		final MenuGrid grid = start();
		assertEquals(5, (int) shadowOf(grid).getLastShownDialogId());
		assertEquals("Quit", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The positive button tries a purchase; the store records none, the menu finishes and
		// ready stays false.
		press(grid, AlertDialog.BUTTON_POSITIVE);
		assertTrue(grid.isFinishing());
		assertFalse(EASSync.ready);
		final BillingRequest store = new BillingRequest(app);
		assertEquals(0, store.queryPurchases().getCount());
		store.close();
	}

	@Test
	public void insideTheTrialTheMenuStaysReachable() throws Exception {
		final MenuGrid grid = start();
		// With no purchase row seeded, the check shows dialog 6, and its negative button leaves
		// the menu open.
		assertEquals(6, (int) shadowOf(grid).getLastShownDialogId());
		press(grid, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(grid.isFinishing());
		assertEquals(".account.Help", name(click(grid, 10)));
	}

	@Test
	public void trialDayCountDecidesTheOffer() throws Exception {
		final MenuGrid grid = start();
		final List<Integer> sent = new ArrayList<>();
		// Handler's send methods all pass through sendMessageAtTime, so overriding it records each
		// code that checkLicense sends instead of delivering it.
		grid.syncHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(final Message msg, final long uptimeMillis) {
				return sent.add(msg.what);
			}
		};
		// { days since the trial began, day count stored, bought, billing supported } -> codes sent (14 offer, 13 buy or quit)
		final int[][] cases = { { 5, 5, 0, 1 }, { 13, 12, 0, 1 }, { 13, 12, 0, 0 }, { 14, 14, 0, 1 }, { 20, 19, 1, 1 } };
		// Traced case by case: day 5 sends nothing; day 13 with 12 stored sends 14 when billing is
		// supported and nothing when it is not; day 14 sends 13; at day 20 a bought copy sends
		// nothing.
		final String[] expected = { "[]", "[14]", "[]", "[13]", "[]" };
		for (int i = 0; i < cases.length; i++) {
			sent.clear();
			EASSync.ready = cases[i][2] == 1;
			EASSync.billingSupported = cases[i][3] == 1;
			trialDay(cases[i][0], cases[i][1]);
			grid.checkLicense();
			assertEquals(expected[i], sent.toString());
		}
		// 19 was inserted for the last case, but the stored count is now 20, the days elapsed:
		// checkLicense writes the count back.
		assertEquals("20", value("DB_PURCHASE", "NOOFDAYS"));
	}
}
