/*
 * Lists the fired task reminders of every account in the ACCOUNTS preferences and lets the user
 * view a task or dismiss one or all reminders; it also holds the trial-period and purchase checks.
 * onCreate reads the account type and email from the intent, sets up billing with its observer,
 * marks the reminder screen visible and builds the list through loadReminders. An empty list
 * closes this screen and opens EASSync instead. Each row carries the task's SERVERID as its own
 * tag and the account's preference value as its text view's tag, and both menus read these back
 * before acting. Static flags in AppState and EASSync, plus this class's statics, are shared with
 * other screens.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.PurchaseDao;
import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.mobcon.ui.activity.BillingManager;
import com.galmeren.eas.mobcon.ui.activity.BillingRequest;
import com.galmeren.eas.mobcon.ui.activity.BillingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TaskReminderView extends Activity {

  /**
   * SERVERID of the row a menu last acted on; used to find and open that task.
   */
  String selectedServerId;
  Context context;
  /**
   * Wall-clock millis of the most recent onPause.
   */
  long lastPausedTime = 0;
  boolean remindersChanged = false;
  private long lastCheckTime = 0;
  Set ownedItems = new HashSet();
  private String productId = "con_2012";
  /**
   * Filled from the ACCOUN_TYPE extra; stays -1 when the extra is absent.
   */
  private short accountType = -1;
  /**
   * Whole days since the stored trial start; -1 until checkTrialPeriod reaches an existing
   * purchase row.
   */
  int daysSinceStart = -1;
  int pendingCount;
  /**
   * Main-thread handler assigned in onCreate; loadOwnedItems posts the owned set through it and
   * posts nothing while it is still null.
   */
  Handler handler;

  static short pendingAccountType = -1;
  /**
   * Static, so shared by every instance: set from the EMAIL extra in onCreate, then replaced by
   * the text-view tag of whichever row a menu acts on, which is that account's ACCOUNTS preference
   * value.
   */
  static String accountEmail = null;
  /**
   * Set by checkTrialPeriod and read by sendLicenseMessage; being static they keep their values
   * across instances of this screen.
   */
  static boolean purchaseRequired = false;
  static boolean trialExpired = false;

  /**
   * Captured in onPause so onDestroy can tell a user-finished screen from one the system
   * destroyed.
   */
  private boolean finishing;
  /**
   * Cursor for the account currently being listed; loadReminders closes any leftover one first and
   * closes each account's cursor after reading it.
   */
  Cursor reminderCursor;
  /**
   * Registered for screen on and off in onResume; unregistered on Back, on a device wipe seen in
   * onActivityResult, and in onDestroy.
   */
  BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
  /**
   * Registered in onResume and unregistered in onStop, so it listens only while the screen is
   * started.
   */
  BroadcastReceiver remoteWipeReceiver = new ReminderFinishReceiver(this);
  /**
   * Receives what 13 (trial expired) and what 14 from sendLicenseMessage.
   */
  private Handler messageHandler = new ReminderMessageHandler(this);
  BillingService billingService;
  BillingRequest productStore;
  /**
   * Set on BillingManager in onCreate and again in onStart; cleared in onStop and onDestroy.
   */
  private TaskReminderPurchaseListener licenseObserver;

  /**
   * Builds a non-cancelable warning dialog whose only button opens the help page. The %lang% and
   * %region% placeholders in help_url are replaced with the lower-cased default locale language
   * and country, so an en_US locale yields "en" and "us".
   */
  private Dialog createInfoDialog(int titleId, int messageId) {

    String helpUrl = getString(R.string.help_url);
    if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
      final Locale mLocale = Locale.getDefault();
      helpUrl = helpUrl.replace("%lang%", mLocale.getLanguage().toLowerCase());
      helpUrl = helpUrl.replace("%region%", mLocale.getCountry().toLowerCase());
    }
    Uri helpUri = Uri.parse(helpUrl);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
    .setMessage(messageId).setCancelable(false)
    .setNegativeButton(R.string.learn_more, new ReminderOpenUriListener(this, helpUri));
    return builder.create();
  }

  /**
   * The Yes button passes all to ReminderConfirmListener so one listener covers both single and
   * all-reminder dismissal; No just closes the dialog.
   */
  private void showDismissConfirm(String msg, boolean all) {
    AlertDialog dialog = new AlertDialog.Builder(this)
    .setIcon(android.R.drawable.ic_dialog_alert)
    .setTitle(R.string.dismiss)
    .setMessage(msg)
    .setPositiveButton("Yes", new ReminderConfirmListener(this, all))
    .setNegativeButton("No", null).create();
    dialog.show();

  }

  // Starts restoring purchases when the local purchase database has not been filled yet.
  void restoreTransactionsIfNeeded() {
    // getPreferences reads this activity's own private preferences, so the flag must be written
    // under this activity to be seen here.
    if (!getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false)) {
      billingService.restoreTransactions();
    }
  }

  // Records the first start date and updates the number of days the trial has run.
  void checkTrialPeriod() {
    int pastDays = 0;
    purchaseRequired = false;
    trialExpired = false;
    PurchaseDao purchaseDao = new PurchaseDao(getApplicationContext());
    try {
      Calendar today = Calendar.getInstance();
      long todayMillis = today.getTimeInMillis();
      getApplicationContext();
      // With no purchase row this is the first run: a fresh row is written with today's millis as
      // S_DATE and 0 days, and purchaseRequired is raised.
      if (purchaseDao.countPurchases("DB_PURCHASE") <= 0) {
        purchaseRequired = true;
        trialExpired = false;
        getApplicationContext();
        purchaseDao.dropPurchaseTable();
        getApplicationContext();
        purchaseDao.open();
        String[] columns = new String[2];
        String[] values = new String[2];
        columns[0] = "S_DATE";
        values[0] = String.valueOf(todayMillis);
        columns[1] = "NOOFDAYS";
        values[1] = "0";
        purchaseDao.insertValues("DB_PURCHASE", columns, values);
      }
      else {
        getApplicationContext();
        Cursor cursor = purchaseDao.queryPurchases("DB_PURCHASE");
        long startMillis = 0L;
        if (cursor.moveToFirst()) {
          // Only the first row is read; a non-numeric value throws and lands in the catch below,
          // leaving both flags as set so far.
          startMillis = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
          pastDays = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
        }
        String startText = "Startdate " + startMillis;
        String todayText = "today " + todayMillis;
        String todayCalendarText = "today " + today;
        today.setTimeInMillis(startMillis);
        String startCalendarText = "Startdate " + today;
        String pastDaysText = "pastdays " + pastDays;
        cursor.close();
        // Integer division by 86,400,000 ms per day truncates, so a start 30 hours ago gives
        // 108,000,000 / 86,400,000 = 1 day.
        daysSinceStart = (int) ((todayMillis - startMillis) / 86400000L);
        String daysText = "noOfDays =========" + daysSinceStart;
        // Reaching 13 days marks the trial as expired. Otherwise a count that differs from the
        // stored NOOFDAYS raises only purchaseRequired, so with 2 stored and 3 computed it fires
        // once, NOOFDAYS becomes 3, and a later call on the same day leaves it false.
        if (daysSinceStart >= 13) {
          trialExpired = true;
          purchaseRequired = true;
        }
        else if (daysSinceStart != pastDays) {
          purchaseRequired = true;
        }
        if (purchaseRequired || trialExpired) {
          String[] columns = new String[1];
          String[] values = new String[1];
          columns[0] = "NOOFDAYS";
          values[0] = String.valueOf(daysSinceStart);
          purchaseDao.updateAllRows("DB_PURCHASE", columns, values);
        }
      }
      String changedText = " daychanged " + purchaseRequired;
    } catch (Exception e) {
      // Any failure is printed and swallowed, so callers always get the flags in whatever state
      // they reached; the finally block closes the DAO in every case.
      e.printStackTrace();
    } finally {
      purchaseDao.close();
    }
  }

  /**
   * Rebuilds the reminder list by querying, for each ACCOUNTS preference value, the reminders
   * whose REM_STATUS is FIRED. It adds one row per reminder holding the subject, plus a
   * ConfigManager label when REM_MINS is positive. Row ids count up from 0 across all accounts.
   * When no row results, the screen finishes and EASSync starts instead.
   */
  final void loadReminders() {
    TaskDao taskDao = new TaskDao(context);
    SharedPreferences accounts = getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
    Set accountBhashes = ((HashMap) accounts.getAll()).entrySet();
    ReminderListAdapter adapter = new ReminderListAdapter(this);
    try {
      Iterator i = accountBhashes.iterator();
      if (reminderCursor != null) reminderCursor.close();
      int llid = 0;
      // The do-while calls next() before hasNext(), so with no accounts next() throws; the outer
      // catch swallows it, the adapter stays empty and the screen closes below.
      do {
        // A failure for one account is printed and the loop carries on with the next account.
        try {
          Map.Entry accountBhash = (Map.Entry) i.next();
          reminderCursor = taskDao.queryRemindersOrdered("REM_STATUS", "FIRED", (String) accountBhash.getValue());
          if (reminderCursor.moveToFirst()) {
            do {
              StringBuffer subject = new StringBuffer();
              String calendarSubject = reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("SUBJECT"));
              subject.append(calendarSubject);
              subject.append("\n");
              long reminder_time = reminderCursor.getLong(reminderCursor.getColumnIndexOrThrow("REM_MINS"));
              if (reminder_time > 0) {
                String reminderMinutes = ConfigManager.getInstance(context).formatReminderTime(reminder_time);
                subject.append(ConfigManager.getInstance(context).reminderTimeLabel(reminderMinutes));
              }
              LinearLayout reminderRow = new LinearLayout(this);
              TextView tv = new TextView(this);
              // These two tags are what onCreateContextMenu and onOptionsItemSelected read back
              // into accountEmail and selectedServerId.
              tv.setTag(accountBhash.getValue());
              reminderRow.setTag(reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("SERVERID")));

              tv.setText(subject.toString());
              // -1 is the ARGB int 0xFFFFFFFF, opaque white.
              tv.setTextColor(-1);
              tv.setMinHeight(40);
              tv.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
              tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
              LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              rlp.leftMargin = 5;
              reminderRow.addView(tv, rlp);
              reminderRow.setId(llid);
              adapter.addItem(reminderRow);
              llid++;

            } while (reminderCursor.moveToNext());

          }
          reminderCursor.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } while (i.hasNext());
    } catch (Exception e2) {
    }

    if (taskDao != null) taskDao.close();
    if (adapter.getCount() > 0) {
      ListView reminderList = (ListView) this.findViewById(R.id.listEventReminder);
      reminderList.setCacheColorHint(0);
      reminderList.setAdapter(adapter);
      reminderList.setClickable(true);
      reminderList.setLongClickable(true);
      reminderList.setOnItemClickListener(new ReminderItemClickListener(this));
      registerForContextMenu(reminderList);
      reminderList.setOnItemLongClickListener(new ReminderItemLongClickListener(this));

    }
    else if (adapter.getCount() == 0) {
      // The visible flag is cleared before finishing so a later launch is not turned away by the
      // check in onCreate.
      AppState.reminderVisible = false;
      this.finish();
      startActivity(new Intent(this, EASSync.class));

    }
  }

  // Marks the fired reminders of every account as dismissed and closes the screen.
  void dismissAllReminders() {
    TaskDao taskDao = new TaskDao(context);
    try {
      Iterator accountIterator = context.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE).getAll().entrySet().iterator();
      // Same next-before-hasNext loop as loadReminders; with no accounts the outer catch handles
      // it and the screen stays open.
      do {
        try {
          taskDao.updateReminder("REM_STATUS", "FIRED", (String) ((Map.Entry) accountIterator.next()).getValue());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } while (accountIterator.hasNext());
      AppState.reminderVisible = false;
      ((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5);
      finish();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      taskDao.close();
    }
  }

  // Reads the purchased items from the local purchase database.
  void loadOwnedItems() {
    // Reset first so ready ends up true only when a con_2012 row is actually found below.
    EASSync.ready = false;
    productStore = new BillingRequest(getApplicationContext());
    Cursor cursor = productStore.queryPurchasedItems();
    // A null cursor releases the store and posts nothing, so ready stays false.
    if (cursor == null) {
      if (productStore != null) {
        productStore.close();
        productStore = null;
      }
    }
    else {
      Set owned = new HashSet();
      try {
        int idColumn = cursor.getColumnIndexOrThrow("_id");
        // The cursor starts before the first row, so moveToNext visits every row.
        while (cursor.moveToNext()) {
          String itemId = cursor.getString(idColumn);
          String itemText = " from db productId" + itemId;
          owned.add(itemId);
          if (itemId.equalsIgnoreCase("con_2012")) {
            EASSync.ready = true;
            AppState.licensed = true;
          }
        }
      } finally {
        cursor.close();
        if (productStore != null) {
          productStore.close();
          productStore = null;
        }
      }
      String ownedText = "ownedItems" + owned;
      String currentText = "mOwnedItems" + ownedItems;
      if (handler != null) {
        // The owned set is handed to ReminderItemsRunnable on the main thread rather than applied
        // from the calling thread.
        handler.post(new ReminderItemsRunnable(this, owned));
      }
    }
  }

  /**
   * Sends a license prompt only when no license is held and checkTrialPeriod raised a flag. An
   * expired trial sends what 13; otherwise, if EASSync.busy (set in onCreate when in-app billing
   * is supported), it sends what 14. Nothing is sent while EASSync.menuPending is set.
   */
  public final void sendLicenseMessage() {

    if (!EASSync.ready && (trialExpired || purchaseRequired)) {

      if (!EASSync.ready && trialExpired) {
        if (!EASSync.menuPending) {
          Message trialmsg = new Message();
          trialmsg.what = 13;
          messageHandler.sendMessage(trialmsg);
        }

      }
      else if (!EASSync.ready && EASSync.busy) {
        if (!EASSync.menuPending) {
          Message nolic = new Message();
          nolic.what = 14;
          messageHandler.sendMessage(nolic);
        }

      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    TaskDao taskDao = new TaskDao(context);
    try {
      super.onActivityResult(requestCode, resultCode, data);
      if (com.galmeren.eas.account.PolicyManager.deviceWiped) {
        if (screenReceiver != null) unregisterReceiver(screenReceiver);
        this.finish();
        return;

      }

      switch (requestCode) {
        case 3:
          ListView lv = (ListView) this.findViewById(R.id.listEventReminder);
          // A count of 1 means the viewed task was the last reminder shown, so there is nothing
          // left to list.
          if (lv.getCount() == 1) {
            AppState.reminderVisible = false;
            NotificationManager notifyMgr = (NotificationManager) this.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(5);
            TaskReminderView.this.finish();
          }
          else
            loadReminders();
          break;
        case 25:
          if (PolicyManager.deviceWiped) {

            if (screenReceiver != null) unregisterReceiver(screenReceiver);
            this.finish();
            return;
          }
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (taskDao != null) taskDao.close();
    }

  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    CalendarDatabase calDb = new CalendarDatabase(context);
    try {
      switch (item.getItemId()) {
        case 1:
          new AlertDialog.Builder(this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.dismiss)
          .setMessage(R.string.dismiss_war)
          .setPositiveButton("Yes", new ReminderFiredListener(this))
          .setNegativeButton("No", null).create().show();
          break;

        case 3:
          Cursor io = calDb.queryEventsByColumn("DB_EAS_TASK_MAIN" + HashUtil.hashOf(accountEmail), "SERVERID", selectedServerId);
          if (io.moveToFirst()) {
            Intent e = new Intent(context, TaskView.class);
            e.putExtra("SERVERID", selectedServerId);
            e.putExtra("TASK_REM_VIEW", true);
            e.putExtra("EMAIL", accountEmail);
            startActivityForResult(e, 3);

          }
          else {
            showDialog(R.string.task_not_present);
          }
          io.close();
          break;
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    } finally {
      if (calDb != null) calDb.close();
    }

    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // finish() only schedules closing, so the setup below still runs for this instance.
    if (AppState.reminderVisible) this.finish();
    try {
      accountType = this.getIntent().getShortExtra("ACCOUN_TYPE", (short) -1);
    } catch (Exception ex) {
    }
    accountEmail = this.getIntent().getStringExtra("EMAIL");
    new Thread(new ReminderFinishRunnable(this)).start();
    handler = new Handler();
    licenseObserver = new TaskReminderPurchaseListener(this, handler);
    billingService = new BillingService();
    billingService.setContext(this);
    BillingManager.setObserver(licenseObserver);
    // Without in-app billing, dialog 3 (cannot connect) is shown. With it, EASSync.busy is raised,
    // and subscription support is recorded for the purchase dialogs.
    boolean billingSupported = billingService.checkBillingSupported("inapp");
    if (!billingSupported)
      showDialog(3);
    else {
      EASSync.busy = true;

      if (billingService.checkBillingSupported("subs")) {
        AppState.subscriptionsSupported = true;
      }
    }

    // Marked visible before loadReminders, which clears the flag again when there is nothing to
    // show.
    AppState.reminderVisible = true;
    context = this;
    setContentView(R.layout.eventreminder);
    TextView lblReminder = (TextView) this.findViewById(R.id.lblEventReminder);
    lblReminder.setText("Task Notifications");
    loadReminders();

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    LinearLayout row = (LinearLayout) (((AdapterView.AdapterContextMenuInfo) menuInfo).targetView);
    accountEmail = row.getChildAt(0).getTag().toString();
    selectedServerId = row.getTag().toString();
    menu.add(0, 1, 0, R.string.dismiss);
    menu.add(0, 3, 0, R.string.menu_view);

  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    try {
      switch (id) {
        case 3:
          dialog = createInfoDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
          break;
        case 4:
          dialog = createInfoDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
          break;

        case 5:
          // Create dialog for user to select a purchase option
          if (AppState.subscriptionsSupported) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unlicensed_dialog_title);
            builder.setSingleChoiceItems(R.array.licensing_values, 0, null);
            builder.setPositiveButton(R.string.buylic_button, new ReminderPurchaseChoiceListener(this));
            builder.setNegativeButton(R.string.quit_button, new ReminderExitDialogListener(this));
            builder.setCancelable(false);
            builder.setOnKeyListener(new ReminderKeyBlockListener(this));
            dialog = builder.create();
          }
          else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.unlicensed_dialog_title)
            .setMessage(R.string.unlicensed_dialog_billingbody)
            .setPositiveButton(R.string.buylic_button, new ReminderCheckPurchaseListener(this))
            .setNegativeButton(R.string.quit_button, new ReminderDismissFinishListener(this))
            .setCancelable(false)
            .setOnKeyListener(new ReminderBackKeyBlockListener(this));
            dialog = builder.create();
          }
          break;

        case 6:

          if (AppState.subscriptionsSupported) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unlicensed_dialog_title);
            builder.setSingleChoiceItems(R.array.licensing_values, 0, null);
            builder.setPositiveButton(R.string.buylic_button, new ReminderPurchaseChoiceAltListener(this));
            builder.setNegativeButton(R.string.buylater_button, null);
            builder.setCancelable(true);
            dialog = builder.create();
          }
          else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.unlicensed_dialog_title)
            .setMessage(R.string.unlicensed_dialog_billingbody)
            .setPositiveButton(R.string.buylic_button, new ReminderCheckPurchaseAltListener(this))
            .setNegativeButton(R.string.buylater_button, null)
            .setCancelable(true);
            dialog = builder.create();
          }
          break;
        case 8:
          dialog = createInfoDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
          break;
        default:
          // The task_not_present string resource id doubles as a dialog id here, so it must not
          // equal any numbered case above.
          if (id == R.string.task_not_present) {
            dialog = new AlertDialog.Builder(this).setMessage(R.string.task_not_present)
            .setPositiveButton(android.R.string.ok, null).create();
          }
          break;

      }
    } catch (Exception exc) {
    }

    return dialog;
  }

  @Override
  protected void onDestroy() {
    // reminderActive is cleared only when the screen was not finishing at its last pause, that is
    // when the system rather than the user ended it.
    if (!finishing) {
      AppState.reminderActive = false;
    }
    try {
      // Wrapped because the receiver may already be gone after Back or a wipe, and unregistering
      // it twice throws IllegalArgumentException.
      unregisterReceiver(screenReceiver);
    }
    catch (Exception exc) {
    }
    super.onDestroy();
    BillingManager.clearObserver();
    if (billingService != null) billingService.unbind();

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {

      case KeyEvent.KEYCODE_BACK:
        try {
          AppState.reminderVisible = false;
          unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    CalendarDatabase calDb = new CalendarDatabase(context);
    try {
      ListView listView = (ListView) this.findViewById(R.id.listEventReminder);
      @SuppressWarnings("unused")
      long id = listView.getSelectedItemId();
      LinearLayout row = (LinearLayout) listView.getSelectedView();
      accountEmail = row.getChildAt(0).getTag().toString();
      selectedServerId = row.getTag().toString();

      Cursor io = null;
      switch (item.getItemId()) {
        case 1:
          showDismissConfirm(this.getString(R.string.dismiss_war), false);
          return true;
        case 2:
          showDismissConfirm(this.getString(R.string.dismiss_all_war), true);
          return true;

        case 3:
          String accountBhash = String.valueOf(HashUtil.hashOf(accountEmail));
          io = calDb.queryEventsByColumn("DB_EAS_TASK_MAIN" + accountBhash, "SERVERID", selectedServerId);
          int taskCount = io.getCount();
          io.close();
          if (taskCount > 0) {

            Intent e = new Intent(context, TaskView.class);
            e.putExtra("SERVERID", selectedServerId);
            e.putExtra("TASK_REM_VIEW", true);
            e.putExtra("EMAIL", accountEmail);
            startActivityForResult(e, 3);
          }
          else {

            showDialog(R.string.task_not_present);

          }
          return true;

      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (calDb != null) calDb.close();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Captured here for onDestroy, which runs after the activity has left its paused state.
    finishing = isFinishing();
    Calendar tca = Calendar.getInstance();

    tca.setTime(tca.getTime());
    lastPausedTime = tca.getTimeInMillis();

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    menu.clear();
    ListView listView = (ListView) this.findViewById(R.id.listEventReminder);
    String rszz = "id=======>" + listView.getSelectedItemId();
    if (listView.getSelectedItemId() > -1) {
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

    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenReceiver, filter);
    filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    registerReceiver(screenReceiver, filter);

  }

  @Override
  protected void onStart() {

    super.onStart();
    if (!EASSync.menuPending) {
      BillingManager.setObserver(licenseObserver);
      new Thread(new ReminderRefreshRunnable(this)).start();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    try {
      unregisterReceiver(remoteWipeReceiver);
    }
    catch (Exception exc) {
    }
    try {
      BillingManager.clearObserver();
    }
    catch (Exception securityException) {
    }
  }

}
