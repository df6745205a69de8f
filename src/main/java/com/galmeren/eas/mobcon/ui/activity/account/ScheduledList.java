package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

/**
 * The sync schedule in use: row 0 a custom schedule (Customschedule, request 1), row 1 the default
 * one (direct push all day, every day), which ScheduleItemClickListener restores after asking.
 */
public class ScheduledList extends Activity {

	Context context;
	Context itemContext;
	String[] titles;
	/** "default" while the default schedule is on, else "custom". */
	String selectedValue = "";
	final String defaultValue = "default";
	final AppState appState = new AppState();
	final BroadcastReceiver receiver = new ScheduledListReceiver(this);
	private long pausedAt = 0;

	/** Debug trace hook; it records nothing. */
	static void logDebug() {
	}

	/** The default schedule is being restored: its row is the chosen one. */
	final void reloadItems() {
		selectedValue = defaultValue;
	}

	/** Shows the rows again and restarts the account's scheduler on the stored schedule. */
	final void refreshList() {
		((ListView) findViewById(R.id.listSchedules)).setAdapter(new ScheduleListAdapter(this, this));
		SyncScheduler.getInstance(getApplication(), HashUtil.defaultKey).cancelSchedule(HashUtil.defaultKey);
		SyncScheduler.getInstance(getApplication(), HashUtil.defaultKey).startSync(HashUtil.defaultKey);
		startService(new Intent(this, PingService.class).setAction("START_SYNC").putExtra("EMAIL", HashUtil.defaultKey));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		context = this;
		setContentView(R.layout.scheduledlist);
		titles = new String[] { getString(R.string.customschedule), getString(R.string.default_schedule) };
		selectedValue = AppState.isActive(this) ? defaultValue : "custom";
		final ListView list = (ListView) findViewById(R.id.listSchedules);
		list.setAdapter(new ScheduleListAdapter(this, this));
		list.setOnItemClickListener(new ScheduleItemClickListener(this));
	}

	/** A saved custom schedule opens a new list of its own, which replaces this one. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		if (PolicyManager.deviceWiped || (requestCode == 1 && resultCode == RESULT_OK)) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EASSync.paused = true;
		pausedAt = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		if (EASSync.paused) {
			PausePinEntry.askIfDue(this, pausedAt);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
