/*
 * Button handler for the event reminder list. With removeAll set, it hands everything to
 * CalendarReminderView.dismissAllReminders. Otherwise it records the selected reminder as FIRED
 * through CalendarDatabase, then either cancels notification 0 and finishes the screen or reloads
 * the list. The database is opened for each click and closed in the finally block.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;

final class ReminderSnoozeListener implements android.content.DialogInterface.OnClickListener
{

    ReminderSnoozeListener(CalendarReminderView calendarremindersview, boolean flag, int i)
    {
        owner = calendarremindersview;
        removeAll = flag;
        index = i;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(removeAll)
        {
        	// This path returns before a CalendarDatabase is opened, so nothing needs closing
        	// here.
        	CalendarReminderView.dismissAllReminders(owner);
            return;
        }
        // If the layout has no listEventReminder view, listview is null and the getCount call
        // throws. That happens after the update, and the exception is caught below.
        ListView listview = (ListView)owner.findViewById(R.id.listEventReminder);
        CalendarDatabase calendardatabase = new CalendarDatabase(owner.hostContext);
        try
        {
            // The update passes owner.selectedServerId and owner.accountEmail, so both must be set
            // before the button is pressed.
            calendardatabase.updateReminder("REM_STATUS", "FIRED", "SERVERID", owner.selectedServerId, owner.accountEmail);
            // On the last row, the notification with id 0 is cancelled and the screen closes
            // instead of listing the rest again.
            if(listview.getCount() == 1)
            {
                AppState.notificationActive = false;
                ((NotificationManager)owner.hostContext.getSystemService("notification")).cancel(0);
                owner.finish();
            } else
            {
                // The list is read again: the dismissed row is gone from the database.
                owner.loadReminders();
            }
        }
        catch(Exception exception)
        {
            // Failures are only printed, and the screen then stays open with its current list.
            exception.printStackTrace();
        }
        finally
        {
            calendardatabase.close();
        }
    }

    private final int index;
    private final boolean removeAll;
    final CalendarReminderView owner;
}
