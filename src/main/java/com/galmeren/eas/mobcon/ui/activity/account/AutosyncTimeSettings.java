/*
 * Lets the user pick a start hour, an end hour and, on the scheduled-sync tab, a frequency for
 * automatic sync, then stores the choice in a periodic-sync table whose name ends with
 * HashUtil.currentKeyHash(). onCreate reads the DIRECT_PUSH and PERIODIC_SYNC flags from the
 * settings table and the values passed in the launching intent, then fills three text views whose
 * tags carry the selected list index. toggleSync either shows a confirmation dialog or saves
 * through savePeriodicSync or addPeriodicSync and then calls openScheduleList. openScheduleList
 * finishes this screen, opens ScheduledList and restarts the sync scheduler. The active tab is
 * read from the static AutoSyncSettings.selectedTab throughout.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.SyncSchedule;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Each database helper here opens its own AccountDatabase and closes it in a finally block;
 * exceptions are printed and swallowed, so a failed read yields a default value instead of an
 * error.
 */
public class AutosyncTimeSettings extends Activity {

	/**
	 * Set to this activity at the start of onCreate; every helper that opens AccountDatabase uses
	 * it, so none of them may run before onCreate.
	 */
	Context context;
    /**
     * Captured in onPause because onDestroy needs to know whether the activity was finishing when
     * it last left the foreground.
     */
    private boolean wasFinishing;

