/*
 * Shows the calendar reminders with status FIRED for each account whose address has no unit
 * separator, one list row per reminder, and lets the user open the event, dismiss one reminder, or
 * dismiss all of them. onCreate starts a background refresh thread, binds the billing service and
 * builds the list; when loadReminders finds no rows it finishes and opens EASSync.
 * checkTrialPeriod sets the static needsLicenseCheck and trialExpired flags from a stored start
 * date, and notifyLicenseState reads them to post dialog requests to dialogHandler. Each row's tag
 * holds the event SERVERID and its TextView's tag holds the account email; the menu handlers copy
 * these into selectedServerId and accountEmail before they query the calendar table. The
 * remote-wipe receiver is registered in onResume and unregistered in onStop; the screen receiver
 * is unregistered only in onDestroy, on the back key, or after a wipe.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.PurchaseDao;
import com.galmeren.eas.mobcon.ui.activity.BillingManager;
import com.galmeren.eas.mobcon.ui.activity.BillingRequest;
import com.galmeren.eas.mobcon.ui.activity.BillingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CalendarReminderView extends Activity {
    static short reminderVersion = -1;
    /**
     * Both trial flags are static, so every instance shares them; checkTrialPeriod resets and sets
     * them, and notifyLicenseState reads them.
     */
    static boolean needsLicenseCheck = false;
    static boolean trialExpired = false;
    /**
     * Reassigned once per account inside loadReminders and closed after that account's rows are
     * copied into views, so the adapter holds views and never this cursor.
     */
    Cursor firedReminders;
    int pendingIndex;
    /**
     * Points at this activity once onCreate runs, and is used to build database helpers and reach
     * system services.
     */
    Context hostContext;
    /**
     * Captured from isFinishing in onPause, so onDestroy clears AppState.reminderActive only when
     * the last pause was not a finishing one.
     */
    private boolean finishing;
    private PurchaseCallback purchaseObserver;
    BillingService billingService;
    BillingRequest ownedItemsLoader;
    Handler uiHandler;
    String selectedServerId;
    /**
     * Holds the wall-clock time of the most recent onPause.
     */
    long previousMillis;
    boolean pending;
    private long lastCheckMillis;
    /**
     * Only concatenated into a string in refreshOwnedItems; the fresh set is handed to
     * OwnedItemsRunnable instead.
     */
    Set mOwnedItems;
    private String productId;
    private short accountType;
    String accountEmail;
    /**
     * Stays -1 until checkTrialPeriod stores the whole days elapsed since the recorded start date.
     */
    int daysSinceStart;
    BroadcastReceiver screenReceiver;
    BroadcastReceiver remoteWipeReceiver;
    Handler dialogHandler;

    public CalendarReminderView() {
        this.previousMillis = 0L;
        this.pending = false;
        this.lastCheckMillis = 0L;
        this.mOwnedItems = new HashSet<>();
        this.productId = "con_2012";
        this.accountType = -1;
        this.accountEmail = null;
        this.daysSinceStart = -1;
        // The receivers and the dialog handler each hold this activity so they can act on it when
        // they fire.
        this.screenReceiver = new ReminderScreenReceiver(this);
        this.remoteWipeReceiver = new ReminderFinishReceiver(this);
        this.dialogHandler = new ReminderHandler(this);
    }

    /**
     * Builds a dialog that cannot be cancelled. Its only button, Learn more, opens the help URL
     * after %lang% and %region% are replaced with the lowercase language and country of the
     * default locale; for example, en_US gives "en" and "us".
     */
    private Dialog createHelpDialog(int titleId, int messageId) {
        String helpUrl = getString(R.string.help_url);
        if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
            Locale locale = Locale.getDefault();
            helpUrl = helpUrl.replace("%lang%", locale.getLanguage().toLowerCase())
                    .replace("%region%", locale.getCountry().toLowerCase());
        }
        Uri helpUri = Uri.parse(helpUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId)
                .setCancelable(false)
                .setNegativeButton(R.string.learn_more, new ReminderOpenUriListener(this, helpUri));
        return builder.setOnKeyListener(new ReminderKeyBlockThirdListener(this)).create();
    }

    /**
     * Yes hands dismissAll and position to ReminderSnoozeListener, and No only closes the dialog;
     * the dismiss-all path passes -1 as the position.
     */
    private void confirmDismiss(String message, boolean dismissAll, int position) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss)
                .setMessage(message).setPositiveButton("Yes", new ReminderSnoozeListener(this, dismissAll, position))
                .setNegativeButton("No", null).create().show();
    }

    static void noOp() {}

    /** Rebuilds the list on the UI thread (ReminderRefreshTask runs on a thread of its own). */
    void refreshReminders() {
        runOnUiThread(new Runnable() {
            public void run() {
                loadReminders();
            }
        });
    }

    /**
     * Calls initializeDatabase only while the activity's private preferences lack a true
     * db_initialized flag; this method never sets that flag itself.
     */
    static void restoreDatabaseIfNeeded(CalendarReminderView view) {
        if (!view.getPreferences(0).getBoolean("db_initialized", false)) {
            view.billingService.initializeDatabase();
        }
    }

    /**
     * Rebuilds the list from scratch on each call. Every qualifying account is queried in turn,
     * and each fired reminder becomes a row showing its title on one line and its formatted start
     * time on the next. Exceptions from the account loop are swallowed, so any rows gathered
     * before a failure are still shown. An empty result clears AppState.notificationActive,
     * finishes the activity and opens EASSync.
     */
    final void loadReminders() {
        CalendarDatabase database = new CalendarDatabase(hostContext);
        try {
            ReminderListAdapter adapter = new ReminderListAdapter(this);
            try {
                AccountsListDatabase accounts = new AccountsListDatabase(hostContext);
                String[] columns = {"EMAIL"};
                try {
                    Cursor cursor = accounts.queryWithArgs("DB_EAS_ACCOUNTSLIST", columns);
                    // Releases the cursor left from the previous load before it is replaced.
                    if (firedReminders != null) {
                        firedReminders.close();
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            // accounts whose address contains a unit separator (0x1f) are skipped
                            if (cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31) < 0) {
                                firedReminders = database.queryReminderMinutes("REM_STATUS", "FIRED",
                                        cursor.getString(cursor.getColumnIndex("EMAIL")));
                                if (firedReminders.moveToFirst()) {
                                    do {
                                        StringBuffer text = new StringBuffer()
                                                .append(firedReminders.getString(
                                                        firedReminders.getColumnIndexOrThrow("TITLE")))
                                                .append("\n")
                                                .append(ConfigManager.getInstance(hostContext)
                                                        .formatTime(firedReminders.getString(
                                                                firedReminders.getColumnIndexOrThrow("STARTTIME"))));
                                        LinearLayout row = new LinearLayout(this);
                                        TextView label = new TextView(this);
                                        // onCreateContextMenu and onOptionsItemSelected read these
                                        // two tags back through getChildAt(0).getTag() and
                                        // getTag(), so the row must keep the label as its first
                                        // child.
                                        label.setTag(cursor.getString(cursor.getColumnIndex("EMAIL")));
                                        row.setTag(firedReminders.getString(
                                                firedReminders.getColumnIndexOrThrow("SERVERID")));
                                        label.setText(text.toString());
                                        // Sets the text to white (-1 is 0xFFFFFFFF), vertically
                                        // centred and left-aligned (19 is CENTER_VERTICAL | LEFT),
                                        // and bold (style 1).
                                        label.setTextColor(-1);
                                        label.setMinHeight(40);
                                        label.setGravity(19);
                                        label.setTypeface(label.getTypeface(), 1);
                                        // The label fills the row's width and wraps its height,
                                        // with a 5 px left margin.
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                                        params.leftMargin = 5;
                                        row.addView(label, params);
                                        // Every row gets the same id, 0, so code must not use view
                                        // ids to tell rows apart.
                                        row.setId(0);
                                        adapter.addRow(row);
                                    } while (firedReminders.moveToNext());
                                }
                                if (firedReminders != null) {
                                    firedReminders.close();
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                } finally {
                    accounts.close();
                }
            } catch (Exception e) {
            }
            if (adapter.getCount() > 0) {
                ListView listView = (ListView) findViewById(R.id.listEventReminder);
                listView.setCacheColorHint(0);
                listView.setAdapter(adapter);
                listView.setClickable(true);
                listView.setLongClickable(true);
                listView.setOnItemClickListener(new ReminderItemClickListener(this));
                registerForContextMenu(listView);
                listView.setOnItemLongClickListener(new ReminderItemLongClickListener(this));
            } else {
                AppState.notificationActive = false;
                finish();
                startActivity(new Intent(this, EASSync.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * When DB_PURCHASE has no rows, the table is recreated with S_DATE set to now and NOOFDAYS set
     * to 0, and only needsLicenseCheck is raised. Otherwise the days elapsed are compared with the
     * stored count: more than 13 days marks the trial expired, and a different day count requests
     * a check. Whenever a flag is raised, the new day count is written back, so the same day does
     * not trigger a second check. An exception leaves the flags as they were reset at the start.
     */
    static void checkTrialPeriod(CalendarReminderView view) {
        int storedDays = 0;
        needsLicenseCheck = false;
        trialExpired = false;
        PurchaseDao purchases = new PurchaseDao(view.getApplicationContext());
        try {
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            view.getApplicationContext();
            if (purchases.countPurchases("DB_PURCHASE") <= 0) {
                needsLicenseCheck = true;
                trialExpired = false;
                view.getApplicationContext();
                purchases.dropPurchaseTable();
                view.getApplicationContext();
                purchases.open();
                String[] columns = new String[2];
                String[] values = new String[2];
                columns[0] = "S_DATE";
                values[0] = String.valueOf(timeInMillis);
                columns[1] = "NOOFDAYS";
                values[1] = "0";
                purchases.insertValues("DB_PURCHASE", columns, values);
            } else {
                view.getApplicationContext();
                Cursor cursor = purchases.queryPurchases("DB_PURCHASE");
                long startMillis = 0L;
                // With no row, startMillis stays 0, so the elapsed days are counted from the epoch
                // and the trial reads as expired.
                if (cursor.moveToFirst()) {
                    startMillis = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
                    storedDays = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
                }
                cursor.close();
                // Integer division truncates. For example, 14 days and 3 hours gives 14, which is
                // above 13, so the trial is expired; 13 days and 23 hours gives 13, which is not.
                view.daysSinceStart = (int) ((timeInMillis - startMillis) / 86400000L);
                if (view.daysSinceStart > 13) {
                    trialExpired = true;
                    needsLicenseCheck = true;
                } else if (view.daysSinceStart != storedDays) {
                    needsLicenseCheck = true;
                }
                if (needsLicenseCheck || trialExpired) {
                    String[] columns = new String[1];
                    String[] values = new String[1];
                    columns[0] = "NOOFDAYS";
                    values[0] = String.valueOf(view.daysSinceStart);
                    purchases.updateAllRows("DB_PURCHASE", columns, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            purchases.close();
        }
    }

    /**
     * Deletes the FIRED reminder rows of each qualifying account, cancels notification 0 and then
     * finishes the activity, even if a database step threw.
     */
    static void dismissAllReminders(CalendarReminderView view) {
        CalendarDatabase database = new CalendarDatabase(view.hostContext);
        try {
            AccountsListDatabase accounts = new AccountsListDatabase(view.hostContext);
            String[] columns = {"EMAIL"};
            try {
                Cursor cursor = accounts.queryWithArgs("DB_EAS_ACCOUNTSLIST", columns);
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31) < 0) {
                            AppState.notificationActive = false;
                            database.deleteReminderRow("REM_STATUS", "FIRED",
                                    cursor.getString(cursor.getColumnIndex("EMAIL")));
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                accounts.close();
            }
            ((NotificationManager) view.hostContext.getSystemService("notification")).cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        view.finish();
    }

    /**
     * Clears EASSync.ready, then sets it and AppState.licensed to true when any owned product id
     * equals "con_2012", ignoring case. A null cursor leaves ready false and posts nothing. The
     * collected set goes to OwnedItemsRunnable through uiHandler, so it is applied on the UI
     * thread.
     */
    static void refreshOwnedItems(CalendarReminderView view) {
        EASSync.ready = false;
        Cursor cursor = view.ownedItemsLoader.queryOwnedItems();
        if (cursor != null) {
            Set ownedItems = new HashSet<>();
            try {
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                while (cursor.moveToNext()) {
                    String productId = cursor.getString(idColumn);
                    String productLog = " from db productId" + productId;
                    ownedItems.add(productId);
                    if (productId.equalsIgnoreCase("con_2012")) {
                        EASSync.ready = true;
                        AppState.licensed = true;
                    }
                }
            } finally {
                cursor.close();
            }
            String ownedLog = "ownedItems" + ownedItems;
            String knownLog = "mOwnedItems" + view.mOwnedItems;
            if (view.uiHandler != null) {
                view.uiHandler.post(new OwnedItemsRunnable(view, ownedItems));
            }
        }
    }

    /**
     * Acts only while EASSync.ready is false and at least one trial flag is set. An expired trial
     * sends message 13 unless a menu is pending; a check without expiry sends message 14, and only
     * while EASSync.busy is true and no menu is pending.
     */
    public final void notifyLicenseState() {
        if (!EASSync.ready && (trialExpired || needsLicenseCheck)) {
            if (!EASSync.ready && trialExpired) {
                if (!EASSync.menuPending) {
                    Message message = new Message();
                    message.what = 13;
                    dialogHandler.sendMessage(message);
                }
            } else if (!EASSync.ready && EASSync.busy && !EASSync.menuPending) {
                Message message = new Message();
                message.what = 14;
                dialogHandler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CalendarDatabase database = new CalendarDatabase(hostContext);
        try {
            if (PolicyManager.deviceWiped) {
                try {
                    unregisterReceiver(this.screenReceiver);
                } catch (Exception e) {}
                finish();
                return;
            }
            switch (requestCode) {
                // Request 3 comes back from CalendarDayEventView, which both menus start. If the
                // list held exactly one row, the notification is cancelled and the activity
                // finishes without a reload; otherwise the list is rebuilt.
                case 3:
                    if (((ListView) findViewById(R.id.listEventReminder)).getCount() == 1) {
                        AppState.notificationActive = false;
                        ((NotificationManager) hostContext.getSystemService("notification")).cancel(0);
                        finish();
                        break;
                    }
                    loadReminders();
                    break;
                case 25:
                    if (PolicyManager.deviceWiped) {
                        try {
                            unregisterReceiver(this.screenReceiver);
                        } catch (Exception e) {}
                        finish();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss)
                        .setMessage(R.string.dismiss_war).setPositiveButton("Yes", new ReminderDismissListener(this))
                        .setNegativeButton("No", null).create().show();
                break;
            // Looks the event up in the account's own table, named DB_EAS_CALENDAR_MAIN followed
            // by the hash of the account email, using the SERVERID taken from the pressed row.
            // When no event matches, the string resource id is used as the dialog id, which
            // onCreateDialog handles in its default branch.
            case 3: {
                CalendarDatabase database = new CalendarDatabase(hostContext);
                try {
                    Cursor cursor = database.queryEventsByColumn(
                            "DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountEmail), "SERVERID", selectedServerId);
                    if (cursor.moveToFirst()) {
                        Intent intent = new Intent(hostContext, CalendarDayEventView.class);
                        intent.putExtra("SELECTED_SERVERID", selectedServerId);
                        intent.putExtra("SELECTED_DATE", cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
                        intent.putExtra("REM_VIEW", true);
                        intent.putExtra("EMAIL", accountEmail);
                        cursor.close();
                        startActivityForResult(intent, 3);
                    } else {
                        cursor.close();
                        showDialog(R.string.event_not_present);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.close();
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only schedules the close, so the rest of onCreate still runs.
        if (AppState.notificationActive) {
            finish();
        }
        getWindow().requestFeature(1);
        accountEmail = getIntent().getStringExtra("EMAIL");
        try {
            // A missing extra leaves accountType at -1; the key is read exactly as spelled.
            accountType = getIntent().getShortExtra("ACCOUN_TYPE", (short) -1);
        } catch (Exception e) {}
        new Thread(new ReminderRefreshTask(this)).start();
        // The handler is created on the UI thread, so runnables posted to it from the billing path
        // run there.
        uiHandler = new Handler();
        purchaseObserver = new PurchaseCallback(this, uiHandler);
        billingService = new BillingService();
        billingService.bind(this);
        ownedItemsLoader = new BillingRequest(this);
        BillingManager.setObserver(purchaseObserver);
        // Without in-app billing, dialog 3 (the cannot-connect help) is shown; otherwise
        // EASSync.busy is set, and AppState.subsAvailable is set as well when subscriptions are
        // supported.
        if (!billingService.isSupported("inapp")) {
            showDialog(3);
        } else {
            EASSync.busy = true;
            if (billingService.isSupported("subs")) {
                AppState.subsAvailable = true;
            }
        }
        // Marks the reminder screen as showing; the back key, an empty list and the dismiss paths
        // clear this flag again.
        AppState.notificationActive = true;
        hostContext = this;
        setContentView(R.layout.eventreminder);
        loadReminders();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        LinearLayout targetView = (LinearLayout) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
        accountEmail = targetView.getChildAt(0).getTag().toString();
        selectedServerId = targetView.getTag().toString();
        String accountLog = "c--------->sAccountID<--------->" + accountEmail;
        String serverLog = "c--------->sServerID<--------->" + selectedServerId;
        menu.add(0, 1, 0, R.string.dismiss);
        menu.add(0, 3, 0, R.string.menu_view);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        try {
            switch (id) {
                case 3:
                    dialog = createHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                    break;
                case 4:
                    dialog = createHelpDialog(R.string.billing_not_supported_title,
                            R.string.billing_not_supported_message);
                    break;
                case 5:
                    dialog = AppState.subsAvailable
                            ? new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                            .setSingleChoiceItems(R.array.licensing_values, 0, null)
                            .setPositiveButton(R.string.buylic_button, new PurchaseChoiceListener(this))
                            .setNegativeButton(R.string.quit_button, new ReminderExitListener(this))
                            .setCancelable(false)
                            .setOnKeyListener(new ReminderKeyBlockListener(this)).create()
                            : new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                            .setMessage(R.string.unlicensed_dialog_billingbody)
                            .setPositiveButton(R.string.buylic_button, new ReminderSubscribeListener(this))
                            .setNegativeButton(R.string.quit_button, new ReminderDismissFinishListener(this))
                            .setCancelable(false)
                            .setOnKeyListener(new ReminderKeyBlockSecondListener(this)).create();
                    break;
                case 6:
                    dialog = AppState.subsAvailable
                            ? new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                            .setSingleChoiceItems(R.array.licensing_values, 0, null)
                            .setPositiveButton(R.string.buylic_button, new ReminderPurchaseChoiceListener(this))
                            .setNegativeButton(R.string.buylater_button, null).setCancelable(true).create()
                            : new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                            .setMessage(R.string.unlicensed_dialog_billingbody)
                            .setPositiveButton(R.string.buylic_button, new ReminderSubscribeSecondListener(this))
                            .setNegativeButton(R.string.buylater_button, null).setCancelable(true).create();
                    break;
                case 8:
                    dialog = createHelpDialog(R.string.subscriptions_not_supported_title,
                            R.string.subscriptions_not_supported_message);
                    break;
                default:
                    if (id == R.string.event_not_present) {
                        dialog = new AlertDialog.Builder(this).setMessage(id)
                                .setPositiveButton(android.R.string.ok, null).create();
                    }
                    break;
            }
        } catch (Exception e) {
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (!finishing) {
            AppState.reminderActive = false;
        }
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (Exception e) {}
        super.onDestroy();
        BillingManager.clearObserver();
        if (ownedItemsLoader != null) {
            ownedItemsLoader.cancel();
        }
        if (billingService != null) {
            billingService.unbind();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key 4 is KEYCODE_BACK. The event still reaches super, so the default back handling
            // closes the activity.
            case 4:
                try {
                    AppState.notificationActive = false;
                    unregisterReceiver(this.screenReceiver);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CalendarDatabase database = new CalendarDatabase(hostContext);
        ListView listView = (ListView) findViewById(R.id.listEventReminder);
        int selectedPosition = (int) listView.getSelectedItemId();
        LinearLayout selectedView = (LinearLayout) listView.getSelectedView();
        accountEmail = selectedView.getChildAt(0).getTag().toString();
        selectedServerId = selectedView.getTag().toString();
        String accountLog = "--------->sAccountID<--------->" + accountEmail;
        String serverLog = "--------->sServerID<--------->" + selectedServerId;
        try {
            switch (item.getItemId()) {
                case 1:
                    confirmDismiss(getString(R.string.dismiss_war), false, selectedPosition);
                    return true;
                case 2:
                    // Dismiss-all has no single target, so the position is -1.
                    confirmDismiss(getString(R.string.dismiss_all_war), true, -1);
                    return true;
                case 3: {
                    Cursor cursor = database.queryEventsByColumn(
                            "DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountEmail), "SERVERID", selectedServerId);
                    // Checks the count rather than the result of moveToFirst, unlike the
                    // context-menu path; both lead to the same intent.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Intent intent = new Intent(hostContext, CalendarDayEventView.class);
                        intent.putExtra("SELECTED_SERVERID", selectedServerId);
                        intent.putExtra("SELECTED_DATE", cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
                        intent.putExtra("REM_VIEW", true);
                        intent.putExtra("EMAIL", accountEmail);
                        cursor.close();
                        startActivityForResult(intent, 3);
                    } else {
                        cursor.close();
                        showDialog(R.string.event_not_present);
                    }
                    return true;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recorded here because isFinishing is no longer useful once onDestroy runs.
        finishing = isFinishing();
        Calendar now = Calendar.getInstance();
        now.setTime(now.getTime());
        previousMillis = now.getTimeInMillis();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        ListView listView = (ListView) findViewById(R.id.listEventReminder);
        String selectionLog = "id=======>" + listView.getSelectedItemId();
        if (listView.getSelectedItemId() > -1L) {
            menu.add(0, 3, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
            menu.add(0, 1, 0, R.string.dismiss).setIcon(android.R.drawable.ic_menu_delete);
            menu.add(0, 2, 0, R.string.dismiss_all_button).setIcon(android.R.drawable.ic_menu_delete);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
        IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        registerReceiver(screenReceiver, screenOnFilter);
        IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(screenReceiver, screenOffFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while EASSync.menuPending is set. Otherwise the observer cleared in onStop is
        // restored and ReminderRunnable starts on its own thread.
        if (!EASSync.menuPending) {
            BillingManager.setObserver(purchaseObserver);
            new Thread(new ReminderRunnable(this)).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(remoteWipeReceiver);
        } catch (Exception e) {}
        try {
            BillingManager.clearObserver();
        } catch (Exception e) {}
    }
}
