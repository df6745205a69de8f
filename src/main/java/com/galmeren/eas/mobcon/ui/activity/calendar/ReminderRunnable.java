package com.galmeren.eas.mobcon.ui.activity.calendar;

/**
 * Calls the owner's accessor and swallows any exception, so run never throws.
 */
final class ReminderRunnable implements Runnable
{
    final CalendarReminderView owner;

    ReminderRunnable(CalendarReminderView calendarremindersview)
    {
        owner = calendarremindersview;
    }

    public final void run()
    {
        try
        {
            CalendarReminderView.access$1600(owner);
        }
        catch(Exception exception) { }
    }
}
