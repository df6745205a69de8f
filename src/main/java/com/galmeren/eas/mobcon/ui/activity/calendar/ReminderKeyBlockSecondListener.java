package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Holds its owner only. onKey returns true for every key and action without reading it.
 */
final class ReminderKeyBlockSecondListener implements android.content.DialogInterface.OnKeyListener
{

    ReminderKeyBlockSecondListener(CalendarReminderView calendarremindersview)
    {
        owner = calendarremindersview;
    }

    // Consumes every key so the dialog cannot be closed with the keys.
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        return true;
    }

    final CalendarReminderView owner;
}
