package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Auto sync wizard: on the direct push tab ("tab_DP") or the scheduled sync tab ("tab_SYNC") the
 * days are chosen (every day, week days, or custom days in SyncChooseDays, request 1); the hours
 * follow in AutosyncTimeSettings (request 2), which saves the schedule row.
 */
public class AutoSyncSettings extends Activity {

	/** Tab shown: "tab_DP" or "tab_SYNC"; selectedTab is the one the hours are set for. */
	static String currentTab = "tab_DP";
	static String selectedTab = "tab_DP";
	static String previousTab = "";
	/** "every", "week" or "custom". */
	String selectedRadio = "";
	/** DIRECT_PUSH and PERIODIC_SYNC of the settings row. */
	int directPushState = 0;
	int scheduleState = 0;
	String settingValue = "";
	private RadioButton[] pushRadios;
	private RadioButton[] syncRadios;

	/** Debug trace hook; it records nothing. */
	static void AccountUtils() {
	}

	/** DAY_SELECTION ("Every", "Week", "Custom") of the schedule row of a type, "" when there is none. */
	final String loadSetting(final String type) {
		final String[] row = loadRow(type);
		return row == null ? "" : row[4];
	}

	/** START_TIME, END_TIME, SYNC_DAYS, FREQUENCY and DAY_SELECTION of the row of a type, or null. */
	private String[] loadRow(final String type) {
		final AccountDatabase db = new AccountDatabase(this);
		try {
			final Cursor c = db.queryAccounts("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash(), "SYNC_TYPE", type);
			String[] row = null;
			if (c.moveToFirst()) {
				row = new String[] { c.getString(c.getColumnIndexOrThrow("START_TIME")), c.getString(c.getColumnIndexOrThrow("END_TIME")),
						c.getString(c.getColumnIndexOrThrow("SYNC_DAYS")), c.getString(c.getColumnIndexOrThrow("FREQUENCY")),
						c.getString(c.getColumnIndexOrThrow("DAY_SELECTION")) };
			}
			c.close();
			return row;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.close();
		}
	}

	/** Checks the radio of a stored day selection on the current tab; any other text is shown as an alert. */
	final void applySetting(final String value) {
		final RadioButton[] radios = "tab_SYNC".equals(currentTab) ? syncRadios : pushRadios;
		final int index = "Every".equals(value) ? 0 : "Week".equals(value) ? 1 : "Custom".equals(value) ? 2 : -1;
		if (index >= 0) {
			radios[index].setChecked(true);
			selectedRadio = value.toLowerCase();
		} else if (value != null && value.length() > 0) {
			showAlert(value);
		}
	}

	/** The scheduled sync tab's day choice is read from its radios before going on. */
	final void setScheduleFromRadio() {
		selectedRadio = syncRadios[0].isChecked() ? "every" : syncRadios[1].isChecked() ? "week" : "custom";
		continueWithScheduleType();
	}

	/** Custom days are chosen first; otherwise the hours follow at once. */
	final void continueWithScheduleType() {
		selectedTab = currentTab;
		if ("custom".equals(selectedRadio)) {
			startActivityForResult(new Intent(this, SyncChooseDays.class), 1);
		} else {
			openTimeSettings(0);
		}
	}

	/** AutosyncTimeSettings with the stored row of the tab's type (STIME -1 when there is none). */
	private void openTimeSettings(final int customDays) {
		final String type = "tab_SYNC".equals(selectedTab) ? "ScheduleSync" : "DirectPush";
		final String[] row = loadRow(type);
		final Intent intent = new Intent(this, AutosyncTimeSettings.class);
		intent.putExtra("STIME", row == null ? -1 : Integer.parseInt(row[0]));
		intent.putExtra("ETIME", row == null ? -1 : Integer.parseInt(row[1]));
		intent.putExtra("ALLDAYCOUNT", row == null ? 0 : Integer.parseInt(row[2]));
		intent.putExtra("FREQUENCY", row == null ? 0 : Integer.parseInt(row[3]));
		intent.putExtra("DBDAY", row == null ? "" : row[4]);
		intent.putExtra("SYNCTYPE", type);
		intent.putExtra("SELECTEDRADIO", selectedRadio);
		intent.putExtra("CUSTOMDAY", customDays);
		startActivityForResult(intent, 2);
	}

	final void showAlert(final String message) {
		new AlertDialog.Builder(this).setTitle(R.string.Alert).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new FinishOnDismissListener(this)).create().show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		setContentView(R.layout.autosyncsettings);
		final AccountDatabase db = new AccountDatabase(this);
		try {
			final Cursor c = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			if (c.moveToFirst()) {
				directPushState = c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH"));
				scheduleState = c.getInt(c.getColumnIndexOrThrow("PERIODIC_SYNC"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		final TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();
		tabs.addTab(tabs.newTabSpec("tab_DP").setIndicator(getString(R.string.autosync_directpush)).setContent(R.id.tabDirectPush));
		tabs.addTab(tabs.newTabSpec("tab_SYNC").setIndicator(getString(R.string.autosync_scheduledsync))
				.setContent(R.id.tabScheduledSync));
		final TextView title = (TextView) findViewById(R.id.lblAutoSyncTitle);
		title.setText(R.string.autosync_directpush);
		pushRadios = new RadioButton[] { (RadioButton) findViewById(R.id.rbDpEvery), (RadioButton) findViewById(R.id.rbDpWeek),
				(RadioButton) findViewById(R.id.rbDpCustom) };
		syncRadios = new RadioButton[] { (RadioButton) findViewById(R.id.rbSyncEvery), (RadioButton) findViewById(R.id.rbSyncWeek),
				(RadioButton) findViewById(R.id.rbSyncCustom) };
		pushRadios[0].setOnClickListener(new EveryRadioListener(this, pushRadios[0]));
		pushRadios[1].setOnClickListener(new WeekRadioListener(this, pushRadios[1]));
		pushRadios[2].setOnClickListener(new CustomRadioListener(this, pushRadios[2]));
		syncRadios[0].setOnClickListener(new EveryScheduleListener(this, syncRadios[0]));
		syncRadios[1].setOnClickListener(new WeekScheduleListener(this, syncRadios[1]));
		syncRadios[2].setOnClickListener(new CustomScheduleListener(this, syncRadios[2]));
		findViewById(R.id.btnDpNext).setOnClickListener(new ScheduleTypeClickListener(this, pushRadios[0], pushRadios[1], pushRadios[2]));
		findViewById(R.id.btnSyncNext).setOnClickListener(new ScheduleValidationListener(this, syncRadios[0], syncRadios[1], syncRadios[2]));
		currentTab = "tab_DP";
		tabs.setOnTabChangedListener(new TabChangeListener(this, title));
		applySetting(loadSetting("DirectPush"));
	}

	/** 1 the custom days (CUSTOMDAY mask); 2 the hours, saved: the schedule list replaces this screen. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		if (PolicyManager.deviceWiped || (requestCode == 2 && resultCode == RESULT_OK)) {
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			openTimeSettings(data.getIntExtra("CUSTOMDAY", 0));
		}
	}
}
