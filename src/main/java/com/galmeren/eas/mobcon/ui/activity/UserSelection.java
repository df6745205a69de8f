/*
 * Drives account setup for this phone. onCreate reads the phone number, operator and device id,
 * and gives the submit button to PasswordConfirmListener; the radio group sets radioMode.
 * fetchUserInfo shows ProgressView under request code 33 while AccountLookupTask runs on its own
 * thread. saveEASData writes the Exchange sync settings and saves on UserSelectionSaveThread,
 * after which onSyncComplete sends a policy command or starts FetchVersionThread.
 * setupEmailAccount builds incoming and outgoing URIs from ProviderInfo templates. Child
 * activities report back through onActivityResult, which picks the result and closes the screen.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmeren.conemail.AccountDuplicateChecker;
import com.galmeren.conemail.AccountNotifier;
import com.galmeren.conemail.activity.setup.AccountSetupCheckSettings;
import com.galmeren.conemail.activity.setup.AccountSetupNames;
import com.galmeren.conemail.activity.setup.ProviderInfo;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.SyncSchedule;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncRequest;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.service.SMSReceiver;
import com.galmeren.eas.mobcon.ui.activity.account.Advanced;
import com.galmeren.eas.mobcon.ui.activity.account.PinPrompt;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens to its own radio group; onCreate registers it, and it switches the password fields and
 * radioMode.
 */
public class UserSelection extends Activity implements RadioGroup.OnCheckedChangeListener
{

	/**
	 * Filled in onCreate from TelephonyManager; phoneNumber stays null when neither the line
	 * number nor the subscriber id is reported.
	 */
	String deviceId = null;
	String phoneNumber = null;
	String operatorName = null;
	/**
	 * Set to this in onCreate; the confirm, statement and provider-list calls use it as their
	 * context, so they need onCreate to have run.
	 */
	Context activity = null;
	/**
	 * Static application context set in onCreate, which AccountDatabase is opened with in both
	 * settings writers.
	 */
	static Context appContext;
	Application application;
	EmailContent.Account account;
	static String unusedTag = null;
	PowerManager.WakeLock wakeLock;
	/**
	 * Stays -1 until a radio button is chosen; radio0 gives 0 and radio1 gives 1, and an MDM push
	 * in onCreate forces 1.
	 */
	short radioMode = -1;
	long spinnerType = 0;
	ProviderInfo serverSettings;
	String duplicateEmail;
	/**
	 * Both lists feed SYNC_COLLECTION in buildSyncBundle and COLLECTION in saveSyncSettings;
	 * account types 14, 15 and 16 get the shorter list without TASKS.
	 */
	String allSyncCollections = "EMAIL,CONTACT,CALENDAR,TASKS";
	String emailSyncCollections = "EMAIL,CONTACT,CALENDAR";
	/**
	 * Kept as strings because they go straight into the settings row and the bundle;
	 * setupDirectPushAndPeriodicSyncSettings resets all three.
	 */
	String directPushFlag = "1", periodicSyncFlag = "0",
			mailSettingsFlag = "2";
	private String emptyText = "";
	/**
	 * Sent as the ACTION extra by buildSyncBundle and not changed anywhere in this class, so it
	 * stays 5.
	 */
	private int actionCode = 5;
	/**
	 * Copied from account2 in setupDirectPushAndPeriodicSyncSettings; saveSyncSettings switches on
	 * it, and buildSyncBundle does when account2 is null.
	 */
	short accountType = -1;
	/**
	 * The Exchange account that the policy commands, onSyncComplete and the settings writers read
	 * directly, so it has to be set before any of them run.
	 */
	Account account2 = null;
	private final int retryLimit = 10;

	/**
	 * Ids handled by onCreateDialog and onPrepareDialog; showDialog calls pass them.
	 */
	private static final int DIALOG_SERVER_SMAC = 1;
	private static final int DIALOG_DUPLICATE_ACCOUNT = 2;
	private static final int DIALOG_NOSUPPORT = 3;

	boolean cancelled = false;

	/**
	 * Unregistered only on the device-wipe path of onActivityResult.
	 */
	BroadcastReceiver activityReceiver = new ActivityReceiver(this);

