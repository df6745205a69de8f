/*
 * Collects and checks mail account details on one form, either for a new account or, when ACTION
 * is 5 and the current account table has a row, for the stored account that onCreate loads. For a
 * new account, reloadDialog and AccountSetupThread lead to onAccountSaved. That method stores
 * default sync settings and then starts either a policy request (type 17) or a version query, each
 * behind the ProgressView screen opened with request 33. An edited account goes through
 * saveChanges, which picks one of four outcomes: a full reset, a password check, a signature
 * update or a plain save. Background steps report back through accountHandler, and onPause and
 * onResume together decide when a PIN entry screen must interrupt editing.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.SyncSchedule;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncRequest;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.ProviderList;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

import java.util.Calendar;

public class AccountSettings extends Activity {
	/**
	 * Signature text read from the form, taken only when action is 5.
	 */
	private String signature = "";
	/**
	 * Collection lists saved as COLLECTION and passed as SYNC_COLLECTION; the second, without
	 * TASKS, is used for account types 14, 15 and 16. syncCollectionsDefault is replaced by the
	 * extra returned on request 0.
	 */
	String syncCollectionsDefault = "EMAIL,CONTACT,CALENDAR,TASKS";
	String syncCollectionsNoTasks = "EMAIL,CONTACT,CALENDAR";
	/**
	 * Sync options are kept as strings so they go straight into the settings table and the bundle;
	 * all three are overwritten from request 0's result.
	 */
	String directPush = "1";
	String periodicSync = "0";
	String mailSettings = "2";
	/**
	 * Mode taken from the ACTION extra. Value 5 together with recordCount > 0 means the stored
	 * account is edited, and 6 or 31 hides the signature field.
	 */
	int action = 5;
	/**
	 * Request code for the PIN screen that onResume opens when pendingPinCheck is not set; request
	 * 25 is used when it is.
	 */
	final int pinRequestCode = 10;
	/**
	 * Type from the "Account Type" extra, replaced by the stored ACCOUNT_TYPE in edit mode; it
	 * stays -1 until onCreate runs.
	 */
	short accountType = -1;
	/**
	 * When true, onCreate does not copy the account values into the form fields.
	 */
	boolean providerMode = false;
	Account account = new Account();
	TextView settingsLabel;
	PowerManager.WakeLock wakeLock;
	/**
	 * Rows in the current account table, counted in onCreate. Above zero it enables edit mode
	 * (with action 5) and the pause and resume PIN checks; onAccountDeleted sets it back to 0.
	 */
	int recordCount = 0;
	/**
	 * Stored server, SSL flag, username, domain and email loaded in onCreate. saveChanges compares
	 * the form against these to decide whether the account must be set up again.
	 */
	String serverName = "";
	int ssl = 0;
	String username = "";
	String domain = "";
	String email = "";
	/**
	 * Stored signature and decoded password. A null stored signature becomes "", and a null
	 * savedPassword turns off the password-change check in saveChanges.
	 */
	String savedSignature = "";
	String savedPassword = "";
	/**
	 * Milliseconds of the last onPause that had a stored account; onResume measures the time away
	 * from this.
	 */
	long lastActivityTime = 0;
	/**
	 * Read and cleared by onResume. When set, the PIN screen uses request 25 and only the
	 * inactivity rules apply.
	 */
	boolean pendingPinCheck = false;
	/**
	 * Result of isFinishing() at the last onPause; onDestroy clears AppState.reminderActive only
	 * when this is false.
	 */
	private boolean wasFinishing;
	private final int otherRequestCode = 11;
	Context context;
	Application application;

	// Does nothing.
	static void doNothing() {
	}

	// Does nothing; the setup steps are not logged.
	static void logDebug() {
	}

	/**
	 * Error 601: the server refuses the device. Retry runs the setup again, Remove deletes the
	 * partnership.
	 */
	static void showRetryDialog(AccountSettings settings) {
		// The progress screen opened with request 33 is closed before the choice is shown.
		settings.finishActivity(33);
		new AlertDialog.Builder(settings).setTitle(R.string.title_account_setup)
				.setMessage(R.string.account_error_601).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.retry_button, new ConfirmRetryListener(settings))
				.setNegativeButton(R.string.remove_partnership, new RemovePartnershipListener(settings))
				.create().show();
	}

	static void performClearAccount(AccountSettings settings) {
		clearFields(settings);
	}

	/**
	 * Shows the progress screen (request 33) and saves the entered account on AccountSetupThread;
	 * onAccountSaved goes on from there.
	 */
	final void reloadDialog() {
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_server_policy_info));
		// The setup thread starts right after the progress screen is requested, so the work runs
		// while that screen is shown.
		startActivityForResult(intent, 33);
		startSetupThread(this);
	}

	/**
	 * OK on an existing account: the changes are checked and saved.
	 */
	final void startSyncRestore() {
		saveChanges(this);
	}

	/**
	 * After a confirmed change of server or user details the account is set up again; the setup
	 * thread removes the data synchronized so far.
	 */
	final void resetSyncState() {
		// reloadDialog starts an activity, so it is posted to the UI thread and callers on other
		// threads can use this method.
		runOnUiThread(new Runnable() {
			public void run() {
				reloadDialog();
			}
		});
	}

	/**
	 * Called on the setup thread once the account is saved: the sync settings are stored, then
	 * Hotmail gets its policy request at once and other servers are asked for their protocol
	 * version first.
	 */
	final void onAccountSaved() {
		// This step only writes to the database, so it runs on the calling thread; the next step
		// starts activities and therefore moves to the UI thread.
		saveSyncSettings(this);
		runOnUiThread(new Runnable() {
			public void run() {
				if (account.getAccountType() == 17) {
					startPolicyRequest(AccountSettings.this);
				} else {
					fetchVersionInfo(AccountSettings.this);
				}
			}
		});
	}

	/**
	 * The account data was removed: the stored account list is numbered again.
	 */
	final void onAccountCleared() {
		new AccountPrefsMigrationThread(this).start();
	}

	/**
	 * The account no longer exists: no stored row is read any more, and an edited account's
	 * screen closes.
	 */
	final void onAccountDeleted() {
		recordCount = 0;
		if (action == 5) {
			finish();
		}
	}

	/**
	 * Copies every form field into account and returns true only when server, username, password
	 * and email are all non-blank. For actions other than 5, the email must also pass
	 * checkEmailAddress. On failure it shows an alert and focuses the first empty field in the
	 * order server, username, password, domain, email.
	 */
	final boolean validateInput() {
		boolean valid = false;
		// Records the SSL flag held before the checkbox is read, so saveChanges can compare it
		// with the new one. A stored account keeps the flag loaded in onCreate.
		if (action != 5 || recordCount <= 0)
			ssl = account.getSsl();
		account.setServerName(((EditText) AccountSettings.this
				.findViewById(R.id.txtAccSetServer)).getText().toString().trim());
		if (((CheckBox) AccountSettings.this
				.findViewById(R.id.chckBxAccSetSsl)).isChecked())
			account.setSsl(1);
		else
			account.setSsl(0);
		account.setUsername(((EditText) AccountSettings.this
				.findViewById(R.id.txtAccSetUsername)).getText().toString()
				.trim());
		account.setPassword(((EditText) AccountSettings.this
				.findViewById(R.id.txtAccSetPassword)).getText().toString()
				.trim());
		account.setDomain(((EditText) AccountSettings.this
				.findViewById(R.id.txtAccSetDomain)).getText().toString().trim());
		account.setEmail(((EditText) AccountSettings.this
				.findViewById(R.id.txtAccSetEmailAdd)).getText().toString()
				.trim());
		// Types 17 and 15 hide the email field and relabel username as the email address, so the
		// username is used as the email.
		if (accountType == 17) {
			account.setEmail(account.getUsername());
		} else if (accountType == 15) {
			account.setEmail(account.getUsername());
		}
		// Domain is not among the required values.
		boolean informationMissing = (account.getServerName().trim().length() == 0
				|| account.getUsername().trim().length() == 0
				|| account.getPassword().trim().length() == 0 || account.getEmail().trim()
				.length() == 0);
		// The signature is taken only for action 5; in other modes account keeps whatever
		// signature it had.
		if (action == 5) {
			signature = ((EditText) this
					.findViewById(R.id.txtAccSetSignature)).getText()
					.toString();
			account.setSignature(signature);
		}
		if (informationMissing) {
			showAlert(this.getResources().getString(
					R.string.alert_no_information));

			if (account.getServerName().trim().length() == 0)
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetServer)).requestFocus();
			else if (account.getUsername().trim().length() == 0)
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetUsername)).requestFocus();
			else if (account.getPassword().trim().length() == 0)
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetPassword)).requestFocus();
			else if (account.getDomain().trim().length() == 0)
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetDomain)).requestFocus();
			else if (account.getEmail().trim().length() == 0)
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetEmailAdd)).requestFocus();
		} else {
			// The result is {rejected, already registered}. It blocks only when action is not 5,
			// so editing a stored account is not refused because its own address is already in the
			// accounts list.
			boolean[] trip = checkEmailAddress(account.getEmail().trim());
			if (trip[0] && action != 5) {
				if (trip[1]) {
					showAlert(this.getResources().getString(
							R.string.account_exist));
					((EditText) AccountSettings.this
							.findViewById(R.id.txtAccSetEmailAdd))
							.requestFocus();
				} else {
					showAlert(this.getResources().getString(
							R.string.alert_NotValid_Email));
					((EditText) AccountSettings.this
							.findViewById(R.id.txtAccSetEmailAdd))
							.requestFocus();
				}
			} else
				valid = true;
		}
		return valid;
	}

	// Returns {invalid or already registered, already registered}
	private boolean[] checkEmailAddress(String email) {
		int icount = 0;
		int atPos = email.trim().indexOf("@");
		int dotPos = email.trim().indexOf(".");
		int pos = email.trim().indexOf("@");
		boolean[] b = new boolean[2];
		// Count the '@' characters in the address
		do {
			pos = email.trim().indexOf("@", pos + 1);
			++icount;
		} while (pos != -1);
		if (email.length() == 0)
			b[0] = true;
		else if (icount > 1)
			b[0] = true;
		else if (atPos < 0 || dotPos < 0 || atPos > 0 || dotPos > 0
				|| dotPos == 0) {
			// An address without '@' is rejected; the checks below run when the '@' has at least
			// one character before it.
			if (atPos < 0) {
				b[0] = true;
			} else if (atPos > 0) {
				// Nothing after the '@', as in "john@", is rejected.
				if (email.trim().substring(atPos + 1).length() == 0) {
					b[0] = true;
				} else if (dotPos < 0 || dotPos == 0) {
					b[0] = true;
				} else if (dotPos > 0) {
					// checkDot runs from the first dot to the end, checkAt from the '@' to the
					// end, and dAtPart from the start up to and including the '@'.
					String checkDot = email.trim().substring(dotPos);
					String checkAt = email.trim()
							.substring(atPos, email.trim().length());

					String dAtPart = email.trim().substring(0, atPos + 1);
					int nextDotPos = checkAt.indexOf(".");
					String lastDotPart = email.trim().substring(
							email.trim().lastIndexOf(".") + 1);
					int dotAtPos = dAtPart.indexOf(".@");
					int atDotPos = checkAt.indexOf("@.");
					int bestPartnextDotPart = checkAt.indexOf("..");
					// In order, these reject: a first dot that is the last character, a dot right
					// before or after the '@', an empty part after the last dot, no dot after the
					// '@' (for example "a.b@c"), ".." after the '@', and ".." inside the part
					// before the '@'.
					if (checkDot.length() == 1) {
						b[0] = true;
					} else if (dotAtPos > 0 || atDotPos != -1) {
						b[0] = true;
					} else if (lastDotPart.length() == 0) {
						b[0] = true;
					} else if (nextDotPos < 0) {
						b[0] = true;
					} else if (bestPartnextDotPart > 0) {
						b[0] = true;
					} else if (atPos > 0 && email.length() > 0) {
						if (email.substring(0, atPos).indexOf("..") > 0) {
							b[0] = true;
						}
					}
				}
			}
		}

		// The lookup runs only for addresses that passed the format checks. Any database error is
		// swallowed, which leaves the address treated as not registered.
		if (!b[0]) {
			AccountsListDatabase mAccountsListDatabase = new AccountsListDatabase(
					this);
			try {
				String user = email;
				Cursor cursor = mAccountsListDatabase.selectByEquals(
						"DB_EAS_ACCOUNTSLIST", "USERNAME", user);
				if (cursor.moveToFirst()) {
					b[1] = true;
				}
				if (cursor != null)
					cursor.close();
			} catch (Exception ex) {
			} finally {
				mAccountsListDatabase.close();
			}
			if (b[1]) {
				b[0] = true;
			}
		}
		return b;
	}

	static void startSetupThread(AccountSettings settings) {
		new AccountSetupThread(settings).start();
	}

	/**
	 * Sends command 144 for the account through its dispatcher while a partial wake lock keeps the
	 * device running; this method releases the lock only on failure.
	 */
	static void startPolicyRequest(AccountSettings settings) {
		settings.wakeLock = ((PowerManager) settings
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		settings.wakeLock.acquire();
		try {
			EASSync.syncAborted = false;
			// The policy key is emptied before the command is queued.
			settings.account.setPolicy("");
			SyncRequest command = new SyncRequest();
			command.account = settings.account;
			command.handler = settings.accountHandler;
			command.context = settings.application.getApplicationContext();
			command.application = settings.application;
			// onAccountSaved reaches this method only for type 17. These password rules match the
			// ones startAccountSetup sets when it detects m.hotmail.com.
			settings.account.setMinPassLength(4);
			settings.account.setPasswordComplexity(1);
			// Message 2 is queued to accountHandler before the command is dispatched.
			settings.accountHandler.sendEmptyMessage(2);
			command.command = 144;
			SyncDispatcher.forAccount(settings.account.getEmail()).dispatch(command);
		} catch (Exception ex) {
			// On failure the lock is released, the progress screen is closed and accountHandler
			// gets message 0 with the exception text under errMsg.
			ex.printStackTrace();
			settings.wakeLock.release();
			settings.finishActivity(33);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			settings.accountHandler.sendMessage(message);
		}
	}

	/**
	 * Builds extras describing the current sync choices. The account's own type is used, and the
	 * accountType field only when account is null. Types 14, 15 and 16 get the list without TASKS;
	 * for example, type 16 yields "EMAIL,CONTACT,CALENDAR".
	 */
	static Bundle buildSyncSettings(AccountSettings settings) {
		Bundle bundle = new Bundle();
		if (settings.account != null) {
			switch (settings.account.getAccountType()) {
			case 14:
			case 15:
			case 16:
				bundle.putString("SYNC_COLLECTION", settings.syncCollectionsNoTasks);
				break;
			default:
				bundle.putString("SYNC_COLLECTION", settings.syncCollectionsDefault);
				break;
			}
		} else {
			switch (settings.accountType) {
			case 14:
			case 15:
			case 16:
				bundle.putString("SYNC_COLLECTION", settings.syncCollectionsNoTasks);
				break;
			default:
				bundle.putString("SYNC_COLLECTION", settings.syncCollectionsDefault);
				break;
			}
		}
		bundle.putString("DIRECT_PUSH", settings.directPush);
		bundle.putString("PERIODIC_SYNC", settings.periodicSync);
		bundle.putString("MAIL_SETTINGS", settings.mailSettings);
		bundle.putInt("ACTION", settings.action);
		return bundle;
	}

	/**
	 * Empties the credential fields. For type 17 the server, SSL, domain and signature are kept,
	 * since onCreate preset or hid those for that type.
	 */
	static void clearFields(AccountSettings settings) {
		((EditText) settings.findViewById(R.id.txtAccSetPassword)).setText("");
		((EditText) settings.findViewById(R.id.txtAccSetUsername)).setText("");
		((EditText) settings.findViewById(R.id.txtAccSetEmailAdd)).setText("");
		if (settings.accountType != 17) {
			((EditText) settings.findViewById(R.id.txtAccSetServer)).setText("");
			((CheckBox) settings.findViewById(R.id.chckBxAccSetSsl)).setChecked(false);
			((EditText) settings.findViewById(R.id.txtAccSetDomain)).setText("");
			((EditText) settings.findViewById(R.id.txtAccSetSignature)).setText("");
		}
	}

	/**
	 * Writes a ten-column settings row to the current key's DB_EAS_SETTINGS table: insert when the
	 * table is empty, update otherwise. The type comes from the accountType field, not from
	 * account, so a type that startAccountSetup later sets on account does not change the choice.
	 */
	static void saveSyncSettings(AccountSettings settings) {
		AccountDatabase db = new AccountDatabase(settings.context);
		try {
			String[] colValues = new String[10];
			String[] colNames = new String[] { "COLLECTION", "DIRECT_PUSH",
					"PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES",
					"MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE",
					"EMAIL_ALERT_FILTERS", "REMINDERS", "EMAIL" };
			colValues[0] = settings.syncCollectionsDefault;
			colValues[1] = String.valueOf(settings.directPush);
			colValues[2] = String.valueOf(settings.periodicSync);
			colValues[3] = String.valueOf(settings.mailSettings);
			colValues[4] = "1";
			// Types 14 and 16 get collections without TASKS and SAVE_SENT_MESSAGES "0". Type 15
			// gets no TASKS but keeps "1". All other types keep syncCollectionsDefault and "1".
			switch (settings.accountType) {
			case 14:
			case 16:
				colValues[0] = settings.syncCollectionsNoTasks;
				colValues[4] = "0";
				break;
			case 15:
				colValues[0] = settings.syncCollectionsNoTasks;
				break;
			default:
				break;
			}
			colValues[5] = "0";
			colValues[6] = "";
			colValues[7] = "";
			colValues[8] = "1";
			// The EMAIL column holds HashUtil.defaultKey, not the account's address.
			colValues[9] = HashUtil.defaultKey;
			if (db.countRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash()) == 0) {
				db.insertValues("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(),
						colNames, colValues);
			} else {
				db.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(),
						colNames, colValues);
			}
			Advanced.changed = false;
		} catch (Exception ex) {
			// Errors are only printed; the caller is not told that the settings were not saved.
			ex.printStackTrace();
		} finally {
			db.close();
		}
	}

	static void fetchVersionInfo(AccountSettings settings) {
		// Uses the same request-33 progress screen as the setup, labelled for the version query,
		// with VersionInfoThread doing the work.
		Intent intent = new Intent(settings, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL",
				settings.getString(R.string.fetching_version_info));
		settings.startActivityForResult(intent, 33);
		new VersionInfoThread(settings).start();
	}

	/**
	 * The order matters. Input is checked first. Then a change to server, SSL, username, domain or
	 * email asks for a full reset, and a changed password is checked on PasswordCheckThread. Only
	 * when none of these apply is the signature or domain written.
	 */
	static void saveChanges(AccountSettings settings) {
		AccountDatabase db = new AccountDatabase(settings.context);
		try {
			boolean signatureUnchanged;
			try {
				if (!settings.validateInput()) {
					return;
				}
				// Left-hand values were loaded in onCreate, right-hand ones come from the form
				// through validateInput. The SSL test uses ssl, which validateInput leaves at the
				// stored flag in edit mode.
				if (!settings.serverName.trim().equals(
						settings.account.getServerName().trim())
						|| settings.ssl != settings.account.getSsl()
						|| !settings.username.equals(settings.account.getUsername())
						|| !settings.domain.equals(settings.account.getDomain())
						|| !settings.email.equals(settings.account.getEmail())) {
					// Types 14, 15 and 16 get a different reset warning text.
					int messageId = settings.account.getAccountType() != 14
							&& settings.account.getAccountType() != 16
							&& settings.account.getAccountType() != 15 ? R.string.account_reset_alert
							: R.string.account_reset_alert_zim_lot;
					// The OK button is made clickable before each dialog, so it can be pressed
					// again after the dialog closes.
					Button ok = (Button) settings.findViewById(R.id.btnAccSetOk);
					if (ok != null) {
						ok.setClickable(true);
					}
					// Cancel leaves the form unchanged; OK hands over to AccountResetListener.
					new AlertDialog.Builder(settings)
							.setTitle(R.string.title_account_setup)
							.setMessage(messageId)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok,
									new AccountResetListener(settings))
							.setNegativeButton(R.string.cancel_button, null)
							.create().show();
					return;
				}
				// A null savedPassword skips this check. Otherwise any difference opens the
				// request-33 progress screen and hands the check to PasswordCheckThread.
				if (settings.savedPassword != null
						&& !settings.savedPassword.equals(settings.account.getPassword())) {
					Intent intent = new Intent(settings, ProgressView.class);
					intent.putExtra("PROGRESSBAR_LABEL",
							settings.getString(R.string.pass_validating_info));
					settings.startActivityForResult(intent, 33);
					new PasswordCheckThread(settings).start();
					return;
				}
				signatureUnchanged = settings.savedSignature.equals(settings.account
						.getSignature());
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			// A changed signature is written to the current account table and confirmed by a
			// dialog; its OK and key listeners take over from there, and database errors are
			// ignored.
			if (!signatureUnchanged) {
				try {
					String[] colValues = new String[1];
					String[] colNames = new String[] { "SIGNATURE" };
					colValues[0] = settings.account.getSignature();
					db.updateRows("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash(),
							colNames, colValues);
					Button ok = (Button) settings.findViewById(R.id.btnAccSetOk);
					if (ok != null) {
						ok.setClickable(true);
					}
					new AlertDialog.Builder(settings)
							.setTitle(R.string.title_account_setup)
							.setMessage(R.string.account_signature)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok,
									new AccountSettingsOkListener(settings))
							.setOnKeyListener(new AccountSettingsKeyListener(settings))
							.create().show();
				} catch (Exception ex) {
				}
			} else {
				// Nothing that needs the server has changed, so the domain is written back and the
				// activity closes with RESULT_OK; a database error leaves the screen open.
				try {
					String[] colValues = new String[1];
					String[] colNames = new String[] { "DOMAIN" };
					colValues[0] = settings.account.getDomain();
					db.updateRows("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash(),
							colNames, colValues);
					settings.setResult(RESULT_OK);
					settings.finish();
				} catch (Exception ex) {
				}
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Chooses the first command for a new account. Type 13 or a non-blank domain gives 100.
	 * Otherwise a server name of exactly m.hotmail.com switches the account to type 17, sets the
	 * type-17 password rules and gives 144, and any other server gives 101. For example, type 14
	 * with a blank domain on another server gives 101. Message 2 is sent before dispatch on every
	 * branch.
	 */
	static void startAccountSetup(AccountSettings settings) {
		settings.wakeLock = ((PowerManager) settings
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		settings.wakeLock.acquire();
		try {
			EASSync.syncAborted = false;
			settings.account.setPolicy("");
			SyncRequest command = new SyncRequest();
			command.account = settings.account;
			command.handler = settings.accountHandler;
			command.context = settings.application.getApplicationContext();
			command.application = settings.application;
			if (settings.account.getAccountType() != 13
					&& settings.account.getDomain().trim().length() == 0) {
				if (settings.account.getServerName().equals("m.hotmail.com")) {
					settings.account.setAccountType((short) 17);
					settings.account.setMinPassLength(4);
					settings.account.setPasswordComplexity(1);
					settings.account.setAccountType((short) 17);
					settings.accountHandler.sendEmptyMessage(2);
					command.command = 144;
				} else {
					settings.accountHandler.sendEmptyMessage(2);
					command.command = 101;
				}
			} else {
				command.command = 100;
				settings.accountHandler.sendEmptyMessage(2);
			}
			SyncDispatcher.forAccount(settings.account.getEmail()).dispatch(command);
		} catch (Exception ex) {
			// Failure releases the lock and sends message 0 with the exception text as errMsg.
			ex.printStackTrace();
			settings.wakeLock.release();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			settings.accountHandler.sendMessage(message);
		}
	}

	/**
	 * Final setup step, run while a wake lock is held. It encodes the password and provisions the
	 * account through SyncHelper. It then sets the per-email scheduler, ping and hash flags,
	 * starts PingService with START_SYNC and sends message 3 to accountHandler.
	 */
	static void updateAccount(AccountSettings settings) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		PowerManager.WakeLock lock = ((PowerManager) settings
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		lock.acquire();
		com.galmeren.conemail.provider.Account cipher = new com.galmeren.conemail.provider.Account();
		try {
			// A failed open is only printed; encoding is still attempted with the cipher.
			cipher.open();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			EASSync.syncAborted = false;
			settings.account.setPolicy("");
			// From here on account holds the encoded password, not the typed one.
			String encryptedPassword = cipher.encode(settings.account.getPassword());
			settings.account.setPassword(encryptedPassword);
			if (settings.account.getServerName().equals("m.hotmail.com")) {
				SyncHelper.initialize(settings.application, settings.account.getEmail());
				SyncHelper.provision(settings.account, null);
			} else {
				SyncHelper.initialize(settings.application, settings.account.getEmail());
				SyncHelper.provision(settings.account, null);
			}
			settings.finishActivity(33);
			lock.release();
			SyncScheduler.syncFlags.put(settings.account.getEmail(), Boolean.TRUE);
			PingManager.pingingAccounts.put(settings.account.getEmail(), Boolean.FALSE);
			HashUtil.cache.put(settings.account.getEmail(), Boolean.FALSE);
			Intent intent = new Intent(settings.context, PingService.class);
			intent.setAction("START_SYNC");
			// The service gets HashUtil.defaultKey as EMAIL rather than the account's address.
			intent.putExtra("EMAIL", HashUtil.defaultKey);
			settings.context.startService(intent);
			settings.accountHandler.sendEmptyMessage(3);
		} catch (SyncException ex) {
			// PingService is started on an SyncException as well, after the handler gets the error.
			lock.release();
			// A SyncException is reported to accountHandler as message 0 with errMsg.
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			settings.accountHandler.sendMessage(message);
			Intent intent = new Intent(settings.context, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", HashUtil.defaultKey);
			settings.context.startService(intent);
		} finally {
			// The lock is still held here only when an exception other than SyncException escaped
			// before its release; the lock is then freed and the progress screen closed before the
			// exception propagates.
			if (lock.isHeld()) {
				lock.release();
				settings.finishActivity(33);
			}
			cipher.close();
		}
	}

	/**
	 * Inserts two default schedule rows. An active DirectPush row with start 0 and end 23 goes
	 * into the table named from the account's email hash. An inactive ScheduleSync row with
	 * frequency 60 goes into the table named from the current key hash. The first row's frequency
	 * is the SyncSchedule default, and insert failures are only printed.
	 */
	public final void saveSyncSchedules() {
		AccountDatabase db = new AccountDatabase(context);
		try {
			String tableName = "DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(account.getEmail());
			String colNames[] = new String[] { "SYNC_TYPE", "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION" };
			String colValues[] = new String[colNames.length];
			SyncSchedule schedule = new SyncSchedule();
			schedule.setSyncType("DirectPush");
			schedule.setStartTime(0);
			schedule.setEndTime(23);
			schedule.setSyncDays(127);
			schedule.isActive = 1;
			colValues[0] = schedule.getSyncType();
			colValues[1] = String.valueOf(schedule.getStartTime());
			colValues[2] = String.valueOf(schedule.getEndTime());
			colValues[3] = String.valueOf(schedule.getSyncDays());
			colValues[4] = String.valueOf(schedule.getFrequency());
			colValues[5] = String.valueOf(schedule.isActive);
			colValues[6] = "Every";
			db.insertValues(tableName, colNames, colValues);

			tableName = "DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash();
			colNames = new String[] { "SYNC_TYPE", "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION" };
			colValues = new String[colNames.length + 1];
			schedule = new SyncSchedule();
			schedule.setSyncType("ScheduleSync");
			schedule.setStartTime(23);
			schedule.setEndTime(0);
			schedule.setSyncDays(127);
			schedule.setFrequency(60);
			schedule.isActive = 0;
			colValues[0] = schedule.getSyncType();
			colValues[1] = String.valueOf(schedule.getStartTime());
			colValues[2] = String.valueOf(schedule.getEndTime());
			colValues[3] = String.valueOf(schedule.getSyncDays());
			colValues[4] = String.valueOf(schedule.getFrequency());
			colValues[5] = String.valueOf(schedule.isActive);
			colValues[6] = "Every";
			db.insertValues(tableName, colNames, colValues);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}
	}

	final void showAlert(String message) {
		// Skipped while the activity is finishing, so no dialog is shown over a closing screen.
		if (!isFinishing()) {
			Button ok = ((Button) this.findViewById(R.id.btnAccSetOk));
			if (ok != null) {
				ok.setClickable(true);
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_account_setup).setMessage(message)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new FinishOnClickListener(this)).create().show();
		}
	}

	final void showConfirm(String message) {
		// Like showAlert, nothing is shown while finishing; Yes and No go to ConfirmYesListener
		// and ConfirmNoListener.
		if (!isFinishing()) {
			Button ok = ((Button) this.findViewById(R.id.btnAccSetOk));
			if (ok != null) {
				ok.setClickable(true);
			}
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.title_account_setup))
					.setMessage(message)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Yes", new ConfirmYesListener(this))
					.setNegativeButton("No", new ConfirmNoListener(this))
					.create().show();

		}
	}

	/**
	 * Handles results for requests 0, 9 and 25. After a remote wipe reported through
	 * PolicyManager.deviceWiped, the screen closes whatever the request was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen clears the pause flag set in onPause, so the onResume that follows
		// does not run the PIN check.
		EASSync.paused = false;
		try {
			if (PolicyManager.deviceWiped) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception ex) {
				}

				finish();
			} else {

				// Redirect to activity result according to request code
				switch (requestCode) {
				case 0: // Return from sync preferences
				{
					// The four extras replace the current settings; a missing key yields null for
					// that setting.
					if (data != null && data.getExtras() != null) {
						Bundle extras = data.getExtras();
						syncCollectionsDefault = extras
								.getString("SYNC_COLLECTION");
						directPush = extras.getString("DIRECT_PUSH");
						periodicSync = extras.getString("PERIODIC_SYNC");
						mailSettings = extras.getString("MAIL_SETTINGS");
					}
					((Button) AccountSettings.this
							.findViewById(R.id.btnAccSetOk))
							.setFocusableInTouchMode(true);
					((Button) AccountSettings.this
							.findViewById(R.id.btnAccSetOk))
							.requestFocusFromTouch();
				}
					break;
				case 9:
				{
					// Both outcomes close this screen. Only RESULT_OK passes a result on, with the
					// returned intent attached when PROCESS_ERROR is set.
					if (resultCode == RESULT_OK) {
						if (data != null
								&& data.getBooleanExtra("PROCESS_ERROR", false)) {
							setResult(RESULT_OK, data);
						} else
							setResult(RESULT_OK);
						finish();
					} else {
						finish();
					}
					break;
				}
				case 25: // Return from PIN entry
					// Cancelling the PIN screen, or any other code except RESULT_OK, keeps this
					// screen open; RESULT_OK closes it as on request 9.
					if (resultCode != RESULT_CANCELED) {
						if (resultCode == RESULT_OK) {
							if (data != null
									&& data.getBooleanExtra("PROCESS_ERROR",
											false)) {
								setResult(RESULT_OK, data);
							} else
								setResult(RESULT_OK);
							finish();
						}
					}
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets the mode from the extras and counts stored accounts. It then either presets the form
	 * for a new account of the given type or loads the stored account, and finally wires the
	 * buttons. A missing extras bundle throws, since only the finally block guards this code.
	 */
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accountsettings);
		AccountDatabase db = new AccountDatabase(this);
		EASSync.paused = false;
		try {
			Bundle bundle = getIntent().getExtras();
			action = bundle.getInt("ACTION");
			accountType = bundle.getShort("Account Type");
			providerMode = bundle.getBoolean("provider", false);

			settingsLabel = (TextView) AccountSettings.this
					.findViewById(R.id.lblAccSettings);
			context = getApplicationContext();
			application = getApplication();

			// A failed count leaves recordCount at 0, which puts the screen in new-account mode.
			try {
				recordCount = db.countRows("DB_EAS_ACCOUNT"
						+ HashUtil.currentKeyHash());
			} catch (Exception ex) {
			}

			if (action != 5 || recordCount <= 0) {
				// Types 15 and 17 get mail setting "3"; all others get "2".
				if (accountType == 17 || accountType == 15) {
					mailSettings = "3";
				} else {
					mailSettings = "2";
				}
				// Types 14 and 16 only set a server hint. Types 15 and 17 fix the server name and
				// SSL on account, hide the server, SSL, email and domain fields and relabel
				// username as the email address.
				switch (accountType) {
				case 14:
					((EditText) AccountSettings.this
							.findViewById(R.id.txtAccSetServer))
							.setHint("traveler.lotus.com/servlet/traveler");
					break;
				case 15:
					account.setServerName("m.google.com");
					account.setSsl(1);
					((EditText) AccountSettings.this
							.findViewById(R.id.txtAccSetDomain))
							.setHint("Blank if not known");
					TextView googleEx = (TextView) AccountSettings.this
							.findViewById(R.id.ex_textView1);
					googleEx.setVisibility(View.VISIBLE);
					googleEx.setTextColor(Color.WHITE);
					googleEx.setText("  example@gmail.com  or  example@business.com");
					((CheckBox) this.findViewById(R.id.chckBxAccSetSsl))
							.setChecked(true);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetServer))
							.setVisibility(View.GONE);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetEmailAdd))
							.setVisibility(View.GONE);
					((CheckBox) this.findViewById(R.id.chckBxAccSetSsl))
							.setVisibility(View.GONE);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetUsername))
							.setText(R.string.email_address_string);
					((EditText) this.findViewById(R.id.txtAccSetServer))
							.setText("m.google.com");
					((EditText) this.findViewById(R.id.txtAccSetServer))
							.setVisibility(View.GONE);
					((EditText) this.findViewById(R.id.txtAccSetEmailAdd))
							.setVisibility(View.GONE);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetSsl)).setVisibility(View.GONE);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetDomain))
							.setVisibility(View.GONE);
					((EditText) AccountSettings.this
							.findViewById(R.id.txtAccSetDomain))
							.setVisibility(View.GONE);
					break;
				case 16:
					((EditText) AccountSettings.this
							.findViewById(R.id.txtAccSetServer))
							.setHint("testzimbra.com");
					break;
				case 17:
					account.setServerName("m.hotmail.com");
					TextView tv = (TextView) AccountSettings.this
							.findViewById(R.id.ex_textView1);
					tv.setVisibility(View.VISIBLE);
					tv.setTextColor(Color.WHITE);
					account.setSsl(1);
					tv.setText(" example@hotmail.com  or  example@live.com");

					((CheckBox) this.findViewById(R.id.chckBxAccSetSsl))
							.setChecked(true);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetServer))
							.setVisibility(View.GONE);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetDomain))
							.setVisibility(View.GONE);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetEmailAdd))
							.setVisibility(View.GONE);
					((CheckBox) this.findViewById(R.id.chckBxAccSetSsl))
							.setVisibility(View.GONE);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetUsername))
							.setText(R.string.email_address_string);
					((EditText) this.findViewById(R.id.txtAccSetServer))
							.setText("m.hotmail.com");
					((EditText) this.findViewById(R.id.txtAccSetServer))
							.setVisibility(View.GONE);
					((EditText) this.findViewById(R.id.txtAccSetDomain))
							.setVisibility(View.GONE);
					((EditText) this.findViewById(R.id.txtAccSetEmailAdd))
							.setVisibility(View.GONE);
					((TextView) AccountSettings.this
							.findViewById(R.id.lblAccSetSsl)).setVisibility(View.GONE);
					break;
				}
				account.setAccountType(accountType);
			} else {
				try {
					// Prepared before the stored password is decoded; AppState.cleanup in the
					// finally block runs on every path.
					AppState.prepareBlowFish();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				{
					Cursor cursor = db
							.getAccounts("DB_EAS_ACCOUNT"
									+ HashUtil.currentKeyHash());
					// Only the first row is read; recordCount > 0 here, since it was counted from
					// the same table.
					cursor.moveToFirst();

					serverName = cursor.getString(cursor
							.getColumnIndexOrThrow("SERVER_NAME"));
					account.setServerName(serverName);

					ssl = cursor.getInt(cursor.getColumnIndexOrThrow("SSL"));
					account.setSsl(ssl);

					username = cursor.getString(cursor
							.getColumnIndexOrThrow("USERNAME"));
					account.setUsername(username);

					com.galmeren.conemail.provider.Account cipher = new com.galmeren.conemail.provider.Account();
					try {
						cipher.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The cipher turns the stored PASSWORD column back into plain text; the result
					// also becomes savedPassword for saveChanges.
					String sOldPass = cipher.findByPassword(cursor.getString(cursor
							.getColumnIndexOrThrow("PASSWORD")));
					cipher.close();
					savedPassword = sOldPass;

					account.setPassword(savedPassword);

					domain = cursor.getString(cursor
							.getColumnIndexOrThrow("DOMAIN"));
					account.setDomain(domain);

					String serverType = cursor.getString(cursor
							.getColumnIndexOrThrow("SERVER_TYPE"));
					account.setServerType(serverType);

					email = cursor.getString(cursor
							.getColumnIndexOrThrow("EMAIL"));
					account.setEmail(email);

					savedSignature = cursor.getString(cursor
							.getColumnIndexOrThrow("SIGNATURE"));
					if (savedSignature == null)
						savedSignature = "";
					account.setSignature(savedSignature);

					account.setIgnoreSsl(0);
					String PIN = cursor.getString(cursor
							.getColumnIndexOrThrow("PIN"));
					account.setPin(PIN);
					PIN = cursor.getString(cursor
							.getColumnIndexOrThrow("CONFIRM_PIN"));
					account.setConfirmPin(PIN);

					// A table without a CONTACT_NATIVE column makes getColumnIndexOrThrow throw
					// IllegalArgumentException, which leaves contactNative unset.
					try {
						// Retrieve the NATIVE_ID associated to this account, if
						// possible
						int nativeId = cursor.getInt(cursor
								.getColumnIndexOrThrow("CONTACT_NATIVE"));
						account.setContactNative(nativeId);
					} catch (IllegalArgumentException e) {
					}

					account.setAccountType(cursor.getShort(cursor
							.getColumnIndexOrThrow("ACCOUNT_TYPE")));
					// The stored type is also published to ProviderList and replaces the
					// accountType field, so later type checks see the stored value.
					ProviderList.accountType = account.getAccountType();
					cursor.close();
					accountType = account.getAccountType();
				}
			}
			// In provider mode the fields keep what the layout and the type presets gave them.
			if (!providerMode) {
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetServer)).setText(account
						.getServerName());

				if (account.getSsl() == 1) {
					((CheckBox) this.findViewById(R.id.chckBxAccSetSsl))
							.setChecked(true);
				}
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetUsername)).setText(account
						.getUsername());
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetPassword)).setText(account
						.getPassword());
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetDomain)).setText(account
						.getDomain());
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetEmailAdd)).setText(account
						.getEmail());
				((EditText) this.findViewById(R.id.txtAccSetSignature))
						.setText(account.getSignature());
			}
			if (action == 5 && recordCount > 0) {
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetEmailAdd)).setFocusable(false);
				((EditText) AccountSettings.this
						.findViewById(R.id.txtAccSetEmailAdd)).setEnabled(false);
			}
			final Button btnAdvance = (Button) this
					.findViewById(R.id.btnAccSetAdvance);
			// Actions 6 and 31 hide the signature; validateInput reads it only for action 5
			// anyway.
			if (action == 6 || action == 31) {
				((EditText) this.findViewById(R.id.txtAccSetSignature))
						.setVisibility(View.GONE);
				((TextView) this.findViewById(R.id.lblAccSetSignature))
						.setVisibility(View.GONE);
			}
			btnAdvance.setFocusable(true);
			btnAdvance
					.setOnClickListener(new AdvancedClickListener(this, btnAdvance));
			final CheckBox CheckBox = (CheckBox) this
					.findViewById(R.id.chckBxAccSetSsl);
			CheckBox.setOnClickListener(new AccountSettingsSslFocusListener(this, CheckBox));

			final Button btnCancel = (Button) this
					.findViewById(R.id.btnAccSetCancel);
			btnCancel.setOnClickListener(new ClearAccountClickListener(this));
			final Button btnSubmit = (Button) this
					.findViewById(R.id.btnAccSetOk);
			btnSubmit.setFocusable(true);
			btnSubmit.setOnClickListener(new SyncButtonClickListener(this,
					btnSubmit, db));
		} finally {
			db.close();
			AppState.cleanup();
		}
	}

	/**
	 * Id 19 is an indeterminate progress dialog that cannot be cancelled; other ids use the
	 * default.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 19:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage("Trying to detect settings");
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Registered for screen on and off in onResume. It is unregistered in onDestroy, on Back and
	 * after a wipe, each time inside a catch because unregistering a receiver that is not
	 * registered throws.
	 */
	BroadcastReceiver screenReceiver = new AccountSettingsScreenReceiver(this);

	protected void onDestroy() {
		if (!wasFinishing)
			AppState.reminderActive = false;
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	/**
	 * Back clears AppState.reminderActive and drops the screen receiver before the default Back
	 * handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AccountDatabase db = new AccountDatabase(context);
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try {
					AppState.reminderActive = false;
					unregisterReceiver(screenReceiver);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		} finally {
			db.close();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		wasFinishing = this.isFinishing();
		// With a stored account, pausing marks EASSync as paused and records lastActivityTime,
		// which onResume uses to decide whether to ask for the PIN.
		if (recordCount > 0) {
			EASSync.paused = true;
			Calendar date = Calendar.getInstance();
			date.setTime(date.getTime());
			lastActivityTime = date.getTimeInMillis();
		}
	}

	/**
	 * Receivers registered here pair with onStop (wipe) and with onDestroy or Back (screen). The
	 * PIN check runs only when a stored account exists and EASSync.paused is still set. Android
	 * calls onActivityResult before onResume, and it clears that flag, so returning from a child
	 * screen skips the check.
	 */
	protected void onResume() {
		super.onResume();
		Button ok = ((Button) this.findViewById(R.id.btnAccSetOk));
		if (ok != null) {
			ok.setClickable(true);
		}

		registerReceiver(remoteWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		if (recordCount > 0) {
			if (EASSync.paused) {
				EASSync.paused = false;
				AccountDatabase db = new AccountDatabase(context);
				Cursor cursor = null;
				try {
					cursor = db.getAccounts("DB_EAS_ACCOUNT"
							+ HashUtil.currentKeyHash());
					cursor.moveToFirst();

					String lastLogin = cursor.getString(cursor
							.getColumnIndexOrThrow("LAST_LOGIN"));
					int rememberPin = cursor.getInt(cursor
							.getColumnIndexOrThrow("REMEMBER_PIN"));
					int inactiveTime = cursor.getInt(cursor
							.getColumnIndexOrThrow("INACTIVE_TIME"));
					String serverType = cursor.getString(cursor
							.getColumnIndexOrThrow("SERVER_TYPE"));

					// Lock time in milliseconds, taken from INACTIVE_TIME when positive, else from
					// REMEMBER_PIN 1, 3 or 5 as minutes. Example: INACTIVE_TIME 5 gives 300000
					// with server type "2.5" and 5000 otherwise; REMEMBER_PIN 3 with no inactive
					// time gives 180000.
					long accountLockTime = 0;
					if (inactiveTime > 0) {
						if (serverType.equals("2.5")) // inactive time is in minutes here, otherwise in seconds
							accountLockTime = inactiveTime * 60 * 1000;
						else
							accountLockTime = inactiveTime * 1000;
					} else if (rememberPin == 1 || rememberPin == 3
							|| rememberPin == 5)
						accountLockTime = rememberPin * 60 * 1000;

					cursor.close();
					Calendar date = Calendar.getInstance();
					long diff = date.getTimeInMillis() - lastActivityTime;
					// After a flagged check, the PIN is asked on request 25 in two cases: the time
					// away reaches the lock time with a positive INACTIVE_TIME, or INACTIVE_TIME
					// is -1 and REMEMBER_PIN is 1, 3 or 5.
					if (pendingPinCheck) {
						pendingPinCheck = false;
						if ((inactiveTime > 0 && diff >= accountLockTime)
								|| (inactiveTime == -1
										&& diff >= accountLockTime && (rememberPin == 1
										|| rememberPin == 3 || rememberPin == 5))) {
							// Before the PIN screen, EASSync is marked as needing a PIN, its wipe
							// state becomes 3 only if it was -1, and devicePasswordExpiration
							// becomes 1; the other branch does the same.
							EASSync.pinRequired = true;
							if (EASSync.deviceWipeState == -1)
								EASSync.deviceWipeState = 3;
							EASSync.devicePasswordExpiration = 1;
							startActivityForResult(
									new Intent(this, PausePinEntry.class),
									25);
						}
					} else if (rememberPin == 0
							|| (rememberPin == 24 && (!lastLogin
									.equals(String.valueOf(date
											.get(Calendar.DATE)))))
							|| (diff >= accountLockTime && (rememberPin == 1
									|| rememberPin == 3 || rememberPin == 5))) {
						// Reached without a flagged check when REMEMBER_PIN is 0 (every resume),
						// 24 with LAST_LOGIN differing from today's day of the month, or 1, 3 or 5
						// with the time away at least the lock time. Example: REMEMBER_PIN 1 after
						// 90 seconds away gives 90000 >= 60000, so request 10 opens the PIN
						// screen.
						EASSync.pinRequired = true;
						if (EASSync.deviceWipeState == -1)
							EASSync.deviceWipeState = 3;
						EASSync.devicePasswordExpiration = 1;
						startActivityForResult(new Intent(this,
								PausePinEntry.class), pinRequestCode);
					}
				} catch (Exception ex) {
					// Any failure reading the row, such as a missing column, is printed and no PIN
					// is asked.
					ex.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
					db.close();
				}
			}
		}
	}

	/**
	 * Registered for the remote wipe broadcast in onResume and unregistered in onStop.
	 */
	BroadcastReceiver remoteWipeReceiver = new FinishReceiver(this);

	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception ex) {
		}
	}

	Handler progressHandler = new ProgressForwardHandler(this);

	/**
	 * Receives the background steps' messages: 0 with errMsg on failure, 2 before a command is
	 * dispatched, and 3 after updateAccount succeeds.
	 */
	Handler accountHandler = new AccountSettingsHandler(this);

}
