package com.galmeren.eas.mobcon.ui.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

import easserver.Calendars;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Issue calendar-edit: events made and changed on the day view's screens reach the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTest extends CalendarFixture {

	@Test
	public void newEventWithReminderIsSavedShownPushedAndItsAlarmSet() throws Exception {
		final CalendarDayView day = tomorrow(openCalendar());
		final CalendarEventAddEdit edit = newEvent(day, "Dentist", 10, 11);
		edit.choiceField.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5); // "30 mins"
		save(edit, day);
		waitFor(() -> drawn(day.calendarView).contains("10 AM\nDentist\n"));
		assertEquals("30", Calendars.field(Calendars.event(ann, "Dentist"), "Reminder"));
		final Cursor reminder = new CalendarDatabase(context).queryReminderMinutes("SERVERID",
				Calendars.event(ann, "Dentist").id, ANN);
		assertTrue(reminder.moveToFirst());
		final long fires = reminder.getLong(reminder.getColumnIndexOrThrow("REM_MINS")) * 60000L;
		assertEquals(at(1, 10) - 30 * 60000L, fires);
		boolean set = false;
		for (final ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context
				.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms())
			set |= alarm.triggerAtTime == fires;
		assertTrue(set);
	}

	@Test
	public void editedTimeAndTitleMoveTheEventHereAndOnTheServer() throws Exception {
		ann.addEvent("Standup", "Room 1", at(0, 10), at(0, 11));
		final CalendarDayView day = openCalendar();
		final CalendarDayEventView details = CalendarViewsTest.tap(day, Calendars.event(ann, "Standup").id);
		menu(details, 1);
		final CalendarEventAddEdit edit = (CalendarEventAddEdit) next(details, CalendarEventAddEdit.class);
		edit.titleField.setText("Retro");
		edit.endTimeField.performClick();
		pickTime(16, 0);
		edit.startTimeField.performClick();
		pickTime(15, 0);
		save(edit, details);
		back(details, day);
		waitFor(() -> drawn(day.calendarView).contains("3 PM\nRetro\n"));
		assertEquals(null, Calendars.event(ann, "Standup"));
		assertEquals(utc(at(0, 15)), Calendars.field(Calendars.event(ann, "Retro"), "StartTime"));
	}

	@Test
	public void weeklyEventOnTwoDaysEndingAfterFiveTimesShowsOnThoseDays() throws Exception {
		final CalendarDayView day = openCalendar();
		final CalendarEventAddEdit edit = newEvent(day, "Gym", 7, 8);
		edit.repeatField.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // "Weekly"
		final CalendarRecurrenceTypes rule = (CalendarRecurrenceTypes) next(edit, CalendarRecurrenceTypes.class);
		rule.findViewById(R.id.btnRecDays).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 2) % 7);
		press(AlertDialog.BUTTON_POSITIVE);
		rule.endAfterRadio.performClick();
		((EditText) rule.findViewById(R.id.etRecCount)).setText("5");
		rule.findViewById(R.id.btnRecDone).performClick();
		back(rule, edit);
		save(edit, day);
		waitFor(() -> Calendars.event(ann, "Gym") != null);
		assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList(day(0), day(3), day(7), day(10), day(14))),
				occurrences("Gym"));
		assertEquals("1", Calendars.field(Calendars.event(ann, "Gym"), "Recurrence/Type"));
		assertEquals("5", Calendars.field(Calendars.event(ann, "Gym"), "Recurrence/Occurrences"));
	}

	@Test
	public void eventEndingBeforeItStartsIsRefused() throws Exception {
		final CalendarDayView day = openCalendar();
		final CalendarEventAddEdit edit = newEvent(day, "Backwards", 11, 10);
		edit.findViewById(R.id.btnEventSave).performClick();
		assertEquals(edit.getString(R.string.event_end_before_start),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(!edit.isFinishing() && Calendars.events(ann).isEmpty());
		final Cursor main = new CalendarDatabase(context).queryByColumn("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(ANN), "TITLE",
				"Backwards");
		assertEquals(0, main.getCount());
	}

	/** The day view moved to tomorrow with its date picker. */
	static CalendarDayView tomorrow(final CalendarDayView day) throws Exception {
		menu(day, 5);
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		waitFor(() -> day(1).equals(day.selectedDate));
		return day;
	}

	/** The day view's "New event" with a title, from and to those hours of the view's day. */
	static CalendarEventAddEdit newEvent(final CalendarDayView day, final String title, final int from, final int to)
			throws Exception {
		menu(day, 0);
		final CalendarEventAddEdit edit = (CalendarEventAddEdit) next(day, CalendarEventAddEdit.class);
		edit.titleField.setText(title);
		edit.startTimeField.performClick();
		pickTime(from, 0);
		edit.endTimeField.performClick();
		pickTime(to, 0);
		return edit;
	}

	/** Save, the push to the server, and back to the screen that opened the form. */
	static void save(final CalendarEventAddEdit edit, final android.app.Activity opener) throws Exception {
		edit.findViewById(R.id.btnEventSave).performClick();
		waitFor(edit::isFinishing);
		back(edit, opener);
	}
}
