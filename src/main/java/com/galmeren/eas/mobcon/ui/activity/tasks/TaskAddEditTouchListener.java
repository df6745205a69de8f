/*
 * Turns any tap on its view into focusing the note field and calling invokeInputMethodManager.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.MotionEvent;
import android.view.View;

final class TaskAddEditTouchListener
		implements android.view.View.OnTouchListener {
	public boolean onTouch(View view, MotionEvent motionevent) {
		if (motionevent.getAction() == MotionEvent.ACTION_UP) {
			addEditView.noteField.requestFocusFromTouch();
			addEditView.invokeInputMethodManager();
		}
		// Returning true for every event, including DOWN and MOVE, consumes them all, so the
		// view's own touch handling never runs.
		return true;
	}

	final TaskAddEdit addEditView;

	TaskAddEditTouchListener(TaskAddEdit taskaddedit) {
		super();
		addEditView = taskaddedit;
	}
}
