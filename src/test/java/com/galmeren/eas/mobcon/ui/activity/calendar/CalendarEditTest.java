package com.galmeren.eas.mobcon.ui.activity.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.sorting.HashUtil;

import easserver.Calendars;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue calendar-edit: events made and changed on the day view's screens reach the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTest extends CalendarFixture {

	@Test
	public void newEventWithReminderIsSavedShownPushedAndItsAlarmSet() throws Exception {
		// The event goes on tomorrow, which is why the expected times below are built from at(1,
		// 10).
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
		// The assertion shows that REM_MINS holds the firing time in whole minutes since the
		// epoch. Tomorrow at 10:00 minus 30 × 60000 ms gives 9:30, and an alarm must be scheduled
		// at exactly that millisecond.
		final long fires = reminder.getLong(reminder.getColumnIndexOrThrow("REM_MINS")) * 60000L;
		assertEquals(at(1, 10) - 30 * 60000L, fires);
		assertTrue(alarm(fires) != null);
	}

	@Test
	public void twoEventsMadeOfflineEachGetTheirOwnServerItem() throws Exception {
		final CalendarDayView day = openCalendar();
		final CalendarDatabase db = new CalendarDatabase(context);
		// Each row is written straight into the database with a blank server id, plus a pending
		// "Add" entry, the way an event made without a connection is stored.
		for (final String title : new String[] { "Dentist", "Gym" }) {
			final com.galmeren.eas.schedule.CalendarEvent event = new com.galmeren.eas.schedule.CalendarEvent();
			event.setTitle(title);
			event.setServerId("");
			event.setStartTime(utc(at(1, 10)));
			event.setEndTime(utc(at(1, 11)));
			event.setAllDay("0");
			event.setEventStatus("1");
			db.insertMainEvent(event, ANN);
			db.insertTempEvent(event, "Add", true, ANN);
		}
		menu(day, 1);
		// The wait needs both a server item for the second event and no main-table row left with a
		// blank SERVERID.
		waitFor(() -> Calendars.event(ann, "Gym") != null
				&& db.countMatching("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(ANN), "SERVERID", "") == 0);
		for (final String title : new String[] { "Dentist", "Gym" }) {
			final Cursor row = db.queryEventsByColumn("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(ANN), "TITLE", title);
			assertTrue(row.moveToFirst());
			// Each local row must hold the id of the server item with its own title, so the two
			// offline events were not merged or swapped.
			assertEquals(title, Calendars.event(ann, title).id, row.getString(row.getColumnIndexOrThrow("SERVERID")));
			row.close();
		}
		db.close();
	}

	@Test
	public void editedTimeAndTitleMoveTheEventHereAndOnTheServer() throws Exception {
		ann.addEvent("Standup", "Room 1", at(0, 10), at(0, 11));
		final CalendarDayView day = openCalendar();
		final CalendarDayEventView details = tap(day, Calendars.event(ann, "Standup").id);
		menu(details, 1);
		final CalendarEventAddEdit edit = (CalendarEventAddEdit) next(details, CalendarEventAddEdit.class);
		edit.titleField.setText("Retro");
		// The end is moved first, so the form never holds a start after its end (15:00 against the
		// old 11:00 end).
		edit.endTimeField.performClick();
		pickTime(16, 0);
		edit.startTimeField.performClick();
		pickTime(15, 0);
		save(edit, details);
		back(details, day);
		waitFor(() -> drawn(day.calendarView).contains("3 PM\nRetro\n"));
		// The old title is gone from the server, so the edit changed the existing item instead of
		// adding a second one.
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
		// Items run from Sunday at 0, and DAY_OF_WEEK counts Sunday as 1. So (DAY_OF_WEEK + 2) % 7
		// is three days after today; on a Monday (2) it gives 4, which is Thursday.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 2) % 7);
		press(AlertDialog.BUTTON_POSITIVE);
		rule.endAfterRadio.performClick();
		((EditText) rule.findViewById(R.id.etRecCount)).setText("5");
		rule.findViewById(R.id.btnRecDone).performClick();
		back(rule, edit);
		save(edit, day);
		waitFor(() -> Calendars.event(ann, "Gym") != null);
		// Five occurrences on today's weekday and the one three days later give days 0, 3, 7, 10
		// and 14.
		final java.util.Set<String> days = new java.util.TreeSet<String>(java.util.Arrays.asList(day(0), day(3), day(7), day(10), day(14)));
		waitFor(() -> days.equals(occurrences("Gym")));
		assertEquals("1", Calendars.field(Calendars.event(ann, "Gym"), "Recurrence/Type"));
		assertEquals("5", Calendars.field(Calendars.event(ann, "Gym"), "Recurrence/Occurrences"));
	}

	@Test
	public void eventEndingBeforeItStartsIsRefused() throws Exception {
		final CalendarDayView day = openCalendar();
		final CalendarEventAddEdit edit = newEvent(day, "Backwards", 11, 10);
		// Save is clicked directly rather than through save(), because the form must stay open.
		edit.findViewById(R.id.btnEventSave).performClick();
		assertEquals(edit.getString(R.string.event_end_before_start),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The refusal stops everything: the screen is not finishing and nothing reaches the server
		// or the local main table.
		assertTrue(!edit.isFinishing() && Calendars.events(ann).isEmpty());
		final Cursor main = new CalendarDatabase(context).queryByColumn("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(ANN), "TITLE",
				"Backwards");
		assertEquals(0, main.getCount());
	}

	@Test
	public void declinedInvitationLeavesTheCalendarAtOnce() throws Exception {
		// The event is set up with another organizer and that meeting status, so it counts as an
		// invitation.
		ann.addEvent("Planning", "Room 3", at(0, 9), at(0, 10)).set("Calendar", "OrganizerEmail", "bob@test.local")
				.set("Calendar", "MeetingStatus", "3");
		final CalendarDayView day = openCalendar();
		final CalendarDayEventView details = tap(day, Calendars.event(ann, "Planning").id);
		menu(details, 2); // "Decline", as the event is an invitation
		assertEquals(details.getString(R.string.decline_event_confirm),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// A progress screen opens on the way; the test only needs it to appear before the details
		// screen finishes.
		next(details, com.galmeren.eas.mobcon.ui.activity.ProgressView.class);
		waitFor(details::isFinishing);
		assertNull(Calendars.event(ann, "Planning"));
	}

	/** The rule screen for an event on Friday 5 January 2024, 10 to 11, as the form opens it. */
	static CalendarRecurrenceTypes rule(final String type) throws Exception {
		// Dates use the form's yyyyMMddTHHmmss layout; 20240105 is the Friday that the later
		// expectations depend on.
		return (CalendarRecurrenceTypes) Start.open(new Intent(RuntimeEnvironment.getApplication(), CalendarRecurrenceTypes.class)
				.putExtra("REC_TYPE", type).putExtra("REC_SDATE", "20240105T100000").putExtra("REC_EDATE", "20240105T110000"));
	}

	/** Done on the rule screen: the REC_DETAILS it returns (null when it stays open). */
	static String[] done(final CalendarRecurrenceTypes rule) {
		rule.findViewById(R.id.btnRecDone).performClick();
		// Results are read only when Done has finished the screen; a screen left open gives null.
		return rule.isFinishing() ? shadowOf(rule).getResultIntent().getStringArrayExtra("REC_DETAILS") : null;
	}

	@Test
	public void rulesAreEncodedAsTheServersRecurrence() throws Exception {
		CalendarRecurrenceTypes r = rule("Monthly");
		r.radioR.performClick(); // on the first Friday
		// The values follow the ActiveSync recurrence fields: Type 3 is monthly on the nth
		// weekday, and the day bitmask counts Sunday as 1, so Friday is 32.
		assertArrayEquals(new String[] { "3", "1", "", "32", "", "1", "", "" }, done(r));
		r = rule("Yearly");
		r.endAfterRadio.performClick();
		((EditText) r.findViewById(R.id.etRecCount)).setText("3");
		// Type 5 is yearly, with 3 occurrences, day 5 and month 1, matching 5 January.
		assertArrayEquals(new String[] { "5", "1", "3", "", "5", "", "1", "" }, done(r));
		r = rule("Daily");
		r.radioP.performClick(); // every weekday
		r.endOnRadio.performClick();
		r.endDateText.performClick();
		pick(2024, 0, 31);
		final Calendar until = Calendar.getInstance();
		until.set(2024, 0, 31, 23, 59, 59);
		// Every weekday is 2+4+8+16+32 = 62, and the end date becomes 23:59:59 local time on 31
		// January, written as UTC.
		assertArrayEquals(new String[] { "0", "1", "", "62", "", "", "", utc(until.getTimeInMillis()) }, done(r));
		r = rule("Weekly");
		r.findViewById(R.id.btnRecDays).performClick();
		final AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
		days.getListView().measure(480, 800);
		days.getListView().layout(0, 0, 480, 800); // the rows show their checks
		shadowOf(days).clickOnItem(5); // Friday off: no day left
		press(AlertDialog.BUTTON_POSITIVE);
		// The event's own Friday was the only day checked, so unticking it leaves none. Done keeps
		// the screen open and shows a message instead.
		assertNull(done(r));
		assertEquals(r.getString(R.string.select_one_day), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void reminderLabelsAndMinutesConvert() {
		// "None" maps to an empty string, and larger units are multiplied out: 0.5 day is 720 and
		// 2 weeks is 14 × 1440 = 20160.
		assertEquals(Arrays.asList("", "0", "5", "60", "720", "20160"), Arrays.asList(ReminderSettings.toMinutes("None"),
				ReminderSettings.toMinutes("On Time"), ReminderSettings.toMinutes("5 mins"), ReminderSettings.toMinutes("1 hour"),
				ReminderSettings.toMinutes("0.5 day"), ReminderSettings.toMinutes("2 weeks")));
		// The reverse mapping gives 1440 as "1 day" and the value 45 as "45 mins".
		assertEquals(Arrays.asList("None", "On Time", "1 day", "45 mins"), Arrays.asList(ReminderSettings.toLabel(""),
				ReminderSettings.toLabel("0"), ReminderSettings.toLabel("1440"), ReminderSettings.toLabel("45")));
	}
}
