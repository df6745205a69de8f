package com.galmeren.eas.mobcon.ui.activity.tasks;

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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.model.TaskEntity;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.sorting.HashUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adds a task, or edits the one whose server id is the extra TASK_POS, of TaskExpList.account (the
 * list's account, or the one of the TaskView that opened the editor). Dialogs: 1 due date, 2 start
 * date, 4 reminder date, 5 reminder time, 7 priority, 8 recurrence type (then TaskRecurrenceTypes,
 * request 9); the alarm tone comes from the ringtone picker (request 6). Save writes the task and
 * its reminder and synchronizes the tasks.
 */
public class TaskAddEdit extends Activity {

	/** ISO form of the dates of a task ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). */
	private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	Context context;
	Account account;
	/** The task being edited; null for a new one. */
	TaskEntity existingTask;
	final Builder taskBuilder = new Builder();
	EditText subjectField, noteField, bodyField;
	TextView dateField, dateView, startDateView, endDateView, timeField, priorityView, recurrenceLabel, ringtoneField;
	View startField, endField, optionField, alarmOptions;
	CheckBox reminderCheck, alarmCheck;
	/** Start date (dateField) and due date (dateView), each "yyyy-MM-ddT00:00:00.000Z" in local time. */
	String startDate, taskText;
	/** The reminder: its date from startDateTime, its time from body, both "yyyy-MM-dd HH:mm". */
	String startDateTime, body;
	String endDateTime = "";
	String ringtoneUri = "";
	/** 2 High, 1 Normal, 0 Low. */
	int priority = 1;
	final String[] recurrenceTypes = { "Once", "Daily", "Weekly", "Monthly", "Yearly" };
	/** The start (yyyy-MM-dd) handed to TaskRecurrenceTypes: the due date. */
	String recurrenceDate;
	/** REC_DETAILS of TaskRecurrenceTypes; all null while the task does not recur. */
	String[] recurrenceDetails = new String[TaskRecurrenceTypes.COLUMNS.length];
	int year, month, day, startYear, startMonth, startDay, endYear, endMonth, endDay, hourOfDay, minute;
	Calendar calendar;
	SimpleDateFormat dateFormat, dateFormatUs, dateFormatIso, timeFormat12, timeFormat24;
	String timeText, dateText, formattedDate;
	BroadcastReceiver finishReceiver;
	/** Gets the sync replies (148 or 0) and its own success message 1. */
	Handler resultHandler;
	/** Passes the sync's progress on to the progress screen. */
	private Handler progressHandler;
	PowerManager.WakeLock wakeLock;
	/** Set when the sync failed for want of provisioning: the next sync provisions first. */
	boolean syncDone;
	/** Whether the running sync provisioned first; such a sync is not retried again. */
	private boolean provisioned;

	/** Makes the task of the form. */
	final class Builder {
		TaskEntity build() {
			final TaskEntity t = existingTask != null ? existingTask : new TaskEntity();
			final boolean remind = reminderCheck.isChecked();
			t.set("SUBJECT", subjectField.getText().toString().trim()).set("NOTES", noteField.getText().toString())
					.set("PRIORITY", String.valueOf(priority)).set("START_DATE", startDate)
					.set("UTC_START_DATE", utc(startDate.substring(0, 10), "yyyy-MM-dd")).set("DUE_DATE", taskText)
					.set("UTC_DUE_DATE", utc(taskText.substring(0, 10), "yyyy-MM-dd"))
					.set("REMINDER_SET", remind ? "1" : "0").set("REMINDER_TIME", remind ? utc(reminder(), "yyyy-MM-dd HH:mm") : "")
					.set("TASK_TONE", alarmCheck.isChecked() ? ringtoneUri : "");
			for (int i = 0; i < recurrenceDetails.length; i++) {
				t.set(TaskRecurrenceTypes.COLUMNS[i], recurrenceDetails[i]);
			}
			return t;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_add_edit);
		context = this;
		resultHandler = new TaskAddEditSyncHandler(this);
		progressHandler = new TaskAddEditProgressHandler(this);
		// The account of the list, or of the task view that opened the editor.
		if (TaskExpList.account == null) {
			TaskExpList.account = TaskExpList.loadAccount(this, HashUtil.defaultKey);
		}
		account = TaskExpList.account;
		subjectField = (EditText) findViewById(R.id.subjectField);
		noteField = bodyField = (EditText) findViewById(R.id.noteField);
		dateField = (TextView) findViewById(R.id.startDateText);
		dateView = (TextView) findViewById(R.id.dueDateText);
		startField = startDateView = (TextView) findViewById(R.id.reminderDate);
		endField = timeField = (TextView) findViewById(R.id.reminderTime);
		optionField = priorityView = (TextView) findViewById(R.id.priorityText);
		recurrenceLabel = (TextView) findViewById(R.id.recurrenceText);
		ringtoneField = (TextView) findViewById(R.id.ringtoneText);
		reminderCheck = (CheckBox) findViewById(R.id.reminderCheck);
		alarmCheck = (CheckBox) findViewById(R.id.alarmCheck);
		alarmOptions = findViewById(R.id.alarmOptions);

		dateView.setOnClickListener(new TaskAddEditPickerOpenListener(this));
		dateField.setOnClickListener(new TaskAddEditFocusListener(this));
		startField.setOnClickListener(new TaskAddEditStartClickListener(this));
		endField.setOnClickListener(new TaskAddEditDialog5ClickListener(this));
		optionField.setOnClickListener(new TaskAddEditOptionClickListener(this));
		recurrenceLabel.setOnClickListener(new TaskAddEditDialog8ClickListener(this));
		ringtoneField.setOnClickListener(new TaskAddEditRingtoneListener(this));
		reminderCheck.setOnClickListener(new TaskAddEditToggleListener(this));
		alarmCheck.setOnClickListener(new TaskAddEditAlarmToggleListener(this));
		noteField.setOnClickListener(new TaskAddEditFieldClickListener(this));
		noteField.setOnTouchListener(new TaskAddEditTouchListener(this));
		findViewById(R.id.notesLabel).setOnClickListener(new TaskAddEditNotesFocusListener(this));
		findViewById(R.id.saveButton).setOnClickListener(new TaskAddEditSaveListener(this, savedInstanceState));
		findViewById(R.id.cancelButton).setOnClickListener(new TaskAddEditDoneListener(this));
		finishReceiver = new TaskAddEditFinishReceiver(this);
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		load(getIntent().getStringExtra("TASK_POS"));
	}

	/** Fills the form with the task of the server id (its MAIN and REM rows), or for a new task. */
	private void load(final String serverId) {
		final Calendar now = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime()) + "T00:00:00.000Z";
		now.add(Calendar.HOUR_OF_DAY, 1);
		body = startDateTime = new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.US).format(now.getTime());
		startDate = taskText = today;
		if (serverId != null) {
			final TaskDao dao = new TaskDao(this);
			try {
				final String hash = String.valueOf(HashUtil.hashOf(account.getEmail()));
				Cursor c = dao.queryTaskFilter("DB_EAS_TASK_MAIN" + hash, "SERVERID", serverId);
				if (c.moveToFirst()) {
					existingTask = TaskEntity.fromCursor(c);
				}
				c.close();
				c = dao.queryTaskFilter("DB_EAS_TASK_REM" + hash, "SERVERID", serverId);
				if (c.moveToFirst()) {
					body = startDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
							.format(c.getLong(c.getColumnIndexOrThrow("REM_MINS")) * 60000L);
				}
				c.close();
			} finally {
				dao.close();
			}
		}
		final TaskEntity t = existingTask;
		if (t != null) {
			subjectField.setText(t.getSubject());
			noteField.setText(t.getNotes());
			startDate = t.getStartDate().length() >= 10 ? t.getStartDate().substring(0, 10) + today.substring(10) : today;
			taskText = t.getDueDate().length() >= 10 ? t.getDueDate().substring(0, 10) + today.substring(10) : today;
			priority = t.getPriority();
			reminderCheck.setChecked(t.getReminderSet() == 1);
			ringtoneUri = t.getTaskTone();
			alarmCheck.setChecked(ringtoneUri.length() > 0);
			if (t.getRecurType().length() > 0) {
				recurrenceDetails = new String[] { t.getRecurType(), t.getRecurInterval(), t.getRecurOccurrence(),
						t.getRecurDayOfWeek(), t.getRecurDayInMonth(), t.getRecurInstance(), t.getRecurMonth(),
						t.getRecurUntil(), t.getRecurStart(), String.valueOf(t.getRegenerate()), String.valueOf(t.getDeadOccur()) };
			}
		}
		final String type = recurrenceDetails[0] == null ? "" : recurrenceDetails[0];
		recurrenceLabel.setText(recurrenceTypes["0".equals(type) ? 1 : "1".equals(type) ? 2
				: "2".equals(type) || "3".equals(type) ? 3 : type.length() > 0 ? 4 : 0]);
		priorityView.setText(priority == 2 ? "High" : priority == 0 ? "Low" : "Normal");
		ringtoneField.setText(ringtoneUri.length() > 0 ? "Tone" : "Default");
		new TaskAddEditToggleListener(this).onClick(reminderCheck);
		new TaskAddEditAlarmToggleListener(this).onClick(alarmCheck);
		showDates();
		chooseAccountAlert();
	}

	/** Shows the dates and the reminder time in the device's formats. */
	private void showDates() {
		final java.text.DateFormat local = android.text.format.DateFormat.getDateFormat(this);
		dateField.setText(local.format(parse(startDate.substring(0, 10), "yyyy-MM-dd")));
		dateView.setText(local.format(parse(taskText.substring(0, 10), "yyyy-MM-dd")));
		startDateView.setText(local.format(parse(startDateTime.substring(0, 10), "yyyy-MM-dd")));
		timeField.setText(body.substring(11, 16));
	}

	/** The reminder as "yyyy-MM-dd HH:mm": the date picked in dialog 4, the time picked in dialog 5. */
	final String reminder() {
		return startDateTime.substring(0, 10) + body.substring(10, 16);
	}

	/** After the due date is picked: the recurrence starts on it. */
	final void chooseAccountAlert() {
		recurrenceDate = taskText.substring(0, 10);
	}

	/** A recurrence type of "Once" drops the pattern. */
	final void refreshRecurrence() {
		if (recurrenceTypes[0].equals(recurrenceLabel.getText().toString())) {
			recurrenceDetails = new String[TaskRecurrenceTypes.COLUMNS.length];
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case 1:
			return datePicker(new TaskDatePickedListener(this), taskText);
		case 2:
			return datePicker(new TaskAddEditDateSetListener(this), startDate);
		case 4:
			return datePicker(new StartDateSetListener(this), startDateTime);
		case 5:
			return new TimePickerDialog(this, new TaskAddEditTimeSetListener(this), Integer.parseInt(body.substring(11, 13)),
					Integer.parseInt(body.substring(14, 16)), false);
		case 7:
			return new AlertDialog.Builder(this).setTitle(R.string.mail_priority)
					.setSingleChoiceItems(new String[] { "High", "Normal", "Low" }, 2 - priority, new TaskNoOpDialogListener(this))
					.setPositiveButton(R.string.ok_button, new TaskPriorityClickListener(this))
					.setNegativeButton(R.string.cancel_button, new TaskCancelClickListener(this)).create();
		case 8:
			return new AlertDialog.Builder(this).setItems(recurrenceTypes, new RecurrenceTypeClickListener(this)).create();
		default:
			return null;
		}
	}

	private Dialog datePicker(final DatePickerDialog.OnDateSetListener listener, final String date) {
		return new DatePickerDialog(this, listener, Integer.parseInt(date.substring(0, 4)),
				Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6 && resultCode == RESULT_OK && data != null) {
			final Uri tone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			ringtoneUri = tone == null ? "" : tone.toString();
			ringtoneField.setText(tone == null ? "Default" : "Tone");
		} else if (requestCode == 9) {
			if (resultCode == RESULT_OK && data != null) {
				recurrenceDetails = data.getStringArrayExtra("REC_DETAILS");
			} else if (recurrenceDetails[0] == null) {
				recurrenceLabel.setText(recurrenceTypes[0]);
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishEditing();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
		} catch (final Exception e) {
		}
		super.onDestroy();
	}

	/** Leaving the form: a task with a subject may be saved (without a sync) or discarded. */
	final void finishEditing() {
		if (subjectField.getText().toString().trim().length() == 0) {
			finish();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.menu_tasks_label).setMessage("Save changes?")
				.setPositiveButton(R.string.label_save, new TaskSaveClickListener(this))
				.setNeutralButton("Discard", new TaskAddEditDiscardListener(this))
				.setNegativeButton(R.string.cancel_button, new TaskCancelClickListener(this)).create().show();
	}

	final void invokeInputMethodManager() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(noteField, 0);
	}

	/** Saves the task in the account's tables and synchronizes the tasks (progress request 3). */
	final void save(final TaskEntity t) {
		write(t, account.getEmail());
		startActivityForResult(new Intent(this, ProgressView.class).putExtra("PROGRESSBAR_LABEL",
				getString(R.string.syncing_tasks)), 3);
		new TaskCacheResetThread(this).start();
	}

	/** Saves the form as the task of the account key; it goes to the server with the next sync. */
	final void staticPopulateTask(final String key) {
		write(taskBuilder.build(), key);
	}

	/** Writes the task, its change log row and its reminder (whose alarm is set). */
	private void write(final TaskEntity t, final String email) {
		final TaskDao dao = new TaskDao(this);
		try {
			record(dao, t, existingTask == null ? "Add" : "Change", email);
			if (existingTask != null) {
				dao.updateReminder("SERVERID", t.getServerId(), email);
			}
			if (t.getReminderSet() == 1) {
				final long minutes = parse(reminder(), "yyyy-MM-dd HH:mm").getTime() / 60000L;
				dao.saveReminder(t.getServerId(), t.getSubject(), t.getStartDate(), t.getDueDate(), minutes, true,
						t.getTaskTone(), t.getTaskVibrate(), email);
				CalendarReminderManager.getInstance(this).scheduleTaskReminder(minutes, email);
			}
		} finally {
			dao.close();
		}
	}

	/**
	 * Applies a task change to the MAIN table and logs it in TEMP, the rows the tasks sync sends: a
	 * row without server id is an add, OFF_TYPE "Delete" a delete, any other row a change. A task
	 * already logged keeps its one row; a delete of a task never sent only drops its add.
	 */
	static void record(final TaskDao dao, final TaskEntity t, final String offType, final String email) {
		final String id = t.getServerId(), log = "DB_EAS_TASK_TEMP" + HashUtil.hashOf(email);
		final boolean logged = !"Add".equals(offType) && dao.countMatching(log, "SERVERID", id) > 0;
		if ("Delete".equals(offType)) {
			dao.deleteTask(id, email);
			dao.updateReminder("SERVERID", id, email);
			if (id.length() == 0) {
				dao.removeRow(log, "SERVERID", id);
				return;
			}
		} else {
			dao.saveMainTask(t, "Add".equals(offType), email);
		}
		dao.saveTempTask(t, offType, !logged, email);
	}

	/** Queues the tasks sync (TaskCacheResetThread); provisioning first after a provisioning failure. */
	final void syncTasks() {
		provisioned = syncDone;
		syncDone = false;
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		TaskExpList.queueSync(this, account, provisioned, resultHandler, progressHandler);
	}

	/** After a provisioning failure the sync runs once more; otherwise the saved task is kept. */
	final void onSyncComplete() {
		releaseWakeLock();
		if (syncDone && !provisioned) {
			startActivityForResult(new Intent(this, ProgressView.class).putExtra("PROGRESSBAR_LABEL",
					getString(R.string.syncing_tasks)), 3);
			new TaskCacheResetThread(this).start();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/** The sync failed: the task stays saved and goes with a later sync; OK closes the editor. */
	final void showAlert(final String message, final String title) {
		releaseWakeLock();
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false).setPositiveButton(R.string.ok_button, new OkClickListener(this)).create().show();
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/** Debug trace hook of the sync handler; it records nothing. */
	static void clearProgressState() {
	}

	/** The ISO UTC form of a local time given in the pattern. */
	private static String utc(final String local, final String pattern) {
		final SimpleDateFormat iso = new SimpleDateFormat(ISO, Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return iso.format(parse(local, pattern));
	}

	/** The local time of the text in the pattern (now if it does not parse). */
	private static java.util.Date parse(final String text, final String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (final ParseException e) {
			return new java.util.Date();
		}
	}
}
