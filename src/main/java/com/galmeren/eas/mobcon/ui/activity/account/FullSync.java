/*
 * Activity that lets the user choose which collections to wipe locally and synchronize again:
 * email, contacts, calendar and, except for account types 14, 15 and 16, tasks. onCreate reads the
 * account row and the saved COLLECTION setting from per-account tables, pre-checks the matching
 * list rows and attaches separate listener classes to the list and buttons. clearSyncData resets
 * the chosen collections and builds selectedCollections; performSync stores that list and queues
 * an Inbox SyncRequest; startSync opens a ProgressView under request code 9 and starts
 * FullSyncThread. When that progress view closes, onActivityResult retries, records the error or
 * finishes, depending on syncFailed and lastError. onPause and onResume share lastPauseTime and
 * static EASSync flags to decide when PausePinEntry must be shown.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailSyncParser;
import com.galmeren.eas.sync.SyncCommandBuilder;
import com.galmeren.eas.sync2.MailStatusUpdater;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncRequest;

import java.io.File;
import java.util.Calendar;

public class FullSync extends Activity
{
	ListView syncOptionList;
	Button proceedButton;
	private CheckBox selectAllCheckBox, emailCheckBox, contactsCheckBox, calendarCheckBox, tasksCheckBox;
	/**
	 * Selection flags for the email, contacts, calendar and tasks rows; onCreate sets them from
	 * the saved COLLECTION value and onKeyUp changes them, and clearSyncData reads them to decide
	 * what to reset.
	 */
	boolean pendingFlag = false, contactsSelected = false, calendarSelected = false, emailSelected = false, tasksSelected = false;
	private final int pollIntervalMs = 1 * 1000;
	android.app.Application application;
	/**
	 * Captured from isFinishing() in onPause and read in onDestroy, because by onDestroy the
	 * pause-time state is no longer available.
	 */
	private boolean wasFinishing;
	public Handler syncHandler;
	/**
	 * Set only in performSync's SyncException branch, and read and cleared in onActivityResult
	 * case 9.
	 */
	boolean syncFailed = false;
	/**
	 * The SyncException message; onActivityResult compares it with two exact strings to choose
	 * between retrying and stamping the error.
	 */
	String lastError = "";
	final Context activityContext = this;
	/**
	 * Set by onActivityResult before a retry so that the next performSync initializes and
	 * provisions once before syncing; performSync clears it first.
	 */
	boolean provisionPending = false;
	Account accountInfo = null;
	static boolean syncRunning = false;
	PowerManager.WakeLock wakeLock;
	/**
	 * syncCollection comes from the SYNC_COLLECTION extra or from the settings row read in
	 * clearSyncData, and onActivityResult writes it back to COLLECTION. selectedCollections is the
	 * comma list built by clearSyncData and stored by performSync.
	 */
	private String syncCollection = "", selectedCollections = "";
	/**
	 * Wall-clock milliseconds of the last onPause; onResume subtracts it from the current time to
	 * measure how long the screen was away.
	 */
	long lastPauseTime = 0;
	/**
	 * forcePinPrompt switches onResume to its stricter timeout check and is cleared there.
	 * zlAccount is true for account types 14, 15 and 16, which have no tasks row.
	 */
	boolean forcePinPrompt = false, zlAccount = false;
	String savedCollection = "";

	/**
	 * The receivers and the handler each get a reference to this activity, so they can change its
	 * fields from outside.
	 */
	public FullSync()
	{
		screenReceiver = new ScreenReceiver(this);
		wipeReceiver = new FullSyncReceiver(this);
		syncHandler = new FullSyncHandler(this);
	}

	/**
	 * Registered in onResume for screen-on and screen-off, and unregistered on back, on wipe, on
	 * success and in onDestroy, with errors ignored because it may already be unregistered.
	 */
	BroadcastReceiver screenReceiver;
	/**
	 * Registered in onResume and unregistered in onStop, so it is active only while the activity
	 * is visible.
	 */
	BroadcastReceiver wipeReceiver;

	/**
	 * Finishing activity request 9 closes the ProgressView and leads to onActivityResult case 9
	 * with syncFailed still false. The ping flag and cache flag for the default account are then
	 * restored, and PingService is started with START_SYNC for that account.
	 */
	static void finishSync(FullSync sync)
	{
		sync.finishActivity(9);
		sync.releaseWakeLock();
		PingManager.accountPingEnabled.put(HashUtil.defaultKey, true);
		HashUtil.cache.put(HashUtil.defaultKey, false);
		Intent intent = new Intent(sync.activityContext, PingService.class);
		intent.setAction("START_SYNC");
		intent.putExtra("EMAIL", HashUtil.defaultKey);
		sync.activityContext.startService(intent);
	}

	/**
	 * Both static flags are cleared before the progress screen opens. ProgressView is started for
	 * result 9 so that closing it, from finishSync or from performSync's failure path, comes back
	 * through onActivityResult.
	 */
	final void startSync()
	{
		EASSync.suppressAlerts = false;
		syncRunning = false;
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.alert_synchronizing));
		startActivityForResult(intent, 9);

		FullSyncThread fullSyncThread = new FullSyncThread(this);
		fullSyncThread.start();
	}

	/**
	 * Several paths can call this. Any exception from release, such as releasing a
	 * reference-counted lock that is no longer held, is printed and ignored.
	 */
	final void releaseWakeLock()
	{
		if (wakeLock != null)
		{
			try
			{
				wakeLock.release();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	// Saves the chosen collections to the settings table and queues an Inbox sync
	static void performSync(FullSync sync)
	{
		AccountDatabase accountTableAdapter = new AccountDatabase(sync);
		try
		{
			// A partial wake lock keeps the CPU running while the screen is off. It is released in
			// finishSync, in the wipe branch and in the SyncException branch.
			sync.wakeLock = ((PowerManager) sync.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			sync.wakeLock.acquire();
			try
			{
				// The flag is cleared before provisioning, so a retry provisions once even if the
				// provision call throws.
				if (sync.provisionPending)
				{
					sync.provisionPending = false;
					SyncHelper.initialize(sync.application, sync.accountInfo.getEmail());
					SyncHelper.provision(sync.accountInfo, sync.syncHandler);
				}
				// After a wipe no settings are written and no sync is queued; the progress view is
				// closed and an alert explains why.
				if (PolicyManager.deviceWiped)
				{
					sync.finishActivity(9);
					sync.releaseWakeLock();
					sync.showAlert("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				}
				else
				{
					String alert = "handleSync sCollection@@@@@@@@@@@@@: " + sync.selectedCollections;
					String names[] =
					{ "COLLECTION", "EMAIL" };
					String values[] =
					{ sync.selectedCollections, HashUtil.defaultKey };
					// The per-account settings table holds one row: if it is empty the row is
					// inserted, otherwise it is updated in place with the same COLLECTION and
					// EMAIL pair.
					if (accountTableAdapter.countRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash()) == 0)
						accountTableAdapter.insertValues("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), names, values);
					else
						accountTableAdapter.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), names, values);
					SyncCommandBuilder commandBuilder = new SyncCommandBuilder();
					commandBuilder.setFolder("Inbox");
					HashUtil.cache.put(HashUtil.defaultKey, true);
					HashUtil.cache.put(HashUtil.defaultKey, true);
					// The request carries the activity's handler both as handler and as
					// progressHandler, so the queued work reports back to FullSyncHandler.
					SyncRequest syncTask = new SyncRequest();
					syncTask.account = sync.accountInfo;
					syncTask.handler = sync.syncHandler;
					syncTask.context = sync.application.getApplicationContext();
					syncTask.application = sync.application;
					syncTask.command = 145;
					syncTask.folderName = "Inbox";
					syncTask.payload = commandBuilder.build();
					syncTask.progressHandler = sync.syncHandler;
					// Work is queued on the dispatcher for this account's email address, and this
					// method returns without waiting for it.
					SyncDispatcher.forAccount(sync.accountInfo.getEmail()).submit(syncTask);
				}
			}
			catch (SyncException syncException)
			{
				sync.syncFailed = true;
				sync.lastError = syncException.getMessage();
				sync.finishActivity(9);
				sync.releaseWakeLock();
				Intent intent = new Intent(sync.activityContext, PingService.class);
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", HashUtil.defaultKey);
				sync.activityContext.startService(intent);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			accountTableAdapter.close();
		}
	}

	// Wipes the local data of the selected collections and resets their sync keys
	final void clearSyncData()
	{
		AccountDatabase accountTableAdapter = new AccountDatabase(activityContext);
		SyncKeyDao syncTableAdapter = new SyncKeyDao(activityContext);
		EmailDatabase emailTableAdapter = new EmailDatabase(activityContext);
		CalendarDatabase calendarTableAdapter = new CalendarDatabase(activityContext);
		ContactDatabase contactTableAdapter = new ContactDatabase(activityContext);

		TaskDao taskTableAdapter = new TaskDao(activityContext);
		try
		{
			try
			{
				// A stopped or missing player must not stop the reset, so any exception here is
				// swallowed.
				if (PingService.player.isPlaying()) PingService.player.stop();
			}
			catch (Exception e)
			{
			}
			// Each collection that is reset gets its LAST_SYNC and ERROR columns blanked in its
			// sync-key row through these arrays.
			String names[] =
			{ "LAST_SYNC", "ERROR" };
			String values[] =
			{ "", "" };
			// This branch is taken when every collection is chosen; for types 14 to 16 tasks do
			// not count. It removes the account's files as a whole instead of table by table, and
			// fixes selectedCollections, for example to "EMAIL,CONTACT,CALENDAR" for those types.
			if (contactsSelected && calendarSelected && emailSelected && (zlAccount || tasksSelected))
			{
				PingService.syncCache = null;
				ContactCache.contacts = null;
				CalendarLoader.events = null;

				AccountManager.init();
				AccountManager.clearAccountFiles(activityContext, HashUtil.defaultKey);

				MailStatusUpdater.getInstance().updateStatus(activityContext, "Inbox", "0", HashUtil.defaultKey);
				MailStatusUpdater.getInstance().updateStatus(activityContext, "Contacts", "0", HashUtil.defaultKey);
				MailStatusUpdater.getInstance().updateStatus(activityContext, "Calendar", "0", HashUtil.defaultKey);
				if (!zlAccount)
				{
					MailStatusUpdater.getInstance().updateStatus(activityContext, "Tasks", "0", HashUtil.defaultKey);
					selectedCollections = "EMAIL,CONTACT,CALENDAR,TASKS";
				}
				else
					selectedCollections = "EMAIL,CONTACT,CALENDAR";
				syncTableAdapter.updateSyncKey("Inbox", names, values, HashUtil.defaultKey);
				syncTableAdapter.updateSyncKey("Contacts", names, values, HashUtil.defaultKey);
				syncTableAdapter.updateSyncKey("Calendar", names, values, HashUtil.defaultKey);
				if (!zlAccount)
					syncTableAdapter.updateSyncKey("Tasks", names, values, HashUtil.defaultKey);
			}
			else
			{
				// The in-memory caches are dropped even for collections that were not chosen.
				PingService.syncCache = null;
				ContactCache.contacts = null;
				CalendarLoader.events = null;
				// Email is handled first and assigns selectedCollections outright; the later
				// blocks append to whatever value is there.
				if (emailSelected)
				{
					PingService.syncCache = null;
					selectedCollections = "EMAIL";
					MailSyncParser.progressCount = 0;
					emailTableAdapter.deleteAllRows("DB_EAS_EMAIL" + HashUtil.currentKeyHash());
					emailTableAdapter.deleteAllRows("DB_EAS_READSTATUS" + HashUtil.currentKeyHash());
					emailTableAdapter.deleteAllRows("DB_EAS_DELETEDITEMS" + HashUtil.currentKeyHash());
					// listFiles returns null when the attachment path is not a directory, hence
					// the null check before deleting.
					File[] attachments = activityContext.getDatabasePath("Attachment.db_att").listFiles();
					if (attachments != null)
					{
						for (File file : attachments)
							file.delete();
					}
					AttachmentProvider.deleteAll();

					MailStatusUpdater.getInstance().updateStatus(activityContext, "Inbox", "0", HashUtil.defaultKey);
					syncTableAdapter.updateSyncKey("Inbox", names, values, HashUtil.defaultKey);
				}
				if (contactsSelected)
				{
					ContactCache.contacts = null;
					// A comma is added only when the list is not blank. With only contacts and
					// calendar chosen and an empty start, it becomes "CONTACT" and then
					// "CONTACT,CALENDAR".
					if (selectedCollections.trim().length() == 0)
						selectedCollections += "CONTACT";
					else
						selectedCollections += ",CONTACT";
					// The contact tables are dropped and then created again, so they are empty but
					// still exist for the next sync.
					contactTableAdapter.dropTables(HashUtil.defaultKey);
					contactTableAdapter.createTables(HashUtil.defaultKey);
					MailStatusUpdater.getInstance().updateStatus(activityContext, "Contacts", "0", HashUtil.defaultKey);
					syncTableAdapter.updateSyncKey("Contacts", names, values, HashUtil.defaultKey);
				}
				if (calendarSelected)
				{
					if (selectedCollections.trim().length() == 0)
						selectedCollections += "CALENDAR";
					else
						selectedCollections += ",CALENDAR";
					// The stamp is set to 0 before the calendar tables are rebuilt.
					AppState.calendarStamp = 0;
					calendarTableAdapter.dropAllTables(HashUtil.defaultKey);
					calendarTableAdapter.createTables(HashUtil.defaultKey);
					MailStatusUpdater.getInstance().updateStatus(activityContext, "Calendar", "0", HashUtil.defaultKey);
					syncTableAdapter.updateSyncKey("Calendar", names, values, HashUtil.defaultKey);
				}
				if (!zlAccount)
				{
					if (tasksSelected)
					{
						if (selectedCollections.trim().length() == 0)
							selectedCollections += "TASKS";
						else
							selectedCollections += ",TASKS";
						AppState.taskStamp = 0;
						taskTableAdapter.dropTaskTables(HashUtil.defaultKey);
						taskTableAdapter.createTaskTables(HashUtil.defaultKey);
						MailStatusUpdater.getInstance().updateStatus(activityContext, "Tasks", "0", HashUtil.defaultKey);
						syncTableAdapter.updateSyncKey("Tasks", names, values, HashUtil.defaultKey);
					}
				}
			}
			// Only the first settings row is read; syncCollection holds what is stored at this
			// point, and onActivityResult later writes that value back and uses it to choose which
			// rows get an error.
			Cursor settingsCursor = accountTableAdapter.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			settingsCursor.moveToFirst();
			syncCollection = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("COLLECTION"));
			settingsCursor.close();
			// Reset a second time after the per-collection work, so the parser's progress count
			// starts at 0 for the coming sync.
			MailSyncParser.progressCount = 0;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			accountTableAdapter.close();
			syncTableAdapter.close();
			emailTableAdapter.close();
			calendarTableAdapter.close();
			contactTableAdapter.close();
			taskTableAdapter.close();
		}
	}

	/**
	 * Single-button alert; the OK action belongs to FullSyncExitListener.
	 */
	final void showAlert(String alertMessage)
	{
		new AlertDialog.Builder(activityContext).setTitle(this.getString(R.string.fullsync_title)).setIcon(android.R.drawable.ic_dialog_alert).setMessage(alertMessage).setPositiveButton(android.R.string.ok, new FullSyncExitListener(this)).create().show();
	}

	/**
	 * Two-button dialog: OK goes to FullSyncConfirmListener and Cancel to FullSyncDialogListener.
	 */
	final void showConfirmDialog(String message)
	{
		new AlertDialog.Builder(activityContext).setTitle(this.getString(R.string.fullsync_title)).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new FullSyncConfirmListener(this)).setNegativeButton(android.R.string.cancel, new FullSyncDialogListener(this)).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AccountDatabase accountTableAdapter = new AccountDatabase(this);
		SyncKeyDao syncTableAdapter = new SyncKeyDao(this);
		try
		{
			super.onActivityResult(requestCode, resultCode, data);

			// onActivityResult runs before onResume, so clearing paused here stops onResume from
			// asking for the PIN after a child screen of this activity returns.
			EASSync.paused = false;
			if (PolicyManager.deviceWiped)
			{
				try
				{
					unregisterReceiver(screenReceiver);
				}
				catch (Exception e)
				{
				}
				finish();
			}
			else
			{
				switch (requestCode)
				{
				case 9:
					if (syncFailed)
					{
						syncFailed = false;
						// Only these two exact messages trigger a retry: provisioning is queued
						// for the next performSync unless the device was wiped, and "Device
						// Provisioning required" also clears the stored policy.
						if (lastError.equals("Device Provisioning required") || lastError.equals("Synchronization not enabled"))
						{
							if (!PolicyManager.deviceWiped)
								provisionPending = true;
							if (lastError.equals("Device Provisioning required"))
								accountInfo.setPolicy("");
							startSync();
						}
						else
						{
							PingManager.accountPingEnabled.put(HashUtil.defaultKey, true);
							HashUtil.cache.put(HashUtil.defaultKey, false);
							String names[] =
							{ "ERROR" };
							String values[] =
							{ lastError };
							// The checks use contains on the comma list, so "EMAIL,CALENDAR"
							// stamps the error into the Inbox and Calendar rows only.
							if (syncCollection.contains("EMAIL"))
								syncTableAdapter.updateSyncKey("Inbox", names, values, HashUtil.defaultKey);
							if (syncCollection.contains("CONTACT"))
								syncTableAdapter.updateSyncKey("Contacts", names, values, HashUtil.defaultKey);
							if (syncCollection.contains("CALENDAR"))
								syncTableAdapter.updateSyncKey("Calendar", names, values, HashUtil.defaultKey);
							if (syncCollection.contains("TASKS"))
								syncTableAdapter.updateSyncKey("Tasks", names, values, HashUtil.defaultKey);
							// Cleared so the failed selection is not stored by a later
							// performSync.
							selectedCollections = "";
							showAlert(lastError);
						}
					}
					else
					{
						// On success the activity ends with RESULT_OK unless
						// EASSync.suppressAlerts is set; in that case it stays open.
						if (!EASSync.suppressAlerts)
						{
							try
							{
								unregisterReceiver(screenReceiver);
							}
							catch (Exception e)
							{
							}
							AccountSaveSuccess.finished = true;
							String names[] =
							{ "COLLECTION" };
							String values[] =
							{ syncCollection };
							accountTableAdapter.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), names, values);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
					// This runs after every request-9 result, success, retry or error, so
					// COLLECTION always ends up equal to syncCollection.
					String names[] =
					{ "COLLECTION" };
					String values[] =
					{ syncCollection };
					accountTableAdapter.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), names, values);
					break;
				// Request 25 is the PausePinEntry screen started by onResume; the activity closes
				// after it only if a wipe has happened.
				case 25:
					if (PolicyManager.deviceWiped)
					{
						try
						{
							unregisterReceiver(screenReceiver);
						}
						catch (Exception e)
						{
						}
						finish();
					}
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			accountTableAdapter.close();
			syncTableAdapter.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		// requestFeature must come before setContentView, which is called further down.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		AccountDatabase accountTableAdapter = new AccountDatabase(getApplicationContext());
		try
		{
			if (getIntent() != null)
			{
				// These extras match the ones onDestroy puts on the activity's intent, so
				// syncCollection can be carried across a re-creation.
				if (getIntent().getBooleanExtra("ACTION_SLIDE", false)) syncCollection = getIntent().getStringExtra("SYNC_COLLECTION");
			}

			setContentView(R.layout.fullsync);
			application = getApplication();
			accountInfo = new Account();
			Cursor configCursor = accountTableAdapter.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			// Only the first account row is read.
			configCursor.moveToFirst();

			accountInfo.setServerName(configCursor.getString(configCursor.getColumnIndexOrThrow("SERVER_NAME")));
			accountInfo.setSsl(configCursor.getInt(configCursor.getColumnIndexOrThrow("SSL")));
			accountInfo.setUsername(configCursor.getString(configCursor.getColumnIndexOrThrow("USERNAME")));
			accountInfo.setPassword(configCursor.getString(configCursor.getColumnIndexOrThrow("PASSWORD")));
			accountInfo.setDomain(configCursor.getString(configCursor.getColumnIndexOrThrow("DOMAIN")));
			accountInfo.setServerType(configCursor.getString(configCursor.getColumnIndexOrThrow("SERVER_TYPE")));
			accountInfo.setIgnoreSsl(configCursor.getShort(configCursor.getColumnIndexOrThrow("IGNORE_SSL")));
			accountInfo.setPolicy(configCursor.getString(configCursor.getColumnIndexOrThrow("POLICY")));
			accountInfo.setEmail(configCursor.getString(configCursor.getColumnIndexOrThrow("EMAIL")));
			accountInfo.setPin(configCursor.getString(configCursor.getColumnIndexOrThrow("PIN")));
			accountInfo.setConfirmPin(configCursor.getString(configCursor.getColumnIndexOrThrow("CONFIRM_PIN")));

			try
			{
				// getColumnIndexOrThrow throws IllegalArgumentException when CONTACT_NATIVE is
				// absent; catching it lets a table without that column still load.
				accountInfo.setContactNative(configCursor.getInt(configCursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
			}
			catch (IllegalArgumentException iae)
			{
			}
			
			accountInfo.setAccountType(configCursor.getShort(configCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			configCursor.close();
			getApplication();

			Cursor settingsCursor = accountTableAdapter.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			settingsCursor.moveToFirst();
			savedCollection = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("COLLECTION"));
			settingsCursor.close();
			// These three account types use a list without the tasks row and skip every tasks step
			// elsewhere in the activity.
			if (accountInfo.getAccountType() == 14 || accountInfo.getAccountType() == 16 || accountInfo.getAccountType() == 15)
				zlAccount = true;
			else
				zlAccount = false;
			String syncOptionsList[] = null;
			if (zlAccount)
				syncOptionsList = getResources().getStringArray(R.array.what_to_sync_zl);
			else
				syncOptionsList = getResources().getStringArray(R.array.what_to_sync);

			syncOptionList = (ListView) findViewById(R.id.listViewFullSync);
			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, syncOptionsList);
			syncOptionList.setAdapter(adapter);
			syncOptionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// A zero color hint makes the list cache color transparent, so scrolling does not
			// paint a solid background.
			syncOptionList.setCacheColorHint(0x00000000);

			// List rows map as 0 select-all, 1 email, 2 contacts, 3 calendar, 4 tasks, and tokens
			// match case-insensitively. The select-all test runs after each token, so for
			// "EMAIL,CONTACT,CALENDAR" on a type 14 account, row 0 is checked only after the third
			// token.
			String collectionList[] = savedCollection.split(",");
			for (int count = 0; count < collectionList.length; count++)
			{
				if (collectionList[count].equalsIgnoreCase("Email"))
				{
					emailSelected = true;
					syncOptionList.setItemChecked(1, true);
				}
				if (collectionList[count].equalsIgnoreCase("Contact"))
				{
					contactsSelected = true;
					syncOptionList.setItemChecked(2, true);
				}
				if (collectionList[count].equalsIgnoreCase("Calendar"))
				{
					calendarSelected = true;
					syncOptionList.setItemChecked(3, true);
				}
				if (!zlAccount)
				{
					if (collectionList[count].equalsIgnoreCase("Tasks"))
					{
						tasksSelected = true;
						syncOptionList.setItemChecked(4, true);
					}
				}
				if (!zlAccount)
				{
					if (syncOptionList.isItemChecked(1) && syncOptionList.isItemChecked(2) && syncOptionList.isItemChecked(3) && syncOptionList.isItemChecked(4))
						syncOptionList.setItemChecked(0, true);
				}
				else
				{
					if (syncOptionList.isItemChecked(1) && syncOptionList.isItemChecked(2) && syncOptionList.isItemChecked(3)) syncOptionList.setItemChecked(0, true);
				}
			}

			// Taps and button presses go to separate listener classes that hold a reference to
			// this activity.
			syncOptionList.setOnItemClickListener(new FullSyncItemClickListener(this));
			syncOptionList.setNextFocusDownId(R.id.btnProceedFullSync);

			proceedButton = (Button) findViewById(R.id.btnProceedFullSync);
			proceedButton.setNextFocusDownId(R.id.btnCancelFullSync);
			proceedButton.setNextFocusUpId(R.id.listViewFullSync);
			proceedButton.setOnClickListener(new FullSyncStartListener(this));

			Button cancelButton = (Button) findViewById(R.id.btnCancelFullSync);
			cancelButton.setNextFocusUpId(R.id.btnProceedFullSync);
			cancelButton.setOnClickListener(new FullSyncCancelListener(this));
		}
		catch (Exception exe)
		{
			exe.printStackTrace();
		}
		finally
		{
			accountTableAdapter.close();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The reminder flag is cleared only when the activity was not finishing at its last pause.
		if (!wasFinishing) AppState.reminderActive = false;
		// syncCollection is saved on the activity's intent under the same keys onCreate reads.
		getIntent().putExtra("ACTION_SLIDE", true);
		getIntent().putExtra("SYNC_COLLECTION", syncCollection);
		try
		{
			unregisterReceiver(screenReceiver);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// Back drops the screen receiver, then falls through to super so the default back handling
		// still runs.
		case KeyEvent.KEYCODE_BACK:
		{
			try
			{
				unregisterReceiver(screenReceiver);
			}
			catch (Exception e)
			{
			}
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
		{
			ListView folderListView = (ListView) findViewById(R.id.listViewFullSync);
			// This handling needs a SyncOptionAdapter and a selected FullSync$SyncOptionView;
			// otherwise the key goes to the default handling.
			if (!(folderListView.getAdapter() instanceof SyncOptionAdapter) || !(folderListView.getSelectedItem() instanceof FullSync$SyncOptionView)) return super.onKeyUp(keyCode, event);
			// The selected view's id is used as the row position; a negative id returns false
			// without changing anything.
			long selectedPosition = ((FullSync$SyncOptionView) folderListView.getSelectedItem()).getId();
			if (selectedPosition >= 0)
			{
				LinearLayout selectedView = (LinearLayout) folderListView.getSelectedItem();
				// Each row keeps its CheckBox as child 1. The five row checkboxes are fetched
				// again on every key press, and the tasks row is skipped for types 14 to 16.
				CheckBox checkbox = (CheckBox) selectedView.getChildAt(1);
				checkbox.setChecked(!checkbox.isChecked());
				SyncOptionAdapter listAdapter = (SyncOptionAdapter) ((ListView) ((Activity) activityContext).findViewById(R.id.listViewFullSync)).getAdapter();
				selectAllCheckBox = (CheckBox) ((FullSync$SyncOptionView) listAdapter.getItem(0)).getChildAt(1);
				emailCheckBox = (CheckBox) ((FullSync$SyncOptionView) listAdapter.getItem(1)).getChildAt(1);
				contactsCheckBox = (CheckBox) ((FullSync$SyncOptionView) listAdapter.getItem(2)).getChildAt(1);
				calendarCheckBox = (CheckBox) ((FullSync$SyncOptionView) listAdapter.getItem(3)).getChildAt(1);
				if (!zlAccount) tasksCheckBox = (CheckBox) ((FullSync$SyncOptionView) listAdapter.getItem(4)).getChildAt(1);
				switch ((int) selectedPosition)
				{
				// Select-all copies its new state to every other row's checkbox.
				case 0:
					if (checkbox.isChecked())
					{
						contactsCheckBox.setChecked(true);
						calendarCheckBox.setChecked(true);
						emailCheckBox.setChecked(true);
						if (!zlAccount) tasksCheckBox.setChecked(true);
					}
					else
					{
						contactsCheckBox.setChecked(false);
						calendarCheckBox.setChecked(false);
						emailCheckBox.setChecked(false);
						if (!zlAccount) tasksCheckBox.setChecked(false);
					}
					break;
				case 1:
					// Checking a row turns select-all on only when all the other rows are also
					// checked, for example email with contacts and calendar on a type 14 account;
					// unchecking any row turns select-all off.
					if (checkbox.isChecked())
					{
						emailSelected = true;
						if (!zlAccount)
						{
							if (calendarCheckBox.isChecked() && contactsCheckBox.isChecked() && tasksCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
						else
						{
							if (calendarCheckBox.isChecked() && contactsCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
					}
					else
					{
						emailSelected = false;
						selectAllCheckBox.setChecked(false);
					}
					break;
				case 2:
					if (checkbox.isChecked())
					{
						contactsSelected = true;
						if (!zlAccount)
						{
							if (calendarCheckBox.isChecked() && emailCheckBox.isChecked() && tasksCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
						else
						{
							if (calendarCheckBox.isChecked() && emailCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
					}
					else
					{
						contactsSelected = false;
						selectAllCheckBox.setChecked(false);
					}
					break;
				case 3:
					if (checkbox.isChecked())
					{
						calendarSelected = true;
						if (!zlAccount)
						{
							if (contactsCheckBox.isChecked() && emailCheckBox.isChecked() && tasksCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
						else
						{
							if (contactsCheckBox.isChecked() && emailCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
					}
					else
					{
						calendarSelected = false;
						selectAllCheckBox.setChecked(false);
					}
					break;
				case 4:
					if (checkbox.isChecked())
					{
						tasksSelected = true;
						if (!zlAccount)
						{
							if (contactsCheckBox.isChecked() && emailCheckBox.isChecked() && calendarCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
						else
						{
							if (contactsCheckBox.isChecked() && emailCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
					}
					else
					{
						tasksSelected = false;
						selectAllCheckBox.setChecked(false);
					}
					break;
				case 5:
					if (checkbox.isChecked())
					{
						tasksSelected = true;
						if (!zlAccount)
						{
							if (contactsCheckBox.isChecked() && emailCheckBox.isChecked() && tasksCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
						else
						{
							if (contactsCheckBox.isChecked() && emailCheckBox.isChecked()) selectAllCheckBox.setChecked(true);
						}
					}
					else
					{
						tasksSelected = false;
						selectAllCheckBox.setChecked(false);
					}
					break;
				}
				// requestLayout redraws the list, and returning true marks the key as handled.
				folderListView.requestLayout();
				return true;
			}
			else
				return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saved here for onDestroy.
		wasFinishing = isFinishing();
		// Setting paused here is what makes the next onResume check the PIN timeout, unless
		// onActivityResult clears it first.
		EASSync.paused = true;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendar.getTime());
		lastPauseTime = calendar.getTimeInMillis();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The wipe receiver listens for a custom broadcast action, and the screen receiver is
		// registered once with a screen-on filter and once with a screen-off filter.
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, intentFilter);
		intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, intentFilter);
		if (EASSync.paused)
		{
			EASSync.paused = false;
			AccountDatabase accountTableAdapter = new AccountDatabase(this);
			Cursor accountCursor = null;
			try
			{
				long interval = 0;
				accountCursor = accountTableAdapter.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
				accountCursor.moveToFirst();
				String lastLogin = accountCursor.getString(accountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinType = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int phoneLock = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				// Inactivity timeout after which the PIN must be entered again
				if (phoneLock > 0)
				{
					if (serverType.equals("2.5"))
						interval = phoneLock * 60 * 1000;
					else
						interval = phoneLock * 1000;
				}
				else
				{
					if (pinType == 1 || pinType == 3 || pinType == 5) interval = pinType * 60 * 1000;
				}
				accountCursor.close();
				Calendar calendar = Calendar.getInstance();
				// Milliseconds since onPause; it is compared with interval in both branches below.
				long diff = calendar.getTimeInMillis() - lastPauseTime;
				if (forcePinPrompt)
				{
					forcePinPrompt = false;
					// The forced check needs a positive INACTIVE_TIME with the timeout passed, or
					// INACTIVE_TIME -1 with a 1, 3 or 5 PIN type and the timeout passed.
					if ((phoneLock > 0 && diff >= interval) || (phoneLock == -1 && diff >= interval && (pinType == 1 || pinType == 3 || pinType == 5)))
					{
						EASSync.pinRequired = true;
						if (EASSync.deviceWipeState == -1) EASSync.deviceWipeState = 3;
						EASSync.devicePasswordExpiration = 1;
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}
				}
				else if (pinType == 0 || (pinType == 24 && !lastLogin.equals(String.valueOf(calendar.get(Calendar.DATE)))) || (diff >= interval && (pinType == 1 || pinType == 3 || pinType == 5)))
				{
					EASSync.pinRequired = true;
					if (EASSync.deviceWipeState == -1) EASSync.deviceWipeState = 3;
					EASSync.devicePasswordExpiration = 1;
					// Request code 25 sends the PIN screen's result to onActivityResult case 25.
					startActivityForResult(new Intent(this, PausePinEntry.class), 25);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (accountCursor != null) accountCursor.close();
				accountTableAdapter.close();
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			// This pairs with the registration in onResume; the exception is ignored when the
			// receiver is not registered.
			unregisterReceiver(wipeReceiver);
		}
		catch (Exception e)
		{
		}
	}
}
