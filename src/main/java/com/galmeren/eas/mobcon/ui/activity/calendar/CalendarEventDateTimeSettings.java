/*
 * Inflates the picker layout and wires its two buttons: Set reads the DatePicker and TimePicker at
 * the moment of the click, stores the formatted value as the activity result and finishes, while
 * Cancel only finishes.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.Locale;

/**
 * Picks a date and a time for CalendarNewEvent (request 0 the start, 1 the end). Returns extra DATE_TIME, the local
 * time as yyyyMMddTHHmmss, with RESULT_OK; Cancel returns no result.
 */
public class CalendarEventDateTimeSettings extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_date_time);
        final DatePicker date = (DatePicker) findViewById(R.id.dpEventDate);
        final TimePicker time = (TimePicker) findViewById(R.id.tpEventTime);
        findViewById(R.id.btnDateTimeSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // DatePicker months start at 0, hence the +1, and seconds are always written as
                // 00; Locale.US keeps the digits ASCII. For example month index 2 becomes "03",
                // and hour 9 with minute 7 becomes "T090700".
                setResult(RESULT_OK, new Intent().putExtra("DATE_TIME", String.format(Locale.US,
                        "%04d%02d%02dT%02d%02d00", date.getYear(), date.getMonth() + 1, date.getDayOfMonth(),
                        time.getCurrentHour(), time.getCurrentMinute())));
                finish();
            }
        });
        findViewById(R.id.btnDateTimeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // No setResult here, so the caller gets the default RESULT_CANCELED with no data
                // and keeps its earlier value.
                finish();
            }
        });
    }
}
