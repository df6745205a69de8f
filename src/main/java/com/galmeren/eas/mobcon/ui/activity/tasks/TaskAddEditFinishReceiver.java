/*
 * Closes the task editor when its broadcast arrives, clears AppState.reminderActive and moves
 * EASSync.menuCounter from 3 back to 1. TaskAddEditSaveListener registers it for the remote wipe
 * action after a failed save.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class TaskAddEditFinishReceiver extends BroadcastReceiver {
	
	TaskAddEditFinishReceiver(TaskAddEdit taskaddedit) {
		super();
		addEditView = taskaddedit;
	}

	public void onReceive(Context context, Intent intent) {
		addEditView.finish();
		com.galmeren.eas.sorting.AppState.reminderActive = false;
        if(EASSync.menuCounter == 3)
        	EASSync.menuCounter = 1;   	
    }

	final TaskAddEdit addEditView;
}