	public UserSelection() {
		super();
	}

	static void showConfirmDialog(UserSelection selection, String message) {
		// Yes and No go to ConfirmYesListener and ConfirmNoListener.
		new AlertDialog.Builder(selection.activity).setTitle(selection.getString(R.string.title_account_setup))
				.setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes", new ConfirmYesListener(selection))
				.setNegativeButton("No", new ConfirmNoListener(selection)).create().show();
	}

	static void noOp() {
	}

	/**
	 * The password of a provided account was entered: its settings are looked up for this phone.
	 */
	void checkForProvisionSettings() {
		fetchUserInfo(this);
	}

	/**
	 * Personal users (radio mode 0) go on to the provider list; otherwise the password is cleared
	 * for new input. May be called from the lookup thread.
	 */
	void resetUserInput() {
		// Posted to the UI thread so the view change and the activity start happen there even when
		// called from another thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (radioMode == 0) {
					openProviderList(UserSelection.this);
				} else {
					((EditText) findViewById(R.id.password)).setText("");
				}
			}
		});
	}

	void informUser(String message) {
		showStatementDialog(this, message);
	}

	/**
	 * Asks whether to go on with a server whose certificate is not trusted.
	 */
	void showAlert(String message) {
		showConfirmDialog(this, message);
	}

	/**
	 * OK on the provider's note: the account is set up from the provider's templates.
	 */
	void onCancel() {
		setupEmailAccount(this);
	}

	/**
	 * Stores the sync settings of the looked-up Exchange account, then saves the account on
	 * UserSelectionSaveThread.
	 */
	void saveEASData() {
		saveSyncSettings(this);
		new UserSelectionSaveThread(this).start();
	}

	/**
	 * Direct push on, periodic sync off; Google and Hotmail (15, 17) mail settings 3, others 2.
	 */
	void setupDirectPushAndPeriodicSyncSettings() {
		accountType = account2.getAccountType();
		directPushFlag = "1";
		periodicSyncFlag = "0";
		// Example: type 17 gives mail settings "3", type 13 gives "2".
		mailSettingsFlag = accountType == 15 || accountType == 17 ? "3" : "2";
	}

	/**
	 * Error 601: the server refuses the device; the user may remove the partnership.
	 */
	void handleConfefDpOp() {
		// Closes the progress screen started under request code 33 before the error dialog
		// appears; Remove partnership is handled by UserSelectionClickListener.
		finishActivity(33);
		new AlertDialog.Builder(this).setTitle(R.string.title_account_setup).setMessage(R.string.account_error_601)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.remove_partnership, new UserSelectionClickListener(this))
				.setNegativeButton(R.string.cancel_button, null).create().show();
	}

	/**
	 * The account is saved: Hotmail gets its policy command at once, other servers are asked for
	 * their protocol version first.
	 */
	static void onSyncComplete(final UserSelection selection) {
		selection.runOnUiThread(new Runnable() {
			public void run() {
				if (selection.account2.getAccountType() == 17) {
					sendHotmailPolicyCommand(selection);
				} else {
					fetchVersionInfo(selection);
				}
			}
		});
	}

	static void showStatementDialog(UserSelection selection, String message) {
		// The single OK button goes to StatementOkListener.
		new AlertDialog.Builder(selection.activity).setTitle(R.string.title_account_setup).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new StatementOkListener(selection)).create().show();
	}

	/**
	 * Always sends command 144, unlike sendPolicyCommand, which picks the type from the account.
	 * The wake lock is released here only on failure; on success it is still held when this method
	 * returns.
	 */
	static void sendHotmailPolicyCommand(UserSelection selection) {
		// A new partial wake lock replaces the field on each call and is acquired before any work,
		// keeping the CPU on while the command is built and dispatched.
		selection.wakeLock = ((PowerManager) selection.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		selection.wakeLock.acquire();
		try {
			EASSync.suppressAlerts = false;
			// Empty policy key, minimum password length 4 and complexity 1 are set on the account
			// before command 144 goes out.
			selection.account2.setPolicyKey("");
			SyncRequest command = new SyncRequest();
			command.account = selection.account2;
			command.handler = selection.syncHandler;
			command.context = selection.application.getApplicationContext();
			command.application = selection.application;
			String accountLog = "account " + selection.account2.getEmail();
			String typeLog = "getAccount_Type " + selection.account2.getAccountType();
			selection.account2.setMinPassLength(4);
			selection.account2.setPasswordComplexity(1);
			// syncHandler gets what 2 before the dispatch; the request also carries syncHandler as
			// its handler.
			selection.syncHandler.sendEmptyMessage(2);
			command.command = 144;
			String cmdLog = "@@@@@@@@@@handlePolicycmd.cmdType ******************" + command.command;
			// The dispatcher is looked up by the account's email address.
			SyncDispatcher.forAccount(selection.account2.getEmail()).dispatch(command);
		} catch (Exception e) {
			e.printStackTrace();
			e.toString();
			// On failure the wake lock is released, the screen under 33 closed, and the exception
			// text is sent to syncHandler as errMsg with what 0.
			selection.wakeLock.release();
			selection.finishActivity(33);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			String errorLog = "@@@@@@@@@@handlePolicycmd.cmdType ******************" + e.getMessage();
			message.setData(bundle);
			message.what = 0;
			selection.syncHandler.sendMessage(message);
		}
	}

	/**
	 * Writes two rows of the same seven columns. One is an active DirectPush row, hours 0 to 23,
	 * in the table for HashUtil.currentKeyHash(). The other is an inactive ScheduleSync row, hours
	 * 23 to 0 every 60 minutes, in the table keyed by the hash of account2's email.
	 */
	public final void savePeriodicSyncSettings() {
		AccountDatabase dbAccount = new AccountDatabase(appContext);
		try {
			String[] pkArray = { "SYNC_TYPE", "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE",
					"DAY_SELECTION" };

			SyncSchedule defaultSetting = new SyncSchedule();
			String[] valuesArray = new String[7];
			defaultSetting.setSyncType("DirectPush");
			defaultSetting.setStartTime(0);
			defaultSetting.setEndTime(23);
			defaultSetting.setSyncDays(127);
			defaultSetting.isActive = 1;
			valuesArray[0] = defaultSetting.getSyncType();
			valuesArray[1] = String.valueOf(defaultSetting.getStartTime());
			valuesArray[2] = String.valueOf(defaultSetting.getEndTime());
			valuesArray[3] = String.valueOf(defaultSetting.getSyncDays());
			// The DirectPush row never sets a frequency, so FREQUENCY is whatever SyncSchedule
			// starts with.
			valuesArray[4] = String.valueOf(defaultSetting.getFrequency());
			valuesArray[5] = String.valueOf(defaultSetting.isActive);
			valuesArray[6] = "Every";

			dbAccount.insertValues("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash(), pkArray, valuesArray);

			SyncSchedule settings = new SyncSchedule();
			settings.setSyncType("ScheduleSync");
			settings.setStartTime(23);
			settings.setEndTime(0);
			settings.setSyncDays(127);
			settings.setFrequency(60);
			settings.isActive = 0;
			String[] valuesArraySchedule = new String[8];
			valuesArraySchedule[0] = settings.getSyncType();
			valuesArraySchedule[1] = String.valueOf(settings.getStartTime());
			valuesArraySchedule[2] = String.valueOf(settings.getEndTime());
			valuesArraySchedule[3] = String.valueOf(settings.getSyncDays());
			valuesArraySchedule[4] = String.valueOf(settings.getFrequency());
			valuesArraySchedule[5] = String.valueOf(settings.isActive);
			valuesArraySchedule[6] = "Every";
			dbAccount.insertValues("DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(account2.getEmail()), pkArray,
					valuesArraySchedule);

		} catch (Exception e) {
			// Any failure is printed and dropped; the database is closed in finally either way.
			e.printStackTrace();
			return;
		} finally {
			dbAccount.close();
		}

	}

	/**
	 * Packs the sync choices passed to PinPrompt. The collection list follows account2's type when
	 * account2 is set, otherwise accountType. For example, type 15 gives EMAIL,CONTACT,CALENDAR,
	 * and type 13 gives all four.
	 */
	final Bundle buildSyncBundle() {
		Bundle bundle = new Bundle();

		if (account2 != null) {
			String log = "&&&&&&&&&&7 account.getAccount_Type() " + account2.getAccountType();

			switch (account2.getAccountType()) {
			case 14:
			case 15:
			case 16:
				bundle.putString("SYNC_COLLECTION", emailSyncCollections);
				break;

			default:
				bundle.putString("SYNC_COLLECTION", allSyncCollections);
				break;
			}
		} else {
			switch (accountType) {
			case 14:
			case 15:
			case 16:
				bundle.putString("SYNC_COLLECTION", emailSyncCollections);
				break;

			default:
				bundle.putString("SYNC_COLLECTION", allSyncCollections);
				break;
			}
		}

		bundle.putString("DIRECT_PUSH", directPushFlag);
		bundle.putString("PERIODIC_SYNC", periodicSyncFlag);
		bundle.putString("MAIL_SETTINGS", mailSettingsFlag);
		bundle.putInt("ACTION", actionCode);
		return bundle;
	}

	static void openProviderList(UserSelection selection) {
		// ProviderList opens with ACTION 6 under request code 7; onActivityResult passes OK or
		// CANCELED on and closes this screen.
		Intent intent = new Intent(selection.activity, ProviderList.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ACTION", 6);
		intent.putExtras(bundle);
		selection.startActivityForResult(intent, 7);
	}

	static void fetchUserInfo(UserSelection selection) {
		// Request code 33 is the one that handleConfefDpOp, the Hotmail policy failure path and
		// request 141 close with finishActivity.
		Intent intent = new Intent(selection, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", selection.getString(R.string.fetching_user_info));
		selection.startActivityForResult(intent, 33);
		new Thread(new AccountLookupTask(selection)).start();
	}

	static void setupEmailAccount(UserSelection selection) {
		String[] emailParts = "".split("@");
		String user = emailParts[0];
		String domain = emailParts[1];
		URI incomingUri;
		URI outgoingUri;
		try {
			// Replaces the $email, $user and $domain placeholders; the dollar sign is escaped
			// because replaceAll takes a regular expression.
			String incomingUser = selection.serverSettings.incomingUsernameTemplate.replaceAll("\\$email", "")
					.replaceAll("\\$user", user).replaceAll("\\$domain", domain);
			URI incomingTemplate = selection.serverSettings.incomingUri;
			// Keeps the template's scheme, host, port and path, and puts user:password into the
			// user-info part with no query or fragment.
			incomingUri = new URI(incomingTemplate.getScheme(), incomingUser + ":" + "",
					incomingTemplate.getHost(), incomingTemplate.getPort(), incomingTemplate.getPath(), null, null);
			String outgoingUser = selection.serverSettings.outgoingUsernameTemplate.replaceAll("\\$email", "")
					.replaceAll("\\$user", user).replaceAll("\\$domain", domain);
			URI outgoingTemplate = selection.serverSettings.outgoingUri;
			outgoingUri = new URI(outgoingTemplate.getScheme(), outgoingUser + ":" + "",
					outgoingTemplate.getHost(), outgoingTemplate.getPort(), outgoingTemplate.getPath(), null, null);
			// A match on the same incoming host and user shows DIALOG_DUPLICATE_ACCOUNT and stops
			// before any account is built.
			selection.duplicateEmail = AccountDuplicateChecker.findDuplicateAccount(selection, -1L, incomingUri.getHost(),
					incomingUser);
			if (selection.duplicateEmail != null) {
				selection.showDialog(DIALOG_DUPLICATE_ACCOUNT);
				return;
			}
		} catch (URISyntaxException e) {
			// A malformed template ends setup without a message.
			return;
		}
		selection.account = new EmailContent.Account();
		selection.account.setEmailAddress("");
		selection.account.setStoreUri(selection, incomingUri.toString());
		selection.account.setSenderUri(selection, outgoingUri.toString());
		// Only IMAP store URIs get delete policy 2.
		if (incomingUri.toString().startsWith("imap")) {
			selection.account.setDeletePolicy(2);
		}
		// After a sync interval of 15 is set, AccountSetupCheckSettings takes the new account for
		// checking.
		selection.account.setSyncInterval(15);
		AccountSetupCheckSettings.actionCheckSettings(selection, selection.account, true, true);
	}

	static void fetchVersionInfo(UserSelection selection) {
		// Creates the shared ping and cache maps when absent, since SyncResultHandler puts into
		// both on errors.
		if (PingManager.accountPingEnabled == null) {
			PingManager.accountPingEnabled = new ConcurrentHashMap<>();
		}
		if (HashUtil.cache == null) {
			HashUtil.cache = new ConcurrentHashMap<>();
		}
		Intent intent = new Intent(selection, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", selection.getString(R.string.fetching_version_info));
		// Shows the progress screen under 33, then starts FetchVersionThread.
		selection.startActivityForResult(intent, 33);
		new FetchVersionThread(selection).start();
	}

	/**
	 * command is 100 for account type 13 or a non-empty policy key. For server m.hotmail.com it is
	 * 144, and the account becomes type 17. Otherwise it is 101. The wake lock is released here
	 * only on failure.
	 */
	static void sendPolicyCommand(UserSelection selection) {
		selection.wakeLock = ((PowerManager) selection.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		selection.wakeLock.acquire();
		try {
			EASSync.suppressAlerts = false;
			selection.account2.setPolicyKey("");
			SyncRequest command = new SyncRequest();
			command.account = selection.account2;
			command.handler = selection.syncHandler;
			command.context = selection.application.getApplicationContext();
			command.application = selection.application;
			String accountLog = "account " + selection.account2.getEmail();
			String typeLog = "getAccount_Type " + selection.account2.getAccountType();
			// Example: type 13 gives 100 whatever the policy; another type whose policy trims to
			// empty gives 144 on m.hotmail.com and 101 on any other server.
			if (selection.account2.getAccountType() != 13
					&& selection.account2.getPolicy().trim().length() == 0) {
				if (selection.account2.getServerName().equals("m.hotmail.com")) {
					selection.account2.setAccountType((short) 17);
					selection.account2.setMinPassLength(4);
					selection.account2.setPasswordComplexity(1);
					selection.account2.setAccountType((short) 17);
					selection.syncHandler.sendEmptyMessage(2);
					command.command = 144;
				} else {
					selection.syncHandler.sendEmptyMessage(2);
					command.command = 101;
				}
			} else {
				command.command = 100;
				selection.syncHandler.sendEmptyMessage(2);
			}
			String cmdLog = "@@@@@@@@@@handlePolicycmd.cmdType ******************" + command.command;
			SyncDispatcher.forAccount(selection.account2.getEmail()).dispatch(command);
		} catch (Exception e) {
			e.printStackTrace();
			e.toString();
			// Unlike the Hotmail-only path, a failure here releases the wake lock but leaves the
			// progress screen under 33 open.
			selection.wakeLock.release();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			selection.syncHandler.sendMessage(message);
		}
	}

	/**
	 * Writes one settings row for HashUtil.currentKeyHash(): it is inserted when the table is
	 * empty and updated otherwise.
	 */
	static void saveSyncSettings(UserSelection selection) {
		AccountDatabase dbAccount = new AccountDatabase(UserSelection.appContext);
		try {
			String[] values = new String[10];
			String[] columns = { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS",
					"SAVE_SENT_MESSAGES", "MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS",
					"REMINDERS", "EMAIL" };
			values[0] = selection.allSyncCollections;
			values[1] = String.valueOf(selection.directPushFlag);
			values[2] = String.valueOf(selection.periodicSyncFlag);
			values[3] = String.valueOf(selection.mailSettingsFlag);
			values[4] = "1";
			// Types 14 and 16 drop TASKS and set SAVE_SENT_MESSAGES to 0, type 15 only drops
			// TASKS, and other types keep all four collections and 1.
			switch (selection.accountType) {
			case 14:
			case 16:
				values[0] = selection.emailSyncCollections;
				values[4] = "0";
				break;
			case 15:
				values[0] = selection.emailSyncCollections;
				break;
			default:
				break;
			}
			values[5] = "0";
			values[6] = "";
			values[7] = "";
			values[8] = "1";
			// The EMAIL column is filled with HashUtil.defaultKey, not the account's address.
			values[9] = HashUtil.defaultKey;
			if (dbAccount.countRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash()) == 0) {
				dbAccount.insertValues("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), columns, values);
			} else {
				dbAccount.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), columns, values);
			}
			// Advanced.settingsChanged is cleared only after the write succeeds, because an
			// exception skips this line.
			Advanced.settingsChanged = false;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbAccount.close();
		}
	}

	/**
	 * Clears EASSync.paused on every result. After a device wipe, the receiver is unregistered,
	 * with errors ignored, and the screen closes whatever the request code. Any exception in the
	 * dispatch is printed and closes the screen with RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String str = resultCode + "requestCode" + requestCode;
		super.onActivityResult(requestCode, resultCode, intent);
		EASSync.paused = false;

		try {
			if (PolicyManager.deviceWiped == true) {
				try {
					this.unregisterReceiver(this.activityReceiver);
				} catch (Exception e) {

				}
				UserSelection.this.finish();
			} else {
				switch (requestCode) {
				case 1:
					// Request 1: on OK the address doubles as display name, and the account is
					// saved as non-default. Listeners and services are then refreshed and
					// AccountSetupNames opened before this screen closes.
					if (resultCode == RESULT_OK) {
							String newName = account.getEmailAddress();
							account.setDisplayName(newName);
							account.setDefault(false);
							account.save(UserSelection.this.getApplicationContext());
							AccountNotifier.notifyAccountsChanged(this);
							Email.refreshServices(this);
							AccountSetupNames.start(UserSelection.this, account.id,
									false);
							setResult(RESULT_OK);
							UserSelection.this.finish();
					}
					break;
				case 7:
					if (resultCode == RESULT_OK) {
						setResult(RESULT_OK);
						UserSelection.this.finish();
					} else if (resultCode == RESULT_CANCELED) {
						setResult(RESULT_CANCELED);
						UserSelection.this.finish();
					}
					break;
				case 9:
					if (resultCode == RESULT_OK) {
						// A PROCESS_ERROR extra is forwarded with the OK result; any other result
						// just closes the screen.
						if (intent != null
								&& intent.getBooleanExtra("PROCESS_ERROR", false)) {
							setResult(RESULT_OK, intent);
						} else {
							setResult(RESULT_OK);
						}
						UserSelection.this.finish();
					} else {
						UserSelection.this.finish();
					}
					break;

				case 141:
					// Opens PinPrompt with buildSyncBundle under 25 and closes the progress screen
					// under 33, whatever the result code.
					Intent LoginStart = new Intent(appContext, PinPrompt.class);
					LoginStart.putExtras(buildSyncBundle());
					startActivityForResult(LoginStart, 25);
					finishActivity(33);

					break;

				case 25:

					// CANCELED leaves this screen open, OK forwards PROCESS_ERROR as in case 9,
					// and other codes are ignored.
					if (resultCode == RESULT_CANCELED) {
					} else if (resultCode == RESULT_OK) {

						if (intent != null
								&& intent.getBooleanExtra("PROCESS_ERROR",
										false)) {
							setResult(RESULT_OK, intent);
						} else {
							setResult(RESULT_OK);
						}
						UserSelection.this.finish();
					}
					break;

				case 122:
					// Same save steps as request 1, with setResult and finish also called first;
					// finish only marks the activity, so the save still runs.
					if (resultCode == RESULT_OK) {
						setResult(RESULT_OK);
						UserSelection.this.finish();
						String newName = account.getEmailAddress();
						account.setDisplayName(newName);
						account.setDefault(false);
						account.save(UserSelection.this.getApplicationContext());
						AccountNotifier.notifyAccountsChanged(this);
						Email.refreshServices(this);
						AccountSetupNames.start(UserSelection.this, account.id,
								false);
						setResult(RESULT_OK);
						UserSelection.this.finish();
					}

					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			setResult(RESULT_CANCELED);
			UserSelection.this.finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// radio0 disables and hides the group and password fields and sets mode 0, which
		// resetUserInput sends to the provider list; radio1 enables and shows them.
		switch (checkedId) {
		case R.id.radio0:
			((EditText) findViewById(R.id.grouptext)).setEnabled(false);
			((EditText) findViewById(R.id.password)).setEnabled(false);
			((TextView) findViewById(R.id.passlbl))
					.setVisibility(View.GONE);
			((EditText) findViewById(R.id.password))
					.setVisibility(View.GONE);

			radioMode = 0;
			break;
		case R.id.radio1:
			((EditText) findViewById(R.id.grouptext)).setEnabled(true);
			((EditText) findViewById(R.id.password)).setEnabled(true);
			((TextView) findViewById(R.id.passlbl))
					.setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.password))
					.setVisibility(View.VISIBLE);

			radioMode = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Built when the activity is constructed, before onCreate; syncHandler is the handler both
	 * policy commands send to and attach to their requests.
	 */
	Handler syncHandler = new AccountSettingsHandler(this);
	Handler policyHandler = new ProgressHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userselect);
		// Stops and clears any SMSReceiver sync timer before setup begins.
		if (SMSReceiver.syncTimer != null) {
			SMSReceiver.syncTimer.cancel();
			SMSReceiver.syncTimer = null;
		}

		Button submit;

		activity = this;

		appContext = getApplicationContext();
		application = getApplication();

		/* Fall back to the subscriber id on devices that do not report the line 1 number */
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		phoneNumber = telephonyManager.getLine1Number();
		if (phoneNumber == null)
			phoneNumber = telephonyManager.getSubscriberId();
		// Numbers longer than 10 characters lose their first character, so an 11-digit number
		// keeps its last 10.
		if (phoneNumber != null && phoneNumber.length() > 10)
			phoneNumber = phoneNumber.substring(1, phoneNumber.length());

		Intent intent = getIntent();

		boolean fromMDMPush = intent.getBooleanExtra("MDMPUSH", false);

		operatorName = telephonyManager.getNetworkOperatorName();

		deviceId = telephonyManager.getDeviceId();

		RadioGroup rdUS;
		rdUS = (RadioGroup) findViewById(R.id.radiouserselect);

		rdUS.setOnCheckedChangeListener(this);

		// An MDM push hides the radio group, so mode 1 cannot be changed by the user.
		if (fromMDMPush) {
			// Force the radio mode
			radioMode = 1;
			// Hide the radio button select.
			rdUS.setVisibility(View.GONE);
		}

		submit = (Button) findViewById(R.id.btnuserselect);

		submit.setOnClickListener(new PasswordConfirmListener(this, fromMDMPush));
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		// Returns null when there is no provider note.
		case DIALOG_SERVER_SMAC:
			if (serverSettings != null && serverSettings.note != null) {
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage(serverSettings.note)
						.setPositiveButton(getString(R.string.okay_action),
								new DialogClickListener(this))
						.setNegativeButton(getString(R.string.cancel_action),
								null).create();
			}
			break;
		case DIALOG_DUPLICATE_ACCOUNT:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.account_duplicate_dlg_title)
					.setMessage(
							getString(R.string.account_duplicate_dlg_message_fmt,
									duplicateEmail))
					.setPositiveButton(R.string.okay_action,
							new DuplicateDialogListener(this)).create();
			break;
		case DIALOG_NOSUPPORT:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.account_nosupport_dlg_title)
					.setMessage(getString(R.string.account_nosupport_msg))
					.setPositiveButton(R.string.okay_action,
							new NoSupportDialogListener(this)).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * The lifecycle and key overrides from here on only pass through to Activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are created once per id, so the note and the duplicate address are set
		// again here before each show.
		switch (id) {

		case DIALOG_SERVER_SMAC:
			if (serverSettings != null && serverSettings.note != null) {
				((AlertDialog) dialog).setMessage(serverSettings.note);
			}
			break;
		case DIALOG_DUPLICATE_ACCOUNT:
			if (duplicateEmail != null) {
				((AlertDialog) dialog).setMessage(getString(
						R.string.account_duplicate_dlg_message_fmt,
						duplicateEmail));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
