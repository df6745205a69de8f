/*
 * Edits a task's recurrence pattern and hands it back as an eleven-entry REC_DETAILS array.
 * onCreate reads REC_TYPE and binds the widgets. It then wires the listeners and calls
 * submitRestoreRecurrence, which fills the widgets from REC_DETAILS or the start and end dates.
 * refreshScreen then shows the pane of the type. The listeners and date dialogs share
 * selectedDays, startCalendar, endCalendar and the button texts. updateRecurrence reads all of
 * these back into the array and finishes with RESULT_OK, while cancelRecurrence finishes with
 * RESULT_CANCELED. A receiver for "com.galmeren.eas.remotewipe" lives from onCreate to onDestroy.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The pattern of a recurring task (request 9 of TaskAddEdit). REC_TYPE is "Daily", "Weekly",
 * "Monthly" or "Yearly", REC_SDATE the start (yyyy-MM-dd) and REC_DETAILS the pattern to show
 * again. The result (RESULT_OK) is REC_DETAILS: the ActiveSync recurrence values of the
 * TaskDao columns in {@link #COLUMNS}, "" where unused; the first eight are those of the calendar's
 * REC_DETAILS (CalendarRecurrenceTypes).
 */
public class TaskRecurrenceTypes extends Activity {

	/** TaskDao columns of the REC_DETAILS entries, in their order. */
	static final String[] COLUMNS = { "RECUR_TYPE", "RECUR_INTERVAL", "RECUR_OCCURRENCE", "RECUR_DAY_OF_WEEK",
			"RECUR_DAY_IN_MONTH", "RECUR_INSTANCE", "RECUR_MONTH", "RECUR_UNTIL", "RECUR_START", "REGENERATE",
			"DEAD_OCCUR" };
	/**
	 * The position of the type here is the pane index used everywhere; a missing or unknown
	 * REC_TYPE gives index -1, which Math.max turns into 0, the daily pane.
	 */
	private static final String[] TYPES = { "Daily", "Weekly", "Monthly", "Yearly" };
	/**
	 * Parallel to TYPES: the unit shown after the interval for each pane.
	 */
	private static final String[] UNITS = { "day(s)", "week(s)", "month(s)", "year(s)" };
	/** ActiveSync Type of each pattern when regenerated after completion. */
	private static final String[] REGENERATED = { "0", "1", "2", "5" };

