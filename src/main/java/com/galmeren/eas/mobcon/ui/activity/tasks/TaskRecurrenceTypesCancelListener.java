package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskRecurrenceTypesCancelListener implements View.OnClickListener
{
	final TaskRecurrenceTypes owner;
	TaskRecurrenceTypesCancelListener(final TaskRecurrenceTypes tasklist) { owner = tasklist; }
	
    @Override
	public final void onClick(View v) {
        // Passes this screen to the static cancelRecurrence.
        TaskRecurrenceTypes.cancelRecurrence(this.owner);
        
    }
}
