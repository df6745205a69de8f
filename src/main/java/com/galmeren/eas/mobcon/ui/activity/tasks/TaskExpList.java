package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.model.TaskEntity;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The tasks of the current account (HashUtil.defaultKey) in the groups of tasks_folder_list: due
 * today, overdue, active (not completed) and completed. A row opens TaskView; the menu adds a task
 * or synchronizes the Tasks collection (request 148 on the account's queue).
 */
public class TaskExpList extends ExpandableListActivity {

	/** Text of the error sent for a wiped device; the sync handlers do not store it. */
	static final String WIPED = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";

	/** The account shown; null after an account switch until it is loaded again. */
	static Account account;
	static TaskExpListAdapter adapter;
	static ExpandableListView listView;
	/** Group kept at the top when the list is rebuilt. */
	static int selectedGroup = 0;
	/** Group the list opens on: "tab_today" is the tasks due today. */
	public static String currentTab = "tab_today";

	Context context;
	LayoutInflater inflater;
	int selectedIndex;
	String selectedAccount;
	/** The accounts of the spinner (values of the ACCOUNTS preferences). */
	Object[] accountNames;
	/** Flat list position to show after the next rebuild, -1 for none. */
	int pendingPosition = -1;
	/** Gets the sync replies (148 or 0) and its own success message 1. */
	Handler resultHandler;
	PowerManager.WakeLock wakeLock;
	/** Set when a sync failed for want of provisioning: the next sync provisions first. */
	boolean syncDone;
	/** Whether the running sync provisioned first; such a sync is not retried again. */
	private boolean provisioned;
	private Handler updateHandler;
	/** Passes the sync's progress on to the progress screen. */
	private Handler progressHandler;
	private BroadcastReceiver finishReceiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_exp_list);
		context = this;
		inflater = getLayoutInflater();
		resultHandler = new TaskExpListSyncHandler(this);
		updateHandler = new TaskExpListUpdateHandler(this);
		progressHandler = new TaskExpListProgressHandler(this);
		account = loadAccount(this, HashUtil.defaultKey);
		accountNames = getSharedPreferences("ACCOUNTS", MODE_PRIVATE).getAll().values().toArray();
		final ArrayAdapter accounts = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, accountNames);
		final Spinner spinner = (Spinner) findViewById(R.id.taskAccounts);
		spinner.setAdapter(accounts);
		spinner.setSelection(Math.max(0, Arrays.asList(accountNames).indexOf(HashUtil.defaultKey)));
		spinner.setOnItemSelectedListener(new TaskExpListAccountSelectedListener(this, this, accounts));
		adapter = new TaskExpListAdapter(this);
		setListAdapter(adapter);
		listView = getExpandableListView();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		if ("tab_today".equals(currentTab)) {
			selectedGroup = 0;
		}
		finishReceiver = new TaskExpListFinishReceiver(this);
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		updateHeader();
		new TaskExpListLoadThread(this).start();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
		} catch (final Exception e) {
		}
		super.onDestroy();
	}

	/** The account row of the email (DB_EAS_ACCOUNT + hash); only the email is set when it has none. */
	static Account loadAccount(final Context context, final String email) {
		final Account a = new Account();
		a.setEmail(email);
		final EasDatabase db = new EasDatabase(context);
		try {
			final Cursor rs = db.selectAll("DB_EAS_ACCOUNT" + HashUtil.hashOf(email));
			if (rs.moveToFirst()) {
				a.setServerName(rs.getString(rs.getColumnIndexOrThrow("SERVER_NAME")));
				a.setSsl(rs.getInt(rs.getColumnIndexOrThrow("SSL")));
				a.setUsername(rs.getString(rs.getColumnIndexOrThrow("USERNAME")));
				a.setPassword(rs.getString(rs.getColumnIndexOrThrow("PASSWORD")));
				a.setDomain(rs.getString(rs.getColumnIndexOrThrow("DOMAIN")));
				a.setServerType(rs.getString(rs.getColumnIndexOrThrow("SERVER_TYPE")));
				a.setPolicy(rs.getString(rs.getColumnIndexOrThrow("POLICY")));
				a.setIgnoreSsl(rs.getInt(rs.getColumnIndexOrThrow("IGNORE_SSL")));
				a.setAccountType(rs.getShort(rs.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			}
			rs.close();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return a;
	}

	/**
	 * Fills the groups from the account's MAIN task table: due today (COMPLETE=0, DUE_DATE on the
	 * local date), overdue (due before today), active (all not completed) and completed. Runs on
	 * a worker thread; the groups take the tasks on the UI thread, where the update handler then
	 * restores the list's position.
	 */
	final void loadTasks() {
		final String email = HashUtil.defaultKey;
		final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		final Calendar date = Calendar.getInstance();
		final String today = day.format(date.getTime());
		date.add(Calendar.DAY_OF_MONTH, 1);
		final String tomorrow = day.format(date.getTime());
		final ArrayList[] groups = new ArrayList[adapter.folders.size()];
		final TaskDao dao = new TaskDao(this);
		try {
			for (int g = 0; g < groups.length; g++) {
				final ArrayList tasks = new ArrayList();
				try {
					final Cursor c = g == 0 ? dao.selectIncompleteDueRange(today, tomorrow, "DUE_DATE", email)
							: g == 1 ? dao.selectOverdue(today, "DUE_DATE", email)
							: g == 2 ? dao.selectIncompleteSorted("DUE_DATE", email) : dao.selectCompletedSorted("DUE_DATE", email);
					while (c.moveToNext()) {
						tasks.add(TaskEntity.fromCursor(c));
					}
					c.close();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				groups[g] = tasks;
			}
		} finally {
			dao.close();
		}
		updateHandler.post(() -> {
			for (int g = 0; g < groups.length; g++) {
				final TaskFolderGroup group = (TaskFolderGroup) adapter.folders.get(g);
				group.tasks = groups[g];
				group.finished = true;
			}
			adapter.notifyDataSetChanged();
		});
		updateHandler.sendEmptyMessage(0);
	}

	/** Shows the groups as loading (empty, with the loading row) and reads them again. */
	final void reloadTasks() {
		for (final Object group : adapter.folders) {
			((TaskFolderGroup) group).tasks = new ArrayList();
			((TaskFolderGroup) group).finished = false;
		}
		adapter.notifyDataSetChanged();
		new TaskExpListRefreshThread(this).start();
	}

	final void updateHeader() {
		setTitle(getString(R.string.menu_tasks_label) + " - " + HashUtil.defaultKey);
	}

	/** Debug trace hook of the adapter; it records nothing. */
	static void logState() {
	}

	/** Loads the account picked in the spinner. */
	static void onAccountChanged(final TaskExpList t) {
		account = loadAccount(t, HashUtil.defaultKey);
	}

	/** Opens the progress screen (request 4) and syncs the tasks on TaskExpListSyncThread. */
	static void retrySync(final TaskExpList t) {
		t.startActivityForResult(new Intent(t, ProgressView.class).putExtra("PROGRESSBAR_LABEL",
				t.getString(R.string.syncing_tasks)), 4);
		new TaskExpListSyncThread(t).start();
	}

	/** The sync of TaskExpListSyncThread: provisioning first after a provisioning failure. */
	static void refreshFolders(final TaskExpList t) {
		t.provisioned = t.syncDone;
		t.syncDone = false;
		t.wakeLock = ((PowerManager) t.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		t.wakeLock.acquire();
		queueSync(t, account, t.provisioned, t.resultHandler, t.progressHandler);
	}

	/**
	 * Queues the tasks sync (request 148) of the account, which replies 148 or 0 with errMsg on the
	 * handler; a wiped device or a failed provisioning (done first when asked) answers 0 at once.
	 */
	static void queueSync(final Activity activity, final Account a, final boolean provision, final Handler reply,
			final Handler progress) {
		try {
			if (PolicyManager.deviceWiped) {
				throw new SyncException(WIPED);
			}
			if (provision) {
				SyncHelper.initialize(activity, a.getEmail());
				SyncHelper.provision(a, progress);
			}
			final SyncRequest request = new SyncRequest();
			request.account = a;
			request.context = activity;
			request.application = activity.getApplication();
			request.handler = reply;
			request.progressHandler = progress;
			request.command = 148;
			SyncDispatcher.forAccount(a.getEmail()).submit(request);
		} catch (final SyncException e) {
			final Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			final Message message = reply.obtainMessage(0);
			message.setData(data);
			reply.sendMessage(message);
		}
	}

	/** After a provisioning failure: the sync runs again once, provisioning first. */
	final void onSyncComplete() {
		if (syncDone && !provisioned) {
			retrySync(this);
		}
	}

	final void showAlert(final String message, final String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new TaskExpListCloseClickListener(this))
				.setNeutralButton("Retry", new TaskExpListRetryClickListener(this)).create().show();
	}

	@Override
	public boolean onChildClick(final ExpandableListView parent, final View v, final int group, final int child,
			final long id) {
		if (adapter.getChildId(group, child) < 0) {
			return false;
		}
		selectedGroup = group;
		final TaskEntity task = (TaskEntity) adapter.getChild(group, child);
		startActivityForResult(new Intent(this, TaskView.class).putExtra("SERVERID", task.getServerId())
				.putExtra("EMAIL", HashUtil.defaultKey), 2);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, 1, 0, "New task").setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, 2, 0, "Synchronize").setIcon(android.R.drawable.ic_popup_sync);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == 1) {
			startActivityForResult(new Intent(this, TaskAddEdit.class), 1);
		} else if (item.getItemId() == 2) {
			retrySync(this);
		}
		return true;
	}

	/** Back from a task, the editor or the sync: the account and the list are read again. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (PolicyManager.deviceWiped) {
			finish();
			return;
		}
		account = loadAccount(this, HashUtil.defaultKey);
		reloadTasks();
	}
}
