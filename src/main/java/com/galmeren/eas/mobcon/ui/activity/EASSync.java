package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.mobcon.ui.activity.account.PinEntry;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Launcher activity. It holds the static state that the other screens read (alert suppression,
 * menu depth, PIN and wipe state, billing flags). Without an account it shows the first-run
 * screen: one button opens the introduction that leads to account setup, the other leaves the
 * app; once setup returns, it runs the account's first sync and opens the main menu. With an
 * account it restarts the sync schedules and opens the main menu.
 */
public class EASSync extends Activity {

	/** Set while an account is being set up; sync threads skip their work then. */
	public static boolean accountSetupNeeded = false;
	/** Application context, kept for background code that has no activity. */
	public static Context application;
	public static boolean billingSupported = false;
	public static boolean busy = false;
	public static boolean cancelled = false;
	public static boolean enabled = false;
	public static boolean licenseChecked = false;
	public static boolean menuPending = false;
	/** Set while the app is in the background; screens ask for the PIN on return. */
	public static boolean paused = false;
	public static boolean pinEmpty = false;
	public static boolean pinRequired = false;
	public static boolean pinResultPending = false;
	public static boolean purchased = false;
	public static boolean ready = false;
	public static boolean serviceStarted = false;
	public static boolean sessionEnded = false;
	/** True once the user cancelled a progress screen: results then show no alerts. */
	public static boolean suppressAlerts = false;
	public static boolean syncAborted = false;
	public static boolean syncInProgress = false;
	public static boolean wasPaused = false;
	public static int devicePasswordExpiration = 0;
	public static int deviceWipeState = -1;
	public static int errorCode = 0;
	/** How many menu screens are open above this one. */
	public static int menuCounter = 0;
	public static int pendingCount = 0;
	public static int pinCaller = 0;
	public static int pinMode = 0;
	public static int pinRetries = 0;
	public static int sortIndex = 0;
	public static int syncStep = 0;
	/** Column the mail lists sort by. */
	public static String dateField = "DATE";

	Context context;
	boolean firstRun = false;
	/** The account whose first sync runs from here. */
	Account syncAccount = new Account();
	/** Whether the current account has a PIN, which the start asks for. */
	boolean pinSet = false;
	SyncResultHandler resultHandler;
	SyncMessageHandler progressHandler;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		application = getApplicationContext();
		resultHandler = new SyncResultHandler(this);
		progressHandler = new SyncMessageHandler(this);
		// No other code creates the shared accounts list and settings tables.
		final AccountsListDatabase accountsList = new AccountsListDatabase(this);
		accountsList.open();
		accountsList.close();
		final AccountDatabase settings = new AccountDatabase(this);
		settings.open();
		settings.close();

		if (PolicyManager.deviceWiped) {
			new AlertDialog.Builder(this).setMessage("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")
					.setPositiveButton(android.R.string.ok, new ExitOnClickListener(this)).show();
		} else if (loadDefaultAccount()) {
			if (pinSet) {
				// the account has a PIN: it is asked first (PinEntry, request 25)
				pinRequired = true;
				if (deviceWipeState == -1)
					deviceWipeState = 3;
				startActivityForResult(new Intent(this, PinEntry.class), 25);
			} else
				openMenu();
			return;
		}
		setContentView(R.layout.eassync);
		final Button setup = (Button) findViewById(R.id.btnsetup);
		setup.setOnClickListener(new OpenIntroductionListener(this, this));
		final Button exit = (Button) findViewById(R.id.btnexit);
		exit.setOnClickListener(new ClearFlagAndFinishListener(this));
	}

	/**
	 * Makes the default account of the accounts list (else its first one) the current account and
	 * reads its settings into syncAccount (type 18 for POP/IMAP); false when there is none.
	 */
	boolean loadDefaultAccount() {
		final EasDatabase db = new EasDatabase(this);
		try {
			Cursor rows = db.selectByEquals("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", "1");
			if (!rows.moveToFirst()) {
				rows.close();
				rows = db.selectAll("DB_EAS_ACCOUNTSLIST");
				if (!rows.moveToFirst()) {
					rows.close();
					return false;
				}
			}
			HashUtil.defaultKey = rows.getString(rows.getColumnIndexOrThrow("EMAIL"));
			rows.close();
			syncAccount = new Account();
			syncAccount.setEmail(HashUtil.defaultKey);
			if (HashUtil.defaultKey.indexOf(31) >= 0) {
				// a POP/IMAP key (email, 0x1F, id) has no EAS row
				syncAccount.setAccountType((short) 18);
				return true;
			}
			rows = db.selectAll("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			if (rows.moveToFirst()) {
				syncAccount.setServerName(rows.getString(rows.getColumnIndexOrThrow("SERVER_NAME")));
				syncAccount.setSsl(rows.getInt(rows.getColumnIndexOrThrow("SSL")));
				syncAccount.setUsername(rows.getString(rows.getColumnIndexOrThrow("USERNAME")));
				syncAccount.setPassword(rows.getString(rows.getColumnIndexOrThrow("PASSWORD")));
				syncAccount.setDomain(rows.getString(rows.getColumnIndexOrThrow("DOMAIN")));
				syncAccount.setServerType(rows.getString(rows.getColumnIndexOrThrow("SERVER_TYPE")));
				syncAccount.setPolicy(rows.getString(rows.getColumnIndexOrThrow("POLICY")));
				syncAccount.setAccountType(rows.getShort(rows.getColumnIndexOrThrow("ACCOUNT_TYPE")));
				pinSet = !TextUtils.isEmpty(rows.getString(rows.getColumnIndexOrThrow("PIN")));
			}
			rows.close();
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9 || requestCode == 25 && resultCode != RESULT_OK) {
			// the main menu closed, or the PIN was not given: leave the app
			finish();
		} else if (requestCode == 25) {
			openMenu();
		} else if (requestCode == 7 && resultCode == RESULT_OK && loadDefaultAccount()) {
			// setup saved an account: its first sync (none for POP/IMAP), then the main menu
			if (syncAccount.getAccountType() == 18) {
				openMenu();
				return;
			}
			firstRun = true;
			startRestore();
		}
	}

	/** Restarts the schedules of the accounts and opens the main menu of the current one. */
	void openMenu() {
		new AccountsLoaderThread(this, this).start();
		menuCounter = 3;
		startActivityForResult(new Intent(this, MenuGrid.class), 9);
	}

	/** Runs the account's sync again (provisioning first when firstRun is set) behind the progress screen. */
	void startRestore() {
		startActivityForResult(new Intent(this, ProgressView.class).putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing)), 9);
		new SyncStartThread(this).start();
	}

	/**
	 * Called on SyncStartThread: syncs the collections chosen for the account; the result reaches
	 * SyncResultHandler (0 error, 1 done), the steps SyncMessageHandler.
	 */
	static void onSetupComplete(final EASSync sync) {
		final PowerManager.WakeLock lock = ((PowerManager) sync.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EASSync:sync");
		lock.acquire(10 * 60 * 1000L);
		MenuGrid.syncCollections(sync, sync.syncAccount, sync.progressHandler, sync.resultHandler, lock, sync.firstRun, 1, 0,
				MenuGrid.collectionCodes(sync));
		sync.firstRun = false;
	}

	static void menuStatus() {
		Log.d("EASSync", "menu depth " + menuCounter + ", alerts suppressed " + suppressAlerts);
	}

	/** An alert whose button closes this screen. */
	void showAlert(final String message, final String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new SyncCancelListener(this)).show();
	}
}
