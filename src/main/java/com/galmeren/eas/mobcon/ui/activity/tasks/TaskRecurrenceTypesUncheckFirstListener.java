/*
 * Click handler that unchecks the owner's first and third boxes and moves touch focus to the
 * second, leaving the second box's checked state unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskRecurrenceTypesUncheckFirstListener implements View.OnClickListener
{
	final TaskRecurrenceTypes owner;
	TaskRecurrenceTypesUncheckFirstListener(final TaskRecurrenceTypes tasklist) { owner = tasklist; }
	
    @Override
	public final void onClick(View v) {
        this.owner.firstBox.setChecked(false);
        this.owner.thirdBox.setChecked(false);
        this.owner.secondBox.requestFocusFromTouch();
	}
}
