package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskRecurrenceTypesSaveListener implements View.OnClickListener
{
	final TaskRecurrenceTypes owner;
	TaskRecurrenceTypesSaveListener(final TaskRecurrenceTypes tasklist) { owner = tasklist; }
	
    @Override
    public final void onClick(final View v)
    {
        // Passes this screen to the static saveRecurrence.
        TaskRecurrenceTypes.saveRecurrence(this.owner);
    }
}
