package com.galmeren.eas.mobcon.ui.activity.tasks;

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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.model.TaskEntity;
import com.galmeren.eas.sorting.HashUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Details of the task whose server id is the extra SERVERID, of the account EMAIL (else the
 * current one). The menu edits it (TaskAddEdit, request 2), marks it complete, deletes it after a
 * confirmation, or synchronizes the tasks (request 149, progress request 3).
 */
public class TaskView extends Activity {

	/** Server id of the task shown; TaskAddEdit gets it as TASK_POS. */
	String taskPosition;
	Context context;
	Account account;
	boolean hasError;
	/** Set when a sync failed for want of provisioning: the next sync provisions first. */
	boolean needsProvisioning;
	Object syncState;
	Object syncOptions;
	boolean syncing;
	PowerManager.WakeLock wakeLock;
	Handler resultHandler;
	private TaskEntity task;
	private TextView details;
	private BroadcastReceiver finishReceiver;
	/** Whether the provisioning retry of onSyncDone was made. */
	private boolean retried;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resultHandler = new TaskSyncResultHandler(this);
		taskPosition = getIntent().getStringExtra("SERVERID");
		final String email = getIntent().getStringExtra("EMAIL");
		account = TaskExpList.account = TaskExpList.loadAccount(this, email != null ? email : HashUtil.defaultKey);
		details = new TextView(this);
		details.setPadding(12, 12, 12, 12);
		details.setTextSize(17);
		final ScrollView scroll = new ScrollView(this);
		scroll.addView(details);
		setContentView(scroll);
		finishReceiver = new TaskViewFinishReceiver(this);
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		show();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
		} catch (final Exception e) {
		}
		super.onDestroy();
	}

	/** Reads the task again and shows it; a task no longer stored closes the screen. */
	private void show() {
		task = null;
		final TaskDao dao = new TaskDao(this);
		try {
			final Cursor c = dao.queryTaskFilter("DB_EAS_TASK_MAIN" + HashUtil.hashOf(account.getEmail()), "SERVERID",
					taskPosition);
			if (c.moveToFirst()) {
				task = TaskEntity.fromCursor(c);
			}
			c.close();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			dao.close();
		}
		if (task == null) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		setTitle(task.getSubject());
		final String[] priorities = { "Low", "Normal", "High" };
		final String[] types = { "Daily", "Weekly", "Monthly", "Monthly", "", "Yearly", "Yearly" };
		final String type = task.getRecurType();
		details.setText(task.getSubject() + "\n\n" + getString(R.string.task_start_date) + ": " + day(task.getStartDate())
				+ "\n" + getString(R.string.task_due_date) + ": " + day(task.getDueDate())
				+ "\n" + getString(R.string.mail_priority) + ": " + priorities[Math.min(2, Math.max(0, task.getPriority()))]
				+ "\n" + (task.getComplete() == 1 ? "Completed " + day(task.getDateCompleted()) : "Not completed")
				+ (type.matches("[0-35-6]") ? "\n" + getString(R.string.task_occurs) + ": " + types[Integer.parseInt(type)] : "")
				+ (task.getReminderSet() == 1 ? "\n" + getString(R.string.label_reminder) + ": " + task.getReminderTime() : "")
				+ "\n\n" + task.getNotes());
	}

	private static String day(final String iso) {
		return iso.length() >= 10 ? iso.substring(0, 10) : "";
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, 1, 0, "Edit").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, 2, 0, "Mark complete").setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 3, 0, "Delete").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, 4, 0, "Synchronize").setIcon(android.R.drawable.ic_popup_sync);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.findItem(2).setVisible(task != null && task.getComplete() == 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Opens the editor; the listener needs no dialog.
			new TaskViewAddClickListener(this).onClick(null, 0);
			break;
		case 2:
			complete();
			break;
		case 3:
			new AlertDialog.Builder(this).setTitle(task.getSubject()).setMessage("Delete this task?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, new TaskViewConfirmListener(this))
					.setNegativeButton(android.R.string.no, new TaskViewRemoveCancelListener(this)).create().show();
			break;
		case 4:
			sync();
			break;
		default:
			break;
		}
		return true;
	}

	/** Marks the task completed now; the change goes to the server with the next sync. */
	private void complete() {
		final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		task.set("COMPLETE", "1").set("DATE_COMPLETED", iso.format(new Date()));
		final TaskDao dao = new TaskDao(this);
		try {
			TaskAddEdit.record(dao, task, "Change", account.getEmail());
		} finally {
			dao.close();
		}
		setResult(RESULT_OK);
		show();
	}

	/** The confirmed delete: the task and its reminders go; the delete is sent with the next sync. */
	final void applySyncChanges() {
		final TaskDao dao = new TaskDao(this);
		try {
			TaskAddEdit.record(dao, task, "Delete", account.getEmail());
		} finally {
			dao.close();
		}
	}

	private void sync() {
		startActivityForResult(new Intent(this, ProgressView.class).putExtra("PROGRESSBAR_LABEL",
				getString(R.string.syncing_tasks)), 3);
		new TaskSyncThread(this).start();
	}

	/** After a provisioning failure the sync runs once more, provisioning first. */
	final void onSyncDone() {
		if (needsProvisioning && !retried) {
			retried = true;
			sync();
		}
	}

	final void showMessage(final String message, final String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new TaskViewBackClickListener(this)).create().show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (PolicyManager.deviceWiped) {
			finish();
			return;
		}
		setResult(RESULT_OK);
		show();
	}
}