    AppState extrasBuilder = new AppState();
    /**
     * Indexed by hour of day 0 to 23; the start and end views store that index as their tag, e.g.
     * tag 19 shows "7 PM".
     */
    final String[] timeLabels = { "12 AM", "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM",
            "12 PM", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM" };
    /**
     * Position i matches the minute values 15, 30, 60, 120 and 240 used by onCreate's
     * frequencyIndex mapping, so the two orders must stay aligned.
     */
    final String[] frequencyLabels = { "15 Min", "30 Min", "1 Hr", "2 Hrs", "4 Hrs" };

    Button incFreqButton, decEndButton, setButton;
    public String[] tempValues = new String[1];
    public String[] tempKeys = new String[1];

    /**
     * selectedRadio and dayOption come from intent extras; an empty selectedRadio tells
     * savePeriodicSync to fall back to dayOption.
     */
    String startTimeText = null, endTimeText = null, selectedRadio = "", frequencyText = null;
    String syncType = "", dayOption = "";
    int startTime = 0, endTime = 0, customDayCount = 0;
    /**
     * daySelectionMask is a field, so when no radio or day option matches in the save methods it
     * keeps its last value (0 at first). startTimeExtra keeps the raw STIME extra even after
     * onCreate replaces startTime with defaults; -1 selects addPeriodicSync over savePeriodicSync.
     */
    int dayCount = 1, daySelectionMask = 0, frequencyMinutes = 0, frequencyIndex = 0, startTimeExtra = 0;
    public int periodicSyncFlag = 0, directPushFlag = 0;
    public static SyncSchedule[] syncEntries = null;
    /**
     * Set by toggleSync to 1 on the scheduled-sync tab or 2 on the direct-push tab, before any
     * confirmation dialog is shown.
     */
    public static int pendingAction = 0;

    /**
     * Returns the flag of the mode opposite to the argument: "ScheduleSync" reads DIRECT_PUSH and
     * "DirectPush" reads PERIODIC_SYNC, so toggleSync learns whether the other mode is on. Any
     * other argument, or any exception such as an empty cursor, returns 0.
     */
    private int readSyncFlag(String targetColumn) {
        final AccountDatabase db = new AccountDatabase(context);
        int flagValue = 0;
        try {
            Cursor cursor = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
            // Only the first row of the settings table is consulted.
            cursor.moveToFirst();
            if (targetColumn.equals("ScheduleSync")) {
                flagValue = cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
            } else if (targetColumn.equals("DirectPush")) {
                flagValue = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally { db.close(); }
        return flagValue;
    }

    /**
     * Returns true only when both DIRECT_PUSH and PERIODIC_SYNC are 0 in the first settings row;
     * any exception leaves it false.
     */
    private boolean areAllSyncsOff() {
        final AccountDatabase db = new AccountDatabase(context);
        boolean result = false;
        try {
            Cursor cursor = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
            cursor.moveToFirst();
            int pushFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
            int schedFlag = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
            cursor.close();
            result = (pushFlag == 0 && schedFlag == 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally { db.close(); }
        return result;
    }

    /**
     * Three outcomes: if the other mode's flag is 1, ask to turn it off; else if both modes are
     * off, ask to turn this mode on; else save at once and move to the schedule list. On the
     * dialog paths nothing is saved here; the decision is handed to the listener objects.
     */
    public final void toggleSync() {
        final AccountDatabase db = new AccountDatabase(context);
        try {
            // "ScheduleSync" on the scheduled-sync tab, otherwise "DirectPush"; readSyncFlag maps
            // it to the other mode's column.
            String targetColumn = (AutoSyncSettings.selectedTab.equalsIgnoreCase("tab_SYNC") ? "ScheduleSync" : "DirectPush");
            int currentFlagValue;
            String promptMsg;

            if (AutoSyncSettings.selectedTab.equalsIgnoreCase("tab_SYNC")) {
                currentFlagValue = readSyncFlag(targetColumn);
                // Set before the dialog appears so the value is already in place when the user
                // answers.
                pendingAction = 1;
                promptMsg = "Direct Push will be turned OFF, Proceed?";
            } else {
                currentFlagValue = readSyncFlag(targetColumn);
                pendingAction = 2;
                promptMsg = "Periodic Sync will be turned OFF, Proceed?";
            }


            // Only exactly 1 counts as on; any other stored value falls through to the else
            // branch.
            if (currentFlagValue == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Alert).setMessage(promptMsg).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new SyncTypeConfirmListener(AutosyncTimeSettings.this, new AccountDatabase(context)))
                        .setNegativeButton(R.string.cancel_button, new EmptyDialogListener(this)).create().show();
            } else {
                // Reached when the other mode is off; if this mode is also off, the user is asked
                // to switch it on instead of saving.
                if (areAllSyncsOff()) {
                    String alertMsg = AutoSyncSettings.selectedTab.equalsIgnoreCase("tab_SYNC")
                            ? "Periodic Sync will be turned ON, Proceed?" : "Direct Push will be turned ON, Proceed?";
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.Alert).setMessage(alertMsg).setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, new SyncModeConfirmListener(AutosyncTimeSettings.this, new AccountDatabase(context)))
                            .setNegativeButton(R.string.cancel_button, new EmptyDialogListenerAlt(this)).create().show();
                } else {
                    // A -1 STIME extra means no existing window was passed in, so a new row is
                    // added; otherwise the row for syncType is written.
                    if (startTimeExtra == -1) {
                        addPeriodicSync();
                    } else {
                        savePeriodicSync();
                    }
                    openScheduleList(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally { db.close(); }
    }

	/**
	 * finish() is called first, so this screen is removed while ScheduledList starts with request
	 * code 11. The scheduler for HashUtil.defaultKey is then cancelled and started again, in that
	 * order.
	 */
	public final void openScheduleList(Context context) {
        finish();
        Intent dashIntent = new Intent(AutosyncTimeSettings.this, ScheduledList.class);
        dashIntent.putExtras(extrasBuilder.buildExtras(context));
        startActivityForResult(dashIntent, 11);
		SyncScheduler.getInstance(getApplication(), HashUtil.defaultKey).cancelSchedule(HashUtil.defaultKey);
		SyncScheduler.getInstance(getApplication(), HashUtil.defaultKey).startSync(HashUtil.defaultKey);
	}

    /**
     * Shows a one-button dialog whose OK listener receives this activity.
     */
    final void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_account_setup).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new FinishDialogListener(this)).create().show();
    }

	/**
	 * Writes the window for the row of syncType. Start and end hours come from the view tags, not
	 * the labels, so the tags must hold the 0 to 23 indexes set in onCreate.
	 */
	public final void savePeriodicSync() {
		final AccountDatabase db = new AccountDatabase(context);
		try {
			TextView startTimeView = (TextView) findViewById(R.id.tvAutosyncStarttime);
			TextView endTimeView = (TextView) findViewById(R.id.tvAutosyncEndtime);
			TextView frequencyView = (TextView) findViewById(R.id.tvFrequency);

			startTimeText = startTimeView.getText().toString();
			endTimeText = endTimeView.getText().toString();
			frequencyText = frequencyView.getText().toString();

			int startHour = Integer.parseInt(startTimeView.getTag().toString());
			int endHour = Integer.parseInt(endTimeView.getTag().toString());
			int freqValue = 0;
            // Frequency is stored in minutes only when syncType is "ScheduleSync"; any other type
            // gets 0. Example: "2 Hrs" becomes 120.
            if (syncType.equals("ScheduleSync")) {
                if (frequencyText.equals("15 Min")) freqValue = 15;
                else if (frequencyText.equals("30 Min")) freqValue = 30;
                else if (frequencyText.equals("1 Hr")) freqValue = 60;
                else if (frequencyText.equals("2 Hrs")) freqValue = 120;
                else if (frequencyText.equals("4 Hrs")) freqValue = 240;
            }


			String daySelectionLabel = "";
			// An empty selectedRadio means no radio choice was passed, so the stored label in
			// dayOption decides; an unknown dayOption defaults to "Every".
			if (selectedRadio.equals("")) {
				if (dayOption.equals("Every")) daySelectionLabel = "Every";
				else if (dayOption.equals("Week")) daySelectionLabel = "Week";
				else if (dayOption.equals("Custom")) daySelectionLabel = "Custom";
				else daySelectionLabel = "Every";
			} else if (selectedRadio.equals("every")) {
				daySelectionLabel = "Every";
			} else if (selectedRadio.equals("week")) {
				daySelectionLabel = "Week";
			} else if (selectedRadio.equals("custom") || selectedRadio.equals("")) {
				daySelectionLabel = "Custom";
			} else daySelectionLabel = "Every";


	        // The six columns and values are filled in matching positions; SYNC_TYPE is not among
	        // them because syncType is passed to insertRow as a separate pair.
	        String[] columns = new String[6];
	        String[] values = new String[6];
	        columns[0] = "START_TIME";
			columns[1] = "END_TIME";
			columns[2] = "SYNC_DAYS";
			columns[3] = "FREQUENCY";
			columns[4] = "ISACTIVE";
			columns[5] = "DAY_SELECTION";

			// day bitmask: 127 = every day, 62 = weekdays
			if (selectedRadio.equals("")) {
				// For Custom the CUSTOMDAY extra is stored unchanged as the mask; if neither radio
				// nor day option matches, the mask keeps its previous field value.
				if (dayOption.equals("Every")) daySelectionMask = 127;
				else if (dayOption.equals("Week")) daySelectionMask = 62;
				else if (dayOption.equals("Custom")) daySelectionMask = customDayCount;
			} else if (selectedRadio.equals("every")) daySelectionMask = 127;
			else if (selectedRadio.equals("week")) daySelectionMask = 62;
			else if (selectedRadio.equals("custom")) daySelectionMask = customDayCount;

			values[0] = String.valueOf(startHour);
			values[1] = String.valueOf(endHour);
			values[2] = String.valueOf(daySelectionMask);
			values[3] = String.valueOf(freqValue);
			// ISACTIVE is always written as 1.
			values[4] = String.valueOf(1);
			values[5] = daySelectionLabel;

			String tableName = "DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash();
			db.insertRow(tableName, "SYNC_TYPE", syncType, columns, values);

			// Reached only when every step above succeeded; any exception skips it.
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		} finally { db.close(); }
	}

	/**
	 * Builds a new row for the current tab. Unlike savePeriodicSync, the sync type and the
	 * frequency check come from AutoSyncSettings.selectedTab rather than the SYNCTYPE extra, and
	 * dayOption is never consulted.
	 */
	public final void addPeriodicSync() {
		final AccountDatabase db = new AccountDatabase(context);
		try {
			TextView startTimeView = (TextView) findViewById(R.id.tvAutosyncStarttime);
			TextView endTimeView = (TextView) findViewById(R.id.tvAutosyncEndtime);
			TextView frequencyView = (TextView) findViewById(R.id.tvFrequency);

			startTimeText = startTimeView.getText().toString();
			endTimeText = endTimeView.getText().toString();
			frequencyText = frequencyView.getText().toString();

			int startHour = Integer.parseInt(startTimeView.getTag().toString());
			int endHour = Integer.parseInt(endTimeView.getTag().toString());
			int freqValue = 0;
			if (AutoSyncSettings.selectedTab.equalsIgnoreCase("tab_SYNC")) {
                if (frequencyText.equals("15 Min")) freqValue = 15;
                else if (frequencyText.equals("30 Min")) freqValue = 30;
                else if (frequencyText.equals("1 Hr")) freqValue = 60;
                else if (frequencyText.equals("2 Hrs")) freqValue = 120;
                else if (frequencyText.equals("4 Hrs")) freqValue = 240;
            }


			// With an empty selectedRadio the label becomes "Custom", while the mask lines below
			// leave daySelectionMask at its previous value for that case.
			String daySelectionLabel = "Every";
			if (selectedRadio.equals("every")) daySelectionLabel = "Every";
			else if (selectedRadio.equals("week")) daySelectionLabel = "Week";
			else if (selectedRadio.equals("custom") || selectedRadio.equals("")) daySelectionLabel = "Custom";

			// day bitmask: 127 = every day, 62 = weekdays
			if (selectedRadio.equals("every")) daySelectionMask = 127;
			else if (selectedRadio.equals("week")) daySelectionMask = 62;
			else if (selectedRadio.equals("custom")) daySelectionMask = customDayCount;

			// Same mapping as toggleSync, so the new row's SYNC_TYPE matches the tab the user is
			// on.
			String syncTypeValue = AutoSyncSettings.selectedTab.equalsIgnoreCase("tab_SYNC") ? "ScheduleSync" : "DirectPush";

	        // Seven slots because SYNC_TYPE is included here, unlike in savePeriodicSync.
	        String[] columns = new String[7];
	        String[] values = new String[7];
	        columns[0] = "SYNC_TYPE";
			columns[1] = "START_TIME";
			columns[2] = "END_TIME";
			columns[3] = "SYNC_DAYS";
			columns[4] = "FREQUENCY";
			columns[5] = "ISACTIVE";
			columns[6] = "DAY_SELECTION";

			values[0] = syncTypeValue;
			values[1] = String.valueOf(startHour);
			values[2] = String.valueOf(endHour);
			values[3] = String.valueOf(daySelectionMask);
			values[4] = String.valueOf(freqValue);
			values[5] = String.valueOf(1);
			values[6] = daySelectionLabel;

			String tableName = "DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash();
			// Passes all seven column/value pairs, including ISACTIVE 1, in the same order as the
			// column names. deleteRows inserts them as a new row (there is no row of this type yet).
			db.deleteRows(tableName, columns, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally { db.close(); }
	}

	/**
	 * Returns false (the range is refused) only when the span in hours equals the frequency
	 * number below, as Customschedule's check does: 9 to 11 with "2 Hrs" gives 2 == 2 and returns
	 * false, while 9 to 19 with "1 Hr", a zero span or a span across midnight return true.
	 */
	public final boolean isValidTimeRange() {
		TextView startTimeView = (TextView) findViewById(R.id.tvAutosyncStarttime);
		TextView endTimeView = (TextView) findViewById(R.id.tvAutosyncEndtime);
		TextView frequencyView = (TextView) findViewById(R.id.tvFrequency);

		startTimeText = startTimeView.getText().toString();
		endTimeText = endTimeView.getText().toString();
		frequencyText = frequencyView.getText().toString();

		// Tags hold hour indexes, so the span below is a whole number of hours.
		int startHour = Integer.parseInt(startTimeView.getTag().toString());
		int endHour = Integer.parseInt(endTimeView.getTag().toString());


		// Hour labels map to hour counts (1, 2, 4), not minutes, so they compare directly with the
		// span in hours; minute labels keep 15 and 30.
		int freqValue = 0;
		if (frequencyText.equals("15 Min")) {
			freqValue = 15;
		} else if (frequencyText.equals("30 Min")) {
			freqValue = 30;
		} else if (frequencyText.equals("1 Hr")) {
			freqValue = 1;
		} else if (frequencyText.equals("2 Hrs")) {
			freqValue = 2;
		} else if (frequencyText.equals("4 Hrs")) {
			freqValue = 4;
		}
		int timeDiff = endHour - startHour;
		// Holds the method's result, where true means the range is accepted despite the variable's
		// name.
		boolean invalidRange = true;
		if (timeDiff >= 0) {
			if (timeDiff > 0) {
				// Because freqValue < 15 excludes "15 Min" and "30 Min", those two never refuse a
				// range; an unknown label gives 0, which never equals a positive span.
				invalidRange = (freqValue < 15 && timeDiff == freqValue) ? false : true;
			} else {
				invalidRange = timeDiff != 0 ? false : true;
			}
		}
		return invalidRange;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because the database helpers called later read this field.
		context = this;
		final AccountDatabase db = new AccountDatabase(this);
		// requestFeature must come before setContentView; Android throws if a window feature is
		// requested after content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.autosync_timesetting);

			TextView titleLabel = (TextView) findViewById(R.id.lblAutosyncTimeSettings);
	        decEndButton = (Button) findViewById(R.id.btnDecAutosyncEndtime);
	        setButton = (Button) findViewById(R.id.btnSetAutosyncTimeSetting);
	        incFreqButton = (Button) findViewById(R.id.btnIncFrequency);

	        // Focus skips the frequency row here; that row is made visible only for tab_SYNC
	        // further down.
	        if (AutoSyncSettings.selectedTab == "tab_DP") {
	        	titleLabel.setText(R.string.autosync_directpush);
	        	decEndButton.setNextFocusDownId(R.id.btnSetAutosyncTimeSetting);
	        	setButton.setNextFocusUpId(R.id.btnDecAutosyncEndtime);
	        } else if (AutoSyncSettings.selectedTab == "tab_SYNC") {
	        	titleLabel.setText(R.string.autosync_scheduledsync);
	        	incFreqButton.setNextFocusUpId(R.id.btnDecAutosyncEndtime);
	        }

			// Loads both mode flags once; the branches below use them to choose between stored
			// values and defaults.
			Cursor cursor = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			cursor.moveToFirst();
			directPushFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
			periodicSyncFlag = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
			cursor.close();

			Bundle extras = getIntent().getExtras();
			// STIME is read twice: startTime may be overwritten with defaults below, while
			// startTimeExtra keeps the original for toggleSync.
			startTimeExtra = extras.getInt("STIME");
			startTime = extras.getInt("STIME");
			endTime = extras.getInt("ETIME");
			dayCount = extras.getInt("ALLDAYCOUNT");
			syncType = extras.getString("SYNCTYPE");
			selectedRadio = extras.getString("SELECTEDRADIO");
			dayOption = extras.getString("DBDAY");
			customDayCount = extras.getInt("CUSTOMDAY");
			frequencyMinutes = extras.getInt("FREQUENCY");


			LinearLayout freqLayout = (LinearLayout) findViewById(R.id.lnrLayoutFreq);
			if (AutoSyncSettings.selectedTab.equalsIgnoreCase("tab_SYNC")) freqLayout.setVisibility(View.VISIBLE);

			final TextView startTimeView = (TextView) findViewById(R.id.tvAutosyncStarttime);
			final TextView endTimeView = (TextView) findViewById(R.id.tvAutosyncEndtime);
			final TextView frequencyView = (TextView) findViewById(R.id.tvFrequency);


			// Converts stored minutes to a frequencyLabels position, e.g. 60 gives 2 ("1 Hr"); any
			// other value leaves the index at 0, shown as "15 Min".
			if (frequencyMinutes == 15) {
				frequencyIndex = 0;
			} else if (frequencyMinutes == 30) {
				frequencyIndex = 1;
			} else if (frequencyMinutes == 60) {
				frequencyIndex = 2;
			} else if (frequencyMinutes == 120) {
				frequencyIndex = 3;
			} else if (frequencyMinutes == 240) {
				frequencyIndex = 4;
			}

			String pushOnMessage = "Daycount if..." + (directPushFlag == 1);

	        // Entered when a radio choice was passed or the start time is -1. Stored hours are
	        // shown when the scheduled-sync tab has periodic sync on or direct push is on, each
	        // with a real start time; otherwise direct push off or a -1 start time picks a default
	        // window.
	        if (!selectedRadio.equals("") || startTime == -1) {
	        	if (periodicSyncFlag == 1 && AutoSyncSettings.selectedTab.equalsIgnoreCase("tab_SYNC") && startTime != -1) {
					// timeLabels[startTime] needs a value from 0 to 23; any other value throws,
					// the catch prints it, and the button listeners below are never attached.
					startTimeView.setTag(String.valueOf(startTime));
					startTimeView.setText(timeLabels[startTime]);
					endTimeView.setTag(String.valueOf(endTime));
					endTimeView.setText(timeLabels[endTime]);
					frequencyView.setTag(String.valueOf(frequencyIndex));
					frequencyView.setText(frequencyLabels[frequencyIndex]);
					String branchMessage = "Daycount if..." + periodicSyncFlag;
				} else if (directPushFlag == 1 && startTime != -1) {
					startTimeView.setTag(String.valueOf(startTime));
					startTimeView.setText(timeLabels[startTime]);
					endTimeView.setTag(String.valueOf(endTime));
					endTimeView.setText(timeLabels[endTime]);
					frequencyView.setTag(String.valueOf(frequencyIndex));
					frequencyView.setText(frequencyLabels[frequencyIndex]);
					String branchMessage = "Daycount if..." + directPushFlag;
				} else if (directPushFlag == 0 || startTime == -1) {
					// Default window is 9 AM to 7 PM (indexes 9 and 19); the frequency keeps the
					// index derived above.
					startTime = 9;
					endTime = 19;
					startTimeView.setTag(String.valueOf(startTime));
					startTimeView.setText(timeLabels[startTime]);
					endTimeView.setTag(String.valueOf(endTime));
					endTimeView.setText(timeLabels[endTime]);
					frequencyView.setTag(String.valueOf(frequencyIndex));
					frequencyView.setText(frequencyLabels[frequencyIndex]);
					String branchMessage = "iDP if..." + directPushFlag;
				} else if (periodicSyncFlag == 0 && AutoSyncSettings.selectedTab.equalsIgnoreCase("tab_SYNC")) {
					startTime = 19;
					endTime = 9;
					frequencyIndex = 2;
					startTimeView.setTag(String.valueOf(startTime));
					startTimeView.setText(timeLabels[startTime]);
					endTimeView.setTag(String.valueOf(endTime));
					endTimeView.setText(timeLabels[endTime]);
					frequencyView.setTag(String.valueOf(frequencyIndex));
					frequencyView.setText(frequencyLabels[frequencyIndex]);
				} else {
	        		startTimeView.setTag(String.valueOf(startTime));
					startTimeView.setText(timeLabels[startTime]);
					endTimeView.setTag(String.valueOf(endTime));
					endTimeView.setText(timeLabels[endTime]);
					frequencyView.setTag(String.valueOf(frequencyIndex));
					frequencyView.setText(frequencyLabels[frequencyIndex]);
	        	}
	        } else {
	        	// No radio choice and a real start time: the passed hours and frequency are shown
	        	// unchanged.
	        	startTimeView.setTag(String.valueOf(startTime));
				startTimeView.setText(timeLabels[startTime]);
				endTimeView.setTag(String.valueOf(endTime));
				endTimeView.setText(timeLabels[endTime]);
				frequencyView.setTag(String.valueOf(frequencyIndex));
				frequencyView.setText(frequencyLabels[frequencyIndex]);
	        }

	        (findViewById(R.id.btnIncAutosyncStarttime)).setOnClickListener(new HourUpListener(this, startTimeView));
	        (findViewById(R.id.btnDecAutosyncStarttime)).setOnClickListener(new HourDownListener(this, startTimeView));
	        (findViewById(R.id.btnIncAutosyncEndtime)).setOnClickListener(new HourUpWrapListener(this, endTimeView));
	        (findViewById(R.id.btnDecAutosyncEndtime)).setOnClickListener(new HourDownWrapListener(this, endTimeView));
	        (findViewById(R.id.btnIncFrequency)).setOnClickListener(new MinuteUpListener(this, frequencyView));
	        (findViewById(R.id.btnDecFrequency)).setOnClickListener(new MinuteDownListener(this, frequencyView));
	        (findViewById(R.id.btnSetAutosyncTimeSetting)).setOnClickListener(new SaveSettingsListener(this));
	        (findViewById(R.id.btnCancelAutosyncTimeSetting)).setOnClickListener(new CancelSettingsListener(this));

		} catch (Exception e) {
			// Any exception here skips the rest of setup, including attaching the button
			// listeners, and the activity stays open.
			e.printStackTrace();
		} finally { db.close(); }
	}

    @Override
    protected void onDestroy() {
        // AppState.reminderActive is cleared only when the activity was not finishing at its last
        // pause, e.g. destroyed by the system rather than through finish().
        if (!wasFinishing) AppState.reminderActive = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // isFinishing() is sampled here because onDestroy reads this stored value rather than
        // asking again.
        wasFinishing = isFinishing();
        super.onPause();
    }

}
