/*
 * Button handler that asks billingService to launch the "inapp" purchase of "con_2012". On a false
 * result it shows dialog 4, and it always dismisses the dialog afterwards.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class ReminderSubscribeSecondListener implements android.content.DialogInterface.OnClickListener
{

    ReminderSubscribeSecondListener(CalendarReminderView calendarremindersview)
    {
        owner = calendarremindersview;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(!owner.billingService.launchPurchase("con_2012", "inapp"))
        {
            owner.showDialog(4);
        }
        dialoginterface.dismiss();
    }

    final CalendarReminderView owner;
}
