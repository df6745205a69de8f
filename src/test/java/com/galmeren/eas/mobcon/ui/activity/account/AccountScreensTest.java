/*
 * Drives the account screens under Robolectric against an in-process EasServer, then checks what
 * those screens wrote into the account and accounts-list databases. Each test first stores
 * accounts through save, which adds the user on the server and then saves a local account for it,
 * so both sides know the same login. Helpers open screens the way a user would: menu goes from the
 * start screen through the main grid, and setting expands the settings list and clicks an item by
 * its view tag. stored and rows read the results back, and the server this instance started is
 * stopped after each test.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.galmeren.conemail.activity.setup.ProviderSettingsLoader;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.conemail.service.MailService;
import com.galmeren.eas.TestAccount;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.mobcon.ui.activity.DeviceLock;
import com.galmeren.eas.mobcon.ui.activity.MenuGrid;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.SetupTest;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Saved Hotmail accounts (type 17, stand-in users): account settings, accounts list, PIN and device lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * JUnit builds a new instance for every test method, so each test gets its own running server.
	 */
	private final EasServer server = EasServer.start();
	/**
	 * The Robolectric application context, shared by the database helpers and TestAccount.save.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		// Stops the server this instance started, so it does not outlive its test.
		server.stop();
	}

	/**
	 * Each address is passed twice, first to the server and then to the local save, with the same
	 * password and type 17; an empty call saves nothing.
	 */
	private void save(final String... emails) {
		for (final String email : emails) {
			server.addUser(email, email, "secret");
			TestAccount.save(app, server, email, email, "secret", 17);
		}
	}

	/** The start opens the main menu; its entry at the position (7 settings, 8 accounts) is clicked. */
	private static Activity menu(final int position) throws Exception {
		// Start.launch starts the app, and the activity it starts next is opened to get the main
		// grid.
		final Activity grid = Start.open(shadowOf(Start.launch()).getNextStartedActivity());
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, position, position);
		// The item click starts one activity, which is opened and returned; callers cast it to the
		// screen they expect, so a changed menu order fails with ClassCastException.
		return Start.open(shadowOf(grid).getNextStartedActivity());
	}

	/** Clicks the settings item with that text (group 0 expanded); returns the screen it starts. */
	private static Activity setting(final String text, final boolean confirm) throws Exception {
		// The cast assumes position 7 still opens SettingsExpList.
		final SettingsExpList settings = (SettingsExpList) menu(7);
		final ExpandableListView list = settings.getExpandableListView();
		list.expandGroup(0);
		// Lays out the expanded list at 480 by 800 so its rows exist as views before
		// findViewWithTag searches them.
		list.layout(0, 0, 480, 800);
		// Rows are found by a tag equal to their label text, such as "Security" or "Account
		// settings".
		list.findViewWithTag(text).performClick();
		// Items that ask for confirmation get their positive button pressed on the newest alert
		// dialog, which must be the one that item showed.
		if (confirm)
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-looper work, so the activity start caused by the click or the
		// dialog has happened before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return Start.open(shadowOf(settings).getNextStartedActivity());
	}

	/**
	 * Reads one column of the first row of the current account's table, named DB_EAS_ACCOUNT plus
	 * HashUtil.currentKeyHash(); with no row, moveToFirst returns false and getString throws.
	 */
	private String stored(final String column) {
		final AccountDatabase db = new AccountDatabase(app);
		final Cursor c = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
		c.moveToFirst();
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column name instead
		// of returning -1.
		final String value = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		db.close();
		return value;
	}

	/** Rows "EMAIL=ISDEFAULT" of the accounts list. */
	private String rows() {
		// Rows are joined in cursor order with single spaces and the trailing space trimmed, so
		// two accounts give "a=0 b=1" and an empty table gives "".
		final AccountsListDatabase db = new AccountsListDatabase(app);
		final StringBuilder out = new StringBuilder();
		final Cursor c = db.queryWithArgs("DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL", "ISDEFAULT" });
		while (c.moveToNext())
			out.append(c.getString(0)).append('=').append(c.getString(1)).append(' ');
		c.close();
		db.close();
		return out.toString().trim();
	}

	/**
	 * Measures and lays out the accounts list at a fixed 480 by 800 so getChildAt returns row
	 * views; tests call it again before each use because earlier actions can change the rows.
	 */
	private static ListView list(final Activity accounts) {
		final ListView list = (ListView) accounts.findViewById(R.id.listQuickMessages);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void editingStoresTheSignatureAndChecksANewPassword() throws Exception {
		save("dan@hotmail.test");
		Activity settings = setting("Account settings", true);
		((EditText) settings.findViewById(R.id.txtAccSetSignature)).setText("Regards, Dan");
		settings.findViewById(R.id.btnAccSetOk).performClick();
		assertEquals("Regards, Dan", stored("SIGNATURE"));

		// The stored value is kept to compare with after the failed check.
		final String password = stored("PASSWORD");
		// The user is added again with the new password, so the server knows the password about to
		// be typed.
		server.addUser("dan@hotmail.test", "dan@hotmail.test", "newsecret");
		settings = setting("Account settings", true);
		((EditText) settings.findViewById(R.id.txtAccSetPassword)).setText("newsecret");
		settings.findViewById(R.id.btnAccSetOk).performClick();
		// the check provisions again; the policy key is never stored (blank names), so the server refuses
		SetupTest.waitFor(() -> SetupTest.dialogText().equals("Device Provisioning required"));
		// The failed check leaves the stored password as it was.
		assertEquals(password, stored("PASSWORD"));
	}

	@Test
	public void accountsListAddsSetsTheDefaultSwitchesAndDeletes() throws Exception {
		save("gil@hotmail.test", "hal@hotmail.test");
		final AccountsList accounts = (AccountsList) menu(8);
		Start.press(accounts, "btnadd");
		// The add button starts an activity for a result whose ACTION extra is 31.
		assertEquals(31, shadowOf(accounts).getNextStartedActivityForResult().intent.getIntExtra("ACTION", 0));

		// The context menu is opened on the second row before item 4 is chosen, so item 4 acts on
		// that row and makes it the only default.
		list(accounts).showContextMenuForChild(list(accounts).getChildAt(1));
		accounts.onContextItemSelected(new RoboMenuItem(4));
		assertEquals("gil@hotmail.test=0 hal@hotmail.test=1", rows());

		final ListView list = list(accounts);
		// Clicking the first row switches to that account: HashUtil.defaultKey becomes its
		// address, the default flag moves back to it and the menu grid starts.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals("gil@hotmail.test", HashUtil.defaultKey);
		assertEquals("gil@hotmail.test=1 hal@hotmail.test=0", rows());
		assertEquals(MenuGrid.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());

		list(accounts).showContextMenuForChild(list(accounts).getChildAt(0));
		// Item 3 on the default row removes it from the list at once, leaving the other row as
		// default.
		accounts.onContextItemSelected(new RoboMenuItem(3));
		assertEquals("hal@hotmail.test=1", rows());
		// The deleted account's own table is dropped later than its list row, so the test polls
		// until tableExists reports false.
		SetupTest.waitFor(() -> {
			final AccountsListDatabase db = new AccountsListDatabase(app);
			final boolean gone = !db.tableExists("DB_EAS_ACCOUNT" + HashUtil.hashOf("gil@hotmail.test"));
			db.close();
			return gone;
		});
	}

	@Test
	public void pinIsStoredAndTheDeviceLockReachesThePolicyService() throws Exception {
		save("max@hotmail.test");
		// The account database is opened only to seed the policy columns before the Security
		// screen reads them.
		final AccountDatabase db = new AccountDatabase(app);
		// the policy that Hotmail provisioning sets: a PIN of at least 4 digits
		db.updateRows("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash(), new String[] { "MIN_PASS_LENGTH", "PASS_COMPLEXCITY" },
				new String[] { "4", "1" });
		db.close();
		// Security opens without a confirmation dialog, so confirm is false.
		final Activity pin = setting("Security", false);
		((EditText) pin.findViewById(R.id.editTxtPin)).setText("4711");
		((EditText) pin.findViewById(R.id.editTxtPinConfirm)).setText("4711");
		// Both fields hold the same four-digit PIN, which meets the seeded minimum length of 4;
		// the screen then finishes with RESULT_OK.
		pin.findViewById(R.id.BtnPinDone).performClick();
		assertEquals("4711", stored("PIN"));
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

		// the device lock as the first-run setup asks for it (ACTION 141) once provisioned
		final Activity lock = Start.open(new Intent(app, DeviceLock.Controller.class).putExtra("ACTION", 141));
		// The device lock first asks the system to add it as a device admin.
		final Intent ask = shadowOf(lock).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final ComponentName admin = new ComponentName(app, DeviceLock.class);
		// The component is marked active in the shadow before RESULT_OK is delivered, as the
		// system would do once the user agrees, so the policy calls that follow take effect.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(lock).receiveResult(ask, Activity.RESULT_OK, null);
		// The seeded complexity 1 and length 4 come out as numeric quality and a minimum length of
		// 4.
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
		assertEquals(4, dpm.getPasswordMinimumLength(admin));
		// The maximum time to lock, 300000 ms or five minutes, is set later than the other two, so
		// it is polled.
		SetupTest.waitFor(() -> dpm.getMaximumTimeToLock(admin) == 300000L);
	}

	@Test
	public void aPopImapAccountWithANewAddressStaysTheDefault() throws Exception {
		final EmailContent.Account account = new EmailContent.Account();
		account.setEmailAddress("ola@mail.test");
		// The pop3 scheme in the store URI marks the account as POP; no connection to it is
		// asserted.
		account.setStoreUri(app, "pop3://ola:pw@127.0.0.1:1");
		ProviderSettingsLoader.saveAccount(app, account);
		assertEquals("ola@mail.test\u001f" + account.id + "=1", rows());

		final ActivityController<com.galmeren.conemail.activity.setup.AccountSettings> settings = Robolectric.buildActivity(
				com.galmeren.conemail.activity.setup.AccountSettings.class,
				new Intent(app, com.galmeren.conemail.activity.setup.AccountSettings.class).putExtra(MailService.EXTRA_ACCOUNT, account.id))
				.setup();
		// Preference 1 is the address field, and clicking position 1 opens its edit dialog before
		// the new text is typed.
		final EditTextPreference address = (EditTextPreference) settings.get().getPreferenceScreen().getPreference(1);
		settings.get().getPreferenceScreen().onItemClick(null, null, 1, 1);
		address.getEditText().setText("pia@mail.test");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the confirmed change be handled before the activity pauses.
		shadowOf(Looper.getMainLooper()).idle();
		// The list row is checked only after the pause.
		settings.pause();
		assertEquals("pia@mail.test\u001f" + account.id + "=1", rows());
	}

	@Test
	public void threeAccountsHideAdding() throws Exception {
		save("ida@hotmail.test", "jon@hotmail.test", "kim@hotmail.test");
		// Three saved accounts are the count at which the accounts list hides its add button.
		assertEquals(View.GONE, menu(8).findViewById(R.id.btnadd).getVisibility());
	}

	@Test
	public void addingASavedAccountAgainIsRefused() throws Exception {
		save("lea@hotmail.test");
		// Presses add on the accounts list, picks provider 0 in setup, then submits the login of
		// the account already saved.
		final Activity settings = SetupTest.provider(Start.press(menu(8), "btnadd"), 0);
		SetupTest.submit(settings, server, "lea@hotmail.test", "secret");
		// Setup refuses with the account_exist message instead of saving a duplicate.
		assertEquals(settings.getString(R.string.account_exist), SetupTest.dialogText());
	}

	@Test
	public void firstSyncAskingForProvisioningStillSavesTheAccount() throws Exception {
		save("ned@hotmail.test");
		// a setup has shown a progress screen before (request 33): ProgressView keeps its handler
		Start.open(new Intent(app, ProgressView.class).putExtra("PROGRESSBAR_LABEL", "sync"));
		final AccountSaveSuccess success = (AccountSaveSuccess) Start.open(new Intent(app, AccountSaveSuccess.class));
		// AccountSaveSuccess finishes on its own once the sync answers, so the test polls
		// isFinishing.
		SetupTest.waitFor(success::isFinishing);
		assertTrue(success.provisioned); // the stand-in answered the sync with "Device Provisioning required"
		assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
		assertEquals(null, shadowOf(success).getResultIntent());
		assertEquals("START_SYNC", shadowOf(success.getApplication()).getNextStartedService().getAction());
	}
}
