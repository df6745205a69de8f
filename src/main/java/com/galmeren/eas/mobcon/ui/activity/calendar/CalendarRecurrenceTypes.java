package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.ConfigManager;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The repeat rule of an event (request 12 of CalendarEventAddEdit). Extras: REC_TYPE ("Daily", "Weekly", "Monthly"
 * or "Yearly"), REC_SDATE and REC_EDATE (start and end of the first occurrence, local yyyyMMddTHHmmss) and, for a
 * rule being changed, REC_DETAILS. The result holds REC_DETAILS, the EAS recurrence that ProgramQuery expands and the
 * sync sends: RECUR_TYPE (0 daily, 1 weekly, 2 monthly on a day, 3 monthly on the nth weekday, 5 yearly on a date,
 * 6 yearly on the nth weekday), RECUR_INTERVAL, RECUR_OCCURRENCE, RECUR_DAY_OF_WEEK (1 Sunday, 2 Monday ... 64
 * Saturday), RECUR_DAY_IN_MONTH, RECUR_INSTANCE (week of the month, 5 the last), RECUR_MONTH, RECUR_UNTIL (UTC);
 * plus the new REC_SDATE and REC_EDATE. "Don't repeat" returns empty details.
 */
public class CalendarRecurrenceTypes extends Activity {

    /** Number of REC_DETAILS entries. */
    static final int DETAILS = 8;

    private static final String LOCAL = "yyyyMMdd'T'HHmmss";
    private static final String[] TYPES = { "Daily", "Weekly", "Monthly", "Yearly" };