	Context context;
	String recurrenceType;
	/**
	 * Sunday first, so dayNames[i] is the weekday of bit 1 << i in the DayOfWeek mask.
	 */
	String[] dayNames;
	/**
	 * Index is the 0-based month; the stored month is index + 1.
	 */
	String[] monthNames;
	/**
	 * Index + 1 is the WeekOfMonth value, so "last" is 5.
	 */
	final String[] ordinalNames = { "first", "second", "third", "fourth", "last" };
	/**
	 * Entry i is bit 1 << i of the weekly mask; it is filled from the mask in
	 * submitRestoreRecurrence and read back in updateRecurrence.
	 */
	boolean[] selectedDays = new boolean[7];
	/**
	 * Start of the pattern, written as RECUR_START; date dialog 0 changes it.
	 */
	Calendar startCalendar;
	/**
	 * Written as RECUR_UNTIL only when the end-by choice is checked.
	 */
	Calendar endCalendar;
	/**
	 * Only set while refreshScreen formats the two dates, null otherwise.
	 */
	SimpleDateFormat dateFormat;
	BroadcastReceiver screenReceiver;
	RadioButton dailyEveryRadio, dailyWeekdayRadio, weeklyRadio, yearlyDateRadio, yearlyWeekdayRadio;
	RadioButton noEndRadio, endAfterRadio, endByRadio;
	/** The monthly choices (day of month, weekday of month) and regenerate are the three check boxes. */
	CompoundButton monthlyDayRadio, monthlyWeekdayRadio, regenerateRadio;
	/**
	 * The same three CheckBox objects as monthlyDayRadio, monthlyWeekdayRadio and regenerateRadio,
	 * assigned together in onCreate.
	 */
	CheckBox firstBox, secondBox, thirdBox;
	/**
	 * The text of the choice buttons is their state: index() maps it back to a position in
	 * dayNames, monthNames or ordinalNames.
	 */
	Button startDateButton, endDateButton, monthlyOrdinalButton, monthlyDayOfWeekButton, yearlyMonthButton,
			yearlyOrdinalButton, yearlyOrdinalMonthButton, yearlyDayOfWeekButton;
	private Button daysButton;
	private EditText intervalField, monthDayField, yearDayField, occurrencesField;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_recurrence);
		context = this;
		recurrenceType = getIntent().getStringExtra("REC_TYPE");
		final DateFormatSymbols symbols = new DateFormatSymbols();
		// getWeekdays has an empty entry at 0 and Sunday at Calendar.SUNDAY (1), so copying 1 to 8
		// yields Sunday to Saturday in the default locale.
		dayNames = Arrays.copyOfRange(symbols.getWeekdays(), 1, 8);
		// getMonths has thirteen entries, the last one empty, so only the first twelve are kept.
		monthNames = Arrays.copyOfRange(symbols.getMonths(), 0, 12);
		dailyEveryRadio = (RadioButton) findViewById(R.id.dailyEveryRadio);
		dailyWeekdayRadio = (RadioButton) findViewById(R.id.dailyWeekdayRadio);
		weeklyRadio = (RadioButton) findViewById(R.id.weeklyRadio);
		yearlyDateRadio = (RadioButton) findViewById(R.id.yearlyDateRadio);
		yearlyWeekdayRadio = (RadioButton) findViewById(R.id.yearlyWeekdayRadio);
		noEndRadio = (RadioButton) findViewById(R.id.noEndRadio);
		endAfterRadio = (RadioButton) findViewById(R.id.endAfterRadio);
		endByRadio = (RadioButton) findViewById(R.id.endByRadio);
		// Each chained assignment makes the check box reachable under both names.
		monthlyDayRadio = firstBox = (CheckBox) findViewById(R.id.monthlyDayBox);
		monthlyWeekdayRadio = secondBox = (CheckBox) findViewById(R.id.monthlyWeekdayBox);
		regenerateRadio = thirdBox = (CheckBox) findViewById(R.id.regenerateBox);
		startDateButton = (Button) findViewById(R.id.startDateButton);
		endDateButton = (Button) findViewById(R.id.endDateButton);
		monthlyOrdinalButton = (Button) findViewById(R.id.monthlyOrdinalButton);
		monthlyDayOfWeekButton = (Button) findViewById(R.id.monthlyDayOfWeekButton);
		yearlyMonthButton = (Button) findViewById(R.id.yearlyMonthButton);
		yearlyOrdinalButton = (Button) findViewById(R.id.yearlyOrdinalButton);
		yearlyOrdinalMonthButton = (Button) findViewById(R.id.yearlyOrdinalMonthButton);
		yearlyDayOfWeekButton = (Button) findViewById(R.id.yearlyDayOfWeekButton);
		daysButton = (Button) findViewById(R.id.daysButton);
		intervalField = (EditText) findViewById(R.id.intervalField);
		monthDayField = (EditText) findViewById(R.id.monthDayField);
		yearDayField = (EditText) findViewById(R.id.yearDayField);
		occurrencesField = (EditText) findViewById(R.id.occurrencesField);

		dailyEveryRadio.setOnClickListener(new RecurrenceDailyEveryRadioListener(this));
		dailyWeekdayRadio.setOnClickListener(new RecurrenceDailyWeekdayRadioListener(this));
		weeklyRadio.setOnClickListener(new RecurrenceWeeklyRadioListener(this));
		firstBox.setOnClickListener(new TaskRecurrenceTypesUncheckSecondListener(this));
		secondBox.setOnClickListener(new TaskRecurrenceTypesUncheckFirstListener(this));
		yearlyDateRadio.setOnClickListener(new RecurrenceYearlyDateRadioListener(this));
		yearlyWeekdayRadio.setOnClickListener(new RecurrenceYearlyWeekdayRadioListener(this));
		regenerateRadio.setOnClickListener(new RecurrenceFrequencyListener(this));
		noEndRadio.setOnClickListener(new RecurrenceNoEndRadioListener(this));
		endAfterRadio.setOnClickListener(new RecurrenceEndAfterRadioListener(this));
		endByRadio.setOnClickListener(new RecurrenceEndByRadioListener(this));
		startDateButton.setOnClickListener(new RecurrenceShowDialog0Listener(this));
		endDateButton.setOnClickListener(new RecurrenceShowDialog1Listener(this));
		daysButton.setOnClickListener(new RecurrenceStepListener(this));
		// Each choice button opens a list of its names with a listener for that button.
		monthlyOrdinalButton.setOnClickListener(new RecurrenceChoiceDialogListener(this, ordinalNames, new RecurrenceMonthlyOrdinalListener(this)));
		monthlyDayOfWeekButton.setOnClickListener(new RecurrenceChoiceDialogListener(this, dayNames, new RecurrenceMonthlyWeekdayListener(this)));
		yearlyMonthButton.setOnClickListener(new RecurrenceChoiceDialogListener(this, monthNames, new RecurrenceYearlyMonthListener(this)));
		yearlyOrdinalButton.setOnClickListener(new RecurrenceChoiceDialogListener(this, ordinalNames, new RecurrenceYearlyOrdinalListener(this)));
		yearlyOrdinalMonthButton.setOnClickListener(new RecurrenceChoiceDialogListener(this, monthNames, new RecurrenceYearlyOrdinalMonthListener(this)));
		yearlyDayOfWeekButton.setOnClickListener(new RecurrenceChoiceDialogListener(this, dayNames, new RecurrenceYearlyWeekdayListener(this)));
		findViewById(R.id.recurrenceDone).setOnClickListener(new RecurrenceUpdateListener(this));
		findViewById(R.id.recurrenceReset).setOnClickListener(new RecurrenceApplyListener(this));
		findViewById(R.id.recurrenceCancel).setOnClickListener(new RecurrenceUnregisterListener(this));

		screenReceiver = new TaskRecurrenceTypesFinishReceiver(this);
		registerReceiver(screenReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// Must run after every widget is bound, because it writes into all of them and ends by
		// calling refreshScreen.
		submitRestoreRecurrence();
	}

	@Override
	protected void onDestroy() {
		// Any exception from unregistering is ignored so that destruction still reaches
		// super.onDestroy.
		try {
			unregisterReceiver(screenReceiver);
		} catch (final Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialog id 0 edits the start date and any other id the end date; Calendar and
		// DatePickerDialog both count months from 0, so the values pass straight through.
		final Calendar c = id == 0 ? startCalendar : endCalendar;
		return new DatePickerDialog(this, id == 0 ? new RecurrenceStartDateListener(this) : new RecurrenceEndDateListener(this),
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** The weekday choice of the weekly pattern; at least one day must stay checked. */
	final void stepAction() {
		// selectedDays gives the initial checked state of the seven weekday rows.
		new AlertDialog.Builder(this).setMultiChoiceItems(dayNames, selectedDays, new RecurrenceDayChoiceListener(this))
				.setPositiveButton(R.string.ok_button, new RecurrenceDaySelectionListener(this))
				.setNegativeButton(R.string.cancel_button, new DismissDialogListener(this)).create().show();
	}

	/**
	 * True as soon as one weekday is checked; false when all seven are unchecked.
	 */
	final boolean hasSelection() {
		for (final boolean day : selectedDays) {
			if (day) {
				return true;
			}
		}
		return false;
	}

	/** Shows the checked weekdays on the weekly pattern's button. */
	final void selectionClosed() {
		final StringBuilder days = new StringBuilder();
		// Joins the checked names in Sunday-to-Saturday order; with Monday and Wednesday checked
		// the text is "Monday, Wednesday", and with none it is empty.
		for (int i = 0; i < 7; i++) {
			if (selectedDays[i]) {
				days.append(days.length() > 0 ? ", " : "").append(dayNames[i]);
			}
		}
		daysButton.setText(days);
	}

	/** Shows the pane of the recurrence type, its unit and the dates. */
	final void refreshScreen() {
		final int pane = Math.max(0, Arrays.asList(TYPES).indexOf(recurrenceType));
		final int[] panes = { R.id.dailyPane, R.id.weeklyPane, R.id.monthlyPane, R.id.yearlyPane };
		for (int i = 0; i < panes.length; i++) {
			// Only the pane of the current type is visible; the other three are GONE and take no
			// space.
			findViewById(panes[i]).setVisibility(i == pane ? View.VISIBLE : View.GONE);
		}
		((TextView) findViewById(R.id.intervalUnit)).setText(UNITS[pane]);
		// Default-locale weekday abbreviation, then month/day/year without leading zeros.
		dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
		startDateButton.setText(dateFormat.format(startCalendar.getTime()));
		endDateButton.setText(dateFormat.format(endCalendar.getTime()));
		dateFormat = null;
		selectionClosed();
	}

	/** Puts back the pattern the screen was opened with (REC_DETAILS, else one from REC_SDATE). */
	final void submitRestoreRecurrence() {
		// A given array is read at indexes 0 to 9 in COLUMNS order, so those entries must be
		// present and non-null.
		final String[] d = getIntent().getStringArrayExtra("REC_DETAILS");
		final String type = d == null ? "" : d[0];
		// A stored start of at least ten characters wins; otherwise REC_SDATE is used, and date()
		// falls back to today.
		startCalendar = date(d != null && d[8].length() >= 10 ? d[8] : getIntent().getStringExtra("REC_SDATE"));
		endCalendar = date(d != null && d[7].length() >= 10 ? d[7] : getIntent().getStringExtra("REC_EDATE"));
		// weekday runs 0 for Sunday to 6 for Saturday, one less than Calendar.DAY_OF_WEEK.
		final int weekday = startCalendar.get(Calendar.DAY_OF_WEEK) - 1, month = startCalendar.get(Calendar.MONTH);
		final String day = String.valueOf(startCalendar.get(Calendar.DAY_OF_MONTH));
		// Without a stored mask, the start's weekday is used: a Wednesday start gives weekday 3
		// and mask 8.
		final int mask = d != null && d[3].matches("\\d+") ? Integer.parseInt(d[3]) : 1 << weekday;
		// Only "1" to "5" is accepted and becomes a 0-based ordinal; anything else selects
		// "first".
		final int ordinal = d != null && d[5].matches("[1-5]") ? Integer.parseInt(d[5]) - 1 : 0;
		// A stored month is 1-based; without one, the start's month is used.
		final int monthOfYear = d != null && d[6].matches("\\d+") ? Integer.parseInt(d[6]) - 1 : month;
		final String dayOfMonth = d != null && d[4].length() > 0 ? d[4] : day;
		for (int i = 0; i < 7; i++) {
			// Mask 62 (binary 0111110) checks Monday to Friday.
			selectedDays[i] = (mask & 1 << i) != 0;
		}
		intervalField.setText(d != null && d[1].length() > 0 ? d[1] : "1");
		// Every weekday is shown only for a daily pattern (Type 0) with mask 62; any other daily
		// pattern is every n days.
		dailyWeekdayRadio.setChecked(type.equals("0") && mask == 62);
		dailyEveryRadio.setChecked(!dailyWeekdayRadio.isChecked());
		weeklyRadio.setChecked(true);
		// Type 3 (n-th weekday of the month) checks the weekday box, and every other type checks
		// the day-of-month box.
		secondBox.setChecked(type.equals("3"));
		firstBox.setChecked(!secondBox.isChecked());
		yearlyWeekdayRadio.setChecked(type.equals("6"));
		yearlyDateRadio.setChecked(!yearlyWeekdayRadio.isChecked());
		thirdBox.setChecked(d != null && d[9].equals("1"));
		if (thirdBox.isChecked()) {
			// Runs the regenerate box's own click handler so the screen matches a checked box, as
			// if the user had clicked it.
			new RecurrenceFrequencyListener(this).onClick(thirdBox);
		}
		monthDayField.setText(dayOfMonth);
		yearDayField.setText(dayOfMonth);
		monthlyOrdinalButton.setText(ordinalNames[ordinal]);
		yearlyOrdinalButton.setText(ordinalNames[ordinal]);
		// The lowest set bit names the weekday: mask 62 gives Monday. The % 7 keeps a mask of 0
		// (32 trailing zeros) inside the array at index 4.
		monthlyDayOfWeekButton.setText(dayNames[Integer.numberOfTrailingZeros(mask) % 7]);
		yearlyDayOfWeekButton.setText(dayNames[Integer.numberOfTrailingZeros(mask) % 7]);
		yearlyMonthButton.setText(monthNames[monthOfYear]);
		yearlyOrdinalMonthButton.setText(monthNames[monthOfYear]);
		// An occurrence count selects end-after, and an until date selects end-by; with neither,
		// no end is selected.
		endAfterRadio.setChecked(d != null && d[2].length() > 0);
		occurrencesField.setText(d != null && d[2].length() > 0 ? d[2] : "10");
		endByRadio.setChecked(d != null && d[7].length() > 0);
		noEndRadio.setChecked(!endAfterRadio.isChecked() && !endByRadio.isChecked());
		// Last, because it reads startCalendar, endCalendar and selectedDays set above.
		refreshScreen();
	}

	/**
	 * Returns the pattern as REC_DETAILS, in the form CalendarRecurrenceTypes gives too. Daily
	 * every n days is Type 0, every weekday Type 0 on Monday to Friday (DayOfWeek 62); weekly Type
	 * 1 with the days' bits (Sunday 1 ... Saturday 64); monthly on a day Type 2, on the n-th
	 * weekday Type 3 (WeekOfMonth 1-5, 5 = last); yearly on a date Type 5, on the n-th weekday of a
	 * month Type 6. Regenerate keeps the type's plain form with Regenerate 1.
	 */
	final void updateRecurrence() {
		final String[] d = new String[COLUMNS.length];
		// Columns the chosen pattern does not use stay "".
		Arrays.fill(d, "");
		final int pane = Math.max(0, Arrays.asList(TYPES).indexOf(recurrenceType));
		d[1] = number(intervalField, "1");
		if (regenerateRadio.isChecked()) {
			// Regenerate ignores the pane's sub-choices and keeps only the pane's type and the
			// interval; for example, yearly gives "5".
			d[0] = REGENERATED[pane];
		} else if (pane == 0) {
			d[0] = "0";
			if (dailyWeekdayRadio.isChecked()) {
				// Every weekday always has interval 1, whatever the field holds.
				d[1] = "1";
				d[3] = "62";
			}
		} else if (pane == 1) {
			int mask = 0;
			for (int i = 0; i < 7; i++) {
				mask |= selectedDays[i] ? 1 << i : 0;
			}
			d[0] = "1";
			// With no day checked, the start's weekday is used. Since - binds tighter than <<, a
			// Friday start (DAY_OF_WEEK 6) gives 1 << 5 = 32.
			d[3] = String.valueOf(mask == 0 ? 1 << startCalendar.get(Calendar.DAY_OF_WEEK) - 1 : mask);
		} else if (pane == 2 && monthlyDayRadio.isChecked()) {
			d[0] = "2";
			d[4] = number(monthDayField, "1");
		} else if (pane == 2) {
			d[0] = "3";
			// index() gives 0 for text outside the list, so an unmatched button counts as "first",
			// Sunday or January.
			d[5] = String.valueOf(index(ordinalNames, monthlyOrdinalButton) + 1);
			// One weekday bit: "Tuesday" is index 2, so the mask is 4.
			d[3] = String.valueOf(1 << index(dayNames, monthlyDayOfWeekButton));
		} else if (yearlyDateRadio.isChecked()) {
			d[0] = "5";
			d[4] = number(yearDayField, "1");
			d[6] = String.valueOf(index(monthNames, yearlyMonthButton) + 1);
		} else {
			d[0] = "6";
			d[5] = String.valueOf(index(ordinalNames, yearlyOrdinalButton) + 1);
			d[3] = String.valueOf(1 << index(dayNames, yearlyDayOfWeekButton));
			d[6] = String.valueOf(index(monthNames, yearlyOrdinalMonthButton) + 1);
		}
		// Only the calendar's date is used; the time is always written as midnight UTC text.
		final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000'Z'", Locale.US);
		d[8] = iso.format(startCalendar.getTime());
		// End-after takes precedence over end-by; with no end, both RECUR_OCCURRENCE and
		// RECUR_UNTIL stay "".
		if (endAfterRadio.isChecked()) {
			d[2] = number(occurrencesField, "1");
		} else if (endByRadio.isChecked()) {
			d[7] = iso.format(endCalendar.getTime());
		}
		d[9] = regenerateRadio.isChecked() ? "1" : "0";
		// DEAD_OCCUR is always "0".
		d[10] = "0";
		setResult(RESULT_OK, new Intent().putExtra("REC_DETAILS", d));
		finish();
	}

	final void cancelRecurrence() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/** The positive whole number of the field, else the default. */
	private static String number(final EditText field, final String otherwise) {
		final String text = field.getText().toString().trim();
		// Accepts 1 to 9999 with optional leading zeros: "007" gives "7", while "0", "-3", "12345"
		// or an empty field give the default.
		return text.matches("0*[1-9]\\d{0,3}") ? String.valueOf(Integer.parseInt(text)) : otherwise;
	}

	private static int index(final String[] names, final Button button) {
		// Text not found in the names maps to 0.
		return Math.max(0, Arrays.asList(names).indexOf(button.getText().toString()));
	}

	/** The yyyy-MM-dd at the start of the text, else today. */
	private static Calendar date(final String text) {
		final Calendar c = Calendar.getInstance();
		// The trailing .* also accepts the yyyy-MM-dd prefix of the ISO RECUR_START and
		// RECUR_UNTIL forms. The month becomes 0-based, and the time of day stays that of now;
		// null or any other text leaves today.
		if (text != null && text.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
			c.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5, 7)) - 1,
					Integer.parseInt(text.substring(8, 10)));
		}
		return c;
	}
}
