package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;

/**
 * Refresh data displayed in the UI with newly fetched data.
 */
final class TaskExpListUpdateHandler extends Handler
{
	final TaskExpList owner;
	TaskExpListUpdateHandler(final TaskExpList tasklist) { super(); owner = tasklist; }
	
	@Override
	public final void handleMessage(Message msg)
	{
		// Message 1 only refreshes the adapter. Message 0 also restores the scroll position.
		switch (msg.what)
		{
			case 1: // refresh adapter
				if (TaskExpList.adapter != null)
				{
					TaskExpList.adapter.notifyDataSetChanged();
				}
			break;
			case 0: // rebuild list
				// notify the adapter that the data has changed
				if (TaskExpList.adapter != null)
				{
					TaskExpList.adapter.notifyDataSetChanged();
				}
				// Remember where we were before
				final int currGroup = TaskExpList.listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(TaskExpList.selectedGroup));
				// A pending position (-1 means none) takes priority over the selected group and is
				// used only once.
				if (this.owner.pendingPosition != -1)
				{
					TaskExpList.listView.setSelection((int)this.owner.pendingPosition);
					TaskExpList.listView.requestFocus();
                    this.owner.pendingPosition = -1;
                    
				}
				else
				{
					TaskExpList.listView.setSelectionFromTop(currGroup, 0);
				}
			break;
			default:
				break;
		}
	}
}
