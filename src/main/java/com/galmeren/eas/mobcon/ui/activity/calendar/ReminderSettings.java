/*
 * Lets the user choose a reminder offset for an event: On Time, None, or a custom value picked
 * from LABELS with increment and decrement buttons, starting from the REM_VALUE extra. The static
 * toMinutes and toLabel convert between labels and minute strings, and toLabel falls back to "N
 * mins" for other values. The remote-wipe receiver is registered in onResume and unregistered in
 * onStop.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;

public class ReminderSettings extends Activity {
    /**
     * Static and replaced in each onCreate, so it refers to the most recently created instance.
     */
    static Context instance;
    int lastOptionIndex;
    /**
     * Index into LABELS of the current custom value; it equals LABELS.length (15) when REM_VALUE
     * matches no label.
     */
    int selectedIndex;
    int spareIndex;
    String reminderValue;
    private boolean finishing;
    final String[] reminderLabels;
    BroadcastReceiver remoteWipeReceiver;
    /** The custom reminder labels, shortest first; the event screens offer them too. */
    static final String[] LABELS = {"5 mins", "10 mins", "15 mins", "30 mins", "1 hour", "2 hours",
            "3 hours", "4 hours", "8 hours", "0.5 day", "1 day", "2 days", "3 days", "1 week", "2 weeks"};

    public ReminderSettings() {
        this.reminderLabels = LABELS;
        this.remoteWipeReceiver = new ReminderSettingsCloseReceiver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().requestFeature(1);
        setContentView(R.layout.reminders);
        // Highest valid label index, 14 for the 15 labels.
        lastOptionIndex = reminderLabels.length - 1;
        TextView reminderText = (TextView) findViewById(R.id.tvReminder);
        RadioButton customButton = (RadioButton) findViewById(R.id.rdBtnCustom);
        RadioButton onTimeButton = (RadioButton) findViewById(R.id.rdBtnOnTime);
        RadioButton noneButton = (RadioButton) findViewById(R.id.rdBtnNone);
        Button incrementButton = (Button) findViewById(R.id.btnReminderIncr);
        incrementButton.setOnClickListener(new ReminderCycleNextListener(this, reminderText));
        Button decrementButton = (Button) findViewById(R.id.btnReminderDecr);
        decrementButton.setOnClickListener(new ReminderCyclePrevListener(this, reminderText));
        ((Button) findViewById(R.id.btnSetReminder)).setOnClickListener(
                new ReminderOkListener(this, customButton, reminderText, onTimeButton));
        ((Button) findViewById(R.id.btnCancelReminder)).setOnClickListener(new ReminderCancelListener(this));
        customButton.setOnClickListener(new ReminderEnableListener(this, customButton, incrementButton, reminderText,
                decrementButton, noneButton, onTimeButton));
        noneButton.setOnClickListener(new ReminderDisableListener(this, noneButton, incrementButton, reminderText,
                decrementButton, customButton, onTimeButton));
        onTimeButton.setOnClickListener(new ReminderNoneListener(this, onTimeButton, incrementButton, reminderText,
                decrementButton, noneButton, customButton));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reminderValue = extras.getString("REM_VALUE");
            // On Time hides the stepping controls; None changes no widget and leaves the layout
            // defaults in place.
            if (reminderValue.equals("On Time")) {
                onTimeButton.setChecked(true);
                incrementButton.setVisibility(View.GONE);
                reminderText.setVisibility(View.GONE);
                decrementButton.setVisibility(View.GONE);
                noneButton.setChecked(false);
                customButton.setChecked(false);
                reminderText.setText(reminderValue);
            } else if (!reminderValue.equals("None")) {
                int position;
                // Linear search. With no match the loop stops at reminderLabels.length, so "45
                // mins" gives 15.
                for (position = 0; position < reminderLabels.length && !reminderLabels[position].equals(reminderValue); position++) {}
                selectedIndex = position;
                customButton.setChecked(true);
                incrementButton.setVisibility(View.VISIBLE);
                reminderText.setVisibility(View.VISIBLE);
                decrementButton.setVisibility(View.VISIBLE);
                onTimeButton.setChecked(false);
                noneButton.setChecked(false);
                // The cycle listeners read the current index from this tag as a string.
                reminderText.setTag("" + selectedIndex);
                reminderText.setText(reminderValue);
            }
        }
    }

    /**
     * Minutes before the start of a reminder label: "15 mins" 15, "0.5 day" 720, "On Time" 0; "" (no reminder) for
     * "None".
     */
    static String toMinutes(final String label) {
        if (label == null || label.length() == 0 || label.equals("None")) {
            return "";
        }
        if (label.equals("On Time")) {
            return "0";
        }
        final String[] parts = label.split(" ");
        // Any unit other than min, hour or day counts as a week. For example, "2 weeks" gives 2 ×
        // 10080 = 20160, and "0.5 day" gives 0.5 × 1440 = 720. A label without a space throws
        // ArrayIndexOutOfBoundsException.
        final int unit = parts[1].startsWith("min") ? 1 : parts[1].startsWith("hour") ? 60 : parts[1].startsWith("day") ? 1440 : 10080;
        return String.valueOf(Math.round(Double.parseDouble(parts[0]) * unit));
    }

    /** The label of a reminder given in minutes: one of LABELS, "On Time", "None" when empty, else "N mins". */
    static String toLabel(final String minutes) {
        // Null and blank input both give "None", and surrounding spaces are trimmed before
        // matching.
        final String m = minutes == null ? "" : minutes.trim();
        if (m.length() == 0) {
            return "None";
        }
        if (m.equals("0")) {
            return "On Time";
        }
        // Compares the minute strings exactly, so "20160" returns "2 weeks", while "015" matches
        // nothing and becomes "015 mins".
        for (final String label : LABELS) {
            if (toMinutes(label).equals(m)) {
                return label;
            }
        }
        return m + " mins";
    }

    @Override
    protected void onDestroy() {
        // Clears AppState.reminderActive unless the last onPause saw the activity finishing.
        if (!finishing) {
            AppState.reminderActive = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        finishing = isFinishing();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(this.remoteWipeReceiver);
        } catch (Exception e) {}
    }
}
