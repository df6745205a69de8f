/*
 * Holds the range in startCalendar and endCalendar and shows it in four fields in device formats.
 * dateFormat and timeFormat are pinned to UTC and match the yyyy-MM-dd and HH:mm:ss result
 * strings. The date and time dialogs and the OK button are wired through listeners that each get
 * this activity and share its calendars, fields and formats. Without a given range, start is now
 * and end is the same time one day later.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Start and end of an out of office range, picked in date and time dialogs; OK returns START_DATE,
 * END_DATE (yyyy-MM-dd) and START_TIME, END_TIME (HH:mm:ss), in UTC, when the end is after the
 * start. A range given in the same extras is shown first.
 */
public class OutOfOfficeDatePicker extends Activity {

	/**
	 * Calendar.getInstance uses the current time in the device's default zone.
	 */
	final Calendar startCalendar = Calendar.getInstance();
	final Calendar endCalendar = Calendar.getInstance();
	EditText startDateField;
	EditText startTimeField;
	EditText endDateField;
	EditText endTimeField;
	final DatePickerDialog.OnDateSetListener startDateTheme = new OutOfOfficeStartDateSetListener(this);
	final DatePickerDialog.OnDateSetListener endDateTheme = new OutOfOfficeEndDateSetListener(this);
	final TimePickerDialog.OnTimeSetListener startTimeTheme = new OutOfOfficeStartTimeSetListener(this);
	final TimePickerDialog.OnTimeSetListener endTimeTheme = new OutOfOfficeEndTimeSetListener(this);
	/**
	 * Locale.US keeps the digits and pattern fixed whatever the device language.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
	/**
	 * This one keeps the default time zone: on a device at UTC+2, a given start time of 08:00:00
	 * shows as "10:00 AM".
	 */
	final SimpleDateFormat timeDisplayFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
	final BroadcastReceiver receiver = new OutOfOfficePickerReceiver(this);

	/** Debug trace hook; it records nothing. */
	static void logDebug() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outofofficedatepicker);
		// Set before any formatting; the listeners rely on UTC output from these two formats.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		startDateField = (EditText) findViewById(R.id.txtOofStartDate);
		startTimeField = (EditText) findViewById(R.id.txtOofStartTime);
		endDateField = (EditText) findViewById(R.id.txtOofEndDate);
		endTimeField = (EditText) findViewById(R.id.txtOofEndTime);
		// Default end: one day after now, so 09:15 today gives 09:15 tomorrow.
		endCalendar.add(Calendar.DATE, 1);
		final String start = getIntent().getStringExtra("START_DATE");
		// Only a non-empty START_DATE triggers parsing; otherwise the default range is shown.
		if (start != null && start.length() > 0) {
			// Parsed in UTC, matching the zone of the returned strings.
			final SimpleDateFormat given = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			given.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				startCalendar.setTime(given.parse(start + " " + getIntent().getStringExtra("START_TIME")));
				// A missing END_DATE or END_TIME makes the text "null ..." and the parse throws,
				// after startCalendar was already set.
				endCalendar.setTime(given.parse(getIntent().getStringExtra("END_DATE") + " "
						+ getIntent().getStringExtra("END_TIME")));
				// getDateFormat gives the device's short date format in the default zone.
				startDateField.setText(DateFormat.getDateFormat(this).format(startCalendar.getTime()));
				startTimeField.setText(timeDisplayFormat.format(startCalendar.getTime()));
				endDateField.setText(DateFormat.getDateFormat(this).format(endCalendar.getTime()));
				endTimeField.setText(timeDisplayFormat.format(endCalendar.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		startDateField.setOnClickListener(new OutOfOfficeStartDateClickListener(this));
		endDateField.setOnClickListener(new OutOfOfficeEndDateClickListener(this));
		// the *TimeClickListener names are swapped: EndTime... opens the start time dialog
		startTimeField.setOnClickListener(new OutOfOfficeEndTimeClickListener(this));
		endTimeField.setOnClickListener(new OutOfOfficeStartTimeClickListener(this));
		findViewById(R.id.btnOofPickerOk).setOnClickListener(new OutOfOfficePickerOkListener(this));
		findViewById(R.id.btnOofPickerCancel).setOnClickListener(new OutOfOfficePickerCancelListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and removed in onStop.
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// unregisterReceiver throws when not registered; that is swallowed.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
