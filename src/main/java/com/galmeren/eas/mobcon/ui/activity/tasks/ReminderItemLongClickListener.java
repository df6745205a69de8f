/*
 * Records the id of a long-pressed reminder row in pendingCount.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;
import android.widget.AdapterView;

final class ReminderItemLongClickListener
    implements android.widget.AdapterView.OnItemLongClickListener
{

    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        // The long id is narrowed to int; returning false leaves the long click unconsumed for
        // other handling.
        reminderView.pendingCount = (int)l;
        return false;
    }

    final TaskReminderView reminderView;

    ReminderItemLongClickListener(TaskReminderView taskreminderview)
    {
        super();
        reminderView = taskreminderview;
    }
}
