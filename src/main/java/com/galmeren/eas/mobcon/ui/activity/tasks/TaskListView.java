package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.model.TaskEntity;

/**
 * Row of a task in the task list: the subject (struck through once completed) above the due date
 * and the priority when it is not Normal.
 */
final class TaskListView extends LinearLayout {

	/**
	 * @param position the row's position in its group
	 */
	TaskListView(final Context context, final TaskEntity task, final int position) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(40, 6, 6, 6);
		final TextView subject = new TextView(context);
		subject.setText(task.getSubject());
		subject.setTextSize(17);
		subject.setTypeface(Typeface.DEFAULT_BOLD);
		if (task.getComplete() == 1) {
			subject.setPaintFlags(subject.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		addView(subject);
		final TextView details = new TextView(context);
		final String due = task.getDueDate().length() >= 10 ? "Due " + task.getDueDate().substring(0, 10) : "";
		final String priority = task.getPriority() == 2 ? "High" : task.getPriority() == 0 ? "Low" : "";
		details.setText(due + (due.length() > 0 && priority.length() > 0 ? ", " : "") + priority);
		addView(details);
	}
}
