package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;

import com.galmeren.conemail.activity.MessageList;
import com.galmeren.eas.mobcon.ui.activity.account.AccountsList;
import com.galmeren.eas.mobcon.ui.activity.account.Help;
import com.galmeren.eas.mobcon.ui.activity.account.QuickMessagesView;
import com.galmeren.eas.mobcon.ui.activity.account.SettingsExpList;
import com.galmeren.eas.mobcon.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobcon.ui.activity.contact.ContactList;
import com.galmeren.eas.mobcon.ui.activity.contact.SearchGAL;
import com.galmeren.eas.mobcon.ui.activity.email.EmailExpList;
import com.galmeren.eas.mobcon.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.PurchaseDao;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.sync2.MailStatusUpdater;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The main menu of the current account (HashUtil.defaultKey): a grid whose entries depend on the
 * account type (MenuGridAdapter). Mail, contacts, calendar and tasks open after a check-and-sync
 * of their collection; the results of every sync arrive at syncHandler (SyncMessageHandler2).
 * It also runs the trial and purchase checks: an expired trial asks to buy or quit (dialog 5), a
 * new trial day offers to buy (dialog 6).
 */
public class MenuGrid extends Activity {

	/** Sync result codes: the screen or toast that follows a successful sync, and the error code. */
	private static final int EMAIL_OK = 6, EMAIL_ERROR = 5, CONTACTS_OK = 10, CONTACTS_ERROR = 9;
	private static final int CALENDAR_OK = 109, CALENDAR_ERROR = 3, TASKS_OK = 8, TASKS_ERROR = 7;
	private static final int ALL_OK = 145, ALL_ERROR = 0;

	/** Answer of the last purchase: 1 purchased, 0 cancelled or refunded. */
	static int lastStatus = 0;