    Context context;
    /** REC_TYPE. */
    String type;
    BroadcastReceiver finishReceiver;
    /** Scratch format of the picker listeners. */
    SimpleDateFormat dateFormat;
    Calendar startCalendar;
    Calendar endTimeCalendar;
    /** The day the rule ends by. */
    Calendar endDateCalendar;
    EditText startDateText;
    EditText startTimeText;
    EditText endTimeText;
    EditText endDateText;
    EditText intervalText;
    EditText countText;
    EditText monthDayText;
    EditText yearDayText;
    TextView daysText;
    /** Weekly: on the chosen days. */
    RadioButton radioN;
    /** Daily: every interval, or every weekday. */
    RadioButton radioO;
    RadioButton radioP;
    /** Monthly: on a day of the month, or on the nth weekday. */
    RadioButton radioQ;
    RadioButton radioR;
    /** Yearly: on a date, or on the nth weekday of a month. */
    RadioButton firstToggle;
    RadioButton secondToggle;
    /** The end of the rule: none, after a number of times, by a date. */
    View groupFirstToggle;
    CompoundButton groupSecondToggle;
    CompoundButton groupThirdToggle;
    RadioButton endAfterRadio;
    RadioButton endOnRadio;
    /** Monthly nth weekday: ordinal and weekday; yearly on a date: its month. */
    EditText firstChoiceText;
    EditText secondChoiceText;
    EditText thirdChoiceText;
    /** Yearly nth weekday: ordinal, weekday and month. */
    EditText fourthChoiceText;
    EditText fifthChoiceText;
    EditText sixthChoiceText;
    /** Ordinals, weekday names (Sunday first) and month names. */
    String[] firstChoices;
    String[] secondChoices;
    String[] thirdChoices;
    /** The weekly days, Sunday first. */
    boolean[] checkedDays = new boolean[7];

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.calendar_recurrence);
        startDateText = (EditText) findViewById(R.id.etRecStartDate);
        startTimeText = (EditText) findViewById(R.id.etRecStartTime);
        endTimeText = (EditText) findViewById(R.id.etRecEndTime);
        endDateText = (EditText) findViewById(R.id.etRecEndDate);
        intervalText = (EditText) findViewById(R.id.etRecInterval);
        countText = (EditText) findViewById(R.id.etRecCount);
        monthDayText = (EditText) findViewById(R.id.etRecMonthDay);
        yearDayText = (EditText) findViewById(R.id.etRecYearDay);
        daysText = (TextView) findViewById(R.id.tvRecDays);
        radioN = (RadioButton) findViewById(R.id.rbRecWeekly);
        radioO = (RadioButton) findViewById(R.id.rbRecEveryDays);
        radioP = (RadioButton) findViewById(R.id.rbRecWeekdays);
        radioQ = (RadioButton) findViewById(R.id.rbRecMonthDay);
        radioR = (RadioButton) findViewById(R.id.rbRecMonthNth);
        firstToggle = (RadioButton) findViewById(R.id.rbRecYearDate);
        secondToggle = (RadioButton) findViewById(R.id.rbRecYearNth);
        groupFirstToggle = findViewById(R.id.rbRecNoEnd);
        endAfterRadio = (RadioButton) findViewById(R.id.rbRecEndAfter);
        endOnRadio = (RadioButton) findViewById(R.id.rbRecEndOn);
        groupSecondToggle = endAfterRadio;
        groupThirdToggle = endOnRadio;
        firstChoiceText = (EditText) findViewById(R.id.etRecOrdinal);
        secondChoiceText = (EditText) findViewById(R.id.etRecWeekday);
        thirdChoiceText = (EditText) findViewById(R.id.etRecMonth);
        fourthChoiceText = (EditText) findViewById(R.id.etRecYearOrdinal);
        fifthChoiceText = (EditText) findViewById(R.id.etRecYearWeekday);
        sixthChoiceText = (EditText) findViewById(R.id.etRecYearMonth);
        firstChoices = getResources().getStringArray(R.array.recurrence_ordinals);
        final DateFormatSymbols symbols = new DateFormatSymbols();
        secondChoices = Arrays.copyOfRange(symbols.getWeekdays(), 1, 8);
        thirdChoices = Arrays.copyOf(symbols.getMonths(), 12);

        startDateText.setOnClickListener(new RecurrenceShowDialog0Listener(this));
        startTimeText.setOnClickListener(new RecurrenceShowDialog1Listener(this));
        endTimeText.setOnClickListener(new RecurrenceShowDialog2Listener(this));
        endDateText.setOnClickListener(new RecurrenceShowDialog3Listener(this));
        radioO.setOnClickListener(new RecurrenceNoneClickListener(this));
        radioP.setOnClickListener(new RecurrenceDailyClickListener(this));
        radioQ.setOnClickListener(new RecurrenceWeeklyClickListener(this));
        radioR.setOnClickListener(new RecurrenceMonthlyClickListener(this));
        firstToggle.setOnClickListener(new RecurrenceToggleFirstListener(this));
        secondToggle.setOnClickListener(new RecurrenceToggleSecondListener(this));
        groupFirstToggle.setOnClickListener(new RecurrenceToggleThirdListener(this));
        endAfterRadio.setOnClickListener(new RecurrenceEndAfterClickListener(this));
        endOnRadio.setOnClickListener(new RecurrenceEndOnClickListener(this));
        findViewById(R.id.btnRecDays).setOnClickListener(new RecurrenceResetClickListener(this));
        firstChoiceText.setOnClickListener(new RecurrenceTypesFirstClickListener(this));
        fourthChoiceText.setOnClickListener(new RecurrenceTypesFirstClickListener(this));
        secondChoiceText.setOnClickListener(new RecurrenceTypesSecondClickListener(this));
        fifthChoiceText.setOnClickListener(new RecurrenceTypesSecondClickListener(this));
        thirdChoiceText.setOnClickListener(new RecurrenceTypesThirdClickListener(this));
        sixthChoiceText.setOnClickListener(new RecurrenceTypesThirdClickListener(this));
        yearDayText.setOnClickListener(new RecurrenceYearlyClickListener(this));
        findViewById(R.id.btnRecDone).setOnClickListener(new RecurrenceDoneClickListener(this));
        findViewById(R.id.btnRecRemove).setOnClickListener(new RecurrenceUpdateClickListener(this));
        findViewById(R.id.btnRecCancel).setOnClickListener(new RecurrenceCancelReceiverListener(this));
        finishReceiver = new CalendarFinishReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

        final Intent intent = getIntent();
        type = intent.getStringExtra("REC_TYPE");
        final int kind = Math.max(0, Arrays.asList(TYPES).indexOf(type));
        final int[] sections = { R.id.rgRecDaily, R.id.rgRecWeekly, R.id.rgRecMonthly, R.id.rgRecYearly };
        for (int i = 0; i < sections.length; i++) {
            findViewById(sections[i]).setVisibility(i == kind ? View.VISIBLE : View.GONE);
        }
        ((TextView) findViewById(R.id.tvRecUnit)).setText(getResources().getStringArray(R.array.recurrence_units)[kind]);
        startCalendar = calendarOf(intent.getStringExtra("REC_SDATE"));
        endTimeCalendar = calendarOf(intent.getStringExtra("REC_EDATE"));
        endDateCalendar = (Calendar) startCalendar.clone();
        endDateCalendar.add(Calendar.MONTH, 1);
        showRule(intent.getStringArrayExtra("REC_DETAILS"));
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /** 0 start date, 1 start time, 2 end time, 3 the date the rule ends by, 4 the weekly days. */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
        case 0:
            return new DatePickerDialog(this, new RecurrenceDatePickedListener(this), startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        case 1:
            return new TimePickerDialog(this, new RecurrenceTimePickedListener(this),
                    startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false);
        case 2:
            return new TimePickerDialog(this, new RecurrenceTimePickedSecondListener(this),
                    endTimeCalendar.get(Calendar.HOUR_OF_DAY), endTimeCalendar.get(Calendar.MINUTE), false);
        case 3:
            return new DatePickerDialog(this, new RecurrenceDatePickedSecondListener(this),
                    endDateCalendar.get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH),
                    endDateCalendar.get(Calendar.DAY_OF_MONTH));
        case 4:
            return new AlertDialog.Builder(this).setTitle(R.string.choose_days)
                    .setMultiChoiceItems(secondChoices, checkedDays, new RecurrenceMultiChoiceListener(this))
                    .setPositiveButton(R.string.ok_button, new RecurrenceSelectDayListener(this))
                    .setNegativeButton(R.string.cancel_button, new RecurrenceCloseListener(this)).create();
        default:
            return null;
        }
    }

    /** Cancel: the rule stays as it was. */
    void finishEditing() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Opens the weekly days. */
    static void access$300(final CalendarRecurrenceTypes owner) {
        owner.showDialog(4);
    }

    /** The yearly day was touched: the yearly rule is on that date. */
    static void access$400(final CalendarRecurrenceTypes owner) {
        owner.firstToggle.setChecked(true);
    }

    /** "Don't repeat": empty details. */
    static void access$500(final CalendarRecurrenceTypes owner) {
        owner.setResult(RESULT_OK, new Intent().putExtra("REC_DETAILS", new String[DETAILS]));
        owner.finish();
    }

    /** Done: returns the rule. */
    static void access$600(final CalendarRecurrenceTypes owner) {
        owner.done();
    }

    /** The ordinals, for the monthly or the yearly nth weekday. */
    static void access$700(final CalendarRecurrenceTypes owner) {
        owner.choose(owner.firstChoices, "Yearly".equals(owner.type) ? new RecurrenceChoiceFourListener(owner)
                : new RecurrenceChoiceOneListener(owner));
    }

    /** The weekdays, for the monthly or the yearly nth weekday. */
    static void access$800(final CalendarRecurrenceTypes owner) {
        owner.choose(owner.secondChoices, "Yearly".equals(owner.type) ? new RecurrenceChoiceFiveListener(owner)
                : new RecurrenceChoiceTwoListener(owner));
    }

    /** The months, for the yearly rule that is checked. */
    static void access$900(final CalendarRecurrenceTypes owner) {
        owner.choose(owner.thirdChoices, owner.firstToggle.isChecked() ? new RecurrenceChoiceThreeListener(owner)
                : new RecurrenceChoiceSixListener(owner));
    }

    /** Whether at least one weekly day is chosen. */
    static boolean access$1200(final CalendarRecurrenceTypes owner) {
        for (final boolean day : owner.checkedDays) {
            if (day) {
                return true;
            }
        }
        return false;
    }

    /** Shows the chosen weekly days. */
    static void access$1300(final CalendarRecurrenceTypes owner) {
        final StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (owner.checkedDays[i]) {
                days.append(days.length() > 0 ? ", " : "").append(owner.secondChoices[i]);
            }
        }
        owner.daysText.setText(days);
    }

    private void choose(final String[] items, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setItems(items, listener)
                .setNegativeButton(R.string.cancel_button, new RecurrenceDismissListener(this)).create().show();
    }

    /** Fills the screen from the details (empty or null for a new rule: taken from the start). */
    private void showRule(final String[] rule) {
        final String[] d = rule == null ? new String[DETAILS] : rule;
        final int day = startCalendar.get(Calendar.DAY_OF_MONTH), weekday = startCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        final int mask = number(d[3], 1 << weekday);
        final String ordinal = firstChoices[Math.min(number(d[5], (day - 1) / 7 + 1), 5) - 1];
        final String dayName = secondChoices[Integer.numberOfTrailingZeros(mask) % 7];
        final String month = thirdChoices[Math.min(Math.max(number(d[6], startCalendar.get(Calendar.MONTH) + 1), 1), 12) - 1];
        for (int i = 0; i < 7; i++) {
            checkedDays[i] = (mask & 1 << i) != 0;
        }
        access$1300(this);
        intervalText.setText(value(d[1], "1"));
        radioO.setChecked(!"62".equals(d[3]));
        radioP.setChecked("62".equals(d[3]));
        radioQ.setChecked(!"3".equals(d[0]));
        radioR.setChecked("3".equals(d[0]));
        firstToggle.setChecked(!"6".equals(d[0]));
        secondToggle.setChecked("6".equals(d[0]));
        monthDayText.setText(value(d[4], "" + day));
        yearDayText.setText(value(d[4], "" + day));
        firstChoiceText.setText(ordinal);
        fourthChoiceText.setText(ordinal);
        secondChoiceText.setText(dayName);
        fifthChoiceText.setText(dayName);
        thirdChoiceText.setText(month);
        sixthChoiceText.setText(month);
        countText.setText(value(d[2], "10"));
        if (value(d[7], "").length() > 0) {
            endDateCalendar.setTimeInMillis(ConfigManager.getInstance(this).parseTime(d[7]));
        }
        endAfterRadio.setChecked(value(d[2], "").length() > 0);
        endOnRadio.setChecked(!endAfterRadio.isChecked() && value(d[7], "").length() > 0);
        ((CompoundButton) groupFirstToggle).setChecked(!endAfterRadio.isChecked() && !endOnRadio.isChecked());
        final SimpleDateFormat date = new SimpleDateFormat("EEE M/d/yyyy"), time = new SimpleDateFormat("hh:mm aaa");
        startDateText.setText(date.format(startCalendar.getTime()));
        startTimeText.setText(time.format(startCalendar.getTime()));
        endTimeText.setText(time.format(endTimeCalendar.getTime()));
        endDateText.setText(date.format(endDateCalendar.getTime()));
    }

    /** Returns the rule and the times of its first occurrence. */
    private void done() {
        final String[] d = new String[DETAILS];
        Arrays.fill(d, "");
        d[1] = "" + Math.max(1, number(intervalText.getText().toString(), 1));
        if ("Weekly".equals(type)) {
            if (!access$1200(this)) {
                new AlertDialog.Builder(this).setMessage(R.string.select_one_day).setPositiveButton(R.string.ok_button,
                        new RecurrenceDismissListener(this)).create().show();
                return;
            }
            int mask = 0;
            for (int i = 0; i < 7; i++) {
                mask |= checkedDays[i] ? 1 << i : 0;
            }
            d[0] = "1";
            d[3] = "" + mask;
        } else if ("Monthly".equals(type) && radioR.isChecked()) {
            d[0] = "3";
            d[5] = indexIn(firstChoices, firstChoiceText);
            d[3] = "" + (1 << number(indexIn(secondChoices, secondChoiceText), 1) - 1);
        } else if ("Monthly".equals(type)) {
            d[0] = "2";
            d[4] = dayOf(monthDayText);
        } else if ("Yearly".equals(type) && secondToggle.isChecked()) {
            d[0] = "6";
            d[5] = indexIn(firstChoices, fourthChoiceText);
            d[3] = "" + (1 << number(indexIn(secondChoices, fifthChoiceText), 1) - 1);
            d[6] = indexIn(thirdChoices, sixthChoiceText);
        } else if ("Yearly".equals(type)) {
            d[0] = "5";
            d[4] = dayOf(yearDayText);
            d[6] = indexIn(thirdChoices, thirdChoiceText);
        } else {
            d[0] = "0";
            if (radioP.isChecked()) {
                d[1] = "1";
                d[3] = "62";
            }
        }
        if (endAfterRadio.isChecked()) {
            d[2] = "" + Math.max(1, number(countText.getText().toString(), 1));
        } else if (endOnRadio.isChecked()) {
            // to the end of that day
            final Calendar until = (Calendar) endDateCalendar.clone();
            until.set(Calendar.HOUR_OF_DAY, 23);
            until.set(Calendar.MINUTE, 59);
            until.set(Calendar.SECOND, 59);
            d[7] = ConfigManager.getInstance(this).formatTime(until.getTimeInMillis(), true);
        }
        final Calendar end = (Calendar) startCalendar.clone();
        end.add(Calendar.DAY_OF_MONTH, (int) (localDay(endTimeCalendar) - localDay(calendarOf(getIntent().getStringExtra("REC_SDATE")))));
        end.set(Calendar.HOUR_OF_DAY, endTimeCalendar.get(Calendar.HOUR_OF_DAY));
        end.set(Calendar.MINUTE, endTimeCalendar.get(Calendar.MINUTE));
        final SimpleDateFormat local = new SimpleDateFormat(LOCAL);
        setResult(RESULT_OK, new Intent().putExtra("REC_DETAILS", d)
                .putExtra("REC_SDATE", local.format(startCalendar.getTime()))
                .putExtra("REC_EDATE", local.format(end.getTime())));
        finish();
    }

    /** The 1-based position of a field's text in its choices (1 when it is not one of them). */
    private static String indexIn(final String[] choices, final TextView field) {
        final List<String> list = Arrays.asList(choices);
        return "" + Math.max(1, list.indexOf(field.getText().toString()) + 1);
    }

    /** A day of the month from a field (the start's day when it is not a number). */
    private String dayOf(final TextView field) {
        return "" + Math.min(31, Math.max(1, number(field.getText().toString(), startCalendar.get(Calendar.DAY_OF_MONTH))));
    }

    private static int number(final String text, final int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    /** The local day number of a Calendar. */
    private static long localDay(final Calendar c) {
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    private static String value(final String v, final String otherwise) {
        return v == null || v.length() == 0 ? otherwise : v;
    }

    /** A Calendar at a local yyyyMMddTHHmmss text (now when it does not parse). */
    private static Calendar calendarOf(final String local) {
        final Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(LOCAL).parse(local));
        } catch (ParseException | NullPointerException e) {
            // now
        }
        return c;
    }
}
