/*
 * Button handler that opens the stored Uri with an ACTION_VIEW intent and then closes the reminder
 * screen. It unregisters the screen's receiver and clears AppState.notificationActive and
 * reminderActive.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ReminderOpenUriListener implements android.content.DialogInterface.OnClickListener
{

    ReminderOpenUriListener(CalendarReminderView calendarremindersview, Uri uri1)
    {
        owner = calendarremindersview;
        uri = uri1;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // If no activity can handle the Uri, startActivity throws ActivityNotFoundException and
        // none of the cleanup below runs.
        owner.startActivity(intent);
        try
        {
            // notificationActive is cleared before unregisterReceiver. It is therefore cleared
            // even when the receiver was already unregistered and the resulting exception is
            // swallowed.
            AppState.notificationActive = false;
            owner.unregisterReceiver(owner.screenReceiver);
        }
        catch(Exception exception) { }
        AppState.reminderActive = false;
        owner.finish();
        AppState.reminderActive = false;
        if(EASSync.menuCounter == 3)
            EASSync.menuCounter = 1;
    }

    private final Uri uri;
    final CalendarReminderView owner;
}
