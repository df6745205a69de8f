/*
 * Confirms a reminder dialog: with clearAll set it calls dismissAllReminders, otherwise it marks
 * the selected reminder as fired and then closes or refreshes the reminder screen. The TaskDao
 * opened for each click is closed in finally, even when an exception is printed and swallowed.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.mobcon.ui.activity.R;

final class ReminderConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
        TaskDao taskdao = new TaskDao(reminderView.context);
        try
        {
            try
        {
            if(clearAll)
            {
                reminderView.dismissAllReminders();
            } else
            {
                ListView listview = (ListView)reminderView.findViewById(R.id.listEventReminder);
                // Targets the row chosen by selectedServerId and the static accountEmail, both of
                // which are set when a list row is tapped.
                taskdao.updateReminderFields("REM_STATUS", "FIRED", "SERVERID", reminderView.selectedServerId, TaskReminderView.accountEmail);
                // The count is read before any reload, so 1 means the handled row was the last:
                // the flag clears, notification 5 is cancelled and the screen closes. With 3 rows
                // the list reloads instead.
                if(listview.getCount() == 1)
                {
                    com.galmeren.eas.sorting.AppState.notificationShown = false;
                    NotificationManager notificationmanager1 = (NotificationManager)reminderView.getApplication().getSystemService("notification");
                    notificationmanager1.cancel(5);
                    reminderView.finish();
                } else
                {
                    reminderView.loadReminders();
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }}finally
        {
            taskdao.close();
        }
    }

    final TaskReminderView reminderView;
    private final boolean clearAll;

    ReminderConfirmListener(TaskReminderView taskreminderview, boolean flag)
    {
        super();
        reminderView = taskreminderview;
       
        clearAll = flag;
    }
}
