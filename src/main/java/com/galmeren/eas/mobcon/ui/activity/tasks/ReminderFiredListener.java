/*
 * Marks the selected reminder as fired when its dialog button is pressed, then either closes the
 * reminder screen or reloads its list. It reads the selection that ReminderItemClickListener
 * stored in selectedServerId and accountEmail, and closes its TaskDao in finally.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.mobcon.ui.activity.R;

final class ReminderFiredListener
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
        TaskDao taskdao = new TaskDao(reminderView.context);
        try
        {
            try
            {
                taskdao.updateReminderFields("REM_STATUS", "FIRED", "SERVERID", reminderView.selectedServerId, TaskReminderView.accountEmail);
            
            // A count of 1 means the fired row was the only one left, so notification 5 is
            // cancelled and the activity finishes; any larger count reloads the list.
            if(((ListView)reminderView.findViewById(R.id.listEventReminder)).getCount() == 1)
            {
                com.galmeren.eas.sorting.AppState.notificationShown = false;
                NotificationManager notificationmanager = (NotificationManager)reminderView.getApplication().getSystemService("notification");
                notificationmanager.cancel(5);
                reminderView.finish();
            } else
            {
                reminderView.loadReminders();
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

    ReminderFiredListener(TaskReminderView taskreminderview)
    {
        super();
        reminderView = taskreminderview;
    }
}
