/*
 * Decides, for one account, whether direct push or periodic (scheduled) sync should be running
 * right now, and books the next wake-up as an AlarmManager broadcast to Schedulereceiver. One
 * scheduler per account key is kept in a static map. startSync and startSyncLocked load the
 * account's periodic-sync rows into the shared static periodicSyncs array, then runSyncForAccount
 * reads the DIRECT_PUSH and PERIODIC_SYNC settings and picks a branch. Each branch sets
 * per-account flags in syncFlags, PingService.directPushActive and PingManager.accountPingEnabled.
 * It then arms a one-minute ping alarm, an alarm at a window edge or next interval slot, or
 * dispatches an Inbox, contacts, calendar or tasks request through SyncDispatcher. Fields such as
 * alarmTime, today, currentHour and account are scratch state written by one method and read by
 * the next, so the order of calls matters; sync errors are routed by their message text.
 */
package com.galmeren.eas.mobcon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.PowerManager;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.SyncSchedule;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync.FolderEntry;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.email.EmailExpList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  {@link SyncScheduler} class can be used to start an account synchronization.
 */
public final class SyncScheduler {

	/**
	 * Current application context
	 */
	static Context context;
	/**
	 * Set together with context in getInstance from any non-null context passed in; it is static,
	 * so every instance uses the context given by the most recent caller.
	 */
	static Context appContext;
	/**
	 * Periodic-sync rows last loaded by startSync, startSyncLocked or isDefaultSchedule; static,
	 * so it holds the rows of whichever account loaded last. It is null until the first load and
	 * stays null if that load fails before the array is created.
	 */
	public static SyncSchedule[] periodicSyncs = null;

	/**
	 * Raw map from account key to its scheduler; removeInstance sets it to null when the last
	 * entry goes, and getInstance recreates it lazily.
	 */
	private static ConcurrentHashMap instances = new ConcurrentHashMap();

	/**
	 * Indexed by Date.getDay(), where 0 is Sunday; the resulting short name is looked up with
	 * Vector.contains in the day vectors from daysFromMask, so these strings must match the ones
	 * that method produces.
	 */
	private final String[] dayNames = { "Sun", "Mon", "Tue", "Wed", "Thu",
			"Fri", "Sat" };
	/**
	 * Scratch holder for the item currently being notified in dispatchInboxItems.
	 */
	private MailItem currentEmail = null;
	public ArrayList items = new ArrayList();
	/**
	 * Overwritten with periodicSyncs.length by each find...Config call.
	 */
	int syncCount = 0;
	/**
	 * directPushStart and directPushEnd are copied from the first DirectPush row by
	 * findDirectPushConfig.
	 */
	int directPushStart = 0, directPushEnd = 0, spare = 0, pendingCount = 0;
	/**
	 * Day names on which direct push may run; reassigned only when the push row has a start hour
	 * other than -1, otherwise the previous contents stay.
	 */
	Vector directPushDays = new Vector();
	/**
	 * Day names for schedule sync; like directPushDays, it is replaced only when a schedule row
	 * with a start hour other than -1 is processed.
	 */
	Vector scheduleSyncDays = new Vector();
	/**
	 * alarmTime is reused both as an alarm target and as a "now" reference; setNextMinuteAlarm
	 * adds a minute to whatever value it holds, so callers set it before calling. scheduledTime is
	 * filled by computeMinuteSlot or computeIntervalTime.
	 */
	Calendar now, alarmTime, scheduledTime;
	SyncSchedule directPushConfig, scheduleSyncConfig;
	/**
	 * Used only for daysFromMask, which turns a SyncSchedule day mask into the day-name vectors
	 * above.
	 */
	AppState syncHelper = new AppState();
	/**
	 * runSyncForAccount sets the email; syncInboxAt and syncInboxNow fill the connection fields
	 * from the account table. The contacts, calendar and tasks syncs send this same object.
	 */
	Account account = new Account();

	/**
	 * When true, the scheduled branches still arm their alarms but skip the immediate syncInboxAt
	 * or syncInboxNow call.
	 */
	public static boolean customClicked = false;
	Date today;
	int dayOfWeek, currentHour;
	/**
	 * COLLECTION value last read by syncInboxAt; it is tested with contains for EMAIL, CONTACT,
	 * CALENDAR and TASKS in that order, so the first match decides the request.
	 */
	String collection;
	/**
	 * Passed unchanged into every SyncRequest built here.
	 */
	Handler handler;
	/**
	 * 1 means enabled; read from the DIRECT_PUSH column of the settings table.
	 */
	private int directPushEnabled = 0;
	/**
	 * 1 means enabled; read from the PERIODIC_SYNC column of the settings table.
	 */
	private int periodicSyncEnabled = 0;
	/**
	 * Incremented on each "Network not available" retry; once it reaches 3, further network
	 * failures stop retrying the inbox sync.
	 */
	int retryCount = 0;
	/**
	 * Constructed with this scheduler and started in the constructor.
	 */
	private LooperThread worker = new LooperThread(this);
	/**
	 * Account key to Boolean; TRUE lets a scheduled sync dispatch. Values are compared with ==
	 * Boolean.TRUE, which works because autoboxed true is the Boolean.TRUE instance.
	 */
	public static ConcurrentHashMap syncFlags = new ConcurrentHashMap();
	private static SyncScheduler instance = null;

	/**
	 * Create and start a LooperThread based SyncScheduler.
	 */
	SyncScheduler() {
		// The worker thread starts as soon as an instance exists, so each new account key handled
		// by getInstance gets its own running thread.
		worker.start();
	}

	/**
	 * Obtain SyncScheduler instance for the given account.
	 * 
	 * @param currentContext
	 *            Current application context
	 * @param sAccountId
	 *            Account hash value
	 * @return SyncScheduler instance for the given account
	 */
	public static SyncScheduler getInstance(Context currentContext,
			String sAccountId) {

		// removeInstance nulls the map when it empties, so it is rebuilt here on the next request.
		if (instances == null)
			instances = new ConcurrentHashMap();

		// A null context keeps the previously stored static contexts.
		if (currentContext != null) {
			appContext = currentContext;
			context = currentContext;
		}
		SyncScheduler controller;
		// The first request for a key creates and registers a scheduler; later requests for that
		// key return the stored one.
		if (instances != null && !instances.containsKey(sAccountId))

		{
			controller = new SyncScheduler();

			instances.put(sAccountId, controller);
		} else
			controller = (SyncScheduler) instances.get(sAccountId);
		return controller;
	}

	/**
	 * Schedule the next sync interval.
	 * 
	 * @return Calendar containing the NEXT sync time
	 */
	private Calendar computeIntervalTime(int scheduleFrequency) {
		// Result is a calendar for today at the next whole-hour slot; seconds and milliseconds are
		// left at their current values. Both calendars start at the current instant, so copying
		// year, month and day keeps today's date until the 23:00 case moves it.
		Calendar aDefCal = Calendar.getInstance();
		Calendar aCal = Calendar.getInstance();
		// Stored in the shared today field, which other methods also overwrite.
		today = new Date();

		int hour = today.getHours(), minute = today.getMinutes();
		{
		}
		int dayofM = aDefCal.get(Calendar.DAY_OF_MONTH);
		int Month = aDefCal.get(Calendar.MONTH);
		{
			String month = "Month......." + Month;
		}

		aCal.set(Calendar.YEAR, aDefCal.get(Calendar.YEAR));
		aCal.set(Calendar.MONTH, aDefCal.get(Calendar.MONTH));
		aCal.set(Calendar.DAY_OF_MONTH, aDefCal.get(Calendar.DAY_OF_MONTH));

		// At 23:xx the slot falls on the next day: hour 0, 1 or 3 for frequency 60, 120 or 240,
		// and 0 for any other. For example, 23:40 with 120 gives 01:00 tomorrow, the same as 23 +
		// 2 − 24.
		if (hour == 23) {

			if (scheduleFrequency == 60)
				hour = 0;
			else if (scheduleFrequency == 120)
				hour = 1;
			else if (scheduleFrequency == 240)
				hour = 3;
			else
				hour = 0;
			// Calendar.roll on DAY_OF_MONTH wraps inside the month without carrying, so on a last
			// day it wraps to the 1st of the same month; the month and year rolls below supply the
			// carry.
			aCal.roll(Calendar.DAY_OF_MONTH, 1);
			// month end date logic

			if (Month == 0 || Month == 2 || Month == 4 || Month == 6
					|| Month == 7 || Month == 9 || Month == 11) {

				// For 31-day months, the 31st wrapped to the 1st and the month is rolled forward.
				if (dayofM == 31) {

					aCal.roll(Calendar.MONTH, 1);

				}

			} else if (Month == 1) {
				if (dayofM == 28 || dayofM == 29) {

					aCal.roll(Calendar.MONTH, 1);
				}
			} else if (Month == 3 || Month == 5 || Month == 8 || Month == 10) {
				if (dayofM == 30) {

					aCal.roll(Calendar.MONTH, 1);

				}
			}

			// roll on MONTH also wraps without carrying, so 31 December needs an explicit year
			// roll; traced: Dec 31 23:15 with frequency 60 becomes Jan 1 of the next year at
			// 00:00.
			if (Month == 11 && dayofM == 31) {

				aCal.roll(Calendar.YEAR, 1);

			}

			aCal.set(Calendar.HOUR_OF_DAY, hour);
			aCal.set(Calendar.MINUTE, 0);
		} else {

			// Frequencies other than 60, 120 and 240 leave the hour unchanged, so the result is
			// the current hour at minute 0.
			if (scheduleFrequency == 60)
				hour = hour + 1;
			else if (scheduleFrequency == 120)
				hour = hour + 2;
			else if (scheduleFrequency == 240)
				hour = hour + 4;

			// Calendar is lenient by default, so an hour past 23 carries into the next day; for
			// example, 22:10 with frequency 240 sets hour 26, which becomes 02:00 tomorrow.
			aCal.set(Calendar.HOUR_OF_DAY, hour);

			aCal.set(Calendar.MINUTE, 0);
		}
		return aCal;
	}

