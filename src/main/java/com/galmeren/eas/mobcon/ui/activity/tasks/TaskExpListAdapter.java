/*
 * Expandable-list adapter that shows one group per entry of the tasks_folder_list string array,
 * with the TaskEntity items in that group's tasks list as children. A group still loading gets one
 * extra trailing row with a progress footer; a finished group without tasks gets one no-tasks row.
 * Group lookups go through getGroup, which clamps the position into range. The owner's inflater
 * and context build the rows.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeren.eas.model.TaskEntity;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.ArrayList;

/**
 * Adapter for the expandable task folder list.
 */  
final class TaskExpListAdapter extends BaseExpandableListAdapter {
	final TaskExpList owner;
    /**
     * Filled once in the constructor, one TaskFolderGroup per array entry in array order. The
     * adapter itself never adds tasks or sets finished on these groups.
     */
    ArrayList folders = new ArrayList();

    TaskExpListAdapter(final TaskExpList tasklist) {
    	super();
		owner = tasklist;
        String f[] = this.owner.getResources().getStringArray(R.array.tasks_folder_list);
        for (int i=0; i<f.length; i++) {
	    TaskFolderGroup tfg = new TaskFolderGroup();
	        tfg.title = f[i];
	        // The same array string serves as both key and title.
	        tfg.key = f[i];
	        tfg.tasks = new ArrayList();
	        this.folders.add(tfg);
        }
    }

	/**
	 * childPosition must be below tasks.size(). The trailing footer or no-tasks row has no backing
	 * object, and get throws for it.
	 */
	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		TaskFolderGroup folder = (TaskFolderGroup) getGroup(groupPosition);
			return folder.tasks.get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		TaskFolderGroup folder = (TaskFolderGroup) getGroup(groupPosition);
		// The trailing extra row, whose position equals the task count, gets id -1.
		if (childPosition < folder.tasks.size()) {
			return childPosition;
		}
		return -1;
	}

	/**
	 * Returns a TaskListView for a real task, or a footer or no-tasks row for the extra slot. Any
	 * exception or OutOfMemoryError is printed and null is returned.
	 */
	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		try
        {
            View view = null;
            TaskExpList.logState();
            TaskFolderGroup folder = (TaskFolderGroup) this.getGroup(groupPosition);
            // Empty group, last row: this is the single row getChildrenCount adds when a group has
            // no tasks.
            if ((folder.tasks != null) && (folder.tasks.size() == 0) && (isLastChild))
            {
                // Finished and empty: a plain, non-focusable row with the no_tasks text at size 15
                // in scaled pixels.
                if (folder.finished)
                {
                    view = this.owner.inflater.inflate(
                            android.R.layout.simple_expandable_list_item_1, parent,
                            false);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setText(R.string.no_tasks);
                    tv.setTextSize(15);
                    view.setFocusable( false );
                    view.setFocusableInTouchMode( false );
                }
                else
                {
                    // Only this branch reuses convertView, recognised by the layout id stamped on
                    // it below.
                    if ((convertView != null)
                            && (convertView.getId() == R.layout.folder_message_list_child_footer))
                    {
                        view = convertView;
                    }
                    else
                    {
                        // Make new inflated view
                        view = this.owner.inflater.inflate(
                                R.layout.folder_message_list_child_footer, parent,
                                false);
                        // The layout resource id is set as the view id so that a recycled footer
                        // can be recognised above.
                        view.setId(R.layout.folder_message_list_child_footer);
                    }
                    ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
                    pb.setVisibility(ProgressBar.VISIBLE);
                    TextView tv = (TextView) view.findViewById(R.id.main_text);
                    tv.setText(R.string.status_loading_more);
                    view.setFocusable( false );
                    view.setFocusableInTouchMode( false );
                }
            }
            else
            {
                // Reached for an empty group when the row is not the last child, or for the extra
                // row after the tasks. Here a fresh view is always inflated.
                if (childPosition >= folder.tasks.size())
                {
                    TaskExpList.logState();
                    // With tasks present, getChildrenCount adds this row only while the group is
                    // not finished, so the loading footer is the usual result here.
                    if (folder.finished)
                    {
                        view = this.owner.inflater.inflate(
                                android.R.layout.simple_expandable_list_item_1, parent,
                                false);
                        TextView tv = (TextView) view.findViewById(android.R.id.text1);
                        tv.setText(R.string.no_tasks);
                        tv.setTextSize(15);
                        view.setFocusable( false );
                        view.setFocusableInTouchMode( false );
                    }
                    else
                    {
                        // Make new inflated view
                        view = this.owner.inflater.inflate(
                                R.layout.folder_message_list_child_footer, parent,
                                false);
                        view.setId(R.layout.folder_message_list_child_footer);
                        ProgressBar pb = (ProgressBar) view
                                .findViewById(R.id.progress);
                        TextView tv = (TextView) view.findViewById(R.id.main_text);
                        tv.setText(R.string.status_loading_more);
                        pb.setVisibility(ProgressBar.VISIBLE);
                        view.setFocusable( false );
                        view.setFocusableInTouchMode( false );
                    }
                }
                else
                {
                    // Each task row is a new TaskListView built from the entity and its position;
                    // convertView is not reused.
                    TaskEntity taskentity = (TaskEntity) folder.tasks
                            .get(childPosition);
                    return new TaskListView(this.owner.context, taskentity,
                            childPosition);
                }
            }
            return view;
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		TaskFolderGroup folder = (TaskFolderGroup) getGroup(groupPosition);
	    // Examples: 3 tasks not finished give 4 rows, the last being the loading footer. 3 tasks
	    // finished give 3 rows. 0 tasks give 1 row either way.
	    return (!folder.finished || (folder.tasks.size() <= 0)) ? folder.tasks.size() + 1 : folder.tasks.size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		// Past the end maps to the last group and negative maps to 0. With no folders, size()-1 is
		// -1, is raised to 0, and get throws.
		if (groupPosition >= this.folders.size()) {
			groupPosition = this.folders.size() - 1;
		}
		if (groupPosition < 0){
			groupPosition = 0;
		}
		return this.folders.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return this.folders.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TaskFolderGroup folder = (TaskFolderGroup) getGroup(groupPosition);
		// A new row is inflated on each call; convertView is ignored.
		View v = this.owner.inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		String txt = folder.title;
	    TextView tv = (TextView) v.findViewById(android.R.id.text1);
	    tv.setText(txt);
		// Tags the row with the folder title and sets its id to the group position.
		v.setTag(folder.title);
		v.setId(groupPosition);
		return v;
	}

	@Override
	public final boolean hasStableIds() {
		// Ids are plain positions, so an id names the same item only while groups and task lists
		// keep their order.
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// True for each row getChildrenCount reports, including the footer and no-tasks rows,
		// which are themselves made non-focusable.
		return childPosition < getChildrenCount(groupPosition);
	}
}
