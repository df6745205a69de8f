/*
 * Shows either the server folders under one parent id or the mails of one folder, chosen by the
 * DISPLAY_FOLDER extra, and opens nested copies of itself for deeper levels. onCreate loads the
 * account row into the static account and builds the title path. It then fills the list with
 * buildFolderAdapter, or for a folder either loads stored mails or starts a sync. startSync shows
 * ProgressView under request 9 and starts ServerFolderLoadThread, and syncFolder reports success
 * through syncHandler or failure through syncFailed plus closing request 9. Nested screens return
 * a ROOT action that unwinds them to the top level, and onResume may demand a PIN after a pause.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.FolderEntry;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync.MailSyncParser;
import com.galmeren.eas.sync.SyncManager;

import java.util.Calendar;

/**
 * This is listing activity which shows Server Folders and Email list under
 * Inbox folder.
 */
public class ServerFolder extends Activity {
	private Context application;
	/**
	 * True lists the folders under parentFolderId, false shows the mails of the folder at
	 * folderPosition; it comes from the DISPLAY_FOLDER extra, which defaults to true.
	 */
	private boolean showFolders = true;
	/**
	 * A value of "0" marks the top level: the root-folder menu item is offered only when this is
	 * not "0", and ROOT results stop propagating at a screen where it is "0". buildFolderAdapter
	 * turns a null value back into "0".
	 */
	private String parentFolderId = "0";
	/**
	 * Index into EmailExpList.serverFolders taken from DISPLAY_FOLDER_INDEX, or -1 when the extra
	 * is absent.
	 */
	private int folderPosition = 0;
	
	/**
	 * When true, the next syncFolder call re-initializes SyncHelper and provisions before syncing.
	 * onActivityResult sets it after a provisioning or sync-not-enabled failure.
	 */
	boolean refreshPending = false;
		
	/**
	 * Slash-separated display path: the FOLDER_PATH extra plus folder names appended in onCreate
	 * and onKeyUp. Child screens receive it after collapseFolderPath.
	 */
	String folderPath = "";
	
	/**
	 * Kept clear of the other menu ids, which run from Menu.FIRST to Menu.FIRST + 4, so the switch
	 * cases in the menu handlers stay distinct.
	 */
	private final int composeMenuId = Menu.FIRST + 19;
	
	/**
	 * Title label; loadMails rewrites its text as the collapsed path plus the mail count.
	 */
	private TextView titleView = null;
	
	/**
	 * Set from the ACTION_SLIDE extra; when true, a folder other than the top-level Inbox is shown
	 * from stored mails without syncing first.
	 */
	private boolean openedFromSlide = false;
	
	/**
	 * When set, the next onResume uses the inactivity-timeout rule instead of the remember-PIN
	 * rule and clears the flag.
	 */
	boolean pinCheckNeeded = false;
	/**
	 * Captured from isFinishing() in onPause; onDestroy clears AppState.reminderActive only when
	 * this is false.
	 */
	private boolean finishingOnPause;

	/**
	 * Time at which the activity was last paused.
	 */
	long pausedAtMillis = 0;

	/**
	 * True when the activity was opened to pick a move destination.
	 */
	static boolean moveMode = false;
	
	/**
	 * Registered twice in onResume, for ACTION_SCREEN_ON and ACTION_SCREEN_OFF, and unregistered
	 * on back, on destroy, or after a device wipe.
	 */
	BroadcastReceiver screenReceiver = new ServerFolderScreenReceiver(this);
	/**
	 * Receives the com.galmeren.eas.remotewipe broadcast while the activity is between onResume
	 * and onStop.
	 */
	BroadcastReceiver remoteWipeReceiver = new ServerFolderSyncReceiver(this);
	/**
	 * syncFolder sends it message 2 after a sync that ended without SyncException.
	 */
	Handler syncHandler = new ServerFolderMessageHandler(this);
	/**
	 * Passed to SyncHelper.provision and SyncHelper.syncFolder.
	 */
	Handler refreshHandler = new ServerFolderProgressHandler(this);

	/**
	 * Static, so every ServerFolder instance shares one account; each onCreate refills it from the
	 * account table.
	 */
	static final Account account = new Account();

	Context context;
	Intent launchIntent;
		
	/**
	 * Reply for mail context menu identifier.
	 */
	private final int replyMenuId = Menu.FIRST;

	/**
	 * Reply-all for mail context menu identifier.
	 */
	private final int replyAllMenuId = Menu.FIRST + 1;

	/**
	 * Forward for mail context menu identifier.
	 */
	private final int forwardMenuId = Menu.FIRST + 2;

	/**
	 * Check for subfolders when bringing up context menu.
	 */
	boolean searchingSubfolders;

	/**
	 * Option menu Identifier for searching subfolders.
	 */
	private final int searchSubfolderMenuId = Menu.FIRST + 3;

	/**
	 * Option menu Identifier for Root folder selection.
	 */
	private final int rootFolderMenuId = Menu.FIRST + 4;

	/**
	 * Request code used when starting the move screen.
	 */
	private final int moveRequestCode = 43;

	/**
	 * Name of the moveAction
	 */
	private final String moveAction = "ACTION.MOVE";

	/**
	 * Holds the sort type,default sorting is "DATE".
	 */
	private String sortField = "DATE";

	/**
	 * Holds the mail list in server folder inbox.
	 */
	MailItem[] mailList = null;
	/**
	 * Static array of the mails read by loadMails. It is reset to null on create, destroy, back
	 * and child results, and case 3 restores it from mailList.
	 */
	static MailItem[] cachedMails = null;
	/**
	 * Recomputed on every loadMails call from currentFolder.
	 */
	public static boolean isSpecialFolder = false;

	/**
	 * Static name and server id of the folder being shown; onCreate sets both, syncFolder resets
	 * the name, and loadMails stamps the name on each mail.
	 */
	public static String currentFolderName = "";
	public static String currentFolderId = "";
	
	/**
	 * Hold the currently selected ListItem mail ID.
	 */
	int selectedMailId = -1;

