package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Creates an event (extra NEW_EVENT_DATE, yyyyMMdd) or edits one (extras SELECTED_SERVERID and EMAIL): title,
 * location, start and end, all day, repeat (CalendarRecurrenceTypes, request 12), reminder, notes and attendees.
 * startDate and endDate hold the local times as yyyyMMddTHHmmss. Saving writes the main row, the offline change-log
 * row of DB_EAS_CALENDAR_TEMP (an empty SERVERID is an add, OFF_TYPE "Delete" a delete, any other row a change) and
 * the reminder, then pushes the change with the calendar sync (request 150) on the account's queue.
 */
public class CalendarEventAddEdit extends Activity {

    /** The repeat labels; "Once" must stay first, the others are the REC_TYPE of CalendarRecurrenceTypes. */
    static final String[] REPEAT_TYPES = { "Once", "Daily", "Weekly", "Monthly", "Yearly" };

    private static final long HOUR = 3600000L;
    private static final String LOCAL = "yyyyMMdd'T'HHmmss";

    Context context;
    Context syncContext;
    Account account;
    /** The account (email) whose tables hold the event. */
    String accountId;
    /** Server id of the event being edited; null for a new one. */
    String eventId;
    /** 0 new event, 1 edit. */
    int mode;
    /** The change being pushed ("Add" or "Change"); null while none is. */
    String pendingAction;
    /** The change-log row of the event, once there is one. */
    SyncItem syncItem;
    String syncKey;
    boolean syncPending;
    PowerManager.WakeLock wakeLock;
    BroadcastReceiver finishReceiver;

    EditText titleField;
    EditText locationField;
    EditText startDateField;
    EditText startTimeField;
    EditText endDateField;
    EditText endTimeField;
    CheckBox allDayCheck;
    /** The reminder label. */
    EditText choiceField;
    CheckBox recurrenceCheck;
    EditText repeatField;
    EditText notesField;
    EditText attendeesField;
    View reminderRow;
    View repeatRow;

    String startDate;
    String endDate;
    String[] recurrenceTypes;
    /** RECUR_TYPE, RECUR_INTERVAL, RECUR_OCCURRENCE, RECUR_DAY_OF_WEEK, RECUR_DAY_IN_MONTH, RECUR_INSTANCE, RECUR_MONTH, RECUR_UNTIL. */
    String[] recurrenceDetails;

    /** Scratch values of the picker listeners. */
    Calendar calendar;
    SimpleDateFormat formatOne;
    SimpleDateFormat formatTwo;
    String text;
    int year;
    int month;
    int day;
    int endYear;
    int endMonth;
    int endDay;
    int hourOfDay;
    int minute;

    /** The event as last read from the fields (or loaded). */
    private CalendarEvent event;
    /** Set once a provisioning error was answered with a new attempt. */
    private boolean retried;

    /** Replies of the queue: 150 the change is on the server, 0 an error ("errMsg"). */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            finishActivity(2);
            pendingAction = null;
            final String error = msg.getData().getString("errMsg");
            if (msg.what != 150 && !retried && ("Device Provisioning required".equals(error)
                    || "Synchronization not enabled".equals(error))) {
                // One new attempt, provisioning first.
                retried = true;
                syncPending = !PolicyManager.deviceWiped;
                if ("Device Provisioning required".equals(error)) {
                    account.setPolicyKey("");
                }
                showProgress();
                new EventResetThread(CalendarEventAddEdit.this).start();
                return;
            }
            PingManager.accountPingEnabled.put(accountId, Boolean.TRUE);
            HashUtil.cache.put(accountId, Boolean.FALSE);
            if (msg.what == 150) {
                final CalendarDatabase db = new CalendarDatabase(context);
                try {
                    db.resetEventStatus("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountId));
                } finally {
                    db.close();
                }
                Toast.makeText(context, "Calendar Synchronization completed successfully", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                new AlertDialog.Builder(context).setTitle(R.string.error_label).setMessage(error)
                        .setPositiveButton(R.string.retry_button, new EventErrorOkListener(CalendarEventAddEdit.this))
                        .setNegativeButton(R.string.cancel_button, new EventIgnoreDialogListener(CalendarEventAddEdit.this))
                        .create().show();
            }
        }
    };

    /** The change-log row of the event that the sync pushes: its CLIENTID, of type "T" (in the TEMP log). */
    static final class SyncItem {
        private final String itemId;

