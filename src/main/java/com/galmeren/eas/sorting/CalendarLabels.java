package com.galmeren.eas.sorting;

/**
 * Fixed texts of the calendar views, indexed by Calendar.DAY_OF_WEEK - 1 or by hour of day.
 */
public interface CalendarLabels {

	String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	String[] shortDayNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/** Week column headers, followed by the day number. */
	String[] dayLabels = { "Sun ", "Mon ", "Tue ", "Wed ", "Thu ", "Fri ", "Sat " };

	/** 12-hour clock numbers for hours 0-23; callers append " AM" or " PM". */
	String[] hourLabels = { "12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
			"12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11" };
}
