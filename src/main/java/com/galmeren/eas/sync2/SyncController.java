/*
 * Coordinates collection sync for one activity and account. Each checkAndSync method checks stored
 * sync state and then either prompts the user, starts a background sync thread behind a
 * ProgressView opened with request code 9, or starts a poller that opens the collection's screen.
 * The background threads share this object's account, handlers, wake lock and wipeCheckPending
 * flag, and report their outcome through syncHandler. The static timer is shared by all instances,
 * so starting any poller cancels the one before it. Alerts appear only while
 * EASSync.suppressAlerts is false, which each entry point resets.
 */
package com.galmeren.eas.sync2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.MenuGrid;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.contact.ContactList;
import com.galmeren.eas.mobcon.ui.activity.email.EmailExpList;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;
import java.util.Timer;

public final class SyncController {
	
	/** The application context. */
	Context appContext;
	
	
	/**
	 * Looper thread created and started in the constructor with a reference to this controller.
	 */
	private HandlerLooperThread syncThread;
	/**
	 * Tick counter shared with the timer tasks; each method that starts a poller resets it to 0,
	 * and ContactListLauncherTask stops its timer once the count passes 10.
	 */
	int pollCount = 0;
	/**
	 * Static, so there is one poller across all controllers; every method here that schedules a
	 * task cancels a non-null timer first.
	 */
	public static Timer timer = null;	
	/** The same timer as timer while it polls; a screen cancels it when it comes to the front. */
	public static Timer pendingTask = null;
	
	private boolean syncEnabled;	
	/**
	 * Period of each poller in milliseconds; the first tick runs at once because every schedule
	 * call here passes a delay of 0.
	 */
	private final short pollIntervalMillis = 1000;	
	/**
	 * Handed to SyncHelper and MenuGrid.syncCollections by the sync runs.
	 */
	Handler uiHandler = null;
	
	Intent syncIntent;	
	
	Activity activity;
	Account account;
	
	/**
	 * The looper thread is started last, after activity, account and appContext have been set.
	 */
	public SyncController(Activity itemView, Account account)
	{
		syncEnabled = true;
		syncHandler = null;
		wipeCheckPending = false;		
		activity = itemView;
		this.account = account;		
		appContext = activity.getApplicationContext();
		syncThread = new HandlerLooperThread(this);
		syncThread.start();					
	}	
	
	/**
	 * Sync threads post their outcome here; SyncRestartThread sends what 9 with an errMsg string
	 * and what 10 with a Msg string.
	 */
	Handler syncHandler = null;
	
	/**
	 * Opens the progress screen under request code 9, which the sync threads close with
	 * finishActivity(9), then runs SyncThread in the background; the other start methods differ in
	 * label and thread class.
	 */
	final void startEmailSync()
	{
		
		Intent intent = new Intent(activity,ProgressView.class);
		String initSyncText = activity.getString(R.string.alert_synchronizing);
		intent.putExtra("PROGRESSBAR_LABEL", initSyncText);
		activity.startActivityForResult(intent, 9);	
		// Cleared so that showAlert reports this run's outcome even if alerts had been suppressed
		// before.
		EASSync.suppressAlerts = false;
		
		Thread syncThread = new SyncThread(this);
		syncThread.start();
	}	
	
	final void startTasksSync()
	{
		
		Intent intent = new Intent(activity,ProgressView.class);
		String initSyncText = activity.getString(R.string.alert_synchronizing);
		intent.putExtra("PROGRESSBAR_LABEL", initSyncText);
		activity.startActivityForResult(intent, 9);	
		EASSync.suppressAlerts = false;
		
		Thread syncThread = new SyncRetryThread(this);
		syncThread.start();
	}
	