	/**
	 * The folder this screen shows in mail mode, or the folder highlighted with the D-pad in
	 * folder mode; null until one of those sets it.
	 */
	FolderEntry currentFolder = null;

	/**
	 * Written by syncFolder on the sync thread and read by onActivityResult case 9 after the
	 * progress screen closes.
	 */
	boolean syncFailed = false;
	String syncErrorMessage = "";

	/**
	 * @see android.app.Activity#startActivityForResult(android.content.Intent,
	 *      int)
	 */
	private void startSync(int folder) {
		// Cleared so that closing request 9 goes through the failure and retry branch rather than
		// finishing with RESULT_OK.
		EASSync.suppressAlerts = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		// Request code 9 returns to onActivityResult, which retries or reports a failed sync once
		// the progress screen closes.
		this.startActivityForResult(i, 9);

		final int folderid = folder;
		// The thread gets the folder index, so the sync runs off the UI thread while ProgressView
		// is shown.
		Thread thread = new ServerFolderLoadThread(this, folderid);
		thread.start();
	}

	/**
	 * Synchronizes the server folder at the given index and restarts the
	 * ping service. Runs on the sync thread.
	 */
	void syncFolder(int folderIndex) {
		// A partial wake lock keeps the CPU running during the sync; it is released on the wiped
		// path, after success and in the SyncException handler.
		PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		SyncKeyDao syncKeyDatabase = new SyncKeyDao(this);
		try {
			// The flag is cleared before provisioning, so each retry requested by onActivityResult
			// provisions once.
			if (refreshPending) {
				refreshPending = false;
				SyncHelper.initialize(getApplication(), account.getEmail());
				SyncHelper.provision(account, refreshHandler);
			}
			// After a remote wipe the progress screen under request 9 is closed and nothing is
			// synced.
			if (PolicyManager.deviceWiped) {
				finishActivity(9);
				wakeLock.release();
			} else {
				MailSyncParser.progressCount = 0;
				if (EmailExpList.serverFolders == null) {
					EmailExpList.serverFolders = MailOps.loadSubFolders(this,
							account.getEmail());
				}
				// folderIndex must be a valid index into the folder array, which is loaded here if
				// no one has loaded it yet.
				FolderEntry folder = EmailExpList.serverFolders[folderIndex];
				currentFolderName = folder.getName();
				// Inbox is temporarily renamed while it is synced here
				if (currentFolderName.equals("Inbox")) {
					folder.setName(folder.getName() + "ServerFolder");
				}
				// Makes sure an SFolders sync-key row exists with key "0": it is inserted the
				// first time and reset on later syncs. loadMails reads mails under the same
				// SFolders collection name.
				if (syncKeyDatabase.countCollection("SFolders", account.getEmail()) == 0) {
					syncKeyDatabase.insertSyncKey(new String[] { "COLLECTION_NAME", "COLLECTION_ID", "COLLECTION_KEY" },
							new String[] { "SFolders", "", "0" }, account.getEmail());
				} else {
					syncKeyDatabase.updateSyncKey("SFolders", new String[] { "COLLECTION_KEY" }, new String[] { "0" },
							account.getEmail());
				}
				// While the sync runs, the cache flag for the default key is true and pinging for
				// that account is off; both are restored after success or SyncException, and
				// PingService is restarted with START_SYNC.
				HashUtil.cache.put(HashUtil.defaultKey, Boolean.TRUE);
				PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.FALSE);
				SyncManager.retryLimit = 3;
				try {
					SyncHelper.initialize(getApplication(), account.getEmail());
					SyncHelper.syncFolder(account, folder.getName(), currentFolderId,
							refreshHandler);
				} finally {
					folder.setName(currentFolderName);
				}
				syncFailed = false;
				PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.TRUE);
				HashUtil.cache.put(HashUtil.defaultKey, Boolean.FALSE);
				Intent intent = new Intent(context, PingService.class);
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", HashUtil.defaultKey);
				context.startService(intent);
				// Message 2 tells syncHandler that the sync finished without an SyncException.
				syncHandler.sendEmptyMessage(2);
				wakeLock.release();
			}
		} catch (SyncException ex) {
			// Only SyncException is handled here. Its message decides, in onActivityResult case 9,
			// between a provisioning retry and an error dialog.
			syncFailed = true;
			syncErrorMessage = ex.getMessage();
			PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.TRUE);
			HashUtil.cache.put(HashUtil.defaultKey, Boolean.FALSE);
			// Closing request 9 makes onActivityResult run case 9, which reads syncFailed and
			// syncErrorMessage.
			finishActivity(9);
			wakeLock.release();
			Intent intent = new Intent(context, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", HashUtil.defaultKey);
			context.startService(intent);
			return;
		} finally {
			// The sync-key database is closed on every exit, including the early return above.
			syncKeyDatabase.close();
		}
	}
	
	/**
	 * With firstTime true it reads the SFolders mails into cachedMails and mailList, which then
	 * share one array. It always rebuilds the list view from that array, so with firstTime false
	 * it relies on an earlier call having filled both.
	 */
	void loadMails(boolean firstTime){
		if(firstTime){
			EmailDatabase emaildatabase = new EmailDatabase(context);
			Cursor mailCursor = null;
			try{
				// AppState.open is paired with AppState.close in the finally block around the
				// reads and unwrapText calls.
				AppState.open();
				
				mailCursor = emaildatabase.queryMails("SFolders", sortField,
						account.getEmail());
				int count = mailCursor.getCount();
				// Beyond 100 rows, the excess is walked back from the last row. For example, 130
				// rows give count 30, and updateRows runs for the MAILID of the last 30 rows
				// before count reaches 0. The cursor is then re-queried.
				if (count > 100) { // limiting to 100 mails
					count = count - 100;
					if (mailCursor.moveToLast()) {
						do {
							count = count - 1;
							emaildatabase.updateRows("DB_EAS_EMAIL"
									+ HashUtil.currentKeyHash(), "MAILID",
									mailCursor.getString(mailCursor
											.getColumnIndexOrThrow("MAILID")));
						} while (count != 0 && mailCursor.moveToPrevious());
					}
					mailCursor.close();
					mailCursor = emaildatabase.queryMails("SFolders", sortField,
							account.getEmail());
				}
				cachedMails = null;
				// One slot per row, filled in cursor order, so list position i matches the i-th
				// row the query returned.
				cachedMails = new MailItem[mailCursor.getCount()];
				if (mailCursor.moveToFirst()) {
					int counter = 0;
					do {
						cachedMails[counter] = new MailItem();
						cachedMails[counter].setAllDayEvent(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("ALLDAY_EVENT")));
	
						cachedMails[counter].setTruncated(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("TRUNCATED")));
						cachedMails[counter].setSize(mailCursor.getInt(mailCursor
								.getColumnIndexOrThrow("MAIL_SIZE")));
	
						cachedMails[counter].setAttachmentDetails(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("ATT_DETAILS")));
	
						// Only the s-prefixed columns (body, cc, from, subject, to) pass through
						// AppState.unwrapText; the other columns are stored as read.
						cachedMails[counter].setBody(AppState.unwrapText(mailCursor
								.getString(mailCursor.getColumnIndexOrThrow("sBODY"))));
						cachedMails[counter].setCc(AppState.unwrapText(mailCursor
								.getString(mailCursor.getColumnIndexOrThrow("sCC"))));
	
						cachedMails[counter].setCollectionId(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("COLLECTIONID")));
	
						cachedMails[counter].setDate(mailCursor.getLong(mailCursor
								.getColumnIndexOrThrow("DATE")));
	
						cachedMails[counter].setSyncKey(mailCursor.getString(mailCursor.getColumnIndexOrThrow("DSKEY")));
	
						cachedMails[counter].setEndTime(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("END_TIME")));
	
						cachedMails[counter].setFrom(AppState.unwrapText(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("sFROM"))));
	
						cachedMails[counter].setFromSearch(mailCursor.getInt(mailCursor
								.getColumnIndexOrThrow("FROM_SEARCH")));
	
						cachedMails[counter]
								.setBusyStatus(mailCursor.getString(mailCursor
										.getColumnIndexOrThrow("INTD_BUSY_STATUS")));
	
						cachedMails[counter].setLocation(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("LOCATION")));
	
						cachedMails[counter].setMailClass(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("MAIL_CLASS")));
						
						cachedMails[counter].setMailId(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("MAILID")));
	
						cachedMails[counter].setPriority(mailCursor.getInt(mailCursor
								.getColumnIndexOrThrow("PRIORITY")));
	
						cachedMails[counter].setOrganizer(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("ORGANIZER")));
	
						cachedMails[counter].setPlainCheck(mailCursor.getInt(mailCursor
								.getColumnIndexOrThrow("PLAIN_CHECK")));
	
						cachedMails[counter].setPlainText(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("PLAIN_TEXT")));
	
						cachedMails[counter].setReadStatus(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("READ_STATUS")));
	
						cachedMails[counter].setRecursiveDayMonth(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("RECURSIVE_DAYMONTH")));
	
						cachedMails[counter].setRecursiveDayWeek(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("RECURSIVE_DAYWEEK")));
	
						cachedMails[counter]
								.setRecursiveInterval(mailCursor
										.getString(mailCursor
												.getColumnIndexOrThrow("RECURSIVE_INTERVAL")));
	
						cachedMails[counter]
								.setRecursiveMonthYear(mailCursor
										.getString(mailCursor
												.getColumnIndexOrThrow("RECURSIVE_MONTHYEAR")));
	
						cachedMails[counter].setRecursiveOccur(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("RECURSIVE_OCCUR")));
	
						cachedMails[counter].setRecursiveType(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("RECURSIVE_TYPE")));
	
						cachedMails[counter].setRecursiveUntil(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("RECURSIVE_UNTIL")));
	
						cachedMails[counter]
								.setRecursiveWeekMonth(mailCursor
										.getString(mailCursor
												.getColumnIndexOrThrow("RECURSIVE_WEEKMONTH")));
	
						cachedMails[counter].setReminder(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("REMINDER")));
	
						cachedMails[counter]
								.setResponseRequested(mailCursor
										.getString(mailCursor.getColumnIndexOrThrow("RESPONSE_REQUESTED")));
	
						cachedMails[counter].setSensitivity(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("SENSITIVITY")));
	
						cachedMails[counter].setSignature(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("SIGNATURE")));
	
						cachedMails[counter].setStartTime(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("START_TIME")));
						cachedMails[counter].setSubject(AppState.unwrapText(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("sSUBJECT"))));
						cachedMails[counter].setTimezone(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("TIMEZONE")));
	
						cachedMails[counter].setTo(AppState.unwrapText(mailCursor
								.getString(mailCursor
										.getColumnIndexOrThrow("sTO"))));
	
						cachedMails[counter]
								.setTypeOfSend((short) mailCursor.getInt(mailCursor
										.getColumnIndexOrThrow("TYPEOFSEND")));
	
						// Each mail is tagged with the current folder's name rather than a value
						// read from the row.
						cachedMails[counter].setFolderName(currentFolderName);
						counter += 1;
	
					} while (mailCursor.moveToNext());
	
				}
				mailList = cachedMails;
				mailCursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			finally{
				emaildatabase.close();
				AppState.close();
			}
		}

		// True only for a top-level folder (parent id "0") whose type is "5" or "3"; every other
		// case resets the static to false.
		if (currentFolder != null && currentFolder.getParentId().equalsIgnoreCase("0") && (currentFolder.getType().equalsIgnoreCase("5") ||
				currentFolder.getType().equalsIgnoreCase("3")))  {
			isSpecialFolder = true;
		}else{
			isSpecialFolder = false; 
		}
		// One MailHeaderView per mail, built with its array position and the account policy.
		MailHeaderAdapter emailAdapter = new MailHeaderAdapter();
		int mailListSize = cachedMails.length;
		for (int i = 0; i < mailListSize; i++) {
			emailAdapter.addHeader(new MailHeaderView(this, mailList[i], i,account.getPolicy()));

		}

		ListView listView = (ListView) findViewById(R.id.listView);
		if (EmailExpList.emailTheme==1){
		listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
		}else{
		listView.setBackgroundColor(Color.LTGRAY);
		}	
		
		// A zero cache-colour hint keeps the list background visible while scrolling.
		listView.setCacheColorHint(0);		
		// With no mails, the list shows the no_mail_list strings through a plain ArrayAdapter,
		// with no click listener and no context menu.
		if (mailListSize == 0) {
			listView.setAdapter(new ArrayAdapter(context,
					android.R.layout.simple_list_item_1, context.getResources()
							.getStringArray(R.array.no_mail_list)));
		} else {
			listView.setAdapter(emailAdapter);
			listView.setClickable(true);
			listView.setOnItemClickListener(new ServerFolderHeaderClickListener(this));
			listView.setLongClickable(true);
			registerForContextMenu(listView);
			
			if (titleView != null) {
				// The current title is collapsed and the count is appended. For example,
				// "Inbox/Work/Work" with 12 mails becomes "Inbox/Work  (12)".
				String st = collapseFolderPath(titleView.getText().toString()).toString();
				st = st
						+ "  (" + mailListSize + ")";

				titleView.setText(st);
			}
		}
	}

	/**
	 * Collapse multiple duplicate entries in the folder path.
	 * 
	 * @param displayFolderPath
	 *            Folder path to be truncated.
	 * @return Collapsed folder path.
	 */
	public static String collapseFolderPath(String displayFolderPath) {
		// Only paths of three to five segments change, and at most one adjacent duplicate pair is
		// removed, checked from the left and ignoring case. Segment 0 is never compared. For
		// example, "A/B/C/C/D" has paths[2] equal to paths[3], so it becomes "A/B/C/D".
		String[] paths = displayFolderPath.split("/");

		if (paths.length == 1) {
			// Do nothing.
		} else if (paths.length == 2) {
			// Do nothing.
		} else if (paths.length == 3) {
			if (paths[1].equalsIgnoreCase(paths[2])) {
				// 0->1==1->2 == 0->1
				displayFolderPath = paths[0] + "/" + paths[1];
			}
		} else if (paths.length == 4) {
			if (paths[1].equalsIgnoreCase(paths[2])) {
				// 0->1==1->2->3 == 0->1->3
				displayFolderPath = paths[0] + "/" + paths[1] + "/" + paths[3];
			} else if (paths[2].equalsIgnoreCase(paths[3])) {
				// 0->1->2==3 == 0->1->3
				displayFolderPath = paths[0] + "/" + paths[1] + "/" + paths[3];
			}
		} else if (paths.length == 5) {
			if (paths[1].equalsIgnoreCase(paths[2])) {
				// 0->1==1->2->3->4 == 0->1->3->4
				displayFolderPath = paths[0] + "/" + paths[1] + "/" + paths[3]
						+ "/" + paths[4];
			} else if (paths[2].equalsIgnoreCase(paths[3])) {
				// 0->1->2==3->4 == 0->1->3->4
				displayFolderPath = paths[0] + "/" + paths[1] + "/" + paths[3]
						+ "/" + paths[4];
			} else if (paths[3].equalsIgnoreCase(paths[4])) {
				// 0->1->2->3==4 == 0->1->2->4
				displayFolderPath = paths[0] + "/" + paths[1] + "/" + paths[2]
						+ "/" + paths[4];
			}
		}
		// Paths of one, two or more than five segments, and paths without a matching pair, come
		// back unchanged.
		return displayFolderPath;
	}

	/**
	 * Error dialog whose OK button goes to ServerFolderExitClickListener and whose key events go
	 * to ServerFolderKeyListener; case 9 uses it for sync errors other than the two retried
	 * messages.
	 */
	final void showErrorDialog(String message) {

		new AlertDialog.Builder(context).setTitle(R.string.error_label)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message).setPositiveButton(
						android.R.string.ok,new ServerFolderExitClickListener(this))

				.setOnKeyListener(new ServerFolderKeyListener(this))
				.create().show();
	}
	
	/**
	 * Alert with the folder-sync title whose OK button goes to
	 * ServerFolderConditionalExitListener.
	 */
	final void showSyncDialog(String message) {

		new AlertDialog.Builder(context).setTitle(R.string.folder_sync_label)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message).setPositiveButton(
						android.R.string.ok,new ServerFolderConditionalExitListener(this))
				.create().show();
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try{
		// onActivityResult runs before onResume, so clearing the flag here keeps a return from a
		// child screen from triggering the PIN check in onResume.
		EASSync.paused = false;
		// After a wipe the screen receiver is dropped and the activity finishes, whatever the
		// request code.
		if (PolicyManager.deviceWiped) {
			unregisterReceiver(screenReceiver);
			finish();
		} else {
		switch (requestCode) {
		// Request 0 is a folder's mail screen opened from onKeyUp. A ROOT result is passed up and
		// this screen finishes unless it is itself the top level, so a chain of nested screens
		// unwinds to the root list.
		case 0:
			if (PolicyManager.deviceWiped) {
				finish();
			} else {
				if (resultCode == RESULT_OK && data != null
						&& data.getStringExtra("ACTION") != null
						&& data.getStringExtra("ACTION").equalsIgnoreCase("ROOT")) {
					if (!parentFolderId.equalsIgnoreCase("0")) {
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			}
			cachedMails = null;
			break;
		// Request 3 is a nested folder list. ROOT handling is the same as for request 0, and a
		// mail-mode screen puts its own mailList back into the static cachedMails, which the
		// child's onCreate had cleared.
		case 3:
			if (PolicyManager.deviceWiped) {
				finish();
			} else {
				if (resultCode == RESULT_OK && data != null
						&& data.getStringExtra("ACTION") != null
						&& data.getStringExtra("ACTION").equalsIgnoreCase("ROOT")) {
					if (!parentFolderId.equalsIgnoreCase("0")) {
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			}
			cachedMails = null;
			if (!showFolders) {
				cachedMails = mailList;
			}
			
			break;
		// Request 9 is the sync progress screen from startSync.
		case 9:
			if (EASSync.suppressAlerts) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				if (syncFailed) {
					syncFailed = false;

					// For these two messages the sync is retried at folderPosition with
					// refreshPending set, so syncFolder provisions first; the provisioning message
					// also clears the stored policy.
					if (syncErrorMessage.equals("Device Provisioning required")
							|| syncErrorMessage.equals("Synchronization not enabled")) {
						refreshPending = true;
						if (syncErrorMessage.equals("Device Provisioning required")) {
							account.setPolicy("");
						}
						startSync(folderPosition);
					} else {
						showErrorDialog(syncErrorMessage);
					}
				}
			}
			break;
		default:
			break;

		}
		}
		}catch(Exception e){}
	}

	/**
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		Intent i = new Intent(context, ComposeEmail.class);
		Bundle b = new Bundle();
		// The MAILID extra is the view id that onCreateContextMenu stored from the long-pressed
		// row.
		b.putString("MAILID", selectedMailId + "");
		
		switch (item.getItemId()) {
		case replyMenuId:
			// Reply, reply-all and forward differ only in COMPOSE_TYPE 0, 1 or 2 and in request
			// codes 4, 5 and 7, which onActivityResult passes to its default case.
			b.putInt("COMPOSE_TYPE", 0);
			i.putExtras(b);
			startActivityForResult(i,4);
			break;

		case replyAllMenuId:
			b.putInt("COMPOSE_TYPE", 1);
			i.putExtras(b);
			startActivityForResult(i,5);
			break;

		case forwardMenuId:
			b.putInt("COMPOSE_TYPE", 2);
			i.putExtras(b);
			startActivityForResult(i,7);
			break;
		case searchSubfolderMenuId:
				// Opens a nested folder list under currentFolder's server id. In move mode it
				// keeps ACTION.MOVE, so the child's onCreate also turns moveMode on, and uses
				// request code 43 instead of 3.
				Intent records = new Intent(this, ServerFolder.class);
				records.putExtra("DISPLAY_FOLDER", true);
				records.putExtra("DISPLAY_PARENT_SID", currentFolder
						.getServerId());
				records.putExtra("DISPLAY_FOLDER_INDEX", folderPosition);
				records.putExtra("FOLDER_PATH", collapseFolderPath(folderPath)
						.toString());

				if (moveMode) {
					records.setAction(moveAction);
					startActivityForResult(records, moveRequestCode);
				} else {
					startActivityForResult(records, 3);
				}			
			break;

		case rootFolderMenuId:
			// A ROOT result is read by the parent's request 0 and 3 cases, which keep finishing
			// until the top level is reached.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("ACTION", "ROOT");
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		case composeMenuId:
			startActivityForResult(new Intent(this, ComposeEmail.class),6);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Render the folder header names in the server folders.
	 * 
	 * @return The adapter which populates the List with required views.
	 */
	FolderHeaderAdapter buildFolderAdapter() {

		// Move mode loads every folder with loadAllFolders, while normal mode uses loadSubFolders;
		// the array is loaded only when nothing has loaded it yet.
		if (EmailExpList.serverFolders == null) {
			if (EmailExpList.serverFolders == null) {
				if (moveMode) {
					EmailExpList.serverFolders = MailOps
							.loadAllFolders(this, account.getEmail());
				}
				else {
					EmailExpList.serverFolders = MailOps.loadSubFolders(this,
							account.getEmail());
				}
			}
		}

		FolderHeaderAdapter folderAdapter = new FolderHeaderAdapter(this);
		FolderEntry[] serverFolsdersList = EmailExpList.serverFolders;

		if (parentFolderId == null) {
			parentFolderId = "0";
		}

		// A full scan keeps each folder whose parent id matches, ignoring case, and passes the
		// folder's array index i as the row id. Each kept row scans the array again in
		// hasSubfolders, so the work grows with the square of the folder count.
		for (int i = 0; i < serverFolsdersList.length; i++) {
			if (parentFolderId.equalsIgnoreCase(serverFolsdersList[i]
					.getParentId())) {
				boolean subfolders = hasSubfolders(serverFolsdersList[i]
						.getServerId());
				folderAdapter.addHeader(new ServerFolder$FolderHeaderView(this, context,
						serverFolsdersList[i], i, subfolders));
			}
		}
		return folderAdapter;
	}

	/**
	 * Check if the given folder has any subfolders assigned.
	 * 
	 * @param serverId
	 *            Folder Server Id.
	 * @return True if subfolders exists, false otherwise.
	 */
	static boolean hasSubfolders(String serverId) {
		// True when any folder's parent id equals serverId, ignoring case. Any exception during
		// the scan, such as a null folder array, yields false.
		boolean children = false;
		try {
			FolderEntry[] serverFoldersList = EmailExpList.serverFolders;
			for (FolderEntry entry : serverFoldersList) {
				if (entry.getParentId().equalsIgnoreCase(serverId)) {
					children = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return children;
	}

	/**
	 * Read mail view initialization.
	 */
	final void openReadMail() {
		TextView titleView = (TextView) findViewById(R.id.lblListTitle);
		Intent i = new Intent(context, ReadMail.class);

		Bundle bundle = new Bundle();
		bundle.putString("FOLDER", "tab_server");
		String folderPath = titleView.getText().toString();
		// Cuts the title at the first " (", removing the mail count that loadMails appended.
		if (folderPath.indexOf(" (") >= 0) {
			folderPath = folderPath.substring(0, folderPath.indexOf(" ("));
		}
		bundle.putString("FOLDER_PATH", folderPath);
		bundle.putString("MAILID", selectedMailId + "");
		i.putExtras(bundle);

		// Request code 2 falls to the default case in onActivityResult.
		startActivityForResult(i, 2);
	}

	/**
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		// The view id of the long-pressed row; in folder mode that is the folder's index in
		// EmailExpList.serverFolders.
		selectedMailId = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
				.getId(); /*
						 * This is the single instance selected view
						 */

		menu.clear();
		menu.clearHeader();

		// Folder mode offers the subfolder search, root and compose items, depending on state;
		// mail mode offers only reply, reply-all and forward.
		if (showFolders) {
			// The subfolder search is offered when currentFolder has children or when a D-pad move
			// marked a folder with children.
			if ((currentFolder != null && hasSubfolders(currentFolder
					.getServerId()))
					|| searchingSubfolders) {
				menu.add(0, searchSubfolderMenuId, 0,
						R.string.search_subfolder_dailog_label).setIcon(
						R.drawable.sub_folder);
			}
			
			if (!parentFolderId.equals("0")) {
				menu.add(0, rootFolderMenuId, 0, R.string.root_folder_label)
						.setIcon(R.drawable.root_folder);
			}
			if (!moveMode) {			
				menu.add(0, composeMenuId, 0,R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
				if(cachedMails!=null && cachedMails.length>0){
					menu.removeItem(composeMenuId);
					menu.add(0, composeMenuId, 0,R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);	
				}
			}
		} else {
			menu.add(0, replyMenuId, 0, R.string.menu_reply);
			menu.add(0, replyAllMenuId, 0, R.string.meu_reply_all);
			menu.add(0, forwardMenuId, 0, R.string.menu_forward);
		}
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both statics are reset first, so a new screen starts out of move mode and unpaused
		// unless its intent says otherwise.
		EASSync.paused = false;
		moveMode = false;
		// Android requires requestFeature before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.titlelist);
		context = this;

		application = getApplication();

		AccountDatabase accountdatabase = new AccountDatabase(this);
		Cursor cr = null;
		try {
			// The first row of the account table for the current key hash fills every account
			// field, including the policy that loadMails passes to each mail row.
			cr = accountdatabase.getAccounts("DB_EAS_ACCOUNT"
					+ HashUtil.currentKeyHash());
			cr.moveToFirst();
			account.setServerName(cr.getString(cr.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(cr.getInt(cr.getColumnIndexOrThrow("SSL")));
			account.setUsername(cr.getString(cr.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(cr.getString(cr.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(cr.getString(cr.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(cr.getString(cr.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicy(cr.getString(cr.getColumnIndexOrThrow("POLICY")));
			account.setSignature(cr.getString(cr.getColumnIndexOrThrow("SIGNATURE")));
			account.setEmail(cr.getString(cr.getColumnIndexOrThrow("EMAIL")));
			account.setIgnoreSsl(cr.getInt(cr.getColumnIndexOrThrow("IGNORE_SSL")));
            account.setPin(cr.getString(cr.getColumnIndexOrThrow("PIN")));
            account.setConfirmPin(cr.getString(cr.getColumnIndexOrThrow("CONFIRM_PIN")));
            account.setAccountType(cr.getShort(cr.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			cr.close();
            
            
		} finally {
			accountdatabase.close();
		}
 
		// Cleared so that any mails left from another screen are not shown or counted in the
		// menus.
		cachedMails = null;
		openedFromSlide = false;
		launchIntent = getIntent();
		if(launchIntent!=null){
		if (launchIntent.getBooleanExtra("ACTION_SLIDE", false)) {
			openedFromSlide = true;
		}			
		// Only the ACTION.MOVE action turns move mode on, which changes how folders are loaded and
		// how back and subfolder search behave.
		if (launchIntent.getAction() != null
				&& launchIntent.getAction().equals(moveAction)) {
			moveMode = true;
		}
		}
		
		View listMail = (View) findViewById(R.id.listMail);		
			
		if(EmailExpList.emailTheme==1){
			listMail.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
			}else{
			listMail.setBackgroundColor(Color.LTGRAY);
			}	
		
		showFolders = getIntent().getBooleanExtra("DISPLAY_FOLDER", true);
		parentFolderId = getIntent().getStringExtra("DISPLAY_PARENT_SID");

		if (getIntent().getStringExtra("FOLDER_PATH") != null
				&& getIntent().getStringExtra("FOLDER_PATH").length() > 0) {
			// The title path starts from the parent screen's FOLDER_PATH, already collapsed by
			// that screen.
			folderPath += getIntent().getStringExtra("FOLDER_PATH");
		}

		TextView title = (TextView) findViewById(R.id.lblListTitle);
		titleView = title;
		
		folderPosition = getIntent().getIntExtra("DISPLAY_FOLDER_INDEX", -1);		

		title = titleView;
		
		title.setGravity(Gravity.LEFT);

		short theme = EmailExpList.emailTheme;

		switch (theme) {
		default:
			// A top-level list shows the server_folder title, and a nested list shows its
			// collapsed path.
			if (parentFolderId.equals("0")) {
				title.setText(R.string.server_folder);
			} else {
				String folderPath = collapseFolderPath(this.folderPath)
						.toString();
				title.setText(folderPath);

			}
		}

		if (EmailExpList.serverFolders == null) {
			if (moveMode) {
				EmailExpList.serverFolders = MailOps.loadAllFolders(this,
						account.getEmail());
			}
			else {
				EmailExpList.serverFolders = MailOps.loadSubFolders(this,
						account.getEmail());
			}
		}

		if (EmailExpList.serverFolders != null) {
			// Folder mode gets item click, long-click and context menu handling; the rows come
			// from buildFolderAdapter.
			if (showFolders) {
				new FolderHeaderAdapter(this);
				FolderEntry[] serverFolsdersList = EmailExpList.serverFolders;
				ListView list = (ListView) findViewById(R.id.listView);
				list.setAdapter(buildFolderAdapter());
				list.setClickable(true);
									
				if(EmailExpList.emailTheme==1){
					list.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
					}else{
					list.setBackgroundColor(Color.LTGRAY);
					}	
				list.setCacheColorHint(0);
				list.setOnItemClickListener(new ServerFolderItemClickListener(this));
				list.setLongClickable(true);
				list.setOnItemLongClickListener(new ServerFolderItemLongClickListener(
						this));
				registerForContextMenu(list);
			} else {
				// For a top-level folder the path is just its name; otherwise the name is
				// appended, so FOLDER_PATH "Inbox" and folder "Work" give "Inbox/Work".
				if (folderPosition >= 0) {
					currentFolder = EmailExpList.serverFolders[folderPosition];
					if (EmailExpList.serverFolders[folderPosition]
							.getParentId().equals("0")) {
						folderPath = currentFolder.getName();
						String folderPath = collapseFolderPath(this.folderPath)
								.toString();

						title.setText(folderPath);
					} else {
						folderPath = folderPath.length() == 0 ? ""
								: folderPath + "/";
						folderPath = folderPath + currentFolder.getName();

						String folderPath = collapseFolderPath(this.folderPath)
								.toString();

						title.setText(folderPath);
					}
				}
				
				// Mail mode expects DISPLAY_FOLDER_INDEX to be set, because the folder array is
				// indexed here without a check.
				FolderEntry selectedFolder = EmailExpList.serverFolders[folderPosition];
				currentFolderName = selectedFolder.getName();
				currentFolderId = selectedFolder.getServerId();
				
				// The top-level Inbox is loaded on ServerFolderPingThread behind progress request 8.
				// Other folders sync unless opened by slide.
				if (currentFolderName.equalsIgnoreCase("Inbox") && selectedFolder.getParentId().equalsIgnoreCase("0")) {
					EASSync.suppressAlerts = false;
					Intent i = new Intent(this, ProgressView.class);
					i.putExtra("PROGRESSBAR_LABEL",
							getString(R.string.loading_mail_msg));
					this.startActivityForResult(i, 8);

					Thread thread = new ServerFolderPingThread(this);
					thread.start();
				} else {
						// When opened by slide, a folder other than the top-level Inbox shows
						// stored mails straight away; otherwise it syncs first under request 9.
						if(openedFromSlide){
							loadMails(true);
						}else{
							startSync(folderPosition);
						}
				}
			}
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}	
	
	@Override
	protected void onDestroy() {
		// AppState.reminderActive is cleared only when the activity was not already finishing at
		// its last pause.
		if (!finishingOnPause) {
			AppState.reminderActive = false;
		}		
		// Unregistering can throw when the receiver is already gone after a back press or a wipe,
		// so the exception is ignored.
		try {
			cachedMails = null;
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		// Sets ACTION_SLIDE on this activity's intent; onCreate reads that extra as
		// opened-from-slide.
		getIntent().putExtra("ACTION_SLIDE", true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:			
				// In move mode, back returns result code 0 and finishes. Otherwise it clears the
				// shared mails and the screen receiver and leaves the rest of the key handling to
				// the superclass.
				if (moveMode) {
					setResult(0);	
					finish();
				} else {
					try {						
						cachedMails = null;
						EASSync.suppressAlerts = false;
						unregisterReceiver(screenReceiver);
					} catch (Exception e) {
					} finally {
						System.gc();
					}
				}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// D-pad moves in folder mode record the newly selected folder in currentFolder. A folder
		// with children sets searchingSubfolders and gets its name appended to folderPath; any
		// other folder leaves folderPath as the passed FOLDER_PATH.
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			searchingSubfolders = false;
			if (showFolders) {
				try {
					ListView list = (ListView) findViewById(R.id.listView);
					ServerFolder$FolderHeaderView header = (ServerFolder$FolderHeaderView) list
							.getSelectedItem();
					long id = header.getId();
					FolderEntry folderId = null;
					if (id >= 0) {
						if (EmailExpList.serverFolders == null) {
							EmailExpList.serverFolders = MailOps
									.loadSubFolders(this, account.getEmail());
						}
						folderId = EmailExpList.serverFolders[(int) id];
						if (hasSubfolders(folderId.getServerId())) {
							searchingSubfolders = true;
							currentFolder = folderId;
							folderPath = "";
							if (getIntent().getStringExtra("FOLDER_PATH") != null
									&& getIntent().getStringExtra("FOLDER_PATH")
											.length() > 0) {
								folderPath += getIntent().getStringExtra(
										"FOLDER_PATH");
							}
							folderPath = folderPath.length() == 0 ? ""
									: folderPath + "/";
							folderPath += currentFolder.getName();
						} else {
							searchingSubfolders = false;
							currentFolder = folderId;
							folderPath = "";
							if (getIntent().getStringExtra("FOLDER_PATH") != null
									&& getIntent().getStringExtra("FOLDER_PATH")
											.length() > 0) {
								folderPath += getIntent().getStringExtra(
										"FOLDER_PATH");
							}
						}
						// The key is consumed once a folder is selected; a negative id falls
						// through to the superclass.
						return true;
					}
					break;
				} catch (Exception e) {
				}
			}
			// Returned in mail mode and when the lookup throws, for example when no row is
			// selected.
			return false;
		// Enter in folder mode opens the selected folder's mails with request 0. Because a D-pad
		// move may already have appended the folder's name, the child can build a path like
		// "A/B/B", which collapseFolderPath reduces to "A/B".
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			try {
				ListView list = (ListView) findViewById(R.id.listView);

				ServerFolder$FolderHeaderView header = (ServerFolder$FolderHeaderView) list
						.getSelectedItem();

				long id = header.getId();

				FolderEntry folderId = null;
				if (id >= 0) {

					if (showFolders) {
						if (EmailExpList.serverFolders == null) {
							if (moveMode) {
								EmailExpList.serverFolders = MailOps
										.loadAllFolders(this, account.getEmail());
							} else {
								EmailExpList.serverFolders = MailOps
										.loadSubFolders(this, account.getEmail());
							}
						}

						folderId = EmailExpList.serverFolders[(int) id];

						Intent i = new Intent(context, ServerFolder.class);
						i.putExtra("DISPLAY_FOLDER", false);
						i.putExtra("DISPLAY_PARENT_SID", folderId.getServerId());
						i.putExtra("DISPLAY_FOLDER_INDEX", (int) id);
						i.putExtra("FOLDER_PATH",
								collapseFolderPath(folderPath).toString());
						startActivityForResult(i,0);
					}

					// True is returned for any non-negative row id, including in mail mode, where
					// nothing is opened.
					return true;
				}
			} catch (Exception e) {
			}

			return false;
		default:
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		long i = ((ListView) findViewById(R.id.listView))
				.getSelectedItemId();
		Intent records = new Intent(context, ComposeEmail.class);
		Bundle b = new Bundle();
		b.putString("MAILID", i + "");
		
		switch (item.getItemId()) {
		// currentFolder must be set here; onPrepareOptionsMenu offers this item only when
		// currentFolder has children in mail mode or a D-pad move marked a folder with children.
		case searchSubfolderMenuId:
			records = new Intent(this, ServerFolder.class);
			records.putExtra("DISPLAY_FOLDER", true);
			records.putExtra("DISPLAY_PARENT_SID", currentFolder.getServerId());
			records.putExtra("DISPLAY_FOLDER_INDEX", folderPosition);
			records.putExtra("FOLDER_PATH", collapseFolderPath(folderPath)
					.toString());
			if (moveMode) {
				records.setAction(moveAction);
				startActivityForResult(records, moveRequestCode);
			} else {
				startActivityForResult(records,3);
			}
			break;
		case rootFolderMenuId:
			Intent returnIntent = new Intent();
			returnIntent.putExtra("ACTION", "ROOT");
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		// Compose from the options menu starts ComposeEmail with no extras under request code 6.
		case composeMenuId:
			startActivityForResult(new Intent(this, ComposeEmail.class),6);
			break;
		default:
			break;
	}
	return true;
}

	@Override
	protected void onPause() {
		super.onPause();
		// Records whether the activity is leaving for good, which onDestroy uses to decide on
		// AppState.reminderActive.
		finishingOnPause = isFinishing();

		// The paused flag and time are read by onResume to decide whether a PIN is needed.
		EASSync.paused = true;	
		
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(rightNow.getTime());
        pausedAtMillis = rightNow.getTimeInMillis();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		
		// By operator precedence this reads: (mail mode and currentFolder has children) or
		// searchingSubfolders.
		if ((currentFolder != null && hasSubfolders(currentFolder
				.getServerId()))
				&& !showFolders || searchingSubfolders) {
			menu.add(0, searchSubfolderMenuId, 0,
					R.string.search_subfolder_dailog_label).setIcon(
					R.drawable.sub_folder);
		}
		// The root item and compose follow the same rules as in the context menu.
		if (!parentFolderId.equals("0")) {
			menu.add(0, rootFolderMenuId, 0, R.string.root_folder_label)
					.setIcon(R.drawable.root_folder);
		}
		if (!moveMode) {
			menu.add(0, composeMenuId, 0,R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
			if(cachedMails!=null && cachedMails.length>0){
				menu.removeItem(composeMenuId);
				menu.add(0, composeMenuId, 0,R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);	
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter iFilter = new IntentFilter(
				"com.galmeren.eas.remotewipe");
		// Registered on each resume and removed in onStop, so wipe broadcasts reach only a started
		// screen.
		registerReceiver(remoteWipeReceiver, iFilter);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);

		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
		
		// True only after onPause and no onActivityResult in between, so returning from a child
		// screen skips the PIN check.
		if (EASSync.paused) {
			EASSync.paused = false;
			AccountDatabase accountdatabase = new AccountDatabase(this);
			try {
				Cursor cr = null;
				
				cr = accountdatabase.getAccounts("DB_EAS_ACCOUNT"
						+ HashUtil.currentKeyHash());
				cr.moveToFirst();
				String lastLogin = cr.getString(cr.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = cr.getInt(cr.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cr.getInt(cr.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cr.getString(cr.getColumnIndexOrThrow("SERVER_TYPE"));
				// INACTIVE_TIME counts minutes for server type "2.5" and seconds otherwise: 5
				// gives 300000 ms or 5000 ms. Without it, REMEMBER_PIN 1, 3 or 5 gives that many
				// minutes, so 3 gives 180000 ms; any other setting leaves the timeout at 0.
				long timeout = 0;				
				if (inactiveTime > 0){
					if (serverType.equals("2.5")) {
						timeout = inactiveTime
								* (60 * 1000);
					} else {
						timeout = inactiveTime
								* 1000;
					}
				}
				else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
					timeout = rememberPin * (60 * 1000);
				}

				cr.close();
				
				Calendar rightNow = Calendar.getInstance();
				long currentMillis = rightNow.getTimeInMillis();

				long diffMillis = (currentMillis - pausedAtMillis);

				// After pinCheckNeeded, a PIN is required when the pause lasted at least the
				// timeout and either INACTIVE_TIME is positive, or it is -1 and REMEMBER_PIN is 1,
				// 3 or 5.
				if (pinCheckNeeded) {
					pinCheckNeeded = false;					
					if (inactiveTime > 0 && diffMillis >= timeout
							|| inactiveTime == -1 && diffMillis >= timeout
							&& (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
						// Sets the EASSync PIN flags and opens PausePinEntry under request 25;
						// deviceWipeState becomes 3 only if it was -1.
						EASSync.pinRequired = true;
						if(EASSync.deviceWipeState == -1){
							EASSync.deviceWipeState = 3;
						}						
						EASSync.devicePasswordExpiration = 1;
						startActivityForResult(new Intent(this,
								PausePinEntry.class),25);
					}
				} else {					
					// Otherwise a PIN is required when REMEMBER_PIN is 0; when it is 24 and
					// LAST_LOGIN differs from today's day of the month; or when it is 1, 3 or 5
					// and the pause reached the timeout.
					if (rememberPin == 0
							|| rememberPin == 24
							&& !lastLogin
									.equals(String.valueOf(rightNow
											.get(Calendar.DATE)))
							|| diffMillis >= timeout
							&& (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
						EASSync.pinRequired = true;
						if(EASSync.deviceWipeState == -1){
							EASSync.deviceWipeState = 3;
						}
						EASSync.devicePasswordExpiration = 1;
						startActivityForResult(new Intent(this,
								PausePinEntry.class),25);
					}
				}
			} catch (Exception e) {
				// Read errors are printed and no PIN screen is shown; the account database is
				// closed either way.
				e.printStackTrace();
			} finally {
				accountdatabase.close();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Pairs with the registration in onResume; the exception raised when the receiver is
			// not registered is ignored.
			unregisterReceiver(remoteWipeReceiver);			
		} catch (Exception e) {
		}
	}
}
