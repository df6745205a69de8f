/*
 * Mutable record for one calendar row: every field is a String, every setter passes its argument
 * through text(), and every getter returns the field unchanged. Several getter and setter names
 * lead to the same field, so a value written under one name (setMode, setRecurrenceType) reads
 * back under another (getRecurType). Only getStartMillis and getEndMillis compute anything: they
 * convert startTime and endTime through ConfigManager.parseUtc. CalendarReminderManager reads the
 * serverId, title, location, start, end and reminder of these objects, and ProgramQuery.query
 * returns arrays of them as occurrences.
 */
package com.galmeren.eas.schedule;

/**
 * One calendar event or expanded occurrence: the columns of DB_EAS_CALENDAR_MAIN and
 * DB_EAS_CALENDAR_EXCEPTION. ProgramQuery and the meeting parser name the RECUR_* columns
 * differently (see the field notes); each name pair reaches one field. Values are never null.
 */
public final class CalendarEvent {

    /** Title; also the subject of expanded copies. */
    private String title = "";
    /**
     * Key of the event in the reminder code. CalendarReminderManager stores it as the SERVERID of
     * the reminder row and hashes it into the alarm's request code together with the account and
     * fire minute. Two events of one account with the same serverId and fire minute therefore
     * share one alarm.
     */
    private String serverId = "";
    /** Time zone id of the event (TIMEZONE column). */
    private String timezone = "";
    /** Start as yyyyMMddTHHmmssZ; ProgramQuery calls it the date. */
    private String startTime = "";
    /** End as yyyyMMddTHHmmssZ. */
    private String endTime = "";
    /**
     * Read and written under two names, getUserId/setUserId and getUid/setUid; whichever setter
     * runs last decides the value.
     */
    private String userId = "";
    /**
     * Account name as stored on the row. CalendarReminderManager never reads it and takes the
     * account as a separate argument instead.
     */
    private String account = "";
    private String organizerName = "";
    private String organizerEmail = "";
    /** EAS recurrence type; ProgramQuery's mode (0 daily, 1 weekly, 2/3 monthly, 5/6 yearly). */
    private String recurType = "";
    /** Recurrence interval; ProgramQuery's step size. */
    private String recurInterval = "";
    /** Number of occurrences; ProgramQuery's limit. */
    private String recurOccurrence = "";
    /** Day-of-week mask (1 Sunday ... 64 Saturday); ProgramQuery's category. */
    private String recurDayOfWeek = "";
    /** Day of month; ProgramQuery's interval. */
    private String recurDayInMonth = "";
    /** Week of month (5 = last); ProgramQuery's week index. */
    private String recurInstance = "";
    /** Month of year; ProgramQuery's sort order. */
    private String recurMonth = "";
    /** Last date of the recurrence; ProgramQuery's anchor date. */
    private String recurUntil = "";
    /**
     * Raw text with no parsing here. getStartMillis and getEndMillis ignore it and read only the
     * time strings.
     */
    private String allDay = "";
    /**
     * Minutes before the start, as text. scheduleReminder trims and parses it, then subtracts it
     * from the start minute: a start at minute 29000000 with reminder " 15 " fires at minute
     * 28999985. The default "" or any non-number makes scheduleReminder skip the event.
     */
    private String reminder = "";
    /**
     * Separate from eventStatus. getStatus/setStatus reach this field, while
     * getResponseStatus/setResponseStatus reach eventStatus.
     */
    private String meetingStatus = "";
    /**
     * Copied into the reminder row by scheduleReminder, together with the title and the start and
     * end strings.
     */
    private String location = "";
    /**
     * Written by four setters (setTimestamp, setStamp, setModified, setLastModified) and read by
     * three getters, all sharing this one value.
     */
    private String timestamp = "";
    private String notes = "";
    private String sensitivity = "";
    private String busyStatus = "";
    private String attendees = "";
    private String attendeeEmails = "";
    private String eventStatus = "";
    private String editable = "";
    private String eventTone = "";
    private String eventVib = "";
    /**
     * One string for the event's exception data; nothing in this class links it to the exception*
     * fields below.
     */
    private String exceptions = "";
    /**
     * Also written by setCategories. getCategory/setCategory (singular) reach recurDayOfWeek
     * instead, so the two spellings are not interchangeable.
     */
    private String keywords = "";
    private String bodyType = "";
    private String folderId = "";
    private String syncKey = "";
    private String created = "";
    /**
     * Separate from serverId and userId; no accessor copies one into another.
     */
    private String id = "";
    private String color = "";
    private String weekStart = "";
    private String leapMonth = "";
    private String calendarType = "";
    /**
     * The exception* fields hold one changed occurrence's columns beside the main ones.
     * getStartMillis and getEndMillis read only startTime and endTime, never exceptionStartTime or
     * exceptionEndTime.
     */
    private String exceptionAllDay = "";
    private String exceptionBody = "";
    private String exceptionBusyStatus = "";
    private String exceptionDeleted = "";
    private String exceptionDtStamp = "";
    private String exceptionEndTime = "";
    private String exceptionLocation = "";
    /** Original start of the changed or deleted occurrence (EXCEP_DEL_SD). */
    private String exceptionOriginalStart = "";
    private String exceptionReminder = "";
    private String exceptionSensitivity = "";
    private String exceptionStartTime = "";
    private String exceptionSubject = "";

