/*
 * Click handler that unchecks the owner's second and third boxes and moves touch focus to the
 * first, leaving the first box's checked state unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskRecurrenceTypesUncheckSecondListener implements View.OnClickListener
{
	final TaskRecurrenceTypes owner;
	TaskRecurrenceTypesUncheckSecondListener(final TaskRecurrenceTypes tasklist) { owner = tasklist; }
	
    @Override
	public final void onClick(View v) {
        this.owner.secondBox.setChecked(false);
        this.owner.thirdBox.setChecked(false);
        this.owner.firstBox.requestFocusFromTouch();
	}
}
