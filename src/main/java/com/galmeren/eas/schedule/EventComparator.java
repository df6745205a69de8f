package com.galmeren.eas.schedule;

import java.util.Comparator;

/**
 * Orders events by start time. Start times are yyyyMMddTHHmmssZ strings, so the text order is the
 * time order.
 */
public final class EventComparator implements Comparator<CalendarEvent> {

    public int compare(CalendarEvent first, CalendarEvent second) {
        return first.getStartTime().compareTo(second.getStartTime());
    }
}
