package com.galmeren.eas.mobcon.ui.activity.calendar;

/**
 * Checks the trial period, then the owned items, of the owner; any exception is swallowed, so run
 * never throws.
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
            CalendarReminderView.checkTrialPeriod(owner);
            CalendarReminderView.refreshOwnedItems(owner);
        }
        catch(Exception exception) { }
    }
}