	/**
	 * Calculate the sync time for 15 or 30 minute intervals.
	 * 
	 * @param scheduleFrequency
	 *            Sync freqency
	 * @param minute
	 *            Minute.
	 * @return Calendar object containing the next TIME to set the alarm.
	 */
	private Calendar computeMinuteSlot(int scheduleFrequency, int minute) {
		// Rounds the given minute up to the next quarter or half hour within the current hour.
		// Minute 60 overflows leniently into hh+1:00; for example, 10:47 with 15 gives 11:00 and
		// 10:10 with 30 gives 10:30. Other frequencies leave the current minute, and seconds are
		// not cleared.
		Calendar aDefCal = Calendar.getInstance();
		Calendar aCal = Calendar.getInstance();

		today = new Date();

		// Also overwrites the shared currentHour field.
		currentHour = today.getHours();
		aCal.set(Calendar.YEAR, aDefCal.get(Calendar.YEAR));
		aCal.set(Calendar.MONTH, aDefCal.get(Calendar.MONTH));
		aCal.set(Calendar.DAY_OF_MONTH, aDefCal.get(Calendar.DAY_OF_MONTH));

		aCal.set(Calendar.HOUR_OF_DAY, currentHour);
		if (scheduleFrequency == 15) {
			if (minute < 15)
				aCal.set(Calendar.MINUTE, 15);
			else if (minute < 30)
				aCal.set(Calendar.MINUTE, 30);
			else if (minute < 45)
				aCal.set(Calendar.MINUTE, 45);
			else if (minute < 60)
				aCal.set(Calendar.MINUTE, 60);

		} else if (scheduleFrequency == 30) {
			if (minute < 30)
				aCal.set(Calendar.MINUTE, 30);
			else if (minute < 60)
				aCal.set(Calendar.MINUTE, 60);

		}
		return aCal;
	}

	/**
	 * Picks the next boundary between two hours, with firstHour as the direct-push start and
	 * secondHour as the schedule-sync start. The calendar named firstTime is set to secondHour and
	 * the one named secondTime to firstHour. Only HOUR_OF_DAY is replaced, so each comparison
	 * keeps the current minutes and seconds. When the hours are equal, before() depends on the
	 * milliseconds between getInstance calls, which is why the hourOftheDay checks exist.
	 */
	private void scheduleWithinWindow(int firstHour, int secondHour,
			String accountId) {
		Calendar currentCal = Calendar.getInstance();
		Calendar firstTime = Calendar.getInstance();
		firstTime.set(Calendar.HOUR_OF_DAY, secondHour);
		Calendar secondTime = Calendar.getInstance();
		secondTime.set(Calendar.HOUR_OF_DAY, firstHour);
		int hourOftheDay = currentCal.get(Calendar.HOUR_OF_DAY);
		// Hour earlier than secondHour: both first branches arm secondHour today unless the
		// current hour already equals it, in which case firstHour is used. For example, with first
		// 8 and second 18, a call at 10:xx books 18:00.
		if (currentCal.before(firstTime)) {
			if (firstTime.before(secondTime) && hourOftheDay != secondHour) {
				setAlarmAtHour(secondHour, accountId);
			} else if (currentCal.before(firstTime)
					&& hourOftheDay != secondHour)
				setAlarmAtHour(secondHour, accountId);
			else if (hourOftheDay != firstHour)
				setAlarmAtHour(firstHour, accountId);

		} else {
			String dpCtime = "current dp***********"
					+ currentCal.before(secondTime);
			// Past secondHour but before firstHour: the alarm goes to firstHour today.
			if (currentCal.before(secondTime)) {
				if (hourOftheDay != firstHour)
					setAlarmAtHour(firstHour, accountId);
			} else {
				// Both hours have passed today: the earlier of the two is booked for tomorrow; for
				// example, first 8 and second 18 at 20:xx gives tomorrow 08:00.
				if (firstTime.before(secondTime))
					scheduleNextDay(secondHour, accountId);
				else {
					scheduleNextDay(firstHour, accountId);
				}
			}

		}

	}

	/**
	 * Arms today at hour:00, keeping the current seconds. The broadcast to Schedulereceiver
	 * carries the account key as both type and category with request code 0. Since PendingIntent
	 * identity follows Intent.filterEquals, each account has one such alarm slot: a later set
	 * replaces it and cancelSchedule removes it.
	 */
	private void setAlarmAtHour(int hour, String accountId) {
		now = Calendar.getInstance();
		alarmTime = Calendar.getInstance();
		String b = "";
		alarmTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
		alarmTime.set(Calendar.MONTH, now.get(Calendar.MONTH));
		alarmTime.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
		alarmTime.set(Calendar.HOUR_OF_DAY, hour);
		alarmTime.set(Calendar.MINUTE, 0);
		b = "setDBtimetoReceiver:" + alarmTime;

		Intent intent3 = new Intent(context, Schedulereceiver.class);
		intent3.setType(accountId);
		intent3.addCategory(accountId);

		PendingIntent pi3 = PendingIntent.getBroadcast(context, 0, intent3, 0);
		AlarmManager am2 = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long fireTime = alarmTime.getTimeInMillis();
		// alarmTime is briefly reset to now for the past-time test, then restored below, so after
		// return the field holds the target time.
		alarmTime = Calendar.getInstance();
		// A time already past is not armed; for example, hour 9 requested at 10:15 sets no alarm.
		boolean canSign = fireTime >= alarmTime.getTimeInMillis();

		b = "set time :" + fireTime + " : " + alarmTime.getTimeInMillis() + canSign;
		if (canSign) {
			am2.set(AlarmManager.RTC_WAKEUP, fireTime, pi3);

		}

		alarmTime.setTimeInMillis(fireTime);
		b = "After the DP is set: " + alarmTime.getTime().toString();

	}

	/**
	 * Re-runs provisioning for the account and then the inbox sync, with freq -1 selecting
	 * syncInboxNow and any other value syncInboxAt. On a SyncException the account's syncFlags
	 * entry becomes false, which makes the following inbox sync skip dispatching because both
	 * inbox methods require TRUE.
	 */
	private void syncAccount(Account account, int freq) {
		try {
			SyncHelper.initialize(appContext, account.getEmail());

			SyncHelper.provision(account, null);
		} catch (SyncException x) {
			EASSync.accountSetupNeeded = false;
			syncFlags.put(account.getEmail(), false);

		}

		// deviceWiped acts as a one-shot flag: when set, it is cleared and no inbox sync runs.
		if (!PolicyManager.deviceWiped) {

			if (freq != -1) {
				syncInboxAt(freq, account.getEmail());

			} else {

				syncInboxNow(account.getEmail());

			}
		} else
			PolicyManager.deviceWiped = false;
	}

	/**
	 * Same alarm slot and past-time rule as setAlarmAtHour, but the fire time comes from an
	 * already computed calendar, which is not modified; alarmTime is left holding the current
	 * time.
	 */
	private void setAlarmAt(Calendar jIntTime, String accountType) {
		String b;

		Intent intent3 = new Intent(context, Schedulereceiver.class);
		intent3.setType(accountType);
		intent3.addCategory(accountType);
		PendingIntent pi3 = PendingIntent.getBroadcast(context, 0, intent3, 0);
		AlarmManager am2 = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long fireTime = jIntTime.getTimeInMillis();
		alarmTime = Calendar.getInstance();
		boolean canSign = fireTime >= alarmTime.getTimeInMillis();
		b = "set time :" + canSign;
		if (canSign)
			am2.set(AlarmManager.RTC_WAKEUP, fireTime, pi3);

		b = "set time to reciver:" + jIntTime;
	}

	/**
	 * Returns the first row whose type is DirectPush and records its start and end hours. With no
	 * such row, or no rows loaded, it returns a fresh SyncSchedule, and callers treat a start hour
	 * of -1 as no window.
	 */
	private SyncSchedule findDirectPushConfig() {
		SyncSchedule scheduleSync = new SyncSchedule();
		if (periodicSyncs != null) {
			syncCount = periodicSyncs.length;
			for (int i = 0; i < syncCount; i++) {

				if (periodicSyncs[i].getSyncType().equals("DirectPush")) {

					scheduleSync = new SyncSchedule();

					directPushStart = periodicSyncs[i].getStartTime();
					directPushEnd = periodicSyncs[i].getEndTime();

					return periodicSyncs[i];

				}

			}
		}
		return scheduleSync;

	}

