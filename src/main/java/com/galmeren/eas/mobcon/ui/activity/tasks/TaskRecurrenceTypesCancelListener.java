/*
 * Click handler with no state of its own that hands the click to the owner's cancelRecurrence.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskRecurrenceTypesCancelListener implements View.OnClickListener
{
	final TaskRecurrenceTypes owner;
	TaskRecurrenceTypesCancelListener(final TaskRecurrenceTypes tasklist) { owner = tasklist; }
	
    @Override
	public final void onClick(View v) {
        // Closes the screen without a recurrence.
        this.owner.cancelRecurrence();
        
    }
}