    /**
     * Normalises every incoming value: null becomes the empty string, and anything else is stored
     * as given, untrimmed. Callers such as scheduleReminder therefore trim values themselves
     * before parsing.
     */
    private static String text(String value) { return value == null ? "" : value; }

    /** @return the start in milliseconds, read as UTC; 0 when it does not parse */
    public long getStartMillis() { return ConfigManager.parseUtc(startTime); }
    /** @return the end in milliseconds, read as UTC; 0 when it does not parse */
    public long getEndMillis() { return ConfigManager.parseUtc(endTime); }

    public String getTitle() { return title; }
    public String getSubject() { return title; }
    public void setTitle(String title) { this.title = text(title); }
    public void setSubject(String title) { this.title = text(title); }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = text(serverId); }
    /**
     * Three spellings (Timezone, TimeZone, TimeZoneId) for one field, in both the getters and the
     * setters.
     */
    public String getTimezone() { return timezone; }
    public String getTimeZone() { return timezone; }
    public String getTimeZoneId() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = text(timezone); }
    public void setTimeZone(String timezone) { this.timezone = text(timezone); }
    public void setTimeZoneId(String timezone) { this.timezone = text(timezone); }
    public String getStartTime() { return startTime; }
    /**
     * getDate and setDate are the start time, not a separate date value, so setDate also moves
     * what getStartMillis returns.
     */
    public String getDate() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = text(startTime); }
    public void setDate(String startTime) { this.startTime = text(startTime); }
    public String getEndTime() { return endTime; }
    /**
     * getEndDate and setEndDate are aliases of the end time and change what getEndMillis returns.
     */
    public String getEndDate() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = text(endTime); }
    public void setEndDate(String endTime) { this.endTime = text(endTime); }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = text(userId); }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = text(account); }
    public String getOrganizerName() { return organizerName; }
    /**
     * getOrganizer returns the organizer's name, while getOrganizerAddress returns the email
     * field.
     */
    public String getOrganizer() { return organizerName; }
    public void setOrganizerName(String organizerName) { this.organizerName = text(organizerName); }
    public void setOrganizer(String organizerName) { this.organizerName = text(organizerName); }
    public String getOrganizerEmail() { return organizerEmail; }
    public String getOrganizerAddress() { return organizerEmail; }
    public void setOrganizerEmail(String organizerEmail) { this.organizerEmail = text(organizerEmail); }
    public void setOrganizerAddress(String organizerEmail) { this.organizerEmail = text(organizerEmail); }
    public String getRecurType() { return recurType; }
    public String getMode() { return recurType; }
    public String getRecurrenceType() { return recurType; }
    public void setRecurType(String recurType) { this.recurType = text(recurType); }
    public void setMode(String recurType) { this.recurType = text(recurType); }
    public void setRecurrenceType(String recurType) { this.recurType = text(recurType); }
    public String getRecurInterval() { return recurInterval; }
    public String getStepSize() { return recurInterval; }
    public void setRecurInterval(String recurInterval) { this.recurInterval = text(recurInterval); }
    public void setStepSize(String recurInterval) { this.recurInterval = text(recurInterval); }
    /**
     * setRecurrenceInterval has no getter of the same spelling. Read the value back with
     * getRecurInterval or getStepSize.
     */
    public void setRecurrenceInterval(String recurInterval) { this.recurInterval = text(recurInterval); }
    public String getRecurOccurrence() { return recurOccurrence; }
    public String getLimit() { return recurOccurrence; }
    public void setRecurOccurrence(String recurOccurrence) { this.recurOccurrence = text(recurOccurrence); }
    public void setLimit(String recurOccurrence) { this.recurOccurrence = text(recurOccurrence); }
    public void setRecurrenceOccurrences(String recurOccurrence) { this.recurOccurrence = text(recurOccurrence); }
    public String getRecurDayOfWeek() { return recurDayOfWeek; }
    /**
     * getCategory returns the day-of-week mask. Keyword categories are stored through
     * setCategories and read with getKeywords.
     */
    public String getCategory() { return recurDayOfWeek; }
    public void setRecurDayOfWeek(String recurDayOfWeek) { this.recurDayOfWeek = text(recurDayOfWeek); }
    public void setCategory(String recurDayOfWeek) { this.recurDayOfWeek = text(recurDayOfWeek); }
    public void setRecurrenceDayOfWeek(String recurDayOfWeek) { this.recurDayOfWeek = text(recurDayOfWeek); }
    public String getRecurDayInMonth() { return recurDayInMonth; }
    /**
     * getInterval and setInterval reach the day of month, not recurInterval. The recurrence
     * interval is under getStepSize/getRecurInterval.
     */
    public String getInterval() { return recurDayInMonth; }
    public void setRecurDayInMonth(String recurDayInMonth) { this.recurDayInMonth = text(recurDayInMonth); }
    public void setInterval(String recurDayInMonth) { this.recurDayInMonth = text(recurDayInMonth); }
    public void setRecurrenceDayOfMonth(String recurDayInMonth) { this.recurDayInMonth = text(recurDayInMonth); }
    public String getRecurInstance() { return recurInstance; }
    public String getWeekIndex() { return recurInstance; }
    public void setRecurInstance(String recurInstance) { this.recurInstance = text(recurInstance); }
    public void setWeekIndex(String recurInstance) { this.recurInstance = text(recurInstance); }
    public void setRecurrenceWeekOfMonth(String recurInstance) { this.recurInstance = text(recurInstance); }
    public String getRecurMonth() { return recurMonth; }
    public String getSortOrder() { return recurMonth; }
    public void setRecurMonth(String recurMonth) { this.recurMonth = text(recurMonth); }
    public void setSortOrder(String recurMonth) { this.recurMonth = text(recurMonth); }
    public void setRecurrenceMonthOfYear(String recurMonth) { this.recurMonth = text(recurMonth); }
    public String getRecurUntil() { return recurUntil; }
    public String getAnchorDate() { return recurUntil; }
    public void setRecurUntil(String recurUntil) { this.recurUntil = text(recurUntil); }
    public void setAnchorDate(String recurUntil) { this.recurUntil = text(recurUntil); }
    public void setRecurrenceUntil(String recurUntil) { this.recurUntil = text(recurUntil); }
    public String getAllDay() { return allDay; }
    public void setAllDay(String allDay) { this.allDay = text(allDay); }
    public String getReminder() { return reminder; }
    public void setReminder(String reminder) { this.reminder = text(reminder); }
    public String getMeetingStatus() { return meetingStatus; }
    public String getStatus() { return meetingStatus; }
    public void setMeetingStatus(String meetingStatus) { this.meetingStatus = text(meetingStatus); }
    public void setStatus(String meetingStatus) { this.meetingStatus = text(meetingStatus); }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = text(location); }
    public String getTimestamp() { return timestamp; }
    public String getStamp() { return timestamp; }
    public String getModified() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = text(timestamp); }
    public void setStamp(String timestamp) { this.timestamp = text(timestamp); }
    public void setModified(String timestamp) { this.timestamp = text(timestamp); }
    public void setLastModified(String timestamp) { this.timestamp = text(timestamp); }
    public String getNotes() { return notes; }
    /**
     * getDescription returns the notes field, and setDescription and setNotes overwrite each
     * other.
     */
    public String getDescription() { return notes; }
    public void setNotes(String notes) { this.notes = text(notes); }
    public void setDescription(String notes) { this.notes = text(notes); }
    public String getSensitivity() { return sensitivity; }
    public void setSensitivity(String sensitivity) { this.sensitivity = text(sensitivity); }
    public String getBusyStatus() { return busyStatus; }
    public void setBusyStatus(String busyStatus) { this.busyStatus = text(busyStatus); }
    public String getAttendees() { return attendees; }
    public void setAttendees(String attendees) { this.attendees = text(attendees); }
    public void setAttendeeEmails(String attendeeEmails) { this.attendeeEmails = text(attendeeEmails); }
    public String getEventStatus() { return eventStatus; }
    public void setEventStatus(String eventStatus) { this.eventStatus = text(eventStatus); }
    public String getEditable() { return editable; }
    public void setEditable(String editable) { this.editable = text(editable); }
    public String getEventTone() { return eventTone; }
    public void setEventTone(String eventTone) { this.eventTone = text(eventTone); }
    public String getEventVib() { return eventVib; }
    public void setEventVib(String eventVib) { this.eventVib = text(eventVib); }
    /** The expansion's name of USERID (the event's UID). */
    public String getUid() { return userId; }
    public void setUid(String userId) { this.userId = text(userId); }
    public String getExceptions() { return exceptions; }
    public void setExceptions(String exceptions) { this.exceptions = text(exceptions); }
    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = text(keywords); }
    public void setCategories(String keywords) { this.keywords = text(keywords); }
    /** The expansion's name of EVENT_STATUS. */
    public String getResponseStatus() { return eventStatus; }
    public void setResponseStatus(String eventStatus) { this.eventStatus = text(eventStatus); }
    public String getBodyType() { return bodyType; }
    public void setBodyType(String bodyType) { this.bodyType = text(bodyType); }
    public String getFolderId() { return folderId; }
    public void setFolderId(String folderId) { this.folderId = text(folderId); }
    public String getSyncKey() { return syncKey; }
    public void setSyncKey(String syncKey) { this.syncKey = text(syncKey); }
    public String getCreated() { return created; }
    public void setCreated(String created) { this.created = text(created); }
    public String getId() { return id; }
    public void setId(String id) { this.id = text(id); }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = text(color); }
    public String getWeekStart() { return weekStart; }
    public void setWeekStart(String weekStart) { this.weekStart = text(weekStart); }
    public String getLeapMonth() { return leapMonth; }
    public void setLeapMonth(String leapMonth) { this.leapMonth = text(leapMonth); }
    public String getCalendarType() { return calendarType; }
    public void setCalendarType(String calendarType) { this.calendarType = text(calendarType); }
    public String getExceptionAllDay() { return exceptionAllDay; }
    public void setExceptionAllDay(String exceptionAllDay) { this.exceptionAllDay = text(exceptionAllDay); }
    public String getExceptionBody() { return exceptionBody; }
    public void setExceptionBody(String exceptionBody) { this.exceptionBody = text(exceptionBody); }
    public String getExceptionBusyStatus() { return exceptionBusyStatus; }
    public void setExceptionBusyStatus(String exceptionBusyStatus) { this.exceptionBusyStatus = text(exceptionBusyStatus); }
    public String getExceptionDeleted() { return exceptionDeleted; }
    public void setExceptionDeleted(String exceptionDeleted) { this.exceptionDeleted = text(exceptionDeleted); }
    public String getExceptionDtStamp() { return exceptionDtStamp; }
    public void setExceptionDtStamp(String exceptionDtStamp) { this.exceptionDtStamp = text(exceptionDtStamp); }
    public String getExceptionEndTime() { return exceptionEndTime; }
    public void setExceptionEndTime(String exceptionEndTime) { this.exceptionEndTime = text(exceptionEndTime); }
    public String getExceptionLocation() { return exceptionLocation; }
    public void setExceptionLocation(String exceptionLocation) { this.exceptionLocation = text(exceptionLocation); }
    public String getExceptionOriginalStart() { return exceptionOriginalStart; }
    /**
     * Same field as getExceptionOriginalStart; there is no setter of this spelling, so write it
     * with setExceptionOriginalStart.
     */
    public String getExceptionDeletedStartDate() { return exceptionOriginalStart; }
    public void setExceptionOriginalStart(String exceptionOriginalStart) { this.exceptionOriginalStart = text(exceptionOriginalStart); }
    public String getExceptionReminder() { return exceptionReminder; }
    public void setExceptionReminder(String exceptionReminder) { this.exceptionReminder = text(exceptionReminder); }
    public String getExceptionSensitivity() { return exceptionSensitivity; }
    public void setExceptionSensitivity(String exceptionSensitivity) { this.exceptionSensitivity = text(exceptionSensitivity); }
    public String getExceptionStartTime() { return exceptionStartTime; }
    public void setExceptionStartTime(String exceptionStartTime) { this.exceptionStartTime = text(exceptionStartTime); }
    public String getExceptionSubject() { return exceptionSubject; }
    public void setExceptionSubject(String exceptionSubject) { this.exceptionSubject = text(exceptionSubject); }
}