	/**
	 * Mirror of scheduleWithinWindow with the roles direct: firstHour is the push start and
	 * secondHour the schedule start, and the calendars are named to match. Before firstHour it
	 * books firstHour, between the two it books secondHour, and after both it books the earlier
	 * one for tomorrow. The hourOftheDay checks cover the equal-hour case described for that
	 * method.
	 */
	private void scheduleBetweenHours(int firstHour, int secondHour,
			String accountId) {

		Calendar currentCal = Calendar.getInstance();
		Calendar firstTime = Calendar.getInstance();
		firstTime.set(Calendar.HOUR_OF_DAY, firstHour);
		Calendar secondTime = Calendar.getInstance();
		secondTime.set(Calendar.HOUR_OF_DAY, secondHour);
		int hourOftheDay = currentCal.get(Calendar.HOUR_OF_DAY);
		{
			String dpCtime = "......" + firstTime.before(secondTime);
		}
		// In the before-firstHour case, when the current hour equals firstHour the alarm falls
		// through to secondHour instead.
		if (currentCal.before(firstTime)) {

			if (firstTime.before(secondTime) && hourOftheDay != firstHour) {

				setAlarmAtHour(firstHour, accountId);

			} else if (currentCal.before(firstTime)
					&& hourOftheDay != firstHour) {

				setAlarmAtHour(firstHour, accountId);

			}

			else if (hourOftheDay != secondHour)
				setAlarmAtHour(secondHour, accountId);

		} else {
			String dptime = "current***" + currentCal.before(secondTime);
			// Between the two hours: arm secondHour unless it is already that hour.
			if (currentCal.before(secondTime)) {
				if (hourOftheDay != secondHour)
					setAlarmAtHour(secondHour, accountId);
			}

			else {

				if (firstTime.before(secondTime))
					scheduleNextDay(firstHour, accountId);

				else
					scheduleNextDay(secondHour, accountId);
			}

		}

	}

