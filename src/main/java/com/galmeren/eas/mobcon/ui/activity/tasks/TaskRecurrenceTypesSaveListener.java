/*
 * Click handler for the save button that runs the owner's updateRecurrence, matching the apply
 * listener's behavior.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskRecurrenceTypesSaveListener implements View.OnClickListener
{
	final TaskRecurrenceTypes owner;
	TaskRecurrenceTypesSaveListener(final TaskRecurrenceTypes tasklist) { owner = tasklist; }
	
    @Override
    public final void onClick(final View v)
    {
        // Saving the recurrence is the screen's Done: updateRecurrence.
        this.owner.updateRecurrence();
    }
}
