/*
 * Drives the calendar screens end to end on Robolectric. Each test seeds events for the account
 * ann through CalendarFixture, opens the day view, then steps through menus and taps to the week,
 * month, details, search, date-picker and reminder screens. waitFor polls because events load off
 * the main thread, so assertions read the views only after the awaited text or state appears. The
 * reminder tests send the scheduled alarm's PendingIntent directly, then idle the main looper so
 * the started reminder screen can be opened.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;

import easserver.Calendars;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue calendar-views: from the main menu's Calendar entry with events on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest extends CalendarFixture {

	/** A one-off event at 10, an all-day event today, and a weekly event at 14 that began two weeks ago. */
	CalendarDayView openWithEvents() throws Exception {
		// at takes a day offset from today and an hour. So this event runs 10 to 11 today, the
		// all-day one spans today to tomorrow at 0, and the weekly one began 14 days back at 2 PM.
		ann.addEvent("Standup", "Room 1", at(0, 10), at(0, 11));
		ann.addEvent("Holiday", "", at(0, 0), at(1, 0)).set("Calendar", "AllDayEvent", "1");
		// DayOfWeek is 1 shifted left by today's DAY_OF_WEEK minus one, since subtraction binds
		// before the shift. On a Wednesday, DAY_OF_WEEK 4, this gives 8, so the weekly event also
		// falls on today.
		Calendars.recur(ann.addEvent("Review", "Room 2", at(-14, 14), at(-14, 15)), "Type", "1", "Interval", "1",
				"DayOfWeek", String.valueOf(1 << Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1));
		return openCalendar();
	}

	@Test
	public void calendarEntrySyncsAndDrawsTheDaysEvents() throws Exception {
		final String drawn = drawn(openWithEvents().calendarView);
		assertTrue(drawn, drawn.contains("Holiday\n") && drawn.contains("10 AM\nStandup\n") && drawn.contains("2 PM\nReview\n"));
	}

	@Test
	public void weekViewShowsTheWeeksEvents() throws Exception {
		final CalendarDayView day = openWithEvents();
		menu(day, 2);
		final CalendarWeekView week = (CalendarWeekView) next(day, CalendarWeekView.class);
		// Waits for the week view's navigation flag to read 6 before reading its drawing, since
		// the week's events load asynchronously.
		waitFor(() -> week.weekNavigationFlag == 6);
		final String drawn = drawn(week.view);
		assertTrue(drawn, drawn.contains("Standup") && drawn.contains("Review"));
	}

	@Test
	public void monthViewMarksTheDaysWithEvents() throws Exception {
		final CalendarDayView day = openWithEvents();
		menu(day, 3);
		final CalendarMonthView month = (CalendarMonthView) next(day, CalendarMonthView.class);
		// eventIds is indexed by day of month, so today's slot turns positive once loading ends.
		final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		waitFor(() -> month.eventIds[today] > 0);
		// On the month's last day, today + 1 would leave the month, so the day before is checked
		// instead; on the 31st of a 31-day month this reads slot 30. Neither neighbour has an
		// event, because the weekly event repeats only on today's weekday.
		final int tomorrow = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) == today ? today - 1 : today + 1;
		assertEquals(0, month.eventIds[tomorrow]);
	}

	@Test
	public void tappedEventOpensItsDetails() throws Exception {
		final CalendarDayEventView details = tap(openWithEvents(), Calendars.event(ann, "Standup").id);
		final WebView page = (WebView) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
		final String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Standup") && html.contains("Room 1"));
	}

	@Test
	public void searchByTitleFindsTheEvent() throws Exception {
		final CalendarDayView day = openWithEvents();
		menu(day, 4);
		final Activity search = next(day, SearchEvent.class);
		((EditText) search.findViewById(R.id.editTxtEventName)).setText("Revi");
		((Button) search.findViewById(R.id.btnGoSearchEvent)).performClick();
		final Activity result = next(search, SearchEventResult.class);
		final ListView list = (ListView) result.findViewById(R.id.listEventSearch);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(next(result, CalendarDayEventView.class) instanceof CalendarDayEventView);
	}

	@Test
	public void pickedDateAndTodayMoveTheView() throws Exception {
		final CalendarDayView day = openWithEvents();
		menu(day, 5);
		final Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pick(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		// Picking tomorrow redraws the view without today's Standup. Menu item 6 then returns to
		// today and brings it back.
		waitFor(() -> !drawn(day.calendarView).contains("Standup"));
		assertEquals(day(1), day.selectedDate);
		menu(day, 6);
		waitFor(() -> drawn(day.calendarView).contains("Standup"));
		assertEquals(day(0), day.selectedDate);
	}

	@Test
	public void deletedEventLeavesTheDayAndTheServerOnSync() throws Exception {
		final CalendarDayView day = openWithEvents();
		final CalendarDayEventView details = tap(day, Calendars.event(ann, "Standup").id);
		menu(details, 2);
		press(AlertDialog.BUTTON_POSITIVE);
		back(details, day);
		waitFor(() -> !drawn(day.calendarView).contains("Standup"));
		// Menu item 1 syncs the local deletion to the server. Holiday and Review are the 2 events
		// left there.
		menu(day, 1);
		waitFor(() -> Calendars.event(ann, "Standup") == null);
		assertEquals(2, Calendars.events(ann).size());
	}

	@Test
	public void firedReminderIsListedAndDismissed() throws Exception {
		// tomorrow moves the day view one day ahead, so the new events are saved on that day.
		final CalendarDayView day = tomorrow(openCalendar());
		save(newEvent(day, "Dentist", 10, 11), day);
		// Sends the alarm set 15 minutes (15 × 60000 = 900000 ms) before tomorrow's 10 o'clock
		// start, as the reminder would fire.
		alarm(at(1, 10) - 15 * 60000L).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		final CalendarReminderView reminders = (CalendarReminderView) Start.open(
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		final ListView list = (ListView) reminders.findViewById(R.id.listEventReminder);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(Start.texts(reminders.getWindow().getDecorView()).contains("Dentist"));
		// Lays the list out at 480×800 so its rows exist and one is selected before the Dismiss
		// menu item acts on it.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		menu(reminders, 1); // Dismiss, on the selected row
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(reminders.isFinishing());
		final Cursor left = new CalendarDatabase(context).queryReminderMinutes("REM_STATUS", "FIRED", ANN);
		// With the only fired reminder dismissed, the screen closes and no row keeps the FIRED
		// status.
		assertEquals(0, left.getCount());
	}

	@Test
	public void dismissingOneOfTwoFiredRemindersKeepsTheOtherListed() throws Exception {
		final CalendarDayView day = tomorrow(openCalendar());
		save(newEvent(day, "Dentist", 10, 11), day);
		save(newEvent(day, "Gym", 12, 13), day);
		alarm(at(1, 10) - 15 * 60000L).operation.send();
		alarm(at(1, 12) - 15 * 60000L).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		final CalendarReminderView reminders = (CalendarReminderView) Start.open(
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		final ListView list = (ListView) reminders.findViewById(R.id.listEventReminder);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		menu(reminders, 1); // Dismiss, on the selected row
		press(AlertDialog.BUTTON_POSITIVE);
		// With a second reminder still fired, the screen stays open and lists one row, and one
		// FIRED row remains in the database.
		assertFalse(reminders.isFinishing());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new CalendarDatabase(context).queryReminderMinutes("REM_STATUS", "FIRED", ANN).getCount());
	}
}