	/**
	 * Fills the shared account from the first row of its account table and reads COLLECTION from
	 * its settings table. It dispatches one request only when freq is 15, 30, 60, 120 or 240 and
	 * syncFlags holds TRUE for the key; otherwise it returns after loading. Failures are routed by
	 * message in the outer catch, and the finally block closes the cursor and both database
	 * helpers.
	 */
	private void syncInboxAt(int freq, String accountId) {
		FolderEntry folder = new FolderEntry();
		folder.setName("Inbox");
		PingManager pingManager = PingManager.getManager(accountId);
		// The ping manager's pending list is emptied before the run starts.
		pingManager.pendingItems = new ArrayList();
		// Single-slot key/value arrays in the shape SyncKeyDao.updateValues expects for recording
		// an ERROR value.
		String keys[] = { "" };
		String values[] = { "" };

		AccountDatabase dbAdapter = new AccountDatabase(context);
		SyncKeyDao keyAdapter = new SyncKeyDao(context);
		Cursor cursor = null;
		try {
			// Each account has its own table, suffixed with HashUtil.hashOf of the key.
			String sTableName = "DB_EAS_ACCOUNT"
					+ HashUtil.hashOf(accountId);
			cursor = dbAdapter.selectAll(sTableName);
			// The moveToFirst result is not checked, so an empty table makes the getters throw and
			// control goes to the outer catch.
			cursor.moveToFirst();

			account.setServerName(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
			account.setUsername(cursor.getString(cursor
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicy(cursor.getString(cursor
					.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSsl(cursor.getInt(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
			account.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(cursor.getString(cursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccountType(cursor.getShort(cursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));

			// getColumnIndexOrThrow throws IllegalArgumentException when a table has no
			// CONTACT_NATIVE column; that case is ignored and the field keeps its previous value.
			try {
				account.setContactNative(cursor.getInt(cursor
						.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
			}

			cursor.close();
			{
				sTableName = "DB_EAS_SETTINGS"
						+ HashUtil.hashOf(accountId);

				cursor = dbAdapter.selectAll(sTableName);
				cursor.moveToFirst();
				collection = cursor.getString(cursor
						.getColumnIndexOrThrow("COLLECTION"));
				cursor.close();
			}

			{
				String s;
				s = "Syncronise SCHEDULE_SYNC.............." + syncFlags;
				String b;
				b = "EASSync.Manualsyncruning.."
						+ HashUtil.cache.get(accountId) + collection;

			}
			if ((freq == 15 || freq == 30 || freq == 60 || freq == 120
					|| freq == 240)
					&& (syncFlags.get(accountId) != null && syncFlags
							.get(accountId) == Boolean.TRUE)) {

				// Set before dispatch; syncContacts and syncCalendar clear accountSetupNeeded
				// again when they finish normally.
				EASSync.accountSetupNeeded = true;
				EASSync.suppressAlerts = false;

				// contains is a substring test, so a COLLECTION value naming several types runs
				// only the first match, in the order EMAIL, CONTACT, CALENDAR, TASKS.
				if (collection.contains("EMAIL")) {

					try {

						SyncRequest request = new SyncRequest();
						request.account = account;
						request.handler = handler;
						request.context = context;
						request.appContext = appContext;
						// 151 is the command code this class sends for the Inbox; the contacts,
						// calendar and tasks paths send 154, 156 and 158.
						request.command = 151;

						request.folderName = "Inbox";
						request.folderId = folder.getFolderId();
						request.payload = null;
						SyncDispatcher dispacher = SyncDispatcher
								.forAccount(account.getEmail());
						dispacher.dispatch(request);

					} catch (Exception x) {
						// Only the sync-key mismatch message is absorbed and written as the Inbox
						// ERROR value; any other message is rethrown as SyncException and handled
						// by the outer catch.
						if (!x
								.getMessage()
								.equals("Synchronization key mismatch or invalid synchronization key"))
							throw new SyncException(x.getMessage());

						keys[0] = "ERROR";
						values[0] = x.getMessage();

						keyAdapter.updateValues("Inbox", keys, values, accountId);

					}
				} else if (collection.contains("CONTACT")) {
					// These use the account just loaded and throw SyncException for non-key
					// errors, which the outer catch below handles.
					syncContacts();
				} else if (collection.contains("CALENDAR")) {

					syncCalendar();
				} else if (collection.contains("TASKS")) {
					syncTasks();
				} else
					return;

			} else
				return;

		} catch (Exception x)

		{

			String b;

			b = "ERROR: " + x.getMessage();

			// Provisioning errors clear the policy and call syncAccount, which itself runs
			// syncInboxAt unless the device was wiped; the line after that then calls syncInboxAt
			// once more.
			if (x.getMessage().equals("Device Provisioning required")
					|| x.getMessage().equals("Invalid request")) {
				account.setPolicy("");

				syncAccount(account, freq);
				syncInboxAt(freq, accountId);

			} else if (x.getMessage().equals(
					"Network not available, Try again later")) {

				// Network failures retry recursively up to three times in total for this instance;
				// after that AppState.receiverSync is set false.
				if (retryCount < 3) {
					retryCount++;
					syncInboxAt(freq, accountId);
				}

				else
					AppState.receiverSync = false;

			} else
				resetAndResync(accountId);

		} finally {
			// The cursor may still be open when an exception left it mid-read.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			// Closing database connections
			dbAdapter.close();
			keyAdapter.close();
		}

	}

	/**
	 * Arms the same per-account slot five minutes from now; 5 × 60 × 1000 = 300000 ms. It replaces
	 * whatever alarm that slot held and uses the context passed in rather than the static one.
	 */
	private static void setRetryAlarm(Context c, String type) {
		long fiveMins = Calendar.getInstance().getTimeInMillis() + 5 * 60
				* 1000;
		Intent intent1 = new Intent(c, Schedulereceiver.class);
		intent1.setType(type);
		intent1.addCategory(type);
		PendingIntent sender = PendingIntent.getBroadcast(c, 0, intent1, 0);
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

		am.set(AlarmManager.RTC_WAKEUP, fiveMins, sender);
	}

	/**
	 * Find the SyncSchedule object of the schedule sync.
	 */
	private SyncSchedule findScheduleSyncConfig() {
		// Returns the first row whose type is ScheduleSync, or a fresh SyncSchedule when there is
		// none or no rows are loaded.
		SyncSchedule scheduleSync = new SyncSchedule();
		if (periodicSyncs != null) {
			syncCount = periodicSyncs.length;
			for (int i = 0; i < syncCount; i++)
				if (periodicSyncs[i].getSyncType().equals("ScheduleSync"))
					return periodicSyncs[i];

		}
		return scheduleSync;

	}

	/**
	 * This books the alarm for the next day at the given hour and minute 0, with the date
	 * moved forward by one day. The seconds are kept from now.
	 */
	private void scheduleNextDay(int firstHour, String accountId) {
		alarmTime = Calendar.getInstance();
		// add, unlike roll, carries into month and year, so Dec 31 becomes Jan 1 of the next year.
		alarmTime.add(Calendar.DAY_OF_MONTH, 1);
		alarmTime.set(Calendar.HOUR_OF_DAY, firstHour);
		alarmTime.set(Calendar.MINUTE, 0);

		Intent intent3 = new Intent(context, Schedulereceiver.class);
		intent3.setType(accountId);
		intent3.addCategory(accountId);
		PendingIntent pi3 = PendingIntent.getBroadcast(context, 0, intent3, 0);
		AlarmManager am2 = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		String a = "syncalarmTOnextday:" + alarmTime;
		long fireTime2 = alarmTime.getTimeInMillis();
		// After the past-time test, alarmTime holds the current time, not the fire time, unlike
		// setAlarmAtHour.
		alarmTime = Calendar.getInstance();
		boolean canSign2 = fireTime2 >= alarmTime.getTimeInMillis();
		a = "set time :" + canSign2;
		if (canSign2)
			am2.set(AlarmManager.RTC_WAKEUP, fireTime2, pi3);
	}

	/**
	 * Dispatches command 154 only when syncFlags holds TRUE for the account's email. A key
	 * mismatch is stored as the Contacts ERROR value; any other error is rethrown as SyncException
	 * once the finally block has closed both helpers. On a rethrow, accountSetupNeeded stays true
	 * because the reset below is skipped.
	 */
	final void syncContacts() throws SyncException {

		SyncKeyDao keyAdapter = new SyncKeyDao(appContext);
		EmailDatabase dbAdapter = new EmailDatabase(appContext);

		try {

			String keys[] = { "" };
			String values[] = { "" };

			EASSync.accountSetupNeeded = true;
			EASSync.suppressAlerts = false;

			try {
				if (syncFlags.get(account.getEmail()) != null
						&& syncFlags.get(account.getEmail()) == Boolean.TRUE) {
					SyncRequest request = new SyncRequest();
					request.account = account;
					request.handler = handler;
					request.context = appContext;
					request.appContext = appContext;
					request.command = 154;
					SyncDispatcher dispatcher = SyncDispatcher.forAccount(account.getEmail());

					dispatcher.dispatch(request);

				}

			} catch (Exception x) {
				if (!x.getMessage().equals(
						"Synchronization key mismatch or invalid synchronization key"))
					throw new SyncException(x.getMessage());

				keys[0] = "ERROR";
				values[0] = x.getMessage();
				keyAdapter.updateValues("Contacts", keys, values, account.getEmail());

			}

			EASSync.accountSetupNeeded = false;

		}

		finally

		{

			keyAdapter.close();
			dbAdapter.close();

		}
	}

	/**
	 * Turns push, ping and sync flags off for the account, then books tomorrow at firstHour. The
	 * minute is not reset here, so a call at 14:37 with hour 7 gives 07:37 tomorrow.
	 */
	private void setDirectPushNextDay(int firstHour, String accountId) {
		PingService.directPushActive.put(accountId, false);
		PingManager.accountPingEnabled.put(accountId, false);
		syncFlags.put(accountId, false);

		long fireTime2;
		alarmTime = Calendar.getInstance();
		alarmTime.add(Calendar.DAY_OF_MONTH, 1);
		alarmTime.set(Calendar.HOUR_OF_DAY, firstHour);
		String a = "Setdptonextday.." + alarmTime + "dp ::"
				+ PingManager.accountPingEnabled;
		Intent intent3 = new Intent(context, Schedulereceiver.class);
		intent3.setType(accountId);
		intent3.addCategory(accountId);
		PendingIntent pi3 = PendingIntent.getBroadcast(context, 0, intent3, 0);
		AlarmManager am2 = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		fireTime2 = alarmTime.getTimeInMillis();
		alarmTime = Calendar.getInstance();
		boolean canSign2 = fireTime2 >= alarmTime.getTimeInMillis();
		a = "set time :" + canSign2;
		if (canSign2)
			am2.set(AlarmManager.RTC_WAKEUP, fireTime2, pi3);
	}

	// calendar

	final void syncCalendar() throws SyncException {

		SyncKeyDao keyAdapter = new SyncKeyDao(appContext);

		EmailDatabase dbAdapter = new EmailDatabase(appContext);

		try {

			String keys[] = { "" };
			String values[] = { "" };

			try {
				if (syncFlags.get(account.getEmail()) != null
						&& syncFlags.get(account.getEmail()) == Boolean.TRUE) {
					SyncRequest request = new SyncRequest();
					request.account = account;
					request.handler = handler;
					request.context = appContext;
					request.appContext = appContext;
					request.command = 156;

					SyncDispatcher dispacher = SyncDispatcher.forAccount(account.getEmail());

					dispacher.dispatch(request);

				}

			} catch (Exception x) {
				if (!x.getMessage().equals(
						"Synchronization key mismatch or invalid synchronization key"))
					throw new SyncException(x.getMessage());

				keys[0] = "ERROR";
				values[0] = x.getMessage();
				keyAdapter.updateValues("Calendar", keys, values, account.getEmail());

			}

			EASSync.accountSetupNeeded = false;

		}

		finally

		{

			keyAdapter.close();
			dbAdapter.close();

		}
	}

	/** Logs which accounts have a scheduled sync running. */
	static void logSyncState() {
		android.util.Log.d("SyncScheduler", "sync flags: " + syncFlags);
	}

	/**
	 * Removing a key makes the next getInstance for it build a new scheduler; the map is nulled
	 * once empty.
	 */
	public static void removeInstance(String accountId) {
		if (instances != null && accountId != null) {
			instances.remove(accountId);

			if (instances.size() == 0)
				instances = null;
		}

	}

	// tasks
	final void syncTasks() throws SyncException {

		SyncKeyDao keyAdapter = new SyncKeyDao(appContext);

		EmailDatabase dbAdapter = new EmailDatabase(appContext);

		try {

			String keys[] = { "" };
			String values[] = { "" };

			try {

				if (syncFlags.get(account.getEmail()) != null
						&& syncFlags.get(account.getEmail()) == Boolean.TRUE) {
					SyncRequest request = new SyncRequest();
					request.account = account;
					request.handler = handler;
					request.context = appContext;
					request.appContext = appContext;
					request.command = 158;
					SyncDispatcher dispacher = SyncDispatcher.forAccount(account.getEmail());

					dispacher.dispatch(request);

				}

			} catch (Exception x) {
				if (!x.getMessage().equals(
						"Synchronization key mismatch or invalid synchronization key"))
					throw new SyncException(x.getMessage());

				keys[0] = "ERROR";
				values[0] = x.getMessage();
				keyAdapter.updateValues("Tasks", keys, values, account.getEmail());

			}

		}

		finally

		{

			keyAdapter.close();
			dbAdapter.close();

		}
	}

	/**
	 * Central decision step: it reads the DIRECT_PUSH and PERIODIC_SYNC settings and takes one of
	 * three branches: both on, periodic only, or push only. With both off it returns without
	 * scheduling. It expects periodicSyncs to be loaded for this account, which startSync and
	 * startSyncLocked do first. Any exception inside is printed and swallowed, and the settings
	 * helper is closed in finally.
	 */
	private void runSyncForAccount(String accountId) {

		// the checks "ping enabled for the account" below read the controller's account
		account.setEmail(accountId);
		AccountDatabase dbAdapter = new AccountDatabase(context);
		try {

			try {

				String sTableName = "DB_EAS_SETTINGS"
						+ HashUtil.hashOf(accountId);

				Cursor cursor = dbAdapter.selectAll(sTableName);
				// Only the first settings row is used.
				cursor.moveToFirst();
				directPushEnabled = cursor.getInt(cursor
						.getColumnIndexOrThrow("DIRECT_PUSH"));
				periodicSyncEnabled = cursor.getInt(cursor
						.getColumnIndexOrThrow("PERIODIC_SYNC"));
				cursor.close();

				String idp = "iDP: " + directPushEnabled;
				idp = "iSH: " + periodicSyncEnabled;

				// if both are selected
				if (directPushEnabled == 1 && periodicSyncEnabled == 1) {

					// isDefaultSchedule reloads periodicSyncs; when both schedules are at their
					// defaults, push runs around the clock through startDirectPushNow.
					boolean a = isDefaultSchedule(accountId);

					idp = "defaultExit:123: ::::: " + a;
					idp = "receiver::::: " + AppState.receiverSync;
					if (a) {

						startDirectPushNow(accountId);
					}

					else {
						idp = "Starting custom ScheduleSync for--> "
								+ accountId;

						// Custom schedules start with everything switched off; push is switched
						// back on below only when the current time falls inside its window.
						syncFlags.put(accountId, false);

						PingService.directPushActive.put(accountId, false);
						PingManager.accountPingEnabled.put(accountId, false);

						directPushConfig = new SyncSchedule();

						directPushConfig = findDirectPushConfig();
						Vector hours = new Vector();
						int start, end;
						alarmTime = Calendar.getInstance();
						now = Calendar.getInstance();
						start = directPushConfig.getStartTime();
						end = directPushConfig.getEndTime();
						idp = "dp start time.." + directPushConfig.getStartTime();
						idp = "dp end time.." + directPushConfig.getEndTime();
						idp = "sync days end time.." + directPushConfig.getSyncDays();

						// With start -1 there is no push window, so hours stays empty and
						// directPushDays keeps its previous contents.
						if (start != -1) {
							// Whether now lies inside the push window is decided by whether
							// currentHour appears in the hours returned by AppState.hoursBetween.
							hours = AppState.hoursBetween(
									directPushConfig.getStartTime(),
									directPushConfig.getEndTime());

							directPushDays = syncHelper
									.daysFromMask(directPushConfig.getSyncDays());
						}

						today = new Date();

						dayOfWeek = today.getDay();

						currentHour = today.getHours();
						int min = today.getMinutes();
						// Same day index as dayOfWeek, turned into the short name that the day
						// vectors are searched for.
						String dday = dayNames[today.getDay()];
						idp = "hours" + hours;
						idp = "dpDays" + directPushDays;
						idp = "ddday...." + dday;
						idp = "dayTime" + currentHour;

						SyncSchedule scheduleSync = new SyncSchedule();
						scheduleSync = findScheduleSyncConfig();
						int shstart, shend;

						shstart = scheduleSync.getStartTime();
						shend = scheduleSync.getEndTime();
						Vector shHours = new Vector();
						// Schedule-sync hours and days are prepared the same way as the push
						// window, and scheduleSyncDays is replaced only when shstart is not -1.
						if (shstart != -1) {
							Vector shDays = new Vector();
							shHours = AppState.hoursBetween(
									scheduleSync.getStartTime(), scheduleSync.getEndTime());

							shDays = syncHelper.daysFromMask(scheduleSync.getSyncDays());

							scheduleSyncDays = shDays;
						}
						String shh = "sh hours" + shHours;
						shh = "sh shDays" + scheduleSyncDays;
						// Today is a push day with a defined window.
						if (directPushDays.size() > 0
								&& directPushDays.contains(dday) && start != -1) {
							boolean valid = false;

							// Valid when the hour is in the window and either is the start hour or
							// lies before the end hour. For example, with start 8 and end 17,
							// 16:xx is valid, while 17:xx is valid only if 17 is in hours and
							// equals the start.
							if (hours.contains(currentHour)
									&& currentHour == start)
								valid = true;

							else if (hours.contains(currentHour)
									&& currentHour < end)
								valid = true;

							idp = "valid!!.." + valid;

							// Inside the push window: ping is enabled, the account's scheduled
							// alarm is cancelled, and a one-minute CALL_PING alarm is armed while
							// the hour is before the end hour; otherwise tomorrow at the start
							// hour is booked. setNextMinuteAlarm relies on alarmTime having been
							// set to now a few lines above.
							if (hours.contains(currentHour) && valid) {
								try {
									PingService.directPushActive.put(accountId, true);
									PingManager.accountPingEnabled.put(
											accountId, true);
									syncFlags.put(accountId, false);
									cancelSchedule(accountId);

									Calendar now = Calendar.getInstance();
									Calendar time = Calendar.getInstance();
									// time is today at the end hour with the current minutes, so
									// before() holds while the hour is below end.
									time.set(Calendar.HOUR_OF_DAY, end);

									if (now.before(time)) {
										idp = " dpetime: " + end;
										setNextMinuteAlarm(accountId);

									}

									else {
										scheduleNextDay(start, accountId);

									}

								} catch (Exception x) {
								}
							} else {
								// Push day but outside its window: push is off, and schedule sync
								// runs if today and this hour fit its window. Otherwise the next
								// boundary between push start and schedule start is booked.
								PingService.directPushActive.put(accountId, false);
								PingManager.accountPingEnabled.put(accountId,
										false);

								if (scheduleSyncDays.size() > 0
										&& scheduleSyncDays.contains(dday)
										&& shstart != -1) {
									// The schedule's end hour is excluded, so a window ending at
									// 18 does not sync during 18:xx in this branch.
									if (shHours.contains(currentHour)
											&& currentHour != shend) {
										// May set syncFlags TRUE, which syncInboxAt requires
										// before it dispatches.
										flagReceiverSync(accountId);

										PingService.directPushActive.put(accountId, false);
										PingManager.accountPingEnabled.put(
												accountId, false);
										int freq = scheduleSync.getFrequency();
										String freqset = "DBFreq@@@@@@@@@@@@.."
												+ freq;
										// 15 and 30 round up within the hour; 60, 120 and 240 move
										// to the next whole-hour slot.
										if (freq == 15 || freq == 30)
											scheduledTime = computeMinuteSlot(
													freq, min);
										else if (freq == 60 || freq == 120
												|| freq == 240)
											scheduledTime = computeIntervalTime(freq);

										if (currentHour != shend) {
											idp = "calendar................................."
													+ min;

											setAlarmAt(scheduledTime, accountId);
											// sync now unless ping is enabled for the account
											if (!(PingManager.accountPingEnabled
													.get(account.getEmail()) != null
													&& ((Boolean) PingManager.accountPingEnabled
															.get(account.getEmail())).booleanValue())
													&& customClicked == false)

												syncInboxAt(freq, accountId);

										}

									} else {
										scheduleBetweenHours(start, shstart,
												accountId);

									}
								} else {
									scheduleBetweenHours(start, shstart,
											accountId);

								}
							}
						} else {
							// Not a push day, or no push window: schedule sync is tried on its own
							// days and hours.
							if (scheduleSyncDays.size() > 0
									&& scheduleSyncDays.contains(dday)
									&& shstart != -1) {
								PingService.directPushActive.put(accountId, false);

								PingManager.accountPingEnabled.put(accountId,
										false);
								if (shHours.contains(currentHour)
										&& currentHour != shend) {
									flagReceiverSync(accountId);

									PingService.directPushActive.put(accountId, false);
									PingManager.accountPingEnabled.put(
											accountId, false);
									int freq = scheduleSync.getFrequency();
									String freqset = "DBFreq@@@@@@@@@@@@.."
											+ freq;
									if (freq == 15 || freq == 30)
										scheduledTime = computeMinuteSlot(freq,
												min);
									else if (freq == 60 || freq == 120
											|| freq == 240)
										scheduledTime = computeIntervalTime(freq);

									if (currentHour != shend) {
										idp = "calendar................................."
												+ min;

										setAlarmAt(scheduledTime, accountId);
										// sync now unless ping is enabled for the account
										if (!(PingManager.accountPingEnabled
												.get(account.getEmail()) != null
												&& ((Boolean) PingManager.accountPingEnabled
														.get(account.getEmail())).booleanValue())
												&& customClicked == false)

											syncInboxAt(freq, accountId);

									}

								} else if (directPushDays.size() > 0
										&& directPushDays.contains(dday)
										&& start != -1) {

									if (hours.contains(currentHour)
											&& currentHour < end) {

										try {
											PingService.directPushActive
													.put(accountId, true);

											syncFlags.put(accountId, false);
											cancelSchedule(accountId);

											setAlarmAtHour(end, accountId);
										} catch (Exception x) {
										}
									} else
										scheduleWithinWindow(start, shstart,
												accountId);
								} else
									scheduleWithinWindow(start, shstart, accountId);

							} else {
								// Neither schedule applies today: the earlier upcoming start of
								// the two is booked for today, or failing that the earlier one
								// tomorrow. For example, push 8 and schedule 18 at 12:xx gives
								// 18:00 today, and at 20:xx gives 08:00 tomorrow.
								directPushConfig = new SyncSchedule();

								directPushConfig = findDirectPushConfig();
								int dpstart = directPushConfig.getStartTime();
								scheduleSyncConfig = new SyncSchedule();

								scheduleSyncConfig = findScheduleSyncConfig();
								int shstart1 = scheduleSyncConfig.getStartTime();

								Calendar current = Calendar.getInstance();
								Calendar time2 = Calendar.getInstance();

								// Only the hour is replaced, so time2 and dpTime keep the current
								// minutes, and their comparisons with current effectively compare
								// hours.
								time2.set(Calendar.HOUR_OF_DAY, shstart1);

								Calendar dpTime = Calendar.getInstance();
								dpTime.set(Calendar.HOUR_OF_DAY, dpstart);

								int hourofday = current
										.get(Calendar.HOUR_OF_DAY);
								{
									String b = "dptime first....."
											+ dpTime.before(time2);

								}
								if (dpTime.before(time2)) {
									if (current.before(dpTime)
											&& hourofday != dpstart)
										setAlarmAtHour(dpstart, accountId);
									else if (current.before(time2)
											&& hourofday != shstart1)
										setAlarmAtHour(shstart1, accountId);
									else
										scheduleNextDay(dpstart, accountId);
								} else if (current.before(time2)
										&& hourofday != shstart1)
									setAlarmAtHour(shstart1, accountId);

								else if (current.before(dpTime)
										&& hourofday != dpstart)
									setAlarmAtHour(dpstart, accountId);
								else
									scheduleNextDay(shstart1, accountId);

							}
						}

					}

				}

				// Periodic sync only: push and ping stay off and alarms follow the ScheduleSync
				// row alone.
				if (periodicSyncEnabled == 1 && directPushEnabled == 0) {

					PingService.directPushActive.put(accountId, false);
					PingManager.accountPingEnabled.put(accountId, false);

					SyncSchedule scheduleSync = new SyncSchedule();
					scheduleSync = findScheduleSyncConfig();
					today = new Date();
					dayOfWeek = today.getDay();
					currentHour = today.getHours();
					int min = today.getMinutes();

					int start, end;
					start = scheduleSync.getStartTime();
					end = scheduleSync.getEndTime();

					Vector hours = new Vector();
					if (start != -1) {
						hours = AppState.hoursBetween(scheduleSync.getStartTime(),
								scheduleSync.getEndTime());

						scheduleSyncDays = syncHelper.daysFromMask(scheduleSync.getSyncDays());
					}
					String dday = dayNames[today.getDay()];
					idp = "sh dayTime" + currentHour;
					idp = "sh hours" + hours;
					idp = "sh shDays" + scheduleSyncDays;
					idp = "sh ddday...." + dday;

					// Unlike the push branches, the window test here includes the end hour, which
					// is then handled separately below.
					if (scheduleSyncDays.size() > 0
							&& scheduleSyncDays.contains(dday) && start != -1) {
						if (hours.contains(currentHour)) {
							{
								String b = "EASSync.Manualsyncruning.."
										+ HashUtil.cache.get(accountId);

							}

							flagReceiverSync(accountId);

							PingService.directPushActive.put(accountId, false);
							PingManager.accountPingEnabled.put(accountId, false);
							int freq = scheduleSync.getFrequency();
							if (freq == 15 || freq == 30)
								scheduledTime = computeMinuteSlot(freq, min);
							else if (freq == 60 || freq == 120 || freq == 240)
								scheduledTime = computeIntervalTime(freq);
							// Before the end hour: arm the next slot and sync now unless ping is
							// on or a custom action is flagged.
							if (currentHour != end) {

								setAlarmAt(scheduledTime, accountId);
								String b = "PingHandler.DIRECT_PUSH schedule:"
										+ PingManager.accountPingEnabled
										+ "CUSTOM_CLICKED::" + customClicked;

								// sync now unless ping is enabled for the account
								if (!(PingManager.accountPingEnabled.get(account
										.getEmail()) != null
										&& ((Boolean) PingManager.accountPingEnabled
												.get(account.getEmail())).booleanValue())
										&& customClicked == false)

									syncInboxAt(freq, accountId);

							}

							else {

								// At the end hour: tomorrow at the start is booked, and exactly at
								// minute 0 one last syncInboxNow runs. For example, a window 8–18
								// at 18:00 books 08:00 tomorrow and syncs once, provided
								// flagReceiverSync set the flag.
								scheduleNextDay(start, accountId);

								if (currentHour == end && min == 0)

								{

									if (customClicked == false) {

										syncInboxNow(accountId);
									}
								}

							}
						} else {

							// Scheduled day but outside the hours: before the start, today's
							// start:00 is armed; after it, tomorrow's start is booked.
							Calendar current = Calendar.getInstance();
							Calendar time2 = Calendar.getInstance();
							time2.set(Calendar.HOUR_OF_DAY, start);

							{
								String futureing = "future"
										+ current.before(time2);

							}
							if (current.before(time2)) {

								scheduleSyncConfig = new SyncSchedule();

								scheduleSyncConfig = findScheduleSyncConfig();
								// Looked up again from periodicSyncs; this is the same first
								// ScheduleSync row as scheduleSync above.
								int shstart = scheduleSyncConfig.getStartTime();
								alarmTime = Calendar.getInstance();
								alarmTime.set(Calendar.HOUR_OF_DAY, shstart);
								alarmTime.set(Calendar.MINUTE, 0);
								Intent intent3 = new Intent(context,
										Schedulereceiver.class);
								intent3.setType(accountId);
								intent3.addCategory(accountId);
								PendingIntent pi3 = PendingIntent
										.getBroadcast(context, 0, intent3, 0);
								AlarmManager am2 = (AlarmManager) context
										.getSystemService(Context.ALARM_SERVICE);
								String b = "";
								b = "calendar schedule:" + alarmTime;

								long fireTime = alarmTime.getTimeInMillis();
								alarmTime = Calendar.getInstance();
								boolean canSign = fireTime >= alarmTime
										.getTimeInMillis();
								b = "set time :" + canSign;
								if (canSign)
									am2.set(AlarmManager.RTC_WAKEUP, fireTime,
											pi3);

							} else
								scheduleNextDay(start, accountId);
						}
					} else
						scheduleNextDay(start, accountId);

				}

				// Push only: the default schedule again means round-the-clock push; otherwise the
				// window decides.
				if (periodicSyncEnabled == 0 && directPushEnabled == 1) {
					boolean a = isDefaultSchedule(accountId);
					idp = "defaultExit:123: ::::: " + a;
					idp = "receiver::::: " + AppState.receiverSync;
					if (a) {
						startDirectPushNow(accountId);
					}

					else {

						String b = "directpushstart..........................."
								+ accountId;

						syncFlags.put(accountId, false);

						PingService.directPushActive.put(accountId, false);

						PingManager.accountPingEnabled.put(accountId, false);

						directPushConfig = new SyncSchedule();

						directPushConfig = findDirectPushConfig();
						Vector hours = new Vector();
						int start, end;
						alarmTime = Calendar.getInstance();
						now = Calendar.getInstance();
						start = directPushConfig.getStartTime();
						end = directPushConfig.getEndTime();
						idp = "current time to set.." + now;
						idp = "dp start time.." + start;
						idp = "dp end time.." + end;
						if (start != -1) {
							hours = AppState.hoursBetween(
									directPushConfig.getStartTime(),
									directPushConfig.getEndTime());
							directPushDays = syncHelper
									.daysFromMask(directPushConfig.getSyncDays());
						}

						today = new Date();

						dayOfWeek = today.getDay();

						currentHour = today.getHours();
						String dday = dayNames[today.getDay()];
						idp = "hours" + hours;
						idp = "dpDays" + directPushDays;
						idp = "ddday...." + dday;
						idp = "dayTime" + currentHour;
						if (directPushDays.size() > 0
								&& directPushDays.contains(dday) && start != -1) {
							boolean valid = false;
							// This branch tests "not the end hour" where the both-enabled branch
							// tests "before the end hour"; for hours inside the window both give
							// the same answer.
							if (hours.contains(currentHour)
									&& currentHour == start)
								valid = true;

							else if (hours.contains(currentHour)
									&& currentHour != end)
								valid = true;

							idp = "valid!!.." + valid;

							// An end hour of -1 leaves push off and passes control to
							// scheduleDirectPush.
							if (hours.contains(currentHour) && valid
									&& end != -1) {
								try {
									PingService.directPushActive.put(accountId, true);
									PingManager.accountPingEnabled.put(
											accountId, true);
									syncFlags.put(accountId, false);

									Calendar current = Calendar.getInstance();
									Calendar time2 = Calendar.getInstance();
									time2.set(Calendar.HOUR_OF_DAY, end);

									// Before the end hour a one-minute CALL_PING alarm is armed,
									// relying on alarmTime set to now above; at or after it,
									// tomorrow's start is booked.
									if (current.before(time2))
										setNextMinuteAlarm(accountId);

									else
										scheduleNextDay(start, accountId);
								} catch (Exception x) {
								}
							} else {
								{
									PingService.directPushActive.put(accountId, false);

								}

								PingManager.accountPingEnabled.put(accountId,
										false);
								syncFlags.put(accountId, false);
								if (directPushEnabled == 1
										&& periodicSyncEnabled == 0) {

									// Outside the window on a push day, scheduleDirectPush books
									// the next start.
									scheduleDirectPush(accountId);

								}
							}
						} else {
							{
								// Not a push day: with a window defined, scheduleDirectPush ends
								// up booking the next day; with start -1 no alarm is set.
								if (start != -1) {
									PingService.directPushActive.put(accountId, false);
									PingManager.accountPingEnabled.put(
											accountId, false);
									syncFlags.put(accountId, false);
									if (directPushEnabled == 1
											&& periodicSyncEnabled == 0) {

										scheduleDirectPush(accountId);

									}

								}
							}
						}

					}

				}

				else
					return;

			} catch (Exception x) {
				// Errors here only print a stack trace, and whatever scheduling had not yet
				// happened is skipped.
				x.printStackTrace();
			}
		}

		finally

		{
			// Closing database connection
			dbAdapter.close();
		}
	}

	/**
	 * Both direct push (all day, every day) and schedule sync (hourly,
	 * every day) still have their default settings.
	 */
	private static boolean isDefaultSchedule(String accountId) {
		// check for default schedule

		boolean dPush = false, schSync = false;
		// Replaces the shared periodicSyncs array with a fresh load for this account.
		periodicSyncs = loadPeriodicSyncs(accountId);

		if (periodicSyncs != null) {
			for (int i = 0; i < periodicSyncs.length; i++) {

				if (periodicSyncs[i].getSyncType().equals("DirectPush")) {

					int dstart = periodicSyncs[i].getStartTime();
					int dend = periodicSyncs[i].getEndTime();
					String dSelection = periodicSyncs[i].daySelection;

					// if directpush default schedule
					if (dstart == 0 && dend == 23
							&& 127 == periodicSyncs[i].getSyncDays()
							&& dSelection.equals("Every")) {
						dPush = true;
						break;
					}

				}
			}
		}

		int count = periodicSyncs.length;
		if (periodicSyncs != null) {
			for (int i = 0; i < count; i++) {

				if (periodicSyncs[i].getSyncType().equals("ScheduleSync")) {

					int sstart = periodicSyncs[i].getStartTime();
					int send = periodicSyncs[i].getEndTime();
					int freq = periodicSyncs[i].getFrequency();
					String sSelection = periodicSyncs[i].daySelection;

					// if schedule sync default schedule
					if (sstart == 23 && send == 0 && freq == 60
							&& 127 == periodicSyncs[i].getSyncDays()
							&& sSelection.equals("Every")) {
						schSync = true;
						break;
					}
				}
			}
		}

		if (dPush && schSync)
			return true;
		else
			return false;
	}

	/**
	 * Used when both schedules are at their defaults: the flags turn push and ping on and
	 * syncFlags off. A CALL_PING alarm is armed one minute after alarmTime, which is set to now a
	 * few lines below. The window and day computations here only refresh the shared fields.
	 */
	private void startDirectPushNow(String accountId) {

		syncFlags.put(accountId, false);

		PingService.directPushActive.put(accountId, false);
		PingManager.accountPingEnabled.put(accountId, false);

		directPushConfig = new SyncSchedule();

		directPushConfig = findDirectPushConfig();
		Vector hours = new Vector();
		int start, end;
		alarmTime = Calendar.getInstance();
		now = Calendar.getInstance();
		start = directPushConfig.getStartTime();
		end = directPushConfig.getEndTime();
		String idp = "current time to set.." + now;
		idp = "dp start time.." + start;
		idp = "dp end time.." + end;

		if (start != -1) {
			hours = AppState.hoursBetween(directPushConfig.getStartTime(),
					directPushConfig.getEndTime());

			directPushDays = syncHelper.daysFromMask(directPushConfig.getSyncDays());
		}

		today = new Date();

		dayOfWeek = today.getDay();

		currentHour = today.getHours();

		String dday = dayNames[today.getDay()];
		idp = "hours" + hours;
		idp = "dpDays" + directPushDays;
		idp = "ddday...." + dday;
		idp = "dayTime" + currentHour;

		try {
			PingService.directPushActive.put(accountId, true);
			PingManager.accountPingEnabled.put(accountId, true);
			syncFlags.put(accountId, false);
			setNextMinuteAlarm(accountId);

		} catch (Exception x) {
			x.printStackTrace();
		}

	}

	/**
	 * Sets syncFlags TRUE only when AppState.receiverSync is true and HashUtil.cache holds null or
	 * FALSE for the key; otherwise the existing flag, possibly false, is left unchanged.
	 */
	private void flagReceiverSync(String accountId) {

		today = new Date();

		int min = today.getMinutes();

		{
			String b = "EASSync.Manualsyncruning...."
					+ HashUtil.cache.get(accountId);

		}
		{

		}
		if (AppState.receiverSync == true
				&& (HashUtil.cache.get(accountId) == null || HashUtil.cache
						.get(accountId) == Boolean.FALSE)) {

			syncFlags.put(accountId, true);

		}
	}

	/**
	 * Arms a CALL_PING broadcast 60 seconds after the current alarmTime, with no past-time test.
	 * Because the action is part of Intent.filterEquals, this PendingIntent is distinct from the
	 * type-and-category-only one, so cancelSchedule does not cancel it and both alarms can
	 * coexist.
	 */
	private void setNextMinuteAlarm(String accountId) {

		now = Calendar.getInstance();
		String b = "setDBtimetoReceiver:" + alarmTime;

		Intent intent3 = new Intent(context, Schedulereceiver.class);

		intent3.setAction("CALL_PING");

		intent3.setType(accountId);
		intent3.addCategory(accountId);

		PendingIntent pi3 = PendingIntent.getBroadcast(context, 0, intent3, 0);

		AlarmManager am2 = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		long interval = 60 * 1000;
		long fireTime = alarmTime.getTimeInMillis();
		fireTime = fireTime + interval;
		am2.set(AlarmManager.RTC_WAKEUP, fireTime, pi3);
		// alarmTime is advanced to the fire time, so a second call without resetting it adds
		// another minute.
		alarmTime.setTimeInMillis(fireTime);
		b = "After the DP is set: " + alarmTime.getTime().toString();
	}

	/**
	 * Cancels the account's scheduled alarm, then reloads the configuration and reruns the
	 * decision in runSyncForAccount; both calls are synchronized on this scheduler.
	 */
	private void resetAndResync(String accountId) {

		cancelSchedule(accountId);

		startSyncLocked(accountId);
	}

	/**
	 * Like syncInboxAt, but without the frequency gate and using a local collection value. Fewer
	 * account columns are read here, so fields such as PIN and IGNORE_SSL keep their values from
	 * earlier loads. Inbox dispatch errors go through handleSyncError, and other failures are
	 * routed in the outer catch.
	 */
	private void syncInboxNow(String accountId) {
		FolderEntry folder = new FolderEntry();
		folder.setName("Inbox");
		PingManager pingManager = PingManager.getManager(accountId);

		pingManager.pendingItems = new ArrayList();

		AccountDatabase dbAdapter = new AccountDatabase(context);
		SyncKeyDao keyAdapter = new SyncKeyDao(context);
		Cursor cursor = null;
		try {
			String sTableName = "DB_EAS_ACCOUNT"
					+ HashUtil.hashOf(accountId);
			cursor = dbAdapter.selectAll(sTableName);
			cursor.moveToFirst();

			account.setServerName(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
			account.setUsername(cursor.getString(cursor
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicy(cursor.getString(cursor
					.getColumnIndexOrThrow("POLICY")));
			account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
			account.setAccountType(cursor.getShort(cursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			try {
				account.setContactNative(cursor.getInt(cursor
						.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
			}

			cursor.close();
			{
				sTableName = "DB_EAS_SETTINGS"
						+ HashUtil.hashOf(accountId);

				cursor = dbAdapter.selectAll(sTableName);
				cursor.moveToFirst();

				String collection = cursor.getString(cursor
						.getColumnIndexOrThrow("COLLECTION"));
				cursor.close();
				// The request is sent only when syncFlags holds TRUE for the key, as set by
				// flagReceiverSync.
				if (syncFlags.get(accountId) != null
						&& syncFlags.get(accountId) == Boolean.TRUE) {
					EASSync.accountSetupNeeded = true;
					EASSync.suppressAlerts = false;

					if (syncFlags.get(accountId) != null
							&& syncFlags.get(accountId) == Boolean.TRUE) {
						EASSync.accountSetupNeeded = true;
						EASSync.suppressAlerts = false;

						if (collection.contains("EMAIL")) {
							try {

								SyncRequest request = new SyncRequest();
								request.account = account;
								request.handler = handler;
								request.context = context;
								request.appContext = appContext;
								request.command = 151;
								request.folderName = "Inbox";
								request.folderId = folder.getFolderId();
								request.payload = null;
								SyncDispatcher dispacher = SyncDispatcher
										.forAccount(account.getEmail());

								dispacher.dispatch(request);

							} catch (Exception x) {

								// Called inside the try, so the retry or reset it triggers runs
								// before this method's finally closes its helpers.
								handleSyncError(keyAdapter, "Inbox",
										x.getMessage(), account.getEmail());

							}
						} else if (collection.contains("CONTACT")) {
							syncContacts();
						} else if (collection.contains("CALENDAR")) {
							syncCalendar();
						} else if (collection.contains("TASKS")) {
							syncTasks();
						} else
							return;
					} else
						return;

				}

			}
		} catch (Exception x) {

			// Provisioning errors clear the policy, call syncAccount with -1 (which runs
			// syncInboxNow itself unless the device was wiped), then call syncInboxNow once more.
			if (x.getMessage().equals("Device Provisioning required")
					|| x.getMessage().equals("Invalid request")) {

				account.setPolicy("");

				syncAccount(account, -1);
				syncInboxNow(accountId);

			} else if (x.getMessage().equals(
					"Network not available, Try again later")) {

				// After three network retries this method resets and resyncs, where syncInboxAt
				// instead clears AppState.receiverSync.
				if (retryCount < 3) {
					retryCount++;
					syncInboxNow(accountId);

				} else
					resetAndResync(accountId);

			} else
				resetAndResync(accountId);
		}

		finally

		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			// Closing database connections
			dbAdapter.close();
			keyAdapter.close();
		}

	}

	/**
	 * Push-only scheduling for a custom window. Inside the window (excluding its end hour) push
	 * turns on and an alarm is set for the window end. Outside it, before today's start, the ping
	 * service may be started at once; otherwise the next day's start is booked through
	 * setDirectPushNextDay.
	 */
	private void scheduleDirectPush(String accountId) {

		Vector hours = new Vector();
		int start, end;
		directPushConfig = new SyncSchedule();

		syncFlags.put(accountId, false);

		directPushConfig = findDirectPushConfig();
		alarmTime = Calendar.getInstance();
		now = Calendar.getInstance();
		start = directPushConfig.getStartTime();
		end = directPushConfig.getEndTime();

		if (start != -1) {
			hours = AppState.hoursBetween(directPushConfig.getStartTime(),
					directPushConfig.getEndTime());

			directPushDays = syncHelper.daysFromMask(directPushConfig.getSyncDays());
		}

		today = new Date();

		dayOfWeek = today.getDay();

		currentHour = today.getHours();

		String dday = dayNames[today.getDay()];
		if (directPushDays.size() > 0 && directPushDays.contains(dday)
				&& start != -1) {
			if (hours.contains(currentHour) && currentHour != end) {

				try {
					PingService.directPushActive.put(accountId, true);
					PingManager.accountPingEnabled.put(accountId, true);
					// With start and end different, the alarm goes to the end hour today with the
					// current minutes, and there is no past-time test; for example, a window 8–17
					// at 10:25 gives 17:25.
					if (start != end) {
						Intent intent = new Intent(context,
								Schedulereceiver.class);
						intent.setType(accountId);
						intent.addCategory(accountId);

						PendingIntent pi3 = PendingIntent.getBroadcast(context,
								0, intent, 0);
						AlarmManager am = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);

						alarmTime.set(Calendar.HOUR_OF_DAY, end);
						am.set(AlarmManager.RTC_WAKEUP,
								alarmTime.getTimeInMillis(), pi3);

					} else {
						// When start equals end, tomorrow at that hour is booked instead, with the
						// minutes taken from now.
						alarmTime = Calendar.getInstance();
						alarmTime.add(Calendar.DAY_OF_MONTH, 1);

						alarmTime.set(Calendar.HOUR_OF_DAY, start);
						String a = "";
						Intent intent3 = new Intent(context,
								Schedulereceiver.class);
						intent3.setType(accountId);
						intent3.addCategory(accountId);
						PendingIntent pi3 = PendingIntent.getBroadcast(context,
								0, intent3, 0);
						AlarmManager am2 = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						long fireTime2 = alarmTime.getTimeInMillis();
						alarmTime = Calendar.getInstance();
						boolean canSign2 = fireTime2 >= alarmTime
								.getTimeInMillis();
						a = "set time :" + canSign2;

						if (canSign2)
							am2.set(AlarmManager.RTC_WAKEUP, fireTime2, pi3);
						a = "Setdptonextday.." + alarmTime + "dp ::"
								+ PingManager.accountPingEnabled;

					}

					{

					}
				}

				catch (Exception x) {

				}

			} else {
				syncFlags.put(accountId, false);

				{
					PingService.directPushActive.put(accountId, false);

				}

				PingManager.accountPingEnabled.put(accountId, false);

				Calendar current = Calendar.getInstance();
				Calendar time2 = Calendar.getInstance();
				time2.set(Calendar.HOUR_OF_DAY, start);
				String b = "future" + current.before(time2);

				// Before today's start hour, and not in the end hour: all flags stay off.
				if (current.before(time2) && currentHour != end) {
					syncFlags.put(accountId, false);

					{
						PingService.directPushActive.put(accountId, false);

					}

					PingManager.accountPingEnabled.put(accountId, false);

					b = "dpstime :" + start;
					alarmTime = Calendar.getInstance();
					alarmTime.set(Calendar.HOUR_OF_DAY, start);
					alarmTime.set(Calendar.MINUTE, 0);
					Intent intent3 = new Intent(context,
							Schedulereceiver.class);
					intent3.setType(accountId);
					PendingIntent pi3 = PendingIntent.getBroadcast(context, 0,
							intent3, 0);
					AlarmManager am3 = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					b = "";
					long fireTime = alarmTime.getTimeInMillis();
					alarmTime = Calendar.getInstance();
					boolean canSign = fireTime >= alarmTime.getTimeInMillis();
					b = "set time :" + canSign;
					// When start:00 today is still ahead, a partial wake lock with a five-minute
					// timeout is held while the action below is chosen, and it is released in
					// finally.
					if (canSign)

					{

						PowerManager pm = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock wl = pm
								.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
										"RemoSync SSTAG");
						long timeleft = 5 * 60 * 1000; // 5 mins

						wl.acquire(timeleft);
						try {

							// If ping is flagged on, a five-minute retry alarm is set. If
							// HashUtil.cache holds null or FALSE, PingService is started with
							// CALL_PING for the account. Otherwise the retry alarm is used.
							if (PingManager.accountPingEnabled.get(accountId) != null
									&& PingManager.accountPingEnabled
											.get(accountId) == Boolean.TRUE) {
								setRetryAlarm(context, accountId);

							}

							else if (HashUtil.cache.get(accountId) == null
									|| HashUtil.cache.get(accountId) == Boolean.FALSE) {
								Intent intentA = new Intent();
								intentA.setClass(context, PingService.class);
								intentA.putExtra("EMAIL", accountId);
								EASSync.enabled = true;
								intentA.setAction("CALL_PING");

								context.startService(intentA);
							} else
								setRetryAlarm(context, accountId);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {

							wl.release();
						}

					}

					b = "setdptoToday.." + alarmTime + "dp ::"
							+ PingManager.accountPingEnabled;
				}

				else
					setDirectPushNextDay(start, accountId);

			}
		}

		else
			setDirectPushNextDay(start, accountId);
	}

	/**
	 * Obtain periodic sync configurations from DB.
	 * @param sAccountId		Account name hash
	 * @return	SyncSchedule items
	 */
	private static SyncSchedule[] loadPeriodicSyncs(String sAccountId) {

		// Builds one SyncSchedule per row of the account's periodic-sync table. The array is sized
		// from getCount before filling, so on an exception part-way through, the remaining entries
		// stay null; a failure before allocation returns null. It uses the static context.
		AccountDatabase dbAdapter = new AccountDatabase(context);

		SyncSchedule scheduledSyncs[] = null;
		Cursor cursor = null;
		try {
			String table = "DB_EAS_PERIODIC_SYNC"
					+ HashUtil.hashOf(sAccountId);

			cursor = dbAdapter.selectAll(table);
			scheduledSyncs = new SyncSchedule[cursor.getCount()];
			if (cursor.moveToFirst()) {
				int i = 0;

				do {
					scheduledSyncs[i] = new SyncSchedule();
					scheduledSyncs[i].key = cursor.getInt(cursor
							.getColumnIndexOrThrow("KEY"));
					scheduledSyncs[i].setSyncType(cursor.getString(cursor
							.getColumnIndexOrThrow("SYNC_TYPE")));
					scheduledSyncs[i].setStartTime(cursor.getInt(cursor
							.getColumnIndexOrThrow("START_TIME")));
					scheduledSyncs[i].setEndTime(cursor.getInt(cursor
							.getColumnIndexOrThrow("END_TIME")));
					scheduledSyncs[i].setSyncDays(cursor.getInt(cursor
							.getColumnIndexOrThrow("SYNC_DAYS")));
					scheduledSyncs[i].setFrequency(cursor.getInt(cursor
							.getColumnIndexOrThrow("FREQUENCY")));
					scheduledSyncs[i].isActive = cursor.getInt(cursor
							.getColumnIndexOrThrow("ISACTIVE"));
					scheduledSyncs[i].daySelection = cursor.getString(cursor
							.getColumnIndexOrThrow("DAY_SELECTION"));

					i++;
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();

			// Closing database connection
			dbAdapter.close();
		}

		return scheduledSyncs;
	}

	/**
	 * A key mismatch, with a non-empty type, is recorded as that type's ERROR value. The message
	 * is then routed: provisioning errors clear the policy and rerun provisioning and
	 * syncInboxNow; network errors retry syncInboxNow up to three times, then reset. Every other
	 * message, including the key mismatch just recorded, goes to resetAndResync.
	 */
	public final void handleSyncError(SyncKeyDao keyAdapter, String type,
			String error, String accountId) {
		String keys[] = { "" };
		String values[] = { "" };
		if (type.length() > 0
				&& error.equals("Synchronization key mismatch or invalid synchronization key")) {
			keys[0] = "ERROR";
			values[0] = error;
			keyAdapter.updateValues(type, keys, values, accountId);

		}
		if (error.equals("Device Provisioning required")
				|| error.equals("Invalid request")) {
			account.setPolicy("");

			account.setPolicy("");

			syncAccount(account, -1);
			syncInboxNow(accountId);

		} else if (error.equals("Network not available, Try again later")) {

			if (retryCount < 3) {
				retryCount++;
				syncInboxNow(accountId);
			} else
				resetAndResync(accountId);

		} else
			resetAndResync(accountId);

	}

	/**
	 * Start synchronization for the given account.
	 * 
	 * @param accountId
	 *            Account Hash to be synced.
	 */
	public final void startSync(String accountId) {

		// Holds a partial wake lock with no timeout for the whole run; it is released in finally,
		// even when loading or the decision step throws.
		PowerManager pm = (PowerManager) appContext
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"RemoSync SSTAG");
		wl.acquire();
		AccountDatabase dbAdapter = new AccountDatabase(context);

		try {

			AccountDatabase.warmUp();
			// Must run before runSyncForAccount, whose find...Config calls read this shared array.
			periodicSyncs = loadPeriodicSyncs(accountId);

			runSyncForAccount(accountId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing database connection
			dbAdapter.close();
			wl.release();
		}

	}

	/**
	 * Acts only when the account's ping manager has pending items. When ping is paused and the
	 * account equals HashUtil.defaultKey (case-insensitive), the list screen is refreshed instead
	 * of notifying.
	 */
	public final void dispatchInboxItems(String accountId) {

		int size = PingManager.getManager(accountId).pendingItems.size();
		if (size > 0) {
			String a = accountId + "PING isInbox:...scedulealrm....<>.."
					+ PingManager.pingPaused + HashUtil.defaultKey;

			if (PingManager.pingPaused
					&& accountId.equalsIgnoreCase(HashUtil.defaultKey)) {

				EmailExpList.refresh(appContext);

			} else {
				// The size is taken once before the loop; only items whose trimmed subject is
				// non-empty raise a notification.
				for (int i = 0; i < size; i++) {
					currentEmail = new MailItem();
					currentEmail = (MailItem) PingManager.getManager(accountId).pendingItems
							.get(i);

					if (currentEmail.getSubject().trim().length() > 0)
						PingService.notifyItem(currentEmail, appContext, "Email",
								accountId);

				}
			}

		}
	}

	/**
	 * Rebuilds a PendingIntent equal, under Intent.filterEquals, to the type-and-category alarms
	 * this class sets, and cancels that alarm. The CALL_PING alarm from setNextMinuteAlarm has an
	 * action and is not matched.
	 */
	public final synchronized void cancelSchedule(String accountId) {
		Intent intent3 = new Intent(context, Schedulereceiver.class);
		intent3.setType(accountId);
		intent3.addCategory(accountId);
		PendingIntent pendingRIntent2 = PendingIntent.getBroadcast(context, 0,
				intent3, 0);

		AlarmManager managerR2;

		managerR2 = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		managerR2.cancel(pendingRIntent2);

	}

	/**
	 * Same steps as startSync, but synchronized on this scheduler, the lock cancelSchedule also
	 * uses; resetAndResync calls this variant.
	 */
	public final synchronized void startSyncLocked(String accountId) {

		PowerManager pm = (PowerManager) appContext
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"RemoSync SSTAG");
		wl.acquire();
		AccountDatabase dbAdapter = new AccountDatabase(context);

		try {

			AccountDatabase.warmUp();
			periodicSyncs = loadPeriodicSyncs(accountId);

			runSyncForAccount(accountId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing database connection
			dbAdapter.close();
			wl.release();
		}

	}
}