	Account account = new Account();
	Context context;
	Context application;
	/** Results of the syncs and the licence codes 13 and 14 (SyncMessageHandler2). */
	Handler syncHandler;
	/** Progress codes of the running job, passed on to the progress screen. */
	Handler errorHandler;
	private Handler uiHandler;
	BillingResponseListener billingObserver;
	BillingService billingService;
	final ArrayList ownedItems = new ArrayList();
	/** Collections chosen in the sync dialog (dialog 2), written by CollectionSaveListener. */
	String selectedCollection = "";
	boolean syncAllCollections = false;
	/** The contacts being copied to the phone (ContactSyncThread). */
	String[] syncOptions;
	boolean[] syncChecked;
	Intent taskIntent;
	private boolean provisionPending = false;
	private PowerManager.WakeLock wakeLock;
	private BroadcastReceiver wipeReceiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menugrid);
		context = this;
		application = getApplicationContext();
		syncHandler = new SyncMessageHandler2(this);
		errorHandler = new ForwardingHandler(this);
		uiHandler = new Handler();
		loadAccount();
		final GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new MenuGridAdapter(this, account.getAccountType()));
		grid.setOnItemClickListener(new MenuItemClickListener(this));
		wipeReceiver = new FinishReceiver(this);
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

		billingObserver = new BillingResponseListener(this, uiHandler);
		billingService = new BillingService();
		billingService.setContext(this);
		BillingManager.setObserver(billingObserver);
		if (billingService.checkBillingSupported("inapp")) {
			EASSync.billingSupported = true;
			AppState.subsAvailable = billingService.checkBillingSupported("subs");
		}
		new Thread(new AccountCheckRunnable(this)).start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wipeReceiver);
		BillingManager.clearObserver();
		billingService.unbind();
		super.onDestroy();
	}

	/** Reads the current account; a POP/IMAP key (email, 0x1F, id) has no EAS row and is type 18. */
	private void loadAccount() {
		account.setEmail(HashUtil.defaultKey);
		if (HashUtil.defaultKey.indexOf(31) >= 0) {
			account.setAccountType((short) 18);
			return;
		}
		final EasDatabase db = new EasDatabase(this);
		try {
			final Cursor rs = db.selectAll("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			if (rs.moveToFirst()) {
				account.setServerName(rs.getString(rs.getColumnIndexOrThrow("SERVER_NAME")));
				account.setSsl(rs.getInt(rs.getColumnIndexOrThrow("SSL")));
				account.setUsername(rs.getString(rs.getColumnIndexOrThrow("USERNAME")));
				account.setPassword(rs.getString(rs.getColumnIndexOrThrow("PASSWORD")));
				account.setDomain(rs.getString(rs.getColumnIndexOrThrow("DOMAIN")));
				account.setServerType(rs.getString(rs.getColumnIndexOrThrow("SERVER_TYPE")));
				account.setPolicy(rs.getString(rs.getColumnIndexOrThrow("POLICY")));
				account.setEmail(rs.getString(rs.getColumnIndexOrThrow("EMAIL")));
				account.setIgnoreSsl(rs.getInt(rs.getColumnIndexOrThrow("IGNORE_SSL")));
				account.setAccountType(rs.getShort(rs.getColumnIndexOrThrow("ACCOUNT_TYPE")));
				if (rs.getColumnIndex("CONTACT_NATIVE") >= 0)
					account.setContactNative(rs.getInt(rs.getColumnIndex("CONTACT_NATIVE")));
			}
			rs.close();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/** Starts the screen of a menu entry. */
	private void open(final Class<?> screen, final Intent extras, final int request) {
		startActivityForResult(extras.setClass(this, screen), request);
	}

	/** Debug trace hook; it records nothing. */
	static void logDebug() {
	}

	/** Debug trace hook of the sync settings; it records nothing. */
	static void logSyncEvent() {
	}

	/**
	 * Opens the entry at the grid position. The positions follow MenuGridAdapter's list for the
	 * account type; they are mapped to the full list: 0 mail, 1 contacts, 2 calendar, 3 tasks,
	 * 4 sync, 5 corporate directory, 6 quick messages, 7 sync on/off, 8 settings, 9 accounts, 10 help.
	 */
	static void handleItemClick(final MenuGrid grid, final int position) {
		final int[] entries;
		switch (grid.account.getAccountType()) {
		case 14:
		case 16:
			entries = new int[] { 0, 1, 2, 4, 5, 6, 7, 8, 9, 10 };
			break;
		case 15:
			entries = new int[] { 0, 1, 2, 4, 6, 7, 8, 9, 10 };
			break;
		case 17:
			entries = new int[] { 0, 1, 2, 3, 4, 6, 7, 8, 9, 10 };
			break;
		case 18:
			entries = new int[] { 0, 8, 9, 10 };
			break;
		default:
			entries = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
			break;
		}
		final int entry = entries[position];
		if (entry == 0 && grid.account.getAccountType() == 18)
			// the part after char 31 is the id of the POP/IMAP account, whose inbox is MessageList
			MessageList.openAccount(grid, Long.parseLong(HashUtil.defaultKey.substring(HashUtil.defaultKey.indexOf(31) + 1)));
		else if (entry <= 3)
			grid.checkAndOpen(entry);
		else if (entry == 4)
			grid.showDialog(2);
		else
			grid.open(SCREENS[entry - 5], new Intent(), 1);
	}

	/** Screens of the entries 5 to 10. */
	private static final Class<?>[] SCREENS = { SearchGAL.class, QuickMessagesView.class, AlertStatus.class,
			SettingsExpList.class, AccountsList.class, Help.class };

	/**
	 * Check-and-sync of a collection (0 mail, 1 contacts, 2 calendar, 3 tasks): with no sync state
	 * at all or its sync key "0" the user is asked to sync it (CollectionSettingsListener); with no
	 * row for it, it is marked "0" and synchronized; otherwise its screen opens.
	 */
	private void checkAndOpen(final int entry) {
		final String name = new String[] { "Email", "Contacts", "Calendar", "Tasks" }[entry];
		final String collection = entry == 0 ? "Inbox" : name;
		EASSync.suppressAlerts = false;
		final EmailDatabase db = new EmailDatabase(this);
		final boolean neverSynced = db.countMails("DB_EAS_SYNCKEY" + HashUtil.currentKeyHash()) == 0;
		db.close();
		String state = "0";
		if (!neverSynced) {
			AccountManager.getInstance().setCollectionSyncKey(null);
			final SyncKeyDao dao = new SyncKeyDao(this);
			dao.loadCollectionState(collection, HashUtil.defaultKey);
			dao.close();
			state = AccountManager.getInstance().getStatus();
		}
		if (state == null) {
			MailStatusUpdater.getInstance().updateFolder(this, collection, "0", HashUtil.defaultKey);
			if (entry == 0)
				startEmailSync();
			else if (entry == 1)
				startContactSync();
			else if (entry == 2)
				startCalendarSync();
			else
				startTaskSync();
		} else if (state.trim().equals("0")) {
			final String prompt = name + " collection was not synchronized. Do you wish to synchronize " + name + " now?";
			new AlertDialog.Builder(this).setTitle(R.string.home_label).setMessage(prompt)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new CollectionSettingsListener(this, prompt))
					.setNegativeButton(android.R.string.cancel, null).create().show();
		} else if (entry == 0) {
			open(EmailExpList.class, new Intent(), 0);
		} else if (entry == 1) {
			open(ContactList.class, new Intent().putExtra("SEARCH", false).putExtra("QUERY", ""), 1);
		} else if (entry == 2) {
			loadInitSyncDate();
			AppState.openCalendarView = true;
			open(CalendarDayView.class, new Intent().putExtra("DAY_VIEW_DATE", AppState.dayViewDate), 1);
		} else {
			open(TaskExpList.class, new Intent(), 3);
		}
	}

	/** Opens the progress screen (request 9) that the sync closes. */
	private void openProgress(final int label) {
		EASSync.suppressAlerts = false;
		startActivityForResult(new Intent(this, ProgressView.class).putExtra("PROGRESSBAR_LABEL", getString(label)), 9);
	}

	final void startEmailSync() {
		openProgress(R.string.alert_synchronizing);
		syncHandler.sendEmptyMessage(15);
	}

	final void startContactSync() {
		openProgress(R.string.alert_synchronizing_contacts);
		new Thread(new DeferredRefreshRunnable(this)).start();
	}

	final void startCalendarSync() {
		openProgress(R.string.syncing_calendar);
		new ResumeSyncThread(this).start();
	}

	final void startTaskSync() {
		openProgress(R.string.syncing_tasks);
		new Thread(new DeferredSyncRunnable(this)).start();
	}

	/** Syncs all chosen collections again (after a failed first sync or a provisioning error). */
	final void retrySync() {
		openProgress(R.string.alert_synchronizing);
		new SyncThread(this).start();
	}

	/** The collections to sync were chosen (dialog 2): they are synchronized now. */
	static void notifySyncChanged(final MenuGrid grid) {
		grid.openProgress(R.string.alert_synchronizing);
		new StartSyncThread(grid).start();
	}

	/** Mail sync, started by the code 15 of startEmailSync. */
	final void runBackgroundSync() {
		runCollections(EMAIL_OK, EMAIL_ERROR, 151);
	}

	/** Sync of all chosen collections. */
	final void runSync() {
		runCollections(ALL_OK, ALL_ERROR, collectionCodes(this));
	}

	static void syncAllCollections(final MenuGrid grid) {
		grid.runSync();
	}

	static void startContactSync(final MenuGrid grid) {
		grid.runCollections(CONTACTS_OK, CONTACTS_ERROR, 154);
	}

	static void startCalendarSync(final MenuGrid grid) {
		grid.runCollections(CALENDAR_OK, CALENDAR_ERROR, 156);
	}

	static void startTaskSync(final MenuGrid grid) {
		grid.runCollections(TASKS_OK, TASKS_ERROR, 158);
	}

	/** After "Device Provisioning required" or "Synchronization not enabled": the next sync provisions first. */
	final void refreshAccountState() {
		provisionPending = true;
	}

	private void runCollections(final int ok, final int err, final int... codes) {
		final boolean provision = provisionPending;
		provisionPending = false;
		releaseWakeLock();
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		syncCollections(this, account, errorHandler, syncHandler, wakeLock, provision, ok, err, codes);
	}

	final void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	static void releaseWakeLock(final MenuGrid grid) {
		grid.releaseWakeLock();
	}

	/**
	 * One sync on the calling thread, with ping paused for the account: the requests go through
	 * SyncHelper (after a remote wipe none), a provisioning first when asked (144 Hotmail, 100 with a
	 * policy key, else 101). Then reply gets ok with "Msg" or err with "errMsg". For success codes
	 * other than 109 and 145, whose handlers do it, ping is switched back on, the progress screen
	 * (request 9) closed and the wake lock released here; errors always close and release.
	 */
	public static void syncCollections(final Activity activity, final Account account, final Handler progress,
			final Handler reply, final PowerManager.WakeLock lock, final boolean provision, final int ok, final int err,
			final int... codes) {
		PingManager.accountPingEnabled.put(account.getEmail(), Boolean.FALSE);
		HashUtil.cache.put(account.getEmail(), Boolean.TRUE);
		SyncScheduler.syncFlags.put(account.getEmail(), Boolean.FALSE);
		final Message msg = new Message();
		final Bundle data = new Bundle();
		try {
			if (PolicyManager.deviceWiped)
				throw new SyncException("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
			if (provision)
				request(activity, account, progress, account.getAccountType() == 17 ? 144 : TextUtils.isEmpty(account.getPolicy()) ? 101 : 100);
			for (final int code : codes)
				request(activity, account, progress, code);
			if (ok != CALENDAR_OK && ok != ALL_OK) {
				PingManager.accountPingEnabled.put(account.getEmail(), Boolean.TRUE);
				HashUtil.cache.put(account.getEmail(), Boolean.FALSE);
				activity.startService(new Intent(activity, PingService.class).setAction("START_SYNC"));
				activity.finishActivity(9);
				if (lock.isHeld())
					lock.release();
			}
			data.putString("Msg", activity.getString(R.string.sync_completed_msg));
			msg.what = ok;
		} catch (final RuntimeException e) {
			activity.finishActivity(9);
			if (lock.isHeld())
				lock.release();
			data.putString("errMsg", e.getMessage());
			msg.what = err;
		}
		msg.setData(data);
		reply.sendMessage(msg);
	}

	private static void request(final Activity activity, final Account account, final Handler progress, final int code) {
		final SyncRequest request = new SyncRequest();
		request.account = account;
		request.context = activity;
		request.appContext = activity.getApplicationContext();
		request.application = activity.getApplication();
		request.progressHandler = progress;
		request.command = code;
		SyncHelper.run(request);
	}

	/** Request codes of the collections chosen in the account's settings (COLLECTION): 151 mail, 154 contacts, 156 calendar, 158 tasks. */
	public static int[] collectionCodes(final Context context) {
		String chosen = "";
		final EasDatabase db = new EasDatabase(context);
		try {
			final Cursor cursor = db.selectAll("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			if (cursor.moveToFirst())
				chosen = "," + cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION")) + ",";
			cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		final String[] names = { ",EMAIL,", ",CONTACT,", ",CALENDAR,", ",TASKS," };
		final int[] all = { 151, 154, 156, 158 };
		final int[] codes = new int[4];
		int count = 0;
		for (int i = 0; i < 4; i++)
			if (chosen.contains(names[i]))
				codes[count++] = all[i];
		return Arrays.copyOf(codes, count);
	}

	/**
	 * Sets AppState.iCalendarCacheDate to one month before the first sync of the Calendar
	 * collection (INIT_SYNC, in GMT), in local time as yyyyMMdd + "T000000Z".
	 */
	final void loadInitSyncDate() {
		final SyncKeyDao dao = new SyncKeyDao(getApplicationContext());
		try {
			String initSync = null;
			final Cursor cursor = dao.querySyncKeys(HashUtil.defaultKey);
			while (cursor.moveToNext())
				if ("Calendar".equals(cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME"))))
					initSync = cursor.getString(cursor.getColumnIndexOrThrow("INIT_SYNC"));
			cursor.close();
			if (initSync != null && initSync.length() > 0) {
				final String local = ConfigManager.getInstance(this).convertTime(initSync, false, initSync);
				final Calendar day = Calendar.getInstance();
				day.set(Integer.parseInt(local.substring(0, 4)), Integer.parseInt(local.substring(4, 6)) - 1,
						Integer.parseInt(local.substring(6, 8)));
				day.add(Calendar.MONTH, -1);
				AppState.iCalendarCacheDate = String.format(Locale.US, "%1$tY%1$tm%1$tdT000000Z", day);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			dao.close();
		}
	}

	static void loadInitSyncDate(final MenuGrid grid) {
		grid.loadInitSyncDate();
	}

	/** An alert of a failed sync; OK after a remote wipe closes the menu (DayViewListener). */
	final void showErrorDialog(final String message, final String title) {
		if (EASSync.suppressAlerts)
			return;
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new DayViewListener(this, title))
				.create().show();
	}

	/** Copies the account's contacts into the phone's contacts behind the progress screen. */
	final void refreshContacts() {
		openProgress(R.string.native_button);
		new ContactSyncThread(this).start();
	}

	/** After the account check: the owned items of the purchase store go to OwnedItemsUpdater, which checks the licence. */
	final void onAccountChecked() {
		final Set items = new HashSet();
		final BillingRequest purchases = new BillingRequest(this);
		final Cursor cursor = purchases.queryOwnedItems();
		while (cursor.moveToNext())
			items.add(cursor.getString(0));
		cursor.close();
		purchases.close();
		uiHandler.post(new OwnedItemsUpdater(this, items));
	}

	/** Reads the earlier orders from the store once, until a restore has succeeded ("db_initialized"). */
	static void restorePurchases(final MenuGrid grid) {
		if (!grid.getPreferences(0).getBoolean("db_initialized", false))
			grid.billingService.restoreTransactions();
	}

	/**
	 * The trial: the first visit stores its time in DB_PURCHASE (S_DATE, NOOFDAYS); days 0 to 13
	 * are the trial, later days expired. Unless an owned item made EASSync.ready true, an expired
	 * trial sends 13 (buy or quit) and a new trial day, while billing is supported, 14 (buy or later).
	 */
	final void checkLicense() {
		boolean expired = false;
		boolean newDay = false;
		final PurchaseDao purchases = new PurchaseDao(getApplicationContext());
		try {
			final long now = System.currentTimeMillis();
			if (purchases.countPurchases("DB_PURCHASE") <= 0) {
				newDay = true;
				purchases.dropPurchaseTable();
				purchases.open();
				purchases.insertValues("DB_PURCHASE", new String[] { "S_DATE", "NOOFDAYS" }, new String[] { String.valueOf(now), "0" });
			} else {
				final Cursor cursor = purchases.queryPurchases("DB_PURCHASE");
				cursor.moveToFirst();
				final int days = (int) ((now - Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")))) / 86400000L);
				newDay = days != Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
				cursor.close();
				expired = days > 13;
				if (newDay || expired)
					purchases.updateAllRows("DB_PURCHASE", new String[] { "NOOFDAYS" }, new String[] { String.valueOf(days) });
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			purchases.close();
		}
		if (!EASSync.ready && expired)
			syncHandler.sendEmptyMessage(13);
		else if (!EASSync.ready && newDay && EASSync.billingSupported)
			syncHandler.sendEmptyMessage(14);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (account.getAccountType() != 18)
			menu.add(0, 7, 0, R.string.native_button);
		menu.add(0, 1, 0, R.string.welcome_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		showDialog(item.getItemId());
		return true;
	}

	/**
	 * 1 exit, 2 collections to sync, 4 purchases not available, 5 trial expired (buy or quit, keys
	 * blocked), 6 buy or later, 7 copy the contacts to the phone, 8 subscriptions not available.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			return builder.setTitle(R.string.welcome_exit).setMessage("Exit the application?")
					.setPositiveButton(android.R.string.ok, new ExitConfirmListener(this))
					.setNegativeButton(android.R.string.cancel, new DismissListener(this)).create();
		case 2:
			return builder.setTitle(R.string.what_sync)
					.setMultiChoiceItems(account.getAccountType() == 14 || account.getAccountType() == 15
							|| account.getAccountType() == 16 ? R.array.what_to_sync_zl : R.array.what_to_sync, null,
							new CollectionToggleListener(this))
					.setPositiveButton(android.R.string.ok, new CollectionSaveListener(this))
					.setNegativeButton(android.R.string.cancel, null).create();
		case 4:
		case 8:
			String help = getString(R.string.help_url).replace("%lang%", Locale.getDefault().getLanguage().toLowerCase())
					.replace("%region%", Locale.getDefault().getCountry().toLowerCase());
			return builder.setTitle(id == 4 ? R.string.billing_not_supported_title : R.string.subscriptions_not_supported_title)
					.setMessage(id == 4 ? R.string.billing_not_supported_message : R.string.subscriptions_not_supported_message)
					.setIcon(android.R.drawable.stat_sys_warning).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DismissListener(this))
					.setNegativeButton(R.string.learn_more, new ViewUriListener(this, Uri.parse(help)))
					.setOnKeyListener(new KeyConsumeListener(this)).create();
		case 5:
			builder.setTitle(R.string.unlicensed_dialog_title).setCancelable(false);
			if (AppState.subsAvailable)
				return builder.setSingleChoiceItems(R.array.licensing_values, 0, null)
						.setPositiveButton(R.string.buylic_button, new SubscriptionChoiceListener(this))
						.setNegativeButton(R.string.quit_button, new FinishResetListener(this))
						.setOnKeyListener(new ModalKeyBlocker(this)).create();
			return builder.setMessage(R.string.unlicensed_dialog_billingbody)
					.setPositiveButton(R.string.buylic_button, new MainMenuPurchaseListener(this))
					.setNeutralButton("Market", new MarketOpenFinishListener(this))
					.setNegativeButton(R.string.quit_button, new ResetAndFinishListener(this))
					.setOnKeyListener(new DialogKeyBlocker(this)).create();
		case 6:
			builder.setTitle(R.string.unlicensed_dialog_title);
			if (AppState.subsAvailable)
				return builder.setSingleChoiceItems(R.array.licensing_values, 0, null)
						.setPositiveButton(R.string.buylic_button, new SubscriptionChoiceListener2(this))
						.setNegativeButton(R.string.buylater_button, new EmptyClickListener(this)).create();
			return builder.setMessage(R.string.unlicensed_dialog_billingbody)
					.setPositiveButton(R.string.buylic_button, new PurchaseRetryListener(this))
					.setNeutralButton("Market", new MarketOpenListener(this))
					.setNegativeButton(R.string.buylater_button, new EmptyClickListener(this)).create();
		case 7:
			return builder.setTitle(R.string.native_button).setMessage("Copy the contacts of this account to the phone's contacts?")
					.setPositiveButton("Yes", new ContactSyncEnableListener(this))
					.setNegativeButton("No", new ContactSyncDisableListener(this)).create();
		default:
			return null;
		}
	}
}