        SyncItem(final String itemId) {
            this.itemId = itemId;
        }

        String getItemId() {
            return itemId;
        }

        String getType() {
            return "T";
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        syncContext = getApplicationContext();
        setContentView(R.layout.calendar_event_add_edit);
        titleField = (EditText) findViewById(R.id.etEventTitle);
        locationField = (EditText) findViewById(R.id.etEventLocation);
        startDateField = (EditText) findViewById(R.id.etEventStartDate);
        startTimeField = (EditText) findViewById(R.id.etEventStartTime);
        endDateField = (EditText) findViewById(R.id.etEventEndDate);
        endTimeField = (EditText) findViewById(R.id.etEventEndTime);
        allDayCheck = (CheckBox) findViewById(R.id.chkEventAllDay);
        choiceField = (EditText) findViewById(R.id.etEventReminder);
        recurrenceCheck = (CheckBox) findViewById(R.id.chkEventRepeat);
        repeatField = (EditText) findViewById(R.id.etEventRepeat);
        notesField = (EditText) findViewById(R.id.etEventNotes);
        attendeesField = (EditText) findViewById(R.id.etEventAttendees);
        reminderRow = findViewById(R.id.llEventReminder);
        repeatRow = findViewById(R.id.llEventAllDay);
        recurrenceTypes = REPEAT_TYPES;
        recurrenceDetails = new String[CalendarRecurrenceTypes.DETAILS];

        startDateField.setOnClickListener(new EventStartPickerClickListener(this));
        startTimeField.setOnClickListener(new EventRepeatPickerClickListener(this));
        endDateField.setOnClickListener(new EventEndPickerClickListener(this));
        endTimeField.setOnClickListener(new EventAlarmPickerClickListener(this));
        allDayCheck.setOnClickListener(new EventRepeatVisibilityListener(this));
        recurrenceCheck.setOnClickListener(new EventToggleClickListener(this));
        repeatField.setOnClickListener(new EventRepeatFocusClickListener(this));
        repeatField.setOnTouchListener(new EventRepeatTouchListener(this));
        choiceField.setOnClickListener(new EventFieldFocusClickListener(this));
        choiceField.setOnTouchListener(new EventTouchFocusListener(this));
        findViewById(R.id.tvEventNotes).setOnClickListener(new EventFocusClickListener(this));
        findViewById(R.id.btnEventCancel).setOnClickListener(new EventSubmitClickListener(this));
        findViewById(R.id.btnEventDelete).setOnClickListener(new EventActionClickListener(this));

        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context c, final Intent intent) {
                finish();
                AppState.reminderActive = false;
                if (EASSync.menuCounter == 3) {
                    EASSync.menuCounter = 1;
                }
            }
        };
        registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

