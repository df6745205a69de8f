package com.galmeren.eas.mobcon.ui.activity.tasks;

import java.util.ArrayList;

/**
 * Group holding the tasks in a folder.
 */
final class TaskFolderGroup
{
	/**
	 * While finished is false, the adapter adds a loading row after the tasks. Once true, an empty
	 * group shows a no-tasks row instead.
	 */
	public boolean finished = false;
    public String key;
    public String title;
    /**
     * Holds TaskEntity objects, which the adapter casts on read.
     */
    public ArrayList tasks;
}
