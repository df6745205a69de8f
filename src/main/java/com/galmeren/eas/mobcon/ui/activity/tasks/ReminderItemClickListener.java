/*
 * Opens the full task for a tapped reminder row, or shows a not-present dialog when the task no
 * longer exists. The row's tags supply the account email and server id, which are stored on
 * TaskReminderView for later listeners. The per-account task table is then queried by SERVERID,
 * and the CalendarDatabase is closed in finally whatever happens.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

final class ReminderItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
    	LinearLayout line = (LinearLayout)view;
    	// The first child view's tag holds the account email and the row's own tag holds the
    	// server id. A row missing either tag throws here, before the try.
    	TaskReminderView.accountEmail = ((TextView)line.getChildAt(0)).getTag().toString();
    	reminderView.selectedServerId = line.getTag().toString();
    	CalendarDatabase database = new CalendarDatabase(reminderView.context);
        try
        {
            StringBuffer stringbuffer = new StringBuffer();
            // Each account has its own table, named by appending the hash of its email to the base
            // name.
            Cursor cur = database.queryByColumn("DB_EAS_TASK_MAIN" + HashUtil.hashOf(TaskReminderView.accountEmail), "SERVERID", reminderView.selectedServerId);
            if(cur.moveToFirst())
            {
                Intent intent = new Intent(reminderView.context, TaskView.class);
                intent.putExtra("SERVERID", reminderView.selectedServerId);
                intent.putExtra("TASK_REM_VIEW", true);
                intent.putExtra("EMAIL", TaskReminderView.accountEmail);
                cur.close();
                reminderView.startActivityForResult(intent, 3);
            } else
            {
                if(cur != null)
                {
                    cur.close();
                }
                reminderView.showDialog(R.string.task_not_present);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            database.close();
        }
    }

    final TaskReminderView reminderView;

    ReminderItemClickListener(TaskReminderView taskreminderview)
    {
        super();
        reminderView = taskreminderview;
    }
}
