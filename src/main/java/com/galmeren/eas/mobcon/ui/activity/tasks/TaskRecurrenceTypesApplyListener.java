/*
 * Click handler that calls the owner's updateRecurrence, the same call the save listener makes, so
 * both buttons end the screen the same way.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskRecurrenceTypesApplyListener implements View.OnClickListener
{
	final TaskRecurrenceTypes owner;
	TaskRecurrenceTypesApplyListener(final TaskRecurrenceTypes tasklist) { owner = tasklist; }
	
    @Override
	public final void onClick(View v) {
        // Applying the recurrence is the screen's Done: updateRecurrence.
        this.owner.updateRecurrence();
        
    }
}
