/*
 * Runs server push pings for mail accounts and reacts to their results. getManager keeps one
 * instance per key in a static map, and each instance starts a looper thread whose handler is
 * passed along with every sync request. handlePing reads which collections the account syncs,
 * sends a Ping through PingSender, then branches on the status in the reply. It may resume ping
 * scheduling, sync one changed collection through syncCollections and the syncContacts,
 * syncCalendar and syncTasks helpers, re-provision and set a 5-minute alarm, or store a new
 * interval and ping again. Per-account state lives in the static maps pingingAccounts and
 * accountPingEnabled, keyed by email, and in a static context that handlePing sets before the
 * helpers use it.
 */
package com.galmeren.eas.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.ping.PingSender;
import com.galmeren.eas.request.PolicyBuilder;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.FolderEntry;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.Schedulereceiver;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class PingManager {

    static PingManager instance = null;

    /**
     * Shared by all managers. handlePing sets it, and enablePing falls back to EASSync.application
     * when it is null; cancelPingAlarm and the sync helpers need it non-null.
     */
    public static Context context;
    public static boolean pingPaused = false;
    public static boolean contactSyncing = false;
    /**
     * Set true when an email sync is dispatched from syncCollections and false if that dispatch
     * fails.
     */
    public static boolean emailSyncing = false;
    /**
     * Wall-clock milliseconds at which handlePing last sent a Ping.
     */
    public static long lastPingTime = 0L;

    /**
     * Maps a key to its manager; removeManager replaces it with null once it is empty, and
     * getManager then builds a new map.
     */
    private static ConcurrentHashMap managersByAccount = new ConcurrentHashMap();

    MailItem collectionState = null;
    /**
     * Replaced with a fresh list when an email sync starts and set to null when syncCollections
     * finds nothing to sync.
     */
    public ArrayList pendingItems = new ArrayList();
    /**
     * Raised by loadCollectionSettings; handlePing sends no Ping while it is false.
     */
    private boolean needsSync = false;
    public Handler handler;
    public PingLooperThread pingThread;
    /**
     * Collection type names split from PingService.collectionTypes. syncCollections fills it
     * before calling the three sync helpers, which test it with contains.
     */
    Vector syncCollections;
    /**
     * These four flags record a sync key mismatch for inbox, contacts, calendar and tasks;
     * handlePing passes all four to PolicyBuilder when it builds each Ping request.
     */
    boolean keyMismatch = false;
    boolean contactsKeyMismatch = false;
    boolean calendarKeyMismatch = false;
    boolean tasksKeyMismatch = false;
    /**
     * Indexed 0 inbox, 1 contacts, 2 calendar, 3 tasks; syncCollections clears these and then sets
     * them from the collection ids in the Ping reply.
     */
    boolean[] collectionFound = new boolean[4];
    /**
     * Set by handlePing and read by the sync helpers and handlePingException to build their
     * requests.
     */
    private Account account;
    Vector pingResult;
    private boolean emailPending = false;
    private boolean contactsPending = false;
    private boolean calendarPending = false;
    private boolean tasksPending = false;
    private boolean provisioningRequired = false;
    private String statusMessage = "";
    private String errorMessage = "";

    /**
     * Maps email to Boolean. handlePing stores TRUE after each Ping reply, and every sync dispatch
     * here is skipped when the entry is missing or FALSE.
     */
    public static ConcurrentHashMap accountPingEnabled = new ConcurrentHashMap();
    /**
     * Maps email to Boolean; the entry is TRUE while a Ping for that account is in flight, and
     * handlePing returns at once when it is TRUE or missing.
     */
    public static ConcurrentHashMap pingingAccounts = new ConcurrentHashMap();

    /**
     * Starts a new looper thread per manager; handler stays null until that thread has run far
     * enough to set it.
     */
    public PingManager() {
        pingThread = new PingLooperThread(this);
        pingThread.start();
    }

    /**
     * Builds the map again if removeManager cleared it, then returns the manager for the key,
     * creating and storing one (and so starting its thread) when the key is absent.
     */
    public static PingManager getManager(String key) {
        if (managersByAccount == null) {
            managersByAccount = new ConcurrentHashMap();
        }
        PingManager manager;
        if (managersByAccount != null && !managersByAccount.containsKey(key)) {
            manager = new PingManager();
            managersByAccount.put(key, manager);
        } else {
            manager = (PingManager) managersByAccount.get(key);
        }
        return manager;
    }

    private static void scheduleAlarm(Context context, int intervalMinutes, String code) {
        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        // Computed in int before widening: 10 minutes gives 600000 ms and 5 gives 300000 ms, both
        // far from int overflow.
        long delayMillis = 60 * intervalMinutes * 1000;
        Intent intent = new Intent(context, Schedulereceiver.class);
        // Only the 10-minute ping alarm carries the CALL_PING action, which matches the intent
        // that cancelPingAlarm rebuilds; 5-minute alarms lack it and are not cancelled there.
        if (intervalMinutes == 10) {
            intent.setAction("CALL_PING");
        }
        // The code string goes into both type and category, so each account gets its own
        // PendingIntent even with request code 0 here; flags 0 reuse a matching one.
        intent.setType(code);
        intent.addCategory(code);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        // Type 0 is RTC_WAKEUP, so the alarm fires at the given wall-clock time and wakes the
        // device.
        alarmManager.set(0, timeInMillis + delayMillis, pendingIntent);
    }

    /**
     * Decides whether the account has something to sync. It reads the comma-separated COLLECTION
     * value from the account's settings table; for example, "EMAIL,CALENDAR" turns on toggles 0
     * and 2, and TASKS is ignored for account types 14 and 15. It then loads each enabled
     * collection's state and raises needsSync when AccountManager's status is not "0" for a
     * toggled collection. It never clears needsSync, and any exception is printed and swallowed,
     * leaving the flag unchanged.
     */
    private void loadCollectionSettings(Context context, Account account) {
        AccountDatabase settingsDb = new AccountDatabase(context);
        SyncKeyDao syncKeyDao = new SyncKeyDao(context);
        try {
            // The table name is "DB_EAS_SETTINGS" followed by the hash of the account email; only
            // the first row is read.
            Cursor accountCursor = settingsDb.getAccounts("DB_EAS_SETTINGS" + HashUtil.hashOf(account.getEmail()));
            accountCursor.moveToFirst();
            String rawCollectionValue = accountCursor.getString(accountCursor.getColumnIndexOrThrow("COLLECTION"));
            accountCursor.close();
            String[] settingsArray = rawCollectionValue.split(",");
            boolean[] collectionToggles = new boolean[4];
            int i = 0;
            while (i < settingsArray.length) {
                if (settingsArray[i].equalsIgnoreCase("EMAIL")) {
                    collectionToggles[0] = true;
                } else if (settingsArray[i].equalsIgnoreCase("CONTACT")) {
                    collectionToggles[1] = true;
                } else if (settingsArray[i].equalsIgnoreCase("CALENDAR")) {
                    collectionToggles[2] = true;
                } else if (settingsArray[i].equalsIgnoreCase("TASKS") &&
                        account.getAccountType() != 14 && account.getAccountType() != 15) {
                    collectionToggles[3] = true;
                }
                i++;
            }

            syncKeyDao.loadCollectionState("Inbox", account.getEmail());
            // The status is checked right after each loadCollectionState call, once per
            // collection.
            if (!AccountManager.getInstance().getStatus().equals("0") && collectionToggles[0]) {
                needsSync = true;
            }

            syncKeyDao.loadCollectionState("Contacts", account.getEmail());
            if (!AccountManager.getInstance().getStatus().equals("0") && collectionToggles[1]) {
                needsSync = true;
            }

            syncKeyDao.loadCollectionState("Calendar", account.getEmail());
            if (!AccountManager.getInstance().getStatus().equals("0") && collectionToggles[2]) {
                needsSync = true;
            }

            // Tasks state is not loaded at all for account types 14 and 15.
            if (account.getAccountType() != 14 && account.getAccountType() != 15) {
                syncKeyDao.loadCollectionState("Tasks", account.getEmail());
                if (!AccountManager.getInstance().getStatus().equals("0") && collectionToggles[3]) {
                    needsSync = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            settingsDb.close();
            syncKeyDao.close();
        }
    }

    /**
     * Handles at most one collection per call, in the order email, contacts, calendar, tasks; when
     * none matches, it clears its lists and re-enables ping scheduling.
     */
    private void syncCollections(Context context, Account account, Vector pingResult) throws SyncException {
        SyncKeyDao syncKeyDao = new SyncKeyDao(context);
        EmailDatabase emailDatabase = new EmailDatabase(context);
        try {
            String[] errorFields = new String[1];
            String[] errorMessages = new String[1];
            String collectionOptions = PingService.collectionTypes;
            String[] collectionParts = collectionOptions.split(",");
            syncCollections = new Vector();
            for (int i = 0; i < collectionParts.length; i++) {
                syncCollections.addElement(collectionParts[i]);
            }
            String sColName = "";
            String vCollection = account.getEmail() + "vColl: " + syncCollections;
            FolderEntry collection = new FolderEntry();
            collection.setFolderName("Inbox");
            // Every element equal to "" is treated as a marker followed by a collection id. For
            // ["a", "", "5", "", "7"] the loop collects "5" then "7" and stops when indexOf
            // returns -1; a marker at index 0 is not collected.
            int folderNameIndex = pingResult.indexOf("");
            Vector collectionIds = new Vector();
            while (folderNameIndex > 0) {
                String id = (String) pingResult.elementAt(folderNameIndex + 1);
                collectionIds.addElement(id);
                folderNameIndex = pingResult.indexOf("", folderNameIndex + 1);
            }
            collectionFound[0] = false;
            collectionFound[1] = false;
            collectionFound[2] = false;
            collectionFound[3] = false;
            int idCount = collectionIds.size();
            String sColId = "";
            Cursor cursor = null;
            for (int j = 0; j < idCount; j++) {
                try {
                    sColId = ((String) collectionIds.elementAt(j)).toString();
                    // The id is looked up in the per-account table named by the email hash; if no
                    // row matches, sColName keeps the previous id's name, or "" for the first id.
                    cursor = emailDatabase.selectByEquals("" + HashUtil.hashOf(account.getEmail()),
                            "COLLECTION_ID", sColId);
                    if (cursor.moveToFirst()) {
                        sColName = cursor.getString(cursor.getColumnIndex("COLLECTION_NAME"));
                    }
                } finally {
                    cursor.close();
                }
                String trimmedCollColName = sColName.trim();
                if (trimmedCollColName.equalsIgnoreCase("Inbox")) {
                    collectionFound[0] = true;
                } else if (trimmedCollColName.equalsIgnoreCase("Contacts")) {
                    collectionFound[1] = true;
                } else if (trimmedCollColName.equalsIgnoreCase("Calendar")) {
                    collectionFound[2] = true;
                } else if (trimmedCollColName.equalsIgnoreCase("Tasks") &&
                        account.getAccountType() != 14 && account.getAccountType() != 15) {
                    collectionFound[3] = true;
                }
            }
            // Email wins over the other collections; when it applies, the method returns after the
            // dispatch and the other collections wait for a later Ping.
            if (collectionFound[0] && syncCollections.contains("EMAIL")) {
                pendingItems = null;
                pendingItems = new ArrayList();
                EASSync.accountSetupNeeded = true;
                emailSyncing = true;
                EASSync.suppressAlerts = false;
                String syncEmailLabel = "Sync Email" + accountPingEnabled.get(account.getEmail());
                // No sync is dispatched unless the account's ping entry is present and TRUE.
                if (accountPingEnabled.get(account.getEmail()) == null) {
                    return;
                }
                if (!((Boolean) accountPingEnabled.get(account.getEmail())).booleanValue()) {
                    return;
                }
                try {
                    SyncRequest request = new SyncRequest();
                    request.account = account;
                    request.handler = handler;
                    request.context = context;
                    request.appContext = context;
                    // Command 151 requests the email sync. The dispatcher is found through the
                    // account field, which handlePing sets to this same account before calling
                    // here.
                    request.command = 151;
                    request.folderName = collection.getFolderName();
                    request.syncKey = collection.getSyncKey();
                    SyncDispatcher dispatcher = SyncDispatcher.forAccount(this.account.getEmail());
                    dispatcher.dispatch(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    emailSyncing = false;
                    // Every failure is rethrown as SyncException; a sync key mismatch first sets
                    // keyMismatch and stores the error against the Inbox sync key.
                    if (!e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                        throw new SyncException(e.getMessage());
                    }
                    keyMismatch = true;
                    errorFields[0] = "ERROR";
                    errorMessages[0] = e.getMessage();
                    syncKeyDao.updateSyncKey("Inbox", errorFields, errorMessages, account.getEmail());
                    throw new SyncException(e.getMessage());
                }
                return;
            }
            String syncContactsLabel = "Sync Contacts" + accountPingEnabled.get(account.getEmail());
            if (accountPingEnabled.get(account.getEmail()) != null
                    && ((Boolean) accountPingEnabled.get(account.getEmail())).booleanValue()
                    && collectionFound[1] && syncCollections.contains("CONTACT")) {
                syncContacts();
                return;
            }
            String syncCalendarLabel = "" + accountPingEnabled.get(account.getEmail());
            if (accountPingEnabled.get(account.getEmail()) != null
                    && ((Boolean) accountPingEnabled.get(account.getEmail())).booleanValue()
                    && collectionFound[2] && syncCollections.contains("CALENDAR")) {
                syncCalendar();
                return;
            }
            String syncTasksLabel = "Sync tasks" + accountPingEnabled.get(account.getEmail());
            if (accountPingEnabled.get(account.getEmail()) != null
                    && ((Boolean) accountPingEnabled.get(account.getEmail())).booleanValue()
                    && collectionFound[3] && syncCollections.contains("TASKS")) {
                syncTasks();
                return;
            }
            pendingItems = null;
            syncCollections = null;
            // Re-enables ping unless all four mismatch flags are true; with only keyMismatch set,
            // the condition still holds and enablePing runs.
            if (accountPingEnabled.get(account.getEmail()) != null
                    && ((Boolean) accountPingEnabled.get(account.getEmail())).booleanValue()
                    && (!keyMismatch || !contactsKeyMismatch || !calendarKeyMismatch || !tasksKeyMismatch)) {
                enablePing(account.getEmail());
            }
            return;
        } finally {
            syncKeyDao.close();
            emailDatabase.close();
        }
    }

    /**
     * Dispatches a contacts sync (command 154) when the reply named the contacts collection and
     * CONTACT is configured. contactSyncing is true only during the dispatch. A key mismatch sets
     * contactsKeyMismatch and stores the error without rethrowing it, while other failures become
     * SyncException.
     */
    final void syncContacts() throws SyncException {
        SyncKeyDao syncKeyDao = new SyncKeyDao(context);
        EmailDatabase emailDatabase = new EmailDatabase(context);
        try {
            String[] errorFields = new String[1];
            String[] errorMessages = new String[1];
            if (collectionFound[1] && syncCollections.contains("CONTACT")) {
                EASSync.accountSetupNeeded = true;
                EASSync.suppressAlerts = false;
                if (accountPingEnabled.get(account.getEmail()) != null) {
                    if (((Boolean) accountPingEnabled.get(account.getEmail())).booleanValue()) {
                        contactSyncing = true;
                        try {
                            SyncRequest request = new SyncRequest();
                            request.account = account;
                            request.handler = handler;
                            request.context = context;
                            request.appContext = context;
                            request.command = 154;
                            SyncDispatcher dispatcher = SyncDispatcher.forAccount(account.getEmail());
                            dispatcher.dispatch(request);
                        } catch (Exception e) {
                            contactSyncing = false;
                            if (!e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                                throw new SyncException(e.getMessage());
                            }
                            contactsKeyMismatch = true;
                            errorFields[0] = "ERROR";
                            errorMessages[0] = e.getMessage();
                            syncKeyDao.updateSyncKey("Contacts", errorFields, errorMessages, account.getEmail());
                        } finally {
                            contactSyncing = false;
                        }
                    }
                }
                // Reached after a dispatch or a handled mismatch; clears the accountSetupNeeded
                // flag raised above.
                contactSyncing = false;
                EASSync.accountSetupNeeded = false;
                return;
            }
            return;
        } finally {
            syncKeyDao.close();
            emailDatabase.close();
        }
    }

    /**
     * Same pattern as syncContacts for the calendar collection with command 156, recording a
     * mismatch in calendarKeyMismatch; it has no in-progress flag.
     */
    final void syncCalendar() throws SyncException {
        SyncKeyDao syncKeyDao = new SyncKeyDao(context);
        EmailDatabase emailDatabase = new EmailDatabase(context);
        try {
            String[] errorFields = new String[1];
            String[] errorMessages = new String[1];
            if (collectionFound[2] && syncCollections.contains("CALENDAR")) {
                EASSync.accountSetupNeeded = true;
                EASSync.suppressAlerts = false;
                if (accountPingEnabled.get(account.getEmail()) != null) {
                    if (((Boolean) accountPingEnabled.get(account.getEmail())).booleanValue()) {
                        try {
                            SyncRequest request = new SyncRequest();
                            request.account = account;
                            request.handler = handler;
                            request.context = context;
                            request.appContext = context;
                            request.command = 156;
                            SyncDispatcher dispatcher = SyncDispatcher.forAccount(account.getEmail());
                            dispatcher.dispatch(request);
                        } catch (Exception e) {
                            if (!e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                                throw new SyncException(e.getMessage());
                            }
                            calendarKeyMismatch = true;
                            errorFields[0] = "ERROR";
                            errorMessages[0] = e.getMessage();
                            syncKeyDao.updateSyncKey("Calendar", errorFields, errorMessages, account.getEmail());
                        }
                    }
                }
                EASSync.accountSetupNeeded = false;
                return;
            }
            return;
        } finally {
            syncKeyDao.close();
            emailDatabase.close();
        }
    }

    /**
     * Removes the manager for the key and drops the whole map once it is empty; a null key does
     * nothing.
     */
    public static void removeManager(String key) {
        if (managersByAccount != null && key != null) {
            managersByAccount.remove(key);
            if (managersByAccount.size() == 0) {
                managersByAccount = null;
            }
        }
    }

    /**
     * Same pattern as syncCalendar for tasks with command 158, recording a mismatch in
     * tasksKeyMismatch.
     */
    final void syncTasks() throws SyncException {
        SyncKeyDao syncKeyDao = new SyncKeyDao(context);
        EmailDatabase emailDatabase = new EmailDatabase(context);
        try {
            String[] errorFields = new String[1];
            String[] errorMessages = new String[1];
            if (collectionFound[3] && syncCollections.contains("TASKS")) {
                EASSync.accountSetupNeeded = true;
                EASSync.suppressAlerts = false;
                if (accountPingEnabled.get(account.getEmail()) != null) {
                    if (((Boolean) accountPingEnabled.get(account.getEmail())).booleanValue()) {
                        try {
                            SyncRequest request = new SyncRequest();
                            request.account = account;
                            request.handler = handler;
                            request.context = context;
                            request.appContext = context;
                            request.command = 158;
                            SyncDispatcher dispatcher = SyncDispatcher.forAccount(account.getEmail());
                            dispatcher.dispatch(request);
                        } catch (Exception e) {
                            if (!e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                                throw new SyncException(e.getMessage());
                            }
                            tasksKeyMismatch = true;
                            errorFields[0] = "ERROR";
                            errorMessages[0] = e.getMessage();
                            syncKeyDao.updateSyncKey("Tasks", errorFields, errorMessages, account.getEmail());
                        }
                    }
                }
                EASSync.accountSetupNeeded = false;
                return;
            }
            return;
        } finally {
            syncKeyDao.close();
            emailDatabase.close();
        }
    }

    /**
     * Rebuilds the exact intent that the 10-minute scheduleAlarm call uses (CALL_PING action,
     * email as type and category, request code 0), so getBroadcast yields a matching PendingIntent
     * for AlarmManager.cancel to remove.
     */
    private static synchronized void cancelPingAlarm(String email) {
        Intent intent = new Intent(context, Schedulereceiver.class);
        intent.setAction("CALL_PING");
        intent.setType(email);
        intent.addCategory(email);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Restarts scheduled syncing. For one email it first cancels the pending 10-minute ping alarm,
     * then clears the account's sync flag, cancels its schedule and starts a locked sync.
     */
    public static void enablePing(String email) {
        if (context == null) {
            context = EASSync.application;
        }
        // A null or empty email applies the restart to every account in the accounts list,
        // skipping emails that contain U+001F; any exception ends the call silently.
        if (email == null || email.length() == 0) {
            AccountsListDatabase accountsList = new AccountsListDatabase(context);
            String[] columns = {"EMAIL"};
            try {
                Cursor cursor = accountsList.queryWithArgs("DB_EAS_ACCOUNTSLIST", columns);
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf('\u001F') < 0) {
                            SyncScheduler.syncFlags.put(cursor.getString(cursor.getColumnIndex("EMAIL")), Boolean.FALSE);
                            SyncScheduler.getInstance(context, cursor.getString(cursor.getColumnIndex("EMAIL")))
                                    .cancelSchedule(cursor.getString(cursor.getColumnIndex("EMAIL")));
                            SyncScheduler.getInstance(context, cursor.getString(cursor.getColumnIndex("EMAIL")))
                                    .startSyncLocked(cursor.getString(cursor.getColumnIndex("EMAIL")));
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                return;
            } finally {
                accountsList.close();
            }
        } else {
            cancelPingAlarm(email);
            SyncScheduler.syncFlags.put(email, Boolean.FALSE);
            SyncScheduler.getInstance(context, email).cancelSchedule(email);
            SyncScheduler.getInstance(context, email).startSyncLocked(email);
        }
    }

    /**
     * Runs one Ping cycle for the account; the loop repeats only when the server returns status 5.
     */
    public final void handlePing(Context pingContext, Account pingAccount, Context syncContext) throws SyncException {
        while (true) {
            String isPingingInfo = "handlePing: isPinging: " + pingingAccounts.get(pingAccount.getEmail()) + "Account type: " + EASSync.accountSetupNeeded;
            // A caller must have put FALSE for this email beforehand; a missing or TRUE entry
            // means no Ping is sent.
            if (pingingAccounts.get(pingAccount.getEmail()) == null ||
                    ((Boolean) pingingAccounts.get(pingAccount.getEmail())).booleanValue()) {
                return;
            }
            context = syncContext;
            account = pingAccount;
            loadCollectionSettings(syncContext, pingAccount);
            if (!SyncHelper.isNetworkAvailable()) {
                EASSync.enabled = true;
                throw new SyncException("Network not available, Try again later");
            }
            // directPushActive is compared by reference, so only the Boolean.TRUE constant lets
            // the ping continue; needsSync and PingService.pingAllowed must also be true.
            if (PingService.directPushActive.get(account.getEmail()) == null ||
                    PingService.directPushActive.get(account.getEmail()) != Boolean.TRUE ||
                    !needsSync ||
                    !PingService.pingAllowed) {
                return;
            }
            FolderEntry inboxEntry = new FolderEntry();
            inboxEntry.setFolderName("Inbox");
            // Marks the account busy and sets a 10-minute CALL_PING alarm before the blocking
            // send.
            pingingAccounts.put(pingAccount.getEmail(), Boolean.TRUE);
            scheduleAlarm(syncContext, 10, pingAccount.getEmail());
            lastPingTime = System.currentTimeMillis();
            pingResult = null;
            EASSync.enabled = false;
            PingSender pingSender = new PingSender();
            ProvisionHelper.prepare();
            Vector request = ProvisionHelper.encode(PolicyBuilder.getInstance().build(syncContext, keyMismatch,
                    contactsKeyMismatch, calendarKeyMismatch, tasksKeyMismatch, pingAccount));
            // Blocks until the reply arrives; if this throws, the account stays TRUE in
            // pingingAccounts and EASSync.enabled stays false.
            Vector responseVector = pingSender.sendRequest(pingContext, pingAccount, "Ping", request);
            pingResult = responseVector;
            pingingAccounts.put(pingAccount.getEmail(), Boolean.FALSE);
            accountPingEnabled.put(pingAccount.getEmail(), Boolean.TRUE);
            EASSync.enabled = true;
            // Checked again after the reply, since the direct push entry may have changed while
            // the Ping was waiting.
            if (PingService.directPushActive.get(pingAccount.getEmail()) == null ||
                    PingService.directPushActive.get(pingAccount.getEmail()) != Boolean.TRUE ||
                    accountPingEnabled.get(pingAccount.getEmail()) == null ||
                    !((Boolean) accountPingEnabled.get(pingAccount.getEmail())).booleanValue() ||
                    pingResult == null) {
                return;
            }
            // The status is the element after the first "" marker; for example, ["", "2"] gives 2.
            // A missing marker reads element 0, and any parse failure leaves the default 1.
            int pingStatus = 1;
            try {
                pingStatus = Integer.parseInt(((String) pingResult.elementAt(pingResult.indexOf("") + 1)).toString());
            } catch (Exception e) {
            }
            switch (pingStatus) {
                case 1: {
                    PingService.pingRetries = 0;
                    // Status 1 re-enables ping unless HashUtil.cache holds a value for the email
                    // other than the Boolean.FALSE constant.
                    if (HashUtil.cache.get(pingAccount.getEmail()) != null &&
                            HashUtil.cache.get(pingAccount.getEmail()) != Boolean.FALSE) {
                        break;
                    }
                    enablePing(pingAccount.getEmail());
                    break;
                }
                case 2: {
                    PingService.pingRetries = 0;
                    // Status 2 hands the reply to syncCollections, which syncs at most one
                    // collection.
                    syncCollections(syncContext, pingAccount, pingResult);
                    break;
                }
                case 3: {
                    PingService.pingRetries = 0;
                    // Statuses 3, 4, 6, 7 and 8 all re-provision the account and set a 5-minute
                    // alarm without the CALL_PING action.
                    SyncHelper.initialize(syncContext, pingAccount.getEmail());
                    SyncHelper.provision(pingAccount, null);
                    scheduleAlarm(syncContext, 5, pingAccount.getEmail());
                    break;
                }
                case 4: {
                    PingService.pingRetries = 0;
                    SyncHelper.initialize(syncContext, pingAccount.getEmail());
                    SyncHelper.provision(pingAccount, null);
                    scheduleAlarm(syncContext, 5, pingAccount.getEmail());
                    break;
                }
                case 5: {
                    PingService.pingRetries = 0;
                    // Status 5 stores the parsed element as the new interval and continues the
                    // loop, repeating every check and sending a fresh Ping.
                    PingService.pingInterval = Integer.parseInt((String) pingResult.elementAt(pingResult.indexOf("") + 1));
                    continue;
                }
                case 6:
                case 7: {
                    PingService.pingRetries = 0;
                    SyncHelper.initialize(syncContext, pingAccount.getEmail());
                    SyncHelper.provision(pingAccount, null);
                    scheduleAlarm(syncContext, 5, pingAccount.getEmail());
                    break;
                }
                case 8: {
                    PingService.pingRetries = 0;
                    SyncHelper.initialize(syncContext, pingAccount.getEmail());
                    SyncHelper.provision(pingAccount, null);
                    scheduleAlarm(syncContext, 5, pingAccount.getEmail());
                    break;
                }
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Handles an error from a sync of the collection named by errorMessage1, with errorMessage2 as
     * the error text. A sync key mismatch sets keyMismatch and stores the error. "Device
     * Provisioning required" dispatches command 101, and the original error is stored only if that
     * dispatch fails with another error. Every path ends by calling enablePing for the email.
     */
    public final void handlePingException(SyncKeyDao accListDao, String errorMessage1, String errorMessage2, String pingAccountEmail) {
        String[] errorFields = new String[1];
        String[] errorMessages = new String[1];
        errorFields[0] = "ERROR";
        errorMessages[0] = errorMessage2;
        if (errorMessage2.equals("Synchronization key mismatch or invalid synchronization key")) {
            keyMismatch = true;
            accListDao.updateSyncKey(errorMessage1, errorFields, errorMessages, pingAccountEmail);
        } else if (errorMessage2.equals("Device Provisioning required")) {
            try {
                String[] provisionFields = new String[1];
                String[] provisionMessages = new String[1];
                try {
                    SyncRequest request = new SyncRequest();
                    request.account = account;
                    request.handler = handler;
                    request.context = context;
                    request.appContext = context;
                    request.command = 101;
                    SyncDispatcher dispatcher = SyncDispatcher.forAccount(account.getEmail());
                    dispatcher.dispatch(request);
                } catch (Exception e) {
                    if (!e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                        throw new SyncException(e.getMessage());
                    }
                    tasksKeyMismatch = true;
                    provisionFields[0] = "ERROR";
                    provisionMessages[0] = e.getMessage();
                }
            } catch (SyncException e) {
                e.printStackTrace();
                accListDao.updateSyncKey(errorMessage1, errorFields, errorMessages, pingAccountEmail);
            }
        }
        String logMessage = "handlePingException" + errorMessages[0];
        enablePing(pingAccountEmail);
    }
}
