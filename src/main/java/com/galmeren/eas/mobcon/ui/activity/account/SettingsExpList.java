/*
 * The settings hub is an expandable list whose group and child clicks either open managed dialogs
 * (ids 1–6) or start sub-screens with request codes. The current account row and the settings row
 * are read from the per-key account tables into fields, at create time and again after any request
 * 0 result. The account is also published in the static settingsStore. Out of office first shows a
 * progress screen (request 9) while SyncRetryThread starts. retrySync closes that screen and
 * reports success or failure to syncHandler as message what 1 or what 0. The PIN check on resume
 * follows the shared EASSync.paused pattern.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.SyncHelper;

import java.util.Arrays;

/**
 * The settings hub: groups of settings_level1_list (0 account, 1 contact filters, 2 sync, 3 time
 * zone, 4 email, 5 stop alerts, 6 out of office, 7 security) with the sub-items of the account,
 * sync and email groups. Dialogs: 1 contact filters, 2 what to sync, 3 email theme, 4 stop alerts,
 * 5 edit account, 6 remove account. Requests: 0 sub-screens, 9 progress, 11 schedules, 12 out of
 * office, 25 PIN.
 */
public class SettingsExpList extends ExpandableListActivity {

	/** Account of the hub; its protocol version hides Out of office for "2.5". */
	static Account settingsStore;

	Context context;
	LayoutInflater inflater;
	Account account;
	/**
	 * This is the checked index in the contact_filter_list dialog, read from CONTACT_FILTERS.
	 */
	int contactFilters = 0;
	/**
	 * This is the checked index in the email_theme_list dialog, read from EMAIL_THEME.
	 */
	int emailTheme = 0;
	int outOfOffice = 0;
	/**
	 * This is a comma-separated list of collection names from the settings row, matched
	 * case-insensitively in onPrepareDialog, and never null after reloadAccount.
	 */
	String collectionList = "";
	boolean anySelected = false;
	/**
	 * retrySync reads this flag, clears it before provisioning, and uses the value it read to pick
	 * how a failure is reported.
	 */
	boolean needsProvisioning = false;
	/**
	 * Set by restoreDefaults and cleared at the start of each reloadAccount.
	 */
	boolean reloadPending = false;
	int pendingState = 0;
	/**
	 * Receives what 1 when the server check succeeds, and what 0 with an "errMsg" string when it
	 * fails.
	 */
	final Handler syncHandler = new SyncMessageHandler(this);
	/**
	 * Passed to SyncHelper.provision while provisioning runs.
	 */
	final Handler progressHandler = new ProgressHandler(this);
	final BroadcastReceiver receiver = new SettingsFinishReceiver(this);
	/**
	 * Set in onPause and handed to PausePinEntry.askIfDue on resume.
	 */
	private long pausedAt = 0;