        final Intent intent = getIntent();
        accountId = intent.getStringExtra("EMAIL") != null ? intent.getStringExtra("EMAIL") : HashUtil.defaultKey;
        account = loadAccount(accountId);
        eventId = intent.getStringExtra("SELECTED_SERVERID");
        mode = eventId == null ? 0 : 1;
        findViewById(R.id.btnEventSave).setOnClickListener(
                mode == 0 ? new EventSaveClickListener(this) : new EventConfirmClickListener(this));
        findViewById(R.id.btnEventDelete).setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        if (mode == 0) {
            // The next full hour of the day asked for, one hour long.
            final Calendar c = Calendar.getInstance();
            final String date = intent.getStringExtra("NEW_EVENT_DATE");
            c.set(Calendar.HOUR_OF_DAY, Math.min(c.get(Calendar.HOUR_OF_DAY) + 1, 23));
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            startDate = (date != null && date.length() >= 8 ? date.substring(0, 8) : format(c.getTimeInMillis()).substring(0, 8))
                    + format(c.getTimeInMillis()).substring(8);
            endDate = format(parse(startDate) + HOUR);
            choiceField.setText("15 mins");
            repeatField.setText(REPEAT_TYPES[0]);
        } else if (!loadEvent()) {
            new AlertDialog.Builder(this).setMessage(R.string.event_not_present)
                    .setPositiveButton(R.string.ok_button, new EventFinishDialogListener(this)).create().show();
            return;
        }
        refreshDisplay(this);
        showRows();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            commitEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 7 start date, 8 start time, 9 end date, 10 end time, 11 leave (save or discard), 12 save a logged change. */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parse(id < 9 ? startDate : endDate));
        switch (id) {
        case 7:
            return new DatePickerDialog(this, new EventStartDateSetListener(this), c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        case 8:
            return new TimePickerDialog(this, new EventTimeSetListener(this), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), false);
        case 9:
            return new DatePickerDialog(this, new EventEndDateSetListener(this), c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        case 10:
            return new TimePickerDialog(this, new EventEndTimeSetListener(this), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), false);
        case 11:
            return new AlertDialog.Builder(this).setMessage(R.string.discard)
                    .setPositiveButton(R.string.label_discard, new EventReceiverCloseListener(this))
                    .setNeutralButton(R.string.label_save, new EventSaveDialogListener(this))
                    .setNegativeButton(R.string.cancel_button, new EventCancelDialogListener(this)).create();
        case 12:
            return new AlertDialog.Builder(this).setMessage(R.string.event_pending_confirm)
                    .setPositiveButton(R.string.label_save, new EventSaveDialogListener(this))
                    .setNegativeButton(R.string.cancel_button, new EventCancelDialogListener(this)).create();
        default:
            return null;
        }
    }

    /** Shows the pickers at the times the event has now. */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parse(id < 9 ? startDate : endDate));
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else if (dialog instanceof TimePickerDialog) {
            ((TimePickerDialog) dialog).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
    }

    /** The rule picked on CalendarRecurrenceTypes (request 12): its details and the times of the first occurrence. */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 12) {
            return;
        }
        final String[] details = data == null ? null : data.getStringArrayExtra("REC_DETAILS");
        if (resultCode == RESULT_OK && details != null && details[0] != null && details[0].length() > 0) {
            recurrenceDetails = details;
            startDate = data.getStringExtra("REC_SDATE");
            endDate = data.getStringExtra("REC_EDATE");
            refreshDisplay(this);
        } else if (resultCode == RESULT_OK || recurrenceDetails[0] == null) {
            clearRecurrence(this);
        } else {
            repeatField.setText(repeatLabel(recurrenceDetails[0]));
        }
    }

    /** Turns the repeat on: the repeat labels to pick from. */
    void enableRecurrence() {
        openRepeat(this);
    }

    /** Back to a single event ("Once") with all its rows. */
    static void clearRecurrence(final CalendarEventAddEdit edit) {
        edit.recurrenceDetails = new String[CalendarRecurrenceTypes.DETAILS];
        edit.repeatField.setText(REPEAT_TYPES[0]);
        edit.showRows();
    }

    static void openRepeat(final CalendarEventAddEdit edit) {
        new AlertDialog.Builder(edit).setTitle(R.string.label_repeat)
                .setItems(edit.recurrenceTypes, new RecurrenceTypeDialogListener(edit)).create().show();
    }

    /** The reminder labels to pick from. */
    static void openChoices(final CalendarEventAddEdit edit) {
        final String[] choices = new String[ReminderSettings.LABELS.length + 2];
        choices[0] = "None";
        choices[1] = "On Time";
        System.arraycopy(ReminderSettings.LABELS, 0, choices, 2, ReminderSettings.LABELS.length);
        new AlertDialog.Builder(edit).setTitle(R.string.label_reminder)
                .setItems(choices, new EventChoiceDialogListener(edit, choices)).create().show();
    }

    /** Shows startDate and endDate in the date and time fields. */
    static void refreshDisplay(final CalendarEventAddEdit edit) {
        final java.text.DateFormat time = new SimpleDateFormat("hh:mm aaa");
        final Date start = new Date(edit.parse(edit.startDate)), end = new Date(edit.parse(edit.endDate));
        edit.startDateField.setText(DateFormat.getDateFormat(edit).format(start));
        edit.startTimeField.setText(time.format(start));
        edit.endDateField.setText(DateFormat.getDateFormat(edit).format(end));
        edit.endTimeField.setText(time.format(end));
    }

    /** A new user action: progress alerts are shown again. */
    static void resetState() {
        EASSync.suppressAlerts = false;
    }

    /** Saves with the progress screen and waits for the server's answer. */
    static void saveEvent(final CalendarEventAddEdit edit, final Object key) {
        if (!edit.readEvent()) {
            return;
        }
        if (edit.account == null) {
            // No account to push with: the change stays in the log for the next sync.
            edit.store();
            edit.setResult(RESULT_OK);
            edit.finish();
            return;
        }
        edit.pendingAction = edit.event.getServerId().length() == 0 ? "Add" : "Change";
        edit.retried = false;
        edit.showProgress();
        new EventStartSyncThread(edit).start();
    }

    /** The event's change already waits in the log: asks to save and send it now. */
    void confirmEvent() {
        showDialog(12);
    }

    /** Leaving the screen: save, discard or stay. */
    void commitEvent() {
        showDialog(11);
    }

    /** Saves a new event without waiting for the server. */
    void saveNewEvent(final Object key) {
        if (readEvent()) {
            store();
            push(null);
        }
    }

    /** Saves the edited event without waiting for the server, then closes. */
    static void finishAfterSave(final CalendarEventAddEdit edit, final Object key) {
        edit.saveNewEvent(key);
        edit.finish();
    }

    /** Writes the rows of the event (on the save thread). */
    static void prepareEvent(final CalendarEventAddEdit edit) {
        edit.store();
    }

    /** Pushes the logged change. */
    static void finishSetup(final CalendarEventAddEdit edit) {
        new EventSyncThread(edit).start();
    }

    /**
     * Deletes the event: a synced one leaves a "Delete" row in the change log, one never synced only loses its own
     * log row. Its main row, exceptions and reminders go; the deletion is pushed and the screen closes.
     */
    static void deleteEvent(final CalendarEventAddEdit edit, final Object key) {
        if (edit.event == null) {
            edit.finish();
            return;
        }
        final String serverId = edit.event.getServerId(), hash = "" + HashUtil.hashOf(edit.accountId);
        final CalendarDatabase db = new CalendarDatabase(edit);
        try {
            if (serverId.length() > 0) {
                db.insertTempEvent(edit.event, "Delete", edit.syncItem == null, edit.accountId);
            } else if (edit.syncItem != null) {
                db.deleteRow("DB_EAS_CALENDAR_TEMP" + hash, "CLIENTID", edit.syncItem.getItemId());
            }
            db.deleteMainEvent(serverId, edit.accountId);
            db.deleteExceptionEvent(serverId, edit.accountId);
        } finally {
            db.close();
        }
        CalendarReminderManager.getInstance(edit).cancelReminder(serverId, edit.accountId);
        if (serverId.length() > 0) {
            edit.push(null);
        }
        edit.setResult(RESULT_OK);
        edit.finish();
    }

    /** Visibility of the rows for the repeat and the all-day box, as the listeners set them. */
    private void showRows() {
        final boolean once = REPEAT_TYPES[0].equals(repeatField.getText().toString());
        final int dates = once ? View.VISIBLE : View.GONE;
        final int times = once && !allDayCheck.isChecked() ? View.VISIBLE : View.GONE;
        recurrenceCheck.setChecked(!once);
        startDateField.setVisibility(dates);
        endDateField.setVisibility(dates);
        startTimeField.setVisibility(times);
        endTimeField.setVisibility(times);
        reminderRow.setVisibility(dates);
        repeatRow.setVisibility(dates);
    }

    private void showProgress() {
        final Intent progress = new Intent(this, ProgressView.class);
        progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_calendar));
        progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        startActivityForResult(progress, 2);
    }

    /** Builds the event from the fields; false, with the message shown, when it ends before it starts. */
    private boolean readEvent() {
        final boolean once = REPEAT_TYPES[0].equals(repeatField.getText().toString());
        final boolean allDay = once && allDayCheck.isChecked();
        // An all-day event runs from the start day's midnight to the midnight after its last day.
        final String start = allDay ? startDate.substring(0, 9) + "000000" : startDate;
        final String end = allDay ? addDays(endDate.substring(0, 9) + "000000", 1) : endDate;
        if (end.compareTo(start) < 0) {
            new AlertDialog.Builder(this).setMessage(R.string.event_end_before_start)
                    .setPositiveButton(R.string.ok_button, new EventNoOpDialogListener(this)).create().show();
            return false;
        }
        final ConfigManager config = ConfigManager.getInstance(this);
        final CalendarEvent e = event != null ? event : new CalendarEvent();
        if (event == null) {
            e.setBusyStatus("2");
            e.setSensitivity("0");
            e.setMeetingStatus("0");
            e.setOrganizerEmail(accountId);
        }
        e.setTitle(titleField.getText().toString());
        e.setLocation(locationField.getText().toString());
        e.setNotes(notesField.getText().toString());
        e.setAttendees(attendeesField.getText().toString());
        e.setStartTime(config.formatTime(config.toLocalMillis(start), true));
        e.setEndTime(config.formatTime(config.toLocalMillis(end), true));
        e.setAllDay(allDay ? "1" : "0");
        e.setReminder(ReminderSettings.toMinutes(choiceField.getText().toString()));
        final String[] r = once ? new String[CalendarRecurrenceTypes.DETAILS] : recurrenceDetails;
        e.setRecurType(r[0]);
        e.setRecurInterval(r[1]);
        e.setRecurOccurrence(r[2]);
        e.setRecurDayOfWeek(r[3]);
        e.setRecurDayInMonth(r[4]);
        e.setRecurInstance(r[5]);
        e.setRecurMonth(r[6]);
        e.setRecurUntil(r[7]);
        e.setTimestamp(config.formatTime(System.currentTimeMillis(), true));
        // 1 added here, 2 changed here; the sync makes both 0.
        e.setEventStatus(e.getServerId().length() == 0 ? "1" : "2");
        event = e;
        return true;
    }

    /**
     * Writes the event: its main row, its change-log row (a new row the first time, else the logged row rewritten)
     * and its reminder.
     */
    private void store() {
        final boolean rewrite = mode != 0 || syncItem != null;
        final CalendarDatabase db = new CalendarDatabase(this);
        try {
            if (mode == 0 && syncItem == null) {
                db.insertMainEvent(event, accountId);
            } else {
                db.replaceMainEvent(event, accountId);
            }
            db.insertTempEvent(event, event.getServerId().length() == 0 ? "Add" : "Change", syncItem == null, accountId);
            if (syncItem == null) {
                final Cursor c = db.queryRawTable("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(accountId));
                try {
                    syncItem = new SyncItem(c.moveToFirst() ? c.getString(0) : "");
                } finally {
                    c.close();
                }
            }
        } finally {
            db.close();
        }
        final CalendarReminderManager reminders = CalendarReminderManager.getInstance(this);
        if (rewrite) {
            reminders.cancelReminder(event.getServerId(), accountId);
        }
        if (event.getRecurType().length() > 0) {
            reminders.scheduleRecurringReminder(event, accountId);
        } else {
            reminders.scheduleReminder(event, true, accountId);
        }
    }

    /** Queues the calendar sync that pushes the logged change; the handler gets the answer (none when null). */
    private void push(final Handler replies) {
        if (account == null) {
            return;
        }
        final SyncRequest request = new SyncRequest();
        request.account = account;
        request.context = syncContext;
        request.handler = replies;
        request.command = 150;
        request.mode = mode;
        SyncDispatcher.forAccount(account.getEmail()).dispatch(request);
    }

    /** Reads the event being edited into the fields; false when its row is gone. */
    private boolean loadEvent() {
        final CalendarDatabase db = new CalendarDatabase(this);
        try {
            final String hash = "" + HashUtil.hashOf(accountId);
            final Cursor c = db.queryEventsByColumn("DB_EAS_CALENDAR_MAIN" + hash, "SERVERID", eventId);
            try {
                if (!c.moveToFirst()) {
                    return false;
                }
                event = new CalendarEvent();
                event.setTitle(column(c, "TITLE"));
                event.setServerId(column(c, "SERVERID"));
                event.setTimezone(column(c, "TIMEZONE"));
                event.setStartTime(column(c, "STARTTIME"));
                event.setUserId(column(c, "USERID"));
                event.setOrganizerName(AppState.convertText(column(c, "ORGANIZER_NAME")));
                event.setOrganizerEmail(AppState.convertText(column(c, "ORGANIZER_EMAIL")));
                event.setEndTime(column(c, "ENDTIME"));
                event.setRecurType(column(c, "RECUR_TYPE"));
                event.setRecurInterval(column(c, "RECUR_INTERVAL"));
                event.setRecurOccurrence(column(c, "RECUR_OCCURRENCE"));
                event.setRecurDayOfWeek(column(c, "RECUR_DAY_OF_WEEK"));
                event.setRecurDayInMonth(column(c, "RECUR_DAY_IN_MONTH"));
                event.setRecurInstance(column(c, "RECUR_INSTANCE"));
                event.setRecurMonth(column(c, "RECUR_MONTH"));
                event.setRecurUntil(column(c, "RECUR_UNTIL"));
                event.setAllDay(column(c, "ALL_DAY"));
                event.setReminder(column(c, "REMINDER"));
                event.setMeetingStatus(column(c, "MEETING_STATUS"));
                event.setLocation(AppState.convertText(column(c, "LOCATION")));
                event.setTimestamp(column(c, "TIMESTAMP"));
                event.setNotes(AppState.convertText(column(c, "NOTES")));
                event.setSensitivity(column(c, "SENSITIVITY"));
                event.setBusyStatus(column(c, "BUSY_STATUS"));
                event.setAttendees(AppState.convertText(column(c, "ATTENDEES")));
                event.setEventStatus(column(c, "EVENT_STATUS"));
                event.setEditable(column(c, "EDITABLE"));
                event.setEventTone(column(c, "EVENT_TONE"));
                event.setEventVib(column(c, "EVENT_VIB"));
            } finally {
                c.close();
            }
            final Cursor log = db.queryEventsByColumn("DB_EAS_CALENDAR_TEMP" + hash, "SERVERID", eventId);
            try {
                if (log.moveToFirst()) {
                    syncItem = new SyncItem(column(log, "CLIENTID"));
                }
            } finally {
                log.close();
            }
        } finally {
            db.close();
        }
        final ConfigManager config = ConfigManager.getInstance(this);
        final boolean allDay = "1".equals(event.getAllDay());
        startDate = config.formatTime(event.getStartMillis(), false).substring(0, 15);
        endDate = addDays(config.formatTime(event.getEndMillis(), false).substring(0, 15), allDay ? -1 : 0);
        titleField.setText(event.getTitle());
        locationField.setText(event.getLocation());
        notesField.setText(event.getNotes());
        attendeesField.setText(event.getAttendees());
        allDayCheck.setChecked(allDay);
        choiceField.setText(ReminderSettings.toLabel(event.getReminder()));
        recurrenceDetails = new String[] { event.getRecurType(), event.getRecurInterval(), event.getRecurOccurrence(),
                event.getRecurDayOfWeek(), event.getRecurDayInMonth(), event.getRecurInstance(), event.getRecurMonth(),
                event.getRecurUntil() };
        if (event.getRecurType().length() == 0) {
            recurrenceDetails = new String[CalendarRecurrenceTypes.DETAILS];
        }
        repeatField.setText(repeatLabel(event.getRecurType()));
        return true;
    }

    /** The repeat label of a RECUR_TYPE: 0 daily, 1 weekly, 2 and 3 monthly, 5 and 6 yearly, none "Once". */
    private static String repeatLabel(final String type) {
        final int i = "0123456".indexOf(type == null || type.length() != 1 ? "-" : type);
        return i < 0 ? REPEAT_TYPES[0] : REPEAT_TYPES[new int[] { 1, 2, 3, 3, 0, 4, 4 }[i]];
    }

    private static String column(final Cursor c, final String name) {
        final int i = c.getColumnIndex(name);
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    /** The stored account of the email, null when there is none. */
    private Account loadAccount(final String email) {
        final AccountDatabase db = new AccountDatabase(this);
        try {
            final Cursor c = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.hashOf(email));
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                final Account a = new Account();
                a.setEmail(email);
                a.setServerName(column(c, "SERVER_NAME"));
                a.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
                a.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
                a.setUsername(column(c, "USERNAME"));
                a.setPassword(column(c, "PASSWORD"));
                a.setDomain(column(c, "DOMAIN"));
                a.setServerType(column(c, "SERVER_TYPE"));
                a.setPolicy(column(c, "POLICY"));
                a.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
                return a;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            // no account table
            return null;
        } finally {
            db.close();
        }
    }

    /** A local yyyyMMddTHHmmss text n days later (earlier when negative). */
    private String addDays(final String local, final int n) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parse(local));
        c.add(Calendar.DAY_OF_MONTH, n);
        return format(c.getTimeInMillis());
    }

    private static String format(final long millis) {
        return new SimpleDateFormat(LOCAL).format(new Date(millis));
    }

    /** The time of a local yyyyMMddTHHmmss text (0 when it does not parse). */
    private long parse(final String local) {
        try {
            return new SimpleDateFormat(LOCAL).parse(local).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
