/*
 * Button handler that dismisses the reminder dialog, clears AppState.reminderActive, sets
 * EASSync.menuCounter to 1 and finishes the CalendarReminderView.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ReminderDismissFinishListener implements android.content.DialogInterface.OnClickListener
{

    ReminderDismissFinishListener(CalendarReminderView calendarremindersview)
    {
        owner = calendarremindersview;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        AppState.reminderActive = false;
        // The counter is forced to 1 whatever its previous value was, before finish is called.
        EASSync.menuCounter = 1;
        owner.finish();
        AppState.reminderActive = false;
        if(EASSync.menuCounter == 3)
            EASSync.menuCounter = 1;
    }

    final CalendarReminderView owner;
}
