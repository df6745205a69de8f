/*
 * Drives the tasks screens in Robolectric from the fourth main-menu entry against the EAS server
 * classes. Before each test four tasks are registered with due dates relative to today, one of
 * them already complete. Each test opens the list, waits for its groups to load, then taps rows,
 * menu items and editor views, and checks both the screen texts and the items held for the account
 * in collection 7. Helpers compute noon-UTC due dates, flatten the groups to one string, tap a
 * child row, and run an editor save through its progress screen back to the caller.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.PimRun;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.model.TaskEntity;

import easserver.Held;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The tasks area from the main menu's Tasks entry, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends PimRun {

	@Before
	public void tasks() {
		// Due today, tomorrow, three days ago and yesterday; the order of adding is not the order
		// the list shows them in.
		ann.addTask("Call Bob", day(0));
		ann.addTask("Plan trip", day(1));
		ann.addTask("File taxes", day(-3));
		// Complete=1 with a completion date makes this task belong in the Completed group only,
		// never Today, Overdue or Active.
		ann.addTask("Buy milk", day(-1)).set("Tasks", "Complete", "1").set("Tasks", "DateCompleted", "2026-01-01T00:00:00.000Z");
	}

	/** Noon UTC of the local date that many days from today. */
	private static long day(final int offset) {
		// The local calendar picks the date, so "today" means the device's date even when UTC is
		// already on the next or previous day.
		final Calendar local = Calendar.getInstance();
		local.add(Calendar.DAY_OF_MONTH, offset);
		final Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the seconds and milliseconds, which set(y, m, d, h, min) would otherwise
		// keep from the current time.
		utc.clear();
		// Only the local year, month and day are carried over, at 12:00 UTC; for an offset of -1
		// the result is yesterday's local date at noon UTC.
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH), 12, 0);
		return utc.getTimeInMillis();
	}

	/** The subjects of each group of the list once loaded. */
	private static String groups() {
		// Reading any group before the fourth one (Completed) reports finished could see
		// half-filled lists, so this polls until it does.
		until(() -> ((TaskFolderGroup) TaskExpList.adapter.folders.get(3)).finished);
		final List<String> out = new ArrayList<String>();
		for (final Object g : TaskExpList.adapter.folders) {
			// Each group prints as its title and a colon followed by one space-separated subject
			// per task, so an empty group reads "Today:".
			final StringBuilder s = new StringBuilder(((TaskFolderGroup) g).title + ":");
			for (final Object t : ((TaskFolderGroup) g).tasks)
				s.append(' ').append(((TaskEntity) t).getSubject());
			out.add(s.toString());
		}
		// List.toString joins the groups with ", " inside square brackets, the exact form the
		// assertions compare.
		return out.toString();
	}

	/** Taps a task of the list: its TaskView. */
	private static TaskView tap(final TaskExpList list, final int group, final int child) throws Exception {
		final ExpandableListView view = list.getExpandableListView();
		// The packed (group, child) position is turned into a flat index, which also counts the
		// group header rows above the child.
		view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// The click must have started a TaskView, which next returns as the new foreground
		// activity.
		return next(list, TaskView.class);
	}

	/** Save of the editor: the progress screen it opens, the tasks sync, the editor closed. */
	private static void save(final Activity from, final TaskAddEdit editor) throws Exception {
		// The order matters: the click starts a progress screen, next consumes it, and only then
		// does back wait for the editor to close on the caller.
		editor.findViewById(R.id.saveButton).performClick();
		next(editor);
		back(from, editor);
	}

	@Test
	public void tasksEntrySyncsAndGroupsTheTasksByDueDate() throws Exception {
		openEntry(3, TaskExpList.class);
		// A task can sit in more than one group: the overdue task is in both Overdue and Active,
		// and Active lists its tasks by due date, -3, 0, +1.
		assertEquals("[Today: Call Bob, Overdue: File taxes, Active: File taxes Call Bob Plan trip, Completed: Buy milk]",
				groups());
	}

	@Test
	public void taskIsViewedCompletedAndDeletedThenSynced() throws Exception {
		final TaskExpList list = openEntry(3, TaskExpList.class);
		// The result is ignored; the call only waits until the groups are loaded before a row is
		// tapped.
		groups();
		final TaskView bob = tap(list, 0, 0);
		assertTrue(Start.texts(bob.getWindow().getDecorView()).contains("Call Bob\n\nStart date: \nDue date: "));
		// Menu item 2 marks the task complete, and the view then shows a completion line beginning
		// with the year.
		shadowOf(bob).clickMenuItem(2);
		assertTrue(Start.texts(bob.getWindow().getDecorView()).contains("Completed 20"));
		bob.finish();
		back(list, bob);
		// The list reloads after returning, so the wait is repeated before tapping again.
		groups();
		// Group 1 child 0 is the overdue task; menu item 3 with its confirmation deletes it.
		final TaskView taxes = tap(list, 1, 0);
		shadowOf(taxes).clickMenuItem(3);
		ok();
		back(list, taxes);
		// The completed task moves to Completed after the task that was already complete there,
		// and the deleted one is gone from every group.
		assertEquals("[Today:, Overdue:, Active: Plan trip, Completed: Buy milk Call Bob]", groups());

		// List menu item 2 starts a sync; the loop then polls until the held items show the
		// deletion and the new completion flag.
		shadowOf(list).clickMenuItem(2);
		next(list);
		until(() -> Held.items(ann, 7, "Subject", "Complete").toString().equals(
				"[Subject=Call Bob Complete=1, Subject=Plan trip Complete=0, Subject=Buy milk Complete=1]"));
	}

	@Test
	public void newTaskNeedsASubjectAndIsSavedWithDuePriorityReminderAndWeeklyRecurrence() throws Exception {
		final TaskExpList list = openEntry(3, TaskExpList.class);
		shadowOf(list).clickMenuItem(1);
		final TaskAddEdit editor = next(list, TaskAddEdit.class);
		// Saving with an empty subject only shows the alert; the editor stays open.
		editor.findViewById(R.id.saveButton).performClick();
		assertEquals("Subject must not be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		editor.subjectField.setText("Pay rent");
		editor.dateView.performClick();
		final DatePickerDialog due = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 4 is the fifth month, which the held DueDate
		// shows as -05-.
		due.updateDate(2030, 4, 6);
		ok();
		editor.priorityView.performClick();
		// The first priority entry is what the held item records as Importance=2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ok();
		editor.reminderCheck.performClick();
		editor.recurrenceLabel.performClick();
		// The third recurrence entry opens the weekly settings; pressing Done keeps their
		// defaults, a weekday of the start date with interval 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		final TaskRecurrenceTypes weekly = next(editor, TaskRecurrenceTypes.class);
		weekly.findViewById(R.id.recurrenceDone).performClick();
		back(editor, weekly);
		save(list, editor);

		assertTrue(groups().contains("Active: File taxes Call Bob Plan trip Pay rent"));
		final List<String> held = Held.items(ann, 7, "Subject", "DueDate", "Importance", "ReminderSet", "Recurrence");
		assertTrue(held.toString(), held.contains("Subject=Pay rent DueDate=2030-05-06T00:00:00.000Z Importance=2 ReminderSet=1 "
				+ "Recurrence=[Type=1 Start=2030-05-06T00:00:00.000Z Interval=1 DayOfWeek=2 Regenerate=0 DeadOccur=0]"));
	}

	@Test
	public void editedTaskRemindsAndTheReminderIsDismissed() throws Exception {
		final TaskExpList list = openEntry(3, TaskExpList.class);
		groups();
		final TaskView bob = tap(list, 0, 0);
		shadowOf(bob).clickMenuItem(1);
		final TaskAddEdit editor = next(bob, TaskAddEdit.class);
		// Toggling the reminder on an existing task is the only change saved, so ReminderSet=1 is
		// the edit that reaches the server.
		editor.reminderCheck.performClick();
		save(bob, editor);
		assertTrue(Held.items(ann, 7, "Subject", "ReminderSet").contains("Subject=Call Bob ReminderSet=1"));

		final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		PendingIntent alarm = null;
		// Of the alarms, the one whose saved intent carries TASK=true is the task reminder; if
		// several match, the last one is kept.
		for (final ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getBooleanExtra("TASK", false))
				alarm = a.operation;
		alarm.send();
		// A one-element array lets the lambda below hand the started Intent out, since a lambda
		// cannot assign a local variable.
		final Intent[] shown = new Intent[1];
		until(() -> (shown[0] = shadowOf((android.app.Application) app).getNextStartedActivity()) != null);
		final TaskReminderView reminders = (TaskReminderView) Start.open(shown[0]);
		final ListView rows = (ListView) reminders.findViewById(R.id.listEventReminder);
		assertEquals(1, rows.getCount());
		assertTrue(Start.texts(rows.getChildAt(0)).startsWith("Call Bob\n"));
		// Tapping the reminder row opens the task's TaskView.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(TaskView.class.getName(), shadowOf(reminders).getNextStartedActivity().getComponent().getClassName());
		// A long press, its first item and the confirmation dismiss the reminder, after which the
		// reminder screen finishes.
		rows.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ok();
		assertTrue(reminders.isFinishing());
	}

	@Test
	public void recurrencePatternsAreEncodedAsActiveSyncValues() throws Exception {
		// In the daily result, 62 is the sum of the weekday bits 2, 4, 8, 16 and 32, the
		// weekday-only rule.
		assertEquals("[0, 1, , 62, , , , , 2030-05-06T00:00:00.000Z, 0, 0]", recurrence("Daily", R.id.dailyWeekdayRadio));
		assertEquals("[3, 1, , 2, , 1, , , 2030-05-06T00:00:00.000Z, 0, 0]", recurrence("Monthly", R.id.monthlyWeekdayBox));
		assertEquals("[5, 1, 10, , 6, , 5, , 2030-05-06T00:00:00.000Z, 0, 0]", recurrence("Yearly", R.id.endAfterRadio));
	}

	/** TaskRecurrenceTypes of that type from 6 May 2030 (a Monday), one view clicked, Done: its REC_DETAILS. */
	private String recurrence(final String type, final int click) throws Exception {
		// The screen is opened on its own rather than from the editor, with the start and end
		// extras both set to the same day.
		final Activity screen = Start.open(new Intent(app, TaskRecurrenceTypes.class).putExtra("REC_TYPE", type)
				.putExtra("REC_SDATE", "2030-05-06").putExtra("REC_EDATE", "2030-05-06"));
		screen.findViewById(click).performClick();
		screen.findViewById(R.id.recurrenceDone).performClick();
		// Done puts the rule into the result intent as the REC_DETAILS string array, printed here
		// by Arrays.toString.
		return Arrays.toString(shadowOf(screen).getResultIntent().getStringArrayExtra("REC_DETAILS"));
	}
}
