package com.galmeren.eas.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galmeren.eas.db.CalendarDatabase;

/** The rules the calendar views rest on: ProgramQuery's expansion of a rule, CalendarLoader's grids. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

	static CalendarEvent event(final String id, final String title, final String start, final String end) {
		final CalendarEvent e = new CalendarEvent();
		e.setServerId(id);
		e.setTitle(title);
		e.setStartTime(start);
		e.setEndTime(end);
		e.setEventStatus("0");
		e.setAllDay("0");
		return e;
	}

	/**
	 * The starts of the occurrences of an event on Friday 5 January 2024, 10:00, with the rule RECUR_TYPE,
	 * INTERVAL, OCCURRENCE, DAY_OF_WEEK, DAY_IN_MONTH, INSTANCE, MONTH, UNTIL, between the two dates.
	 */
	static List<String> expand(final String from, final String to, final String... rule) {
		final CalendarEvent e = event("1", "Rule", "20240105T100000Z", "20240105T110000Z");
		e.setRecurType(rule[0]);
		e.setRecurInterval(rule[1]);
		e.setRecurOccurrence(rule[2]);
		e.setRecurDayOfWeek(rule[3]);
		e.setRecurDayInMonth(rule[4]);
		e.setRecurInstance(rule[5]);
		e.setRecurMonth(rule[6]);
		e.setRecurUntil(rule[7]);
		final List<String> starts = new ArrayList<String>();
		for (final CalendarEvent c : new ProgramQuery(RuntimeEnvironment.getApplication()).query(e, from + "T000000Z", to + "T000000Z"))
			starts.add(c.getStartTime().substring(0, 8));
		return starts;
	}

	@Test
	public void rulesExpandToTheirOccurrences() {
		// every 2 days, 4 times
		assertEquals(Arrays.asList("20240105", "20240107", "20240109", "20240111"),
				expand("20240101", "20240301", "0", "2", "4", "", "", "", "", ""));
		// daily on weekdays only (62), 5 times: the weekend is skipped, not counted
		assertEquals(Arrays.asList("20240105", "20240108", "20240109", "20240110", "20240111"),
				expand("20240101", "20240301", "0", "1", "5", "62", "", "", "", ""));
		// weekly on Monday (2) and Friday (32), 5 times
		assertEquals(Arrays.asList("20240105", "20240108", "20240112", "20240115", "20240119"),
				expand("20240101", "20240301", "1", "1", "5", "34", "", "", "", ""));
		// weekly on Friday until the 26th
		assertEquals(Arrays.asList("20240105", "20240112", "20240119", "20240126"),
				expand("20240101", "20240301", "1", "1", "", "32", "", "", "", "20240126T235959Z"));
		// monthly on the last (5) Friday
		assertEquals(Arrays.asList("20240105", "20240223", "20240329", "20240426"),
				expand("20240101", "20240501", "3", "1", "", "32", "", "5", "", ""));
		// yearly on 5 January, and on the first Friday of January, in the next year's window
		assertEquals(Arrays.asList("20250105"), expand("20250101", "20250201", "5", "1", "", "", "5", "", "1", ""));
		assertEquals(Arrays.asList("20250103"), expand("20250101", "20250201", "6", "1", "", "32", "", "1", "1", ""));
	}

	@Test
	public void weekGridHoldsStartsContinuationsAndAllDayEvents() {
		final CalendarEvent allDay = event("C", "Gamma", "20240106T000000Z", "20240107T000000Z");
		allDay.setAllDay("1");
		CalendarLoader.events = new CalendarEvent[] { event("A", "Alpha", "20240105T103000Z", "20240105T121500Z"),
				event("B", "", "20240105T110000Z", "20240105T120000Z"), allDay,
				event("D", "Delta", "20240120T100000Z", "20240120T110000Z") };
		CalendarLoader.startDate = "20240105";
		CalendarLoader.buildWeekGrid();
		// start cell: id, start minute, status, end minute, title; an untitled event is "No Title"
		assertEquals("A\u001d30\u001d0\u001d15\u001dAlpha", CalendarLoader.titleGrid[5][10]);
		assertEquals("B\u001d00\u001d0\u001d00\u001dNo Title", CalendarLoader.titleGrid[5][11]);
		// the hours an event goes on into: up to 12:15 is two more; one ending on the hour has none
		assertArrayEquals(new String[] { "A\u001d15\u001d0", "A\u001d15\u001d0", null },
				new String[] { CalendarLoader.slotGrid[5][11], CalendarLoader.slotGrid[5][12], CalendarLoader.slotGrid[5][13] });
		assertEquals(CalendarLoader.titleGrid[5][10], CalendarLoader.noRepeatGrid[5][10]);
		// all-day events are listed by day, not in the timed grid; events outside the week are left out
		assertEquals(Arrays.asList(6, "C\u001fGamma"), CalendarLoader.allDayEntries);
		assertNull(CalendarLoader.noRepeatGrid[6][0]);
		assertNull(CalendarLoader.titleGrid[20][10]);
	}

	@Test
	public void aDeletedOccurrenceLeavesOnlyItsOwnAccount() {
		final CalendarDatabase db = new CalendarDatabase(RuntimeEnvironment.getApplication());
		final Vector<String> accounts = new Vector<String>(Arrays.asList("ann@a.test", "bob@b.test"));
		for (final String account : accounts) {
			db.createTables(account);
			// the same server id in both accounts: daily, 3 times
			final CalendarEvent daily = event("1", account, "20240105T100000Z", "20240105T110000Z");
			daily.setRecurType("0");
			daily.setRecurInterval("1");
			daily.setRecurOccurrence("3");
			db.insertMainEvent(daily, account);
		}
		final CalendarEvent deleted = event("1", "", "", "");
		deleted.setExceptionDeleted("1");
		deleted.setExceptionOriginalStart("20240106T100000Z");
		db.insertExceptionRow(deleted, "ann@a.test");
		db.close();
		CalendarLoader.loadWeek(RuntimeEnvironment.getApplication(), "20240106", accounts);
		final List<String> shown = new ArrayList<String>();
		for (final CalendarEvent e : CalendarLoader.events)
			shown.add(e.getTitle() + " " + e.getStartTime().substring(0, 8));
		assertEquals(Arrays.asList("ann@a.test 20240105", "bob@b.test 20240105", "bob@b.test 20240106",
				"ann@a.test 20240107", "bob@b.test 20240107"), shown);
	}
}