	/** The current account as DB_EAS_ACCOUNT holds it (password still encoded). */
	static Account loadAccount(final Context context) {
		// With no row or a failed read, the account is returned with whatever defaults Account
		// has.
		final Account account = new Account();
		final AccountDatabase db = new AccountDatabase(context);
		try {
			final Cursor c = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			if (c.moveToFirst()) {
				account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
				account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
				account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
				account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
				account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
				account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
				account.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
				account.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
				account.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
				account.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// The protocol version is not read from the row. Setting null to "" lets callers compare
		// it, for example with "2.5", without a null check.
		if (account.getProtocolVersion() == null) {
			account.setProtocolVersion("");
		}
		return account;
	}

	/** Clears the new mail notification state once the alerts are stopped. */
	static void stopSync(final SettingsExpList list) {
		AppState.notificationActive = false;
		AppState.notificationShown = false;
	}

	/** After a failed theme save: the stored values are read again (reloadAccount). */
	static void restoreDefaults(final SettingsExpList list) {
		list.reloadPending = true;
	}

	/** Reads the collections, contact filters and email theme of the settings row. */
	static void reloadAccount(final SettingsExpList list) {
		list.reloadPending = false;
		final AccountDatabase db = new AccountDatabase(list.context);
		try {
			// The settings row lives in its own table, whose name is suffixed with the current key
			// hash, like the account table.
			final Cursor c = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			if (c.moveToFirst()) {
				list.collectionList = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
				list.contactFilters = c.getInt(c.getColumnIndexOrThrow("CONTACT_FILTERS"));
				list.emailTheme = c.getInt(c.getColumnIndexOrThrow("EMAIL_THEME"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// A null COLLECTION column, or an earlier null, becomes "" so that toUpperCase in
		// onPrepareDialog cannot fail.
		if (list.collectionList == null) {
			list.collectionList = "";
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		context = this;
		inflater = getLayoutInflater();
		setTitle(R.string.settings_string);
		account = loadAccount(this);
		// The static account is set before the adapter is built, so anything reading settingsStore
		// during list setup sees this account.
		settingsStore = account;
		reloadAccount(this);
		setListAdapter(new SettingsExpAdapter(this));
	}

	/** Groups without sub-items, by their index in settings_level1_list. */
	final void onGroupClick(final int group) {
		// Each click starts with the flag cleared; only case 7 sets it again before opening
		// PinPrompt.
		EASSync.pinRequired = false;
		switch (group) {
		case 1:
			showDialog(1);
			break;
		case 3:
			startActivityForResult(new Intent(this, RTimeZone.class), 0);
			break;
		case 5:
			showDialog(4);
			break;
		case 6:
			// the server is asked first; SyncMessageHandler opens the screen (what 1)
			EASSync.suppressAlerts = false;
			// retrySync closes this progress screen by its request code 9, on success and on
			// failure alike.
			startActivityForResult(new Intent(this, ProgressView.class).putExtra("PROGRESSBAR_LABEL",
					getString(R.string.titleOutOfOffice)), 9);
			// Out of office opens only after the server check reports success to syncHandler.
			new SyncRetryThread(this).start();
			break;
		case 7:
			EASSync.pinRequired = true;
			startActivityForResult(new Intent(this, PinPrompt.class).putExtra("IS_PIN", true), 25);
			break;
		default:
			break;
		}
	}

	/** Sub-items of the account, sync and email groups, by their text. */
	final void onChildClick(final String item) {
		EASSync.pinRequired = false;
		// The item is looked up by text in the account list, then the sync list, then the email
		// list, and the first list that holds it wins. indexOf returns -1 when the text is absent,
		// which falls through to the next switch.
		switch (Arrays.asList(getResources().getStringArray(R.array.settings_account_sub_list)).indexOf(item)) {
		case 0:
			showDialog(5);
			return;
		case 1:
			showDialog(6);
			return;
		default:
			break;
		}
		switch (Arrays.asList(getResources().getStringArray(R.array.settings_sync_sub_list)).indexOf(item)) {
		case 0:
			showDialog(2);
			return;
		case 1:
			startActivityForResult(new Intent(this, AutoSyncSettings.class), 0);
			return;
		case 2:
			startActivityForResult(new Intent(this, FullSync.class), 0);
			return;
		case 3:
			// Request 11 only gets the wipe check in onActivityResult; the account is not
			// reloaded.
			startActivityForResult(new Intent(this, ScheduledList.class).putExtras(new AppState().buildBundle(this)), 11);
			return;
		default:
			break;
		}
		switch (Arrays.asList(getResources().getStringArray(R.array.settings_email_sub_list)).indexOf(item)) {
		case 0:
			startActivityForResult(new Intent(this, EmailPreferences.class), 0);
			break;
		case 1:
			startActivityForResult(new Intent(this, NewMailAlerts.class), 0);
			break;
		case 2:
			showDialog(3);
			break;
		case 3:
			startActivityForResult(new Intent(this, EmailFilters.class), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks that the server answers the Settings command (provisioning first after a provisioning
	 * error), then opens Out of office through SyncMessageHandler (what 1); a failure goes to it as
	 * what 0, or is shown when it came from the retry itself.
	 */
	final void retrySync() {
		// The flag is captured before it is cleared, so failures of a provisioning retry are shown
		// directly while first-attempt failures go to syncHandler.
		final boolean retry = needsProvisioning;
		try {
			SyncHelper.initialize(context, account.getEmail());
			if (needsProvisioning) {
				needsProvisioning = false;
				SyncHelper.provision(account, progressHandler);
			}
			SyncManager.fetchSettings(context, account);
			// The progress screen is closed before the handler is told, so the next screen opens
			// over this one.
			finishActivity(9);
			syncHandler.sendEmptyMessage(1);
		} catch (SyncException e) {
			finishActivity(9);
			if (retry) {
				// String.valueOf turns a null message into the text "null" instead of throwing.
				showAlert(String.valueOf(e.getMessage()), "ERROR");
			} else {
				final Message msg = syncHandler.obtainMessage(0);
				final Bundle data = new Bundle();
				data.putString("errMsg", String.valueOf(e.getMessage()));
				msg.setData(data);
				syncHandler.sendMessage(msg);
			}
		}
	}

	final void showAlert(final String message, final String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new SettingsFinishOnWipeListener(this)).create().show();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// A single builder with the alert icon serves all six dialogs; the switch adds the parts
		// for each id.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert);
		switch (id) {
		case 1:
			// Managed dialogs are built once per id, so this initial choice comes from
			// contactFilters when the dialog is first shown; only id 2 is refreshed in
			// onPrepareDialog.
			return builder.setTitle(R.string.contact_title)
					.setSingleChoiceItems(R.array.contact_filter_list, contactFilters, new ContactFiltersChoiceListener(this))
					.setPositiveButton(android.R.string.ok, new SaveContactFiltersListener(this))
					.setNegativeButton(android.R.string.cancel, new ContactFiltersCancelListener(this))
					.setOnKeyListener(new ContactFiltersKeyListener(this)).create();
		case 2:
			final short type = account.getAccountType();
			return builder.setTitle(R.string.what_sync)
					.setMultiChoiceItems(type == 14 || type == 15 || type == 16 ? R.array.what_to_sync_zl : R.array.what_to_sync,
							null, new SyncItemsCheckListener(this))
					.setPositiveButton(android.R.string.ok, new SyncCollectionsConfirmListener(this))
					.setNegativeButton(android.R.string.cancel, new SettingsExpListCancelListener(this)).create();
		case 3:
			return builder.setTitle(R.string.email_theme_title)
					.setSingleChoiceItems(R.array.email_theme_list, emailTheme, new EmailThemeChoiceListener(this))
					.setPositiveButton(android.R.string.ok, new SaveEmailThemeListener(this))
					.setNegativeButton(android.R.string.cancel, new SettingsExpListCancelListener(this))
					.setOnKeyListener(new EmailThemeKeyListener(this)).create();
		case 4:
			return builder.setTitle(R.string.Alert).setMessage(R.string.settings_stop_alerts)
					.setPositiveButton(android.R.string.ok, new StopAlertListener(this))
					.setNegativeButton(android.R.string.cancel, new SettingsExpListCancelListener(this)).create();
		case 5:
			return builder.setTitle(R.string.title_account_setup).setMessage(R.string.settings_edit_account)
					.setPositiveButton(android.R.string.ok, new OpenAccountSettingsListener(this))
					.setNegativeButton(android.R.string.cancel, new OpenAccountSettingsCancelListener(this)).create();
		case 6:
			return builder.setTitle(R.string.title_account_setup).setMessage(R.string.settings_remove_account)
					.setPositiveButton(android.R.string.ok, new RemoveAccountListener(this))
					.setNegativeButton(android.R.string.cancel, new SettingsExpListCancelListener(this)).create();
		default:
			// An id outside 1–6 gets no dialog.
			return null;
		}
	}

	/** The what to sync dialog shows the stored collections each time. */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The rows are re-read each time so the checks match the stored collections, not an
			// earlier unsaved tap.
			reloadAccount(this);
			final ListView list = ((AlertDialog) dialog).getListView();
			final String[] names = { "EMAIL", "CONTACT", "CALENDAR", "TASKS" };
			// Commas at both ends make each name match a whole token. For example,
			// "email,Calendar" becomes ",EMAIL,CALENDAR,", which checks rows 1 and 3 and leaves
			// rows 2 and 4 unchecked.
			final String selected = "," + collectionList.toUpperCase() + ",";
			boolean all = true;
			for (int i = 1; i < list.getCount(); i++) {
				// Row i maps to names[i - 1], because row 0 is the select-all row.
				list.setItemChecked(i, selected.contains("," + names[i - 1] + ","));
				all &= list.isItemChecked(i);
			}
			// Row 0 is checked only when every other row is checked; it is also checked when the
			// list has no other rows.
			list.setItemChecked(0, all);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		if (PolicyManager.deviceWiped) {
			finish();
		} else if (requestCode == 0) {
			account = loadAccount(this);
			settingsStore = account;
			reloadAccount(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onActivityResult or another screen's onCreate clears this before onResume when control
		// returns from this app's own screens.
		EASSync.paused = true;
		pausedAt = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// Only a resume with the flag still set, such as coming back from outside the app, asks
		// for the PIN.
		if (EASSync.paused) {
			PausePinEntry.askIfDue(this, pausedAt);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the empty catch lets onStop finish.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
