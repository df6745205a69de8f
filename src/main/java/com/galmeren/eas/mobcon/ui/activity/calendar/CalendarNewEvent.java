/*
 * Builds the form, points each picker button at its listener and gives the label views click
 * listeners as well. A receiver for the com.galmeren.eas.remotewipe broadcast is registered in
 * onCreate and removed in onDestroy. Picked values come back through onActivityResult, which turns
 * the returned text into the label of the matching button; the shown code keeps the values nowhere
 * but in those labels.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The short new-event form: a name, the start and end (CalendarEventDateTimeSettings, requests 0 and 1) and the
 * reminder (ReminderSettings, request 2), each shown on its button once picked.
 */
public class CalendarNewEvent extends Activity {

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver finishReceiver;
    private Button startButton;
    private Button endButton;
    private Button reminderButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_new_event);
        startButton = (Button) findViewById(R.id.btnNewEventStart);
        endButton = (Button) findViewById(R.id.btnNewEventEnd);
        reminderButton = (Button) findViewById(R.id.btnNewEventReminder);
        startButton.setOnClickListener(new StartTimeClickListener(this));
        endButton.setOnClickListener(new EndTimeClickListener(this));
        reminderButton.setOnClickListener(new ReminderClickListener(this));
        // The labels take clicks without acting on them.
        findViewById(R.id.tvNewEventTitle).setOnClickListener(new NewEventBlankClickListener(this));
        findViewById(R.id.tvNewEventStart).setOnClickListener(new NewEventIdleClickListener(this));
        findViewById(R.id.tvNewEventEnd).setOnClickListener(new NewEventPassiveClickListener(this));
        findViewById(R.id.tvNewEventReminder).setOnClickListener(new NewEventSilentClickListener(this));
        finishReceiver = new EventFinishReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws when the receiver is not registered; the empty catch lets
            // onDestroy still reach super.onDestroy().
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns RESULT_CANCELED with no data, so the button keeps its earlier
        // text.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The reminder result carries REMINDER rather than DATE_TIME, so it returns before the
        // date parse.
        if (requestCode == 2) {
            reminderButton.setText(data.getStringExtra("REMINDER"));
            return;
        }
        // A missing DATE_TIME makes parse throw NullPointerException and a malformed one throws
        // ParseException; both leave the button unchanged.
        try {
            // Parses the picker's local text and shows it in the default locale as a medium date
            // with a short time. Any request code other than 0 or 2 labels the end button.
            final String shown = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(data.getStringExtra("DATE_TIME")));
            (requestCode == 0 ? startButton : endButton).setText(shown);
        } catch (ParseException | NullPointerException e) {
            // nothing picked
        }
    }
}