	final void startContactsSync()
	{
		Intent intent = new Intent(activity,ProgressView.class);
		String initSyncText = activity.getString(R.string.alert_synchronizing);
		intent.putExtra("PROGRESSBAR_LABEL", initSyncText);
		activity.startActivityForResult(intent, 9);	
		
		EASSync.suppressAlerts = false;
		
		Thread syncThread = new SyncRestartThread(this);
		syncThread.start();		
	}
	
	
	/**
	 * Unlike the other start methods, builds the intent from the application context and uses the
	 * calendar label.
	 */
	final void startCalendarSync()
	{
		Intent intent = new Intent(activity.getApplicationContext(),ProgressView.class);
		
		String initSyncText = activity.getString(R.string.syncing_calendar);
		intent.putExtra("PROGRESSBAR_LABEL", initSyncText);
		activity.startActivityForResult(intent, 9);			
		EASSync.suppressAlerts = false;
		
		Thread syncThread = new SyncStartThread(this);
		syncThread.start();		
	}	
	
	/**
	 * Does nothing when no lock exists or it is no longer held; a failure while releasing is
	 * printed and swallowed, so callers carry on.
	 */
	final void releaseWakeLock()
	{
		try
		{
			if((wakeLock != null) && wakeLock.isHeld())
			{
				wakeLock.release();				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}	
	
	/**
	 * Returns at once while alerts are suppressed; the title doubles as the view name given to
	 * SyncDialogClickListener, so a title of DayView opens the calendar day view on OK.
	 */
	final void showAlert(final String msg, final String title)
	{
		if(EASSync.suppressAlerts)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title)
		.setMessage(msg)
		.setIcon(
		android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new SyncDialogClickListener(this,title))
		.create()
		.show();
	}	
	
	private String dialogTitle = "";
	private String dialogMessage = "";
	private String dialogLabel = "";
	

	/**
	 * OK hands the message to SyncPromptClickListener and Cancel goes to
	 * DismissDialogClickListener; alerts are re-enabled before the dialog is built.
	 */
	private void showConfirmDialog(String message, String label)
	{
		EASSync.suppressAlerts = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(label)
		.setMessage(message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok,	new SyncPromptClickListener(this,message))
		.setNegativeButton(android.R.string.cancel, new DismissDialogClickListener(this))
		.create()
		.show();
	}	
	/**
	 * Partial wake lock of the current run; each run releases the previous one before storing its
	 * own here.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * When true, the next sync run provisions the account first and sets this back to false, so
	 * one request leads to one provisioning.
	 */
	boolean wipeCheckPending = false;
	
	/**
	 * Scratch state filled by SyncDialogClickListener.loadInitSyncDate and set back to null after
	 * each use.
	 */
	String initSyncDate = "";	
	int initSyncYear;
	int initSyncMonth;
	int initSyncDay;
	Calendar initSyncCalendar = null;	
	
	/**
	 * Order of checks: no rows under the current key hash prompts the user. Otherwise the Contacts
	 * state is loaded. A null AccountManager.getInstance().getStatus() records "0" and starts a sync, "0" prompts,
	 * and any other value polls ContactListLauncherTask.
	 */
	public final void checkAndSyncContacts()
	{
		EASSync.suppressAlerts = false;
		EmailDatabase db = new EmailDatabase(appContext);
		AppState.reminderActive = true;
		// The row count uses one key built from the current key hash, the same key in every
		// checkAndSync method rather than one per collection.
		String folderKey = "DB_EAS_SYNCKEY"+HashUtil.currentKeyHash();
		
		int count = db.countMails(folderKey);
		boolean mailboxNotSynchronized = false;		
		// No stored rows at all counts as never synchronized, so the user is asked before any sync
		// starts.
		if(count == 0)
		{
			mailboxNotSynchronized = true;
		}
		db.close();
		// Drops the contact screen's static search results, selection and names so the list does
		// not reuse earlier state.
		ContactList.searchResults = null;
		ContactList.selectedContact = null;
		ContactList.contactNames = null;
		
		if(mailboxNotSynchronized)
		{
			showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?", appContext.getString(R.string.home_label));
		}
		else
		{
			SyncKeyDao dao = new SyncKeyDao(appContext);
			dao.loadCollectionState("Contacts", HashUtil.defaultKey);
			dao.close();
			if(AccountManager.getInstance().getStatus() == null)
			{
				MailStatusUpdater.getInstance().updateFolder(appContext,"Contacts","0",HashUtil.defaultKey);
				startContactsSync();
			}
			else if(AccountManager.getInstance().getStatus().trim().equals("0"))
			{
				showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?", appContext.getString(R.string.home_label));
			}
			else
			{
				// Cancelling first keeps a single poller; without it a repeated call would leave
				// the old timer firing alongside the new one.
				if(timer != null)
				{
					timer.cancel();
					timer = null;
				}
				pollCount = 0;
				pendingTask = timer = new java.util.Timer();
				// With pollCount reset to 0, the launcher task cancels its timer on its 11th tick,
				// about ten seconds after the first.
				timer.schedule(new ContactListLauncherTask(this), 0, pollIntervalMillis);				
			}
		}
		
	}
	
	
	/**
	 * Same flow as checkAndSyncContacts for the Calendar collection, ending in startCalendarSync
	 * or a CalendarViewTimerTask poller; the contact caches are left alone.
	 */
	public final void checkAndSyncCalendar()
	{
		EASSync.suppressAlerts = false;
		EmailDatabase db = new EmailDatabase(appContext);
		AppState.reminderActive = true;
		String folderKey = "DB_EAS_SYNCKEY"+HashUtil.currentKeyHash();
		
		boolean mailboxNotSynchronized = false;		
		int count = db.countMails(folderKey);
		if(count == 0)
		{
			mailboxNotSynchronized = true;
		}
		db.close();		
		
		if(mailboxNotSynchronized)
		{
			showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?", appContext.getString(R.string.home_label));
		}
		else
		{
			SyncKeyDao dao = new SyncKeyDao(appContext);
			dao.loadCollectionState("Calendar", HashUtil.defaultKey);
			dao.close();
			if(AccountManager.getInstance().getStatus() == null)
			{
				MailStatusUpdater.getInstance().updateFolder(appContext,"Calendar","0",HashUtil.defaultKey);
				startCalendarSync();
			}
			else if(AccountManager.getInstance().getStatus().trim().equals("0"))
			{
				showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?", appContext.getString(R.string.home_label));	
			}
			else
			{
				if(timer != null)
				{
					timer.cancel();
					timer = null;
				}
				pollCount = 0;
				pendingTask = timer = new java.util.Timer();
				timer.schedule(new CalendarViewTimerTask(this), 0, pollIntervalMillis);		
			}
		}
		
	}
	
	
	/**
	 * Same flow for the Inbox collection; it also resets the email list to page 1 before any
	 * branch is taken.
	 */
	public final void checkAndSyncEmail()
	{
		
		EASSync.suppressAlerts = false;
		EmailDatabase db = new EmailDatabase(appContext);
		AppState.reminderActive = true;
		String folderKey = "DB_EAS_SYNCKEY"+HashUtil.currentKeyHash();
		
		boolean mailboxNotSynchronized = false;
		
		int count = db.countMails(folderKey);
		if(count == 0)
		{
			mailboxNotSynchronized = true;
		}
		db.close();
		EmailExpList.pageNumber = 1;	
		
		if(mailboxNotSynchronized)
		{
			showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?", activity.getString(R.string.home_label));						
		}
		else
		{
			SyncKeyDao dao = new SyncKeyDao(appContext);
			dao.loadCollectionState("Inbox", HashUtil.defaultKey);
			dao.close();
			if(AccountManager.getInstance().getStatus() == null)
			{
				MailStatusUpdater.getInstance().updateFolder(appContext,"Inbox","0",HashUtil.defaultKey);
				startEmailSync();
			}
			else if(AccountManager.getInstance().getStatus().trim().equals("0"))
			{
				showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?", activity.getString(R.string.home_label));	
			}
			else
			{
				if(timer != null)
				{
					timer.cancel();
					timer = null;
				}
				pollCount = 0;
				pendingTask = timer = new java.util.Timer();
				timer.schedule(new EmailViewTimerTask(this), 0, pollIntervalMillis);	
			}
		}
		
	}
	
	
	/**
	 * Starts the MenuTimerTask poller with no state check, replacing any poller already running.
	 */
	public final void startSyncPolling()
	{
		EASSync.suppressAlerts = false;

		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		pollCount = 0;
		pendingTask = timer = new java.util.Timer();				
		timer.schedule(new MenuTimerTask(this), 0, pollIntervalMillis);		
	}	
	
	/**
	 * Same flow for the Tasks collection, ending in startTasksSync or a TaskViewTimerTask poller.
	 */
	public final void checkAndSyncTasks()
	{
		EASSync.suppressAlerts = false;
		EmailDatabase db = new EmailDatabase(appContext);
		AppState.reminderActive = true;
		String folderKey = "DB_EAS_SYNCKEY"+HashUtil.currentKeyHash();
		
		boolean mailboxNotSynchronized = false;
		
		int count = db.countMails(folderKey);
		if(count == 0)
		{
			mailboxNotSynchronized = true;
		}
		db.close();
		
		if(mailboxNotSynchronized)
		{
			showConfirmDialog("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?", activity.getString(R.string.home_label));						
		}
		else
		{
			SyncKeyDao dao = new SyncKeyDao(appContext);
			dao.loadCollectionState("Tasks", HashUtil.defaultKey);
			dao.close();
			if(AccountManager.getInstance().getStatus() == null)
			{
				MailStatusUpdater.getInstance().updateFolder(appContext,"Tasks","0",HashUtil.defaultKey);
				startTasksSync();
			}
			else if(AccountManager.getInstance().getStatus().trim().equals("0"))
			{
				showConfirmDialog("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?", activity.getString(R.string.home_label));	
			}
			else
			{
				if(timer != null)
				{
					timer.cancel();
					timer = null;
				}
				pollCount = 0;
				pendingTask = timer = new java.util.Timer();					
				timer.schedule(new TaskViewTimerTask(this), 0, pollIntervalMillis);				
			}
		}
		
	}	

	/** Same as checkAndSyncContacts. */
	public final void openContacts()
	{
		checkAndSyncContacts();
	}

	/** Same as checkAndSyncCalendar. */
	public final void openCalendar()
	{
		checkAndSyncCalendar();
	}

	/** Same as checkAndSyncTasks. */
	public final void openTasks()
	{
		checkAndSyncTasks();
	}

	/** Back to the main menu: same as startSyncPolling. */
	public final void openSettings()
	{
		startSyncPolling();
	}

	/** Debug trace hook of the result handler; it records nothing. */
	static void clearHandlerState()
	{
	}

	/** Sets the calendar cache date from the Calendar collection's first sync. */
	static void resetPending(final SyncController owner)
	{
		SyncDialogClickListener.loadInitSyncDate(owner);
	}

	/** Syncs all chosen collections again behind the progress screen (SyncLaunchThread). */
	static void retryEmailSync(final SyncController owner)
	{
		Intent intent = new Intent(owner.activity, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", owner.activity.getString(R.string.alert_synchronizing));
		owner.activity.startActivityForResult(intent, 9);
		EASSync.suppressAlerts = false;
		new SyncLaunchThread(owner).start();
	}

	/** Mail sync: 6 opens the inbox, 5 reports the error. */
	static void runSync(final SyncController owner)
	{
		owner.runCollections(6, 5, 151);
	}

	/** Tasks sync: 8 opens the tasks, 7 reports the error. */
	static void runRetrySync(final SyncController owner)
	{
		owner.runCollections(8, 7, 158);
	}

	/** Calendar sync: 109 restarts ping and opens the day view, 3 reports the error. */
	static void runStartSync(final SyncController owner)
	{
		owner.runCollections(109, 3, 156);
	}

	/** Sync of all chosen collections: 145 restarts ping, 0 reports the error. */
	static void runLaunchSync(final SyncController owner)
	{
		owner.runCollections(145, 0, MenuGrid.collectionCodes(owner.appContext));
	}

	/** Runs the requests under a new wake lock, provisioning first when a sync asked for it. */
	private void runCollections(final int ok, final int err, final int... codes)
	{
		// Read and cleared up front so that provisioning is requested for this run only.
		final boolean provision = wipeCheckPending;
		wipeCheckPending = false;
		// Releases the previous run's lock before the field is overwritten; once replaced, that
		// lock could no longer be reached to release it.
		releaseWakeLock();
		wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		MenuGrid.syncCollections(activity, account, uiHandler, syncHandler, wakeLock, provision, ok, err, codes);
	}
}
