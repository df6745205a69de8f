/*
 * Loads calendar events for one or more accounts from per-account database tables into shared
 * static arrays and lays them out for week and month views. loadWeek and loadMonth first read the
 * rows whose start falls in a date range into events. loadAllCalendars or loadMainEvents then read
 * every row, pass each through ProgramQuery.query for the window in AppState.queryStart and
 * queryEnd, apply the exception rows, and leave the result in syncedEvents. appendSyncedEvents
 * adds those to events, expandRecurrences inserts per-day copies of events that span several days,
 * and the array is sorted and, in the sync start month, cut to events from AppState.syncStartDate
 * onward. buildWeekGrid and markDays read events and startDate afterwards, so they belong after a
 * load. Every field is static and shared; the loads and buildWeekGrid synchronize on the class
 * while markDays does not, and initSyncWindow, through loadSyncKey, sets the
 * AppState.syncStartDate that the loads compare against.
 */
package com.galmeren.eas.schedule;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public final class CalendarLoader {

    public static CalendarLoader instance = null;

	/**
	 * Main result of the last load: range rows, then synced events and their per-day copies,
	 * sorted. Each load replaces the array rather than editing it, and markDays and buildWeekGrid
	 * read whatever it holds at the time; it is null during the first steps of a load and may be
	 * null or empty when nothing was found.
	 */
	public static CalendarEvent events[] = null;
    /**
     * Events that loadAllCalendars or loadMainEvents collected from ProgramQuery.query for the
     * current query window, after exception rows were applied; appendSyncedEvents appends them to
     * events. Each of those loaders sets it to null first, and it stays null when no row produced
     * anything.
     */
    public static CalendarEvent syncedEvents[] = null;
    /** The account whose occurrences syncedEvents holds, or null after a multi-account load. */
    private static String syncedAccount = null;
	/**
	 * Exception rows of the most recent loadExceptions or loadExceptionsFor call, carrying user
	 * id, server id and the exception fields, plus the account in the multi-account case; null
	 * when the tables had no rows.
	 */
	public static CalendarEvent exceptionEvents[] = null;
	/**
	 * Scratch event that the row loops build into before storing it; being static, it is shared by
	 * every loader in the class.
	 */
	static CalendarEvent calEvent = null;
	/**
	 * Made anew for each account table that has rows; each row is passed to its query method
	 * together with AppState.queryStart and AppState.queryEnd, and every event returned is kept.
	 */
	static ProgramQuery progQuery = null;
    /**
     * First and last day (yyyyMMdd) of the loaded span. In week mode they cover seven days,
     * tempDate-3 to tempDate+3; in loadMonth's dateInc mode they run from the day before tempDate
     * to day 01 of the next month. buildWeekGrid starts its seven days at startDate.
     */
    public static String startDate = "";
    public static String endDate = "";
	/**
	 * Row count of the last main-table cursor read by loadMainEvents or loadAllCalendars; reset to
	 * 0 before each read.
	 */
	static int events_k = 0;
	/**
	 * Write position used by expandRecurrences while it inserts copies; the main-table loaders
	 * also reset it to 0.
	 */
	static int eventIndex = 0;
	public static CalendarEvent extraEvents[] = null;
    /**
     * Scratch list shared by loadMonth, the main-table loaders and the exception loaders; each
     * sets it to a new list, fills it, turns it into an array and sets it back to null. loadWeek
     * uses its contents instead of the range rows when it is still non-empty at that point.
     */
    private static ArrayList list = null;
	/**
	 * The grid arrays are indexed [day of month][hour], which is why they have 32 rows and 24
	 * columns. titleGrid holds the hours where events start ("id,startMinute,status,endMinute,title"
	 * with 0x1D between the fields, several events joined by 0x1F), slotGrid the later hours they
	 * cover ("id,endMinute,status"); noRepeatGrid and repeatGrid hold the same without all-day
	 * events, which allDayEntries lists as day of month followed by "id" 0x1F "title".
	 */
	public static String titleGrid[][] = null;
	public static String slotGrid[][] = null;
    public static String noRepeatGrid[][] = null;
    public static String[][] repeatGrid = null;
    public static Vector allDayEntries = null;
	/**
	 * Per-event scratch strings of buildWeekGrid: the title, characters 9-11 of the start time
	 * (the hour), characters 11-13 of the start time and characters 11-13 of the end time;
	 * weekgrid walks the seven dates of the week.
	 */
	static String evtSubject = "";
	static String eventSt = "";
	static String eventStartM = "";
	static String eventEndH = "";
	static String weekgrid = "";
    /**
     * Bounds handed to queryRange on STARTTIME: one day before startDate and one day after
     * endDate, widening the span by a day at each end.
     */
    public static String rangeStart = "";
    public static String rangeEnd = "";
    /**
     * Scratch year, month and day of initSyncWindow; month is held 0-based while it goes to
     * Calendar.set.
     */
    static int year;
    static int month;
    static int day;
    /**
     * Set to startDate by the loads; buildWeekGrid falls back to it when startDate is empty.
     */
    static String currentDate;
    /**
     * The seven yyyyMMdd strings that buildWeekGrid tests each event's start date against; set to
     * null once the grid is built.
     */
    static ArrayList dates;
    /**
     * Context of the last load, stored by loadWeek and loadMonth.
     */
    static Context ctx;
    /**
     * Calendar that initSyncWindow uses to step one month back; released after use.
     */
    static Calendar instanceSchedule;
    /**
     * Map built by markDays from day of month, as an unpadded decimal string such as "5", to that
     * day's event texts; returned by getDayIndex and dropped by clearDayIndex.
     */
    private static HashMap daysubs = null;

    /**
     * Adds numAdd days (negative to go back) to a yyyyMMdd date and returns it in the same form.
     * Only the first eight characters are read, so a full start time ending in T000000Z is
     * accepted too. Calendar.add rolls over months and years: the last day of a year plus one
     * gives month 01, day 01 of the next year, and day 01 of a month minus one gives the last day
     * of the month before, 28, 29, 30 or 31 as that month has.
     */
    public static String shiftDate(String rawDate, int numAdd) {
        // getInstance uses the default time zone and the current time of day; only year, month and
        // day are replaced below, and only those are read back.
        Calendar calendar = Calendar.getInstance();
        int iYear = Integer.parseInt(rawDate.substring(0, 4));
        int iMonth = Integer.parseInt(rawDate.substring(4, 6));
        int iDay = Integer.parseInt(rawDate.substring(6, 8));

        calendar.set(Calendar.YEAR, iYear);
        // Calendar months run 0 to 11, hence the -1 here and the +1 when reading back.
        calendar.set(Calendar.MONTH, iMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, iDay);

        // Days are added with Calendar.add, which moves by calendar days whatever their length.
        calendar.add(Calendar.DAY_OF_MONTH, numAdd);
        long futureTime = calendar.getTimeInMillis();

        // The result is read back through a second Calendar set from the millisecond value, which
        // yields the same fields as the first.
        Calendar futureCal = Calendar.getInstance();
        futureCal.setTimeInMillis(futureTime);

        iYear = futureCal.get(Calendar.YEAR);
        iMonth = futureCal.get(Calendar.MONTH) + 1;
        iDay = futureCal.get(Calendar.DAY_OF_MONTH);
        String sYear = "" + iYear;
        String sMonth = "";
        String sDay = "";
        // Month and day are zero-padded to two digits so the string keeps fixed yyyyMMdd positions
        // for later substring calls: month 3 becomes 03, day 12 stays 12.
        if (iMonth < 10) {
            sMonth = sYear + "0";
        } else {
            sMonth = sYear + "";
        }
        sMonth = sMonth + iMonth;
        if (iDay < 10) {
            sDay = sMonth + "0";
        } else {
            sDay = sMonth + "";
        }
        sDay = sDay + iDay;

        return sDay;
    }

    /**
     * Hands the load to CalendarLoadTask on a new thread and returns at once; nothing here tells
     * the caller when the static arrays are filled.
     */
    public static void loadAsync(Context context, String tempDate) {
        new Thread(new CalendarLoadTask(context, tempDate)).start();
    }

    /** Reloads, on a new thread, the account's events of the week around today (after a time change). */
    public static void loadInBackground(final Context context, final String email) {
        // A one-element vector lets the multi-account loadWeek serve this single account.
        final Vector accounts = new Vector();
        accounts.add(email);
        // Today in yyyyMMdd form; Locale.US fixes the format so the digits are the ones shiftDate
        // parses. loadWeek centres its seven days on it.
        final String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        new Thread(new Runnable() {
            public void run() {
                loadWeek(context, today, accounts);
            }
        }).start();
    }

    /**
     * Loads the seven days centred on tempDate (yyyyMMdd) for every account in accounts, a Vector
     * of account strings, into events. It holds the class lock, the same one loadMonth and
     * buildWeekGrid use, so a grid is not built while this runs. A failure is printed and stops
     * the remaining steps, while the database helper and the AppState access are released in
     * finally.
     */
    public static synchronized void loadWeek(Context context, String tempDate, Vector accounts) {
        CalendarDatabase dbAccess = new CalendarDatabase(context);
        try {
            // beginAccess is paired with the endAccess in finally; loadAllCalendars nests its own
            // pair inside this one.
            AppState.beginAccess();
            // Year and month of the requested date (yyyyMM), compared below with the month of
            // AppState.syncStartDate.
            String currentDate127 = tempDate.substring(0, 6);
            // Example: tempDate day 10 gives startDate day 7 and endDate day 13, seven days in
            // all; month and year boundaries are left to shiftDate.
            startDate = CalendarLoader.shiftDate(tempDate, -3);
            endDate = CalendarLoader.shiftDate(startDate, 6);
            currentDate = startDate;
            ctx = context;
            // Cleared first, so a load that fails before filling it leaves null rather than an
            // older result.
            events = null;
            // With no sync start known yet, one month before tempDate is used, via shiftMonthBack.
            if (AppState.syncStartDate.equals("")) {
                AppState.syncStartDate = shiftMonthBack(tempDate);
            }
            // yyyyMM strings of equal length compare like numbers, so range rows are read only for
            // months at or after the sync start month; otherwise events stays null and only the
            // synced events are used.
            if (currentDate127.compareTo(AppState.syncStartDate.substring(0, 6)) >= 0) {
                rangeStart = shiftDate(startDate, -1);
                rangeEnd = shiftDate(endDate, 1);
                int total = 0;
                // One cursor per account is opened first so the total row count can size events
                // before any row is read; a null cursor counts as zero rows.
                Cursor evtsMyAcct[] = new Cursor[accounts.size()];
                for (int a = 0; a < accounts.size(); a++) {
                    // One table per account, named with HashUtil.hashOf of the account; queryRange
                    // selects rows by STARTTIME using rangeStart and rangeEnd.
                    evtsMyAcct[a] = dbAccess.queryRange("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf((String) accounts.elementAt(a)), "STARTTIME", rangeStart, rangeEnd);
                    total = evtsMyAcct[a] != null ? evtsMyAcct[a].getCount() + total : total;
                }
                events = null;
                events = new CalendarEvent[total];
                int evtIdx = 0;
                for (int a = 0; a < evtsMyAcct.length; a++) {
                    Cursor cursor = evtsMyAcct[a];
                    // An empty cursor fails moveToFirst and is closed in the else branch below.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column positions are looked up once per cursor; getColumnIndexOrThrow
                        // throws IllegalArgumentException for a missing column, which ends the
                        // whole load in the outer catch.
                        int newevtColIdxTitle = cursor.getColumnIndexOrThrow("TITLE");
                        int newevtColIdxServerID = cursor.getColumnIndexOrThrow("SERVERID");
                        int newevtColIdxTimeZone = cursor.getColumnIndexOrThrow("TIMEZONE");
                        int newevtColIdxStartTime = cursor.getColumnIndexOrThrow("STARTTIME");
                        int newevtColIdxUserID = cursor.getColumnIndexOrThrow("USERID");
                        int newevtColIdxOrganizer_Name = cursor.getColumnIndexOrThrow("ORGANIZER_NAME");
                        int newevtColIdxOrganizer_Email = cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL");
                        int newevtColIdxEndTime = cursor.getColumnIndexOrThrow("ENDTIME");
                        int newevtColIdxAll_Day = cursor.getColumnIndexOrThrow("ALL_DAY");
                        int newevtColIdxReminder = cursor.getColumnIndexOrThrow("REMINDER");
                        int newevtColIdxMeetingStatus = cursor.getColumnIndexOrThrow("MEETING_STATUS");
                        int newevtColIdxAttendees = cursor.getColumnIndexOrThrow("ATTENDEES");
                        int newevtColIdxLocation = cursor.getColumnIndexOrThrow("LOCATION");
                        int newevtColIdxTimestamp = cursor.getColumnIndexOrThrow("TIMESTAMP");
                        int newevtColIdxNotes = cursor.getColumnIndexOrThrow("NOTES");
                        int newevtColIdxSensitivity = cursor.getColumnIndexOrThrow("SENSITIVITY");
                        int newevtColIdxBusystatus = cursor.getColumnIndexOrThrow("BUSY_STATUS");
                        int newevtColIdxEventStatus = cursor.getColumnIndexOrThrow("EVENT_STATUS");
                        int newevtColIdxEditable = cursor.getColumnIndexOrThrow("EDITABLE");

                        // The two loops differ only in that this one passes organizer name,
                        // organizer email, attendees, location and notes through
                        // AppState.convertText.
                        if (AppState.enabled) {
                            do {
                                try {
                                    calEvent = new CalendarEvent();
                                    // The account is kept on each event so rows from several
                                    // accounts can be told apart later.
                                    calEvent.setAccount((String) accounts.elementAt(a));
                                    calEvent.setTitle(cursor.getString(newevtColIdxTitle));
                                    calEvent.setServerId(cursor.getString(newevtColIdxServerID));
                                    calEvent.setTimeZone(cursor.getString(newevtColIdxTimeZone));
                                    calEvent.setStartTime(cursor.getString(newevtColIdxStartTime));
                                    calEvent.setUserId(cursor.getString(newevtColIdxUserID));
                                    calEvent.setOrganizerName(AppState.convertText(cursor.getString(newevtColIdxOrganizer_Name)));
                                    calEvent.setOrganizerEmail(AppState.convertText(cursor.getString(newevtColIdxOrganizer_Email)));
                                    calEvent.setEndTime(cursor.getString(newevtColIdxEndTime));
                                    calEvent.setAllDay(cursor.getString(newevtColIdxAll_Day));
                                    calEvent.setReminder(cursor.getString(newevtColIdxReminder));
                                    calEvent.setMeetingStatus(Integer.toString(cursor.getInt(newevtColIdxMeetingStatus)));
                                    calEvent.setAttendees(AppState.convertText(cursor.getString(newevtColIdxAttendees)));
                                    calEvent.setLocation(AppState.convertText(cursor.getString(newevtColIdxLocation)));
                                    calEvent.setTimestamp(cursor.getString(newevtColIdxTimestamp));
                                    calEvent.setNotes(AppState.convertText(cursor.getString(newevtColIdxNotes)));
                                    calEvent.setSensitivity(cursor.getString(newevtColIdxSensitivity));
                                    calEvent.setBusyStatus(cursor.getString(newevtColIdxBusystatus));
                                    calEvent.setEventStatus(cursor.getString(newevtColIdxEventStatus));
                                    calEvent.setEditable(cursor.getString(newevtColIdxEditable));
                                    // Last of all, the stored start and end strings are replaced
                                    // by ConfigManager.convertTime of their millisecond values,
                                    // with the raw string passed along.
                                    calEvent.setStartTime(ConfigManager.getInstance(context).convertTime(calEvent.getStartMillis(), false, calEvent.getStartTime()));
                                    calEvent.setEndTime(ConfigManager.getInstance(context).convertTime(calEvent.getEndMillis(), false, calEvent.getEndTime()));
                                    events[evtIdx] = calEvent;
                                    // The index advances only after a full row is read. A row that
                                    // throws is skipped, and events is cut to the rows read once
                                    // all accounts are done.
                                    evtIdx++;
                                } catch (Exception ex) {
                                }
                            } while (cursor.moveToNext());
                        } else {
                            // Same as the loop above, but the text columns are stored as read.
                            do {
                                try {
                                    calEvent = new CalendarEvent();
                                    calEvent.setAccount((String) accounts.elementAt(a));
                                    calEvent.setTitle(cursor.getString(newevtColIdxTitle));
                                    calEvent.setServerId(cursor.getString(newevtColIdxServerID));
                                    calEvent.setTimeZone(cursor.getString(newevtColIdxTimeZone));
                                    calEvent.setStartTime(cursor.getString(newevtColIdxStartTime));
                                    calEvent.setUserId(cursor.getString(newevtColIdxUserID));
                                    calEvent.setOrganizerName(cursor.getString(newevtColIdxOrganizer_Name));
                                    calEvent.setOrganizerEmail(cursor.getString(newevtColIdxOrganizer_Email));
                                    calEvent.setEndTime(cursor.getString(newevtColIdxEndTime));
                                    calEvent.setAllDay(cursor.getString(newevtColIdxAll_Day));
                                    calEvent.setReminder(cursor.getString(newevtColIdxReminder));
                                    calEvent.setMeetingStatus(Integer.toString(cursor.getInt(newevtColIdxMeetingStatus)));
                                    calEvent.setAttendees(cursor.getString(newevtColIdxAttendees));
                                    calEvent.setLocation(cursor.getString(newevtColIdxLocation));
                                    calEvent.setTimestamp(cursor.getString(newevtColIdxTimestamp));
                                    calEvent.setNotes(cursor.getString(newevtColIdxNotes));
                                    calEvent.setSensitivity(cursor.getString(newevtColIdxSensitivity));
                                    calEvent.setBusyStatus(cursor.getString(newevtColIdxBusystatus));
                                    calEvent.setEventStatus(cursor.getString(newevtColIdxEventStatus));
                                    calEvent.setEditable(cursor.getString(newevtColIdxEditable));
                                    calEvent.setStartTime(ConfigManager.getInstance(context).convertTime(calEvent.getStartMillis(), false, calEvent.getStartTime()));
                                    calEvent.setEndTime(ConfigManager.getInstance(context).convertTime(calEvent.getEndMillis(), false, calEvent.getEndTime()));
                                    events[evtIdx] = calEvent;
                                    evtIdx++;
                                } catch (Exception ex) {
                                }
                            } while (cursor.moveToNext());
                        }
                        try {
                            // Closes this account's cursor once its rows are read.
                            evtsMyAcct[a].close();
                            cursor.close();
                        } catch (Exception ex) {
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
                // Cuts events to the rows actually stored, dropping the slots of rows that threw.
                // Example: total 5 with one failing row leaves evtIdx 4 and a copy of four
                // entries.
                events = Arrays.copyOf(events, evtIdx);
                // A list left non-empty by an earlier step replaces the rows just read.
                if (list != null && list.size() > 0) {
                    events = new CalendarEvent[list.size()];
                    list.toArray(events);
                }
            }
            // Released here; loadAllCalendars creates its own list.
            list = null;
            // The window for synced events runs from midnight of startDate to midnight of the day
            // after endDate, in yyyyMMddTHHmmssZ form, so the whole last day is inside it.
            AppState.queryStart = startDate + "T000000Z";
            AppState.queryEnd = shiftDate(endDate, 1) + "T000000Z";
            // Reads every row of every account, passes each through ProgramQuery for this window
            // and applies exceptions, leaving the result in syncedEvents.
            loadAllCalendars(context, accounts);
            // Appending comes before expandRecurrences and the sort, so synced events also get
            // per-day copies and take part in the ordering.
            appendSyncedEvents();
            expandRecurrences(context);
            if (events != null && events.length > 0) {
                // Sorted with EventComparator before the past-event cut and before any grid or day
                // map is built from it.
                EventComparator eventComparator = new EventComparator();
                Arrays.sort(events, eventComparator);
                // Only when the requested month equals the sync start month are events dated
                // before AppState.syncStartDate dropped; events with a recur type are kept by
                // removePastEvents.
                if (currentDate127.compareTo(AppState.syncStartDate.substring(0, 6)) == 0)
                    removePastEvents();
            }
        } catch (Exception ex) {
            // Any failure is printed and the remaining steps are skipped; events holds whatever
            // was assigned up to that point.
            ex.printStackTrace();
        } finally {
            // Closes this method's helper; the nested loaders open and close their own.
            dbAccess.close();
            AppState.endAccess();
        }
    }

	/**
	 * Loads one account's events into events, either for the seven days around tempDate (dateInc
	 * false) or from the day before tempDate to day 01 of the next month (dateInc true). Range
	 * rows go into the shared list, with timed events longer than eight hours marked all-day in
	 * both modes. loadMainEvents then fills syncedEvents, in dateInc mode only when its cached
	 * window no longer covers the shown month, and the result is appended, split into per-day
	 * copies and sorted. Holds the same class lock as loadWeek and buildWeekGrid.
	 */
	public static synchronized void loadMonth(Context context, String tempDate,boolean dateInc,String selectedAccount) {
        CalendarDatabase dbAccess = new CalendarDatabase(context);
		try {
            AppState.beginAccess();
            String currentDate127= tempDate.substring(0,6);
            // dateInc false: the same seven days around tempDate as loadWeek.
            if(dateInc == false){

                startDate = CalendarLoader.shiftDate(tempDate,-3);
                endDate = CalendarLoader.shiftDate(startDate,6);
            }
            else {
                // dateInc true: one day before tempDate up to day 01 of the next month. Month 12
                // rolls over, so a date in month 12 ends on month 01, day 01 of the next year.
                startDate = CalendarLoader.shiftDate(tempDate,-1);
                 int iYear = Integer.parseInt(tempDate.substring(0, 4));
                 int iMonth = Integer.parseInt(tempDate.substring(4, 6))+1;
                if (iMonth > 12) {
                    iMonth = iMonth - 12;
                    iYear = iYear + 1;
                }
                String sYear = "" + iYear;
                String sMonth = "";
                if (iMonth < 10) {
                    sMonth = sYear + "0";
                } else {
                    sMonth = sYear + "";
                }
                sMonth = sMonth + iMonth;
                // Day 01 of the following month; rangeEnd below adds one more day.
                endDate = sMonth + "01";
            }
            currentDate = startDate;

            ctx = context;
            events = null;
			// Same default sync start as in loadWeek: one month before tempDate.
			if (AppState.syncStartDate.equals("")) {
				AppState.syncStartDate = shiftMonthBack(tempDate);
			}
            // Range rows are read only for months at or after the sync start month, as in
            // loadWeek.
            if(currentDate127.compareTo(AppState.syncStartDate.substring(0,6)) >=0){

                rangeStart = shiftDate(startDate,-1);
                rangeEnd = shiftDate(endDate,1);
                // Rows go into the shared list rather than a pre-sized array, since the cursor's
                // count is not read here.
                list = new ArrayList();
                // Only the selected account's table is read, and no account is set on these
                // events.
                Cursor evtsMyAcct = dbAccess.queryRange("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(selectedAccount), "STARTTIME", rangeStart, rangeEnd);
                if (evtsMyAcct != null) {
                    if (evtsMyAcct.moveToFirst()) {
                        int newevtColIdxTitle = evtsMyAcct.getColumnIndexOrThrow("TITLE");
                        int newevtColIdxServerID = evtsMyAcct.getColumnIndexOrThrow("SERVERID");
                        int newevtColIdxTimeZone = evtsMyAcct.getColumnIndexOrThrow("TIMEZONE");
                        int newevtColIdxStartTime = evtsMyAcct.getColumnIndexOrThrow("STARTTIME");
                        int newevtColIdxUserID = evtsMyAcct.getColumnIndexOrThrow("USERID");
                        int newevtColIdxOrganizer_Name = evtsMyAcct.getColumnIndexOrThrow("ORGANIZER_NAME");
                        int newevtColIdxOrganizer_Email = evtsMyAcct.getColumnIndexOrThrow("ORGANIZER_EMAIL");
                        int newevtColIdxEndTime = evtsMyAcct.getColumnIndexOrThrow("ENDTIME");
                        int newevtColIdxAll_Day = evtsMyAcct.getColumnIndexOrThrow("ALL_DAY");
                        int newevtColIdxReminder = evtsMyAcct.getColumnIndexOrThrow("REMINDER");
                        int newevtColIdxMeetingStatus = evtsMyAcct.getColumnIndexOrThrow("MEETING_STATUS");
                        int newevtColIdxAttendees = evtsMyAcct.getColumnIndexOrThrow("ATTENDEES");
                        int newevtColIdxLocation = evtsMyAcct.getColumnIndexOrThrow("LOCATION");
                        int newevtColIdxTimestamp = evtsMyAcct.getColumnIndexOrThrow("TIMESTAMP");
                        int newevtColIdxNotes = evtsMyAcct.getColumnIndexOrThrow("NOTES");
                        int newevtColIdxSensitivity = evtsMyAcct.getColumnIndexOrThrow("SENSITIVITY");
                        int newevtColIdxBusystatus = evtsMyAcct.getColumnIndexOrThrow("BUSY_STATUS");
                        int newevtColIdxEventStatus = evtsMyAcct.getColumnIndexOrThrow("EVENT_STATUS");
                        int newevtColIdxEditable = evtsMyAcct.getColumnIndexOrThrow("EDITABLE");

                        if (AppState.enabled) {
                            do{
                                try {
                                    calEvent = null;
                                    calEvent = new CalendarEvent();

                                    calEvent.setTitle(evtsMyAcct.getString(newevtColIdxTitle));
                                    calEvent.setServerId(evtsMyAcct.getString(newevtColIdxServerID));
                                    calEvent.setTimeZone(evtsMyAcct.getString(newevtColIdxTimeZone));
                                    calEvent.setStartTime(evtsMyAcct.getString(newevtColIdxStartTime));
                                    calEvent.setUserId(evtsMyAcct.getString(newevtColIdxUserID));
                                    calEvent.setOrganizerName(AppState.convertText(evtsMyAcct.getString(newevtColIdxOrganizer_Name)));
                                    calEvent.setOrganizerEmail(AppState.convertText(evtsMyAcct.getString(newevtColIdxOrganizer_Email)));
                                    calEvent.setEndTime(evtsMyAcct.getString(newevtColIdxEndTime));
                                    calEvent.setAllDay(evtsMyAcct.getString(newevtColIdxAll_Day));
                                    calEvent.setReminder(evtsMyAcct.getString(newevtColIdxReminder));
                                    calEvent.setMeetingStatus(Integer.toString(evtsMyAcct.getInt(newevtColIdxMeetingStatus)));
                                    calEvent.setAttendees(AppState.convertText(evtsMyAcct.getString(newevtColIdxAttendees)));
                                    calEvent.setLocation(AppState.convertText(evtsMyAcct.getString(newevtColIdxLocation)));
                                    calEvent.setTimestamp(evtsMyAcct.getString(newevtColIdxTimestamp));
                                    calEvent.setNotes(AppState.convertText(evtsMyAcct.getString(newevtColIdxNotes)));
                                    calEvent.setSensitivity(evtsMyAcct.getString(newevtColIdxSensitivity));
                                    calEvent.setBusyStatus(evtsMyAcct.getString(newevtColIdxBusystatus));
                                    calEvent.setEventStatus(evtsMyAcct.getString(newevtColIdxEventStatus));
                                    calEvent.setEditable(evtsMyAcct.getString(newevtColIdxEditable));
                                    calEvent.setStartTime(ConfigManager.getInstance(context).convertTime(calEvent.getStartMillis(), false, calEvent.getStartTime()));
                                    calEvent.setEndTime(ConfigManager.getInstance(context).convertTime(calEvent.getEndMillis(), false, calEvent.getEndTime()));
                                    long startMillis = calEvent.getStartMillis();
                                    long endMillis = calEvent.getEndMillis();
                                    boolean longEvent;
                                    // events lasting more than eight hours are shown as all-day
                                    if (endMillis > startMillis && startMillis > 1000L && endMillis > 1000L) {
                                        // 3.6E06 is the number of milliseconds in an hour.
                                        // Example: 09:00 to 17:30 is 30,600,000 ms, 8.5 hours, so
                                        // ALL_DAY becomes 1; 09:00 to 17:00 is exactly 8.0 and
                                        // stays timed.
                                        double hours = (endMillis - startMillis) / 3.6E06;
                                        longEvent = hours > 8.0;
                                    } else {
                                        longEvent = false;
                                    }
                                    if (longEvent) {
                                        calEvent.setAllDay("1");
                                    }
                                    if (calEvent != null) {
                                        list.add(calEvent);
                                    }
                                } catch (Exception ex) {
                                }
                            } while (evtsMyAcct.moveToNext());
                        } else {
                            do {
                                try {
                                    calEvent = null;
                                    calEvent = new CalendarEvent();
                                    calEvent.setTitle(evtsMyAcct.getString(newevtColIdxTitle));
                                    calEvent.setServerId(evtsMyAcct.getString(newevtColIdxServerID));
                                    calEvent.setTimeZone(evtsMyAcct.getString(newevtColIdxTimeZone));
                                    calEvent.setStartTime(evtsMyAcct.getString(newevtColIdxStartTime));
                                    calEvent.setUserId(evtsMyAcct.getString(newevtColIdxUserID));
                                    calEvent.setOrganizerName(evtsMyAcct.getString(newevtColIdxOrganizer_Name));
                                    calEvent.setOrganizerEmail(evtsMyAcct.getString(newevtColIdxOrganizer_Email));
                                    calEvent.setEndTime(evtsMyAcct.getString(newevtColIdxEndTime));
                                    calEvent.setAllDay(evtsMyAcct.getString(newevtColIdxAll_Day));
                                    calEvent.setReminder(evtsMyAcct.getString(newevtColIdxReminder));
                                    calEvent.setMeetingStatus(Integer.toString(evtsMyAcct.getInt(newevtColIdxMeetingStatus)));
                                    calEvent.setAttendees(evtsMyAcct.getString(newevtColIdxAttendees));
                                    calEvent.setLocation(evtsMyAcct.getString(newevtColIdxLocation));
                                    calEvent.setTimestamp(evtsMyAcct.getString(newevtColIdxTimestamp));
                                    calEvent.setNotes(evtsMyAcct.getString(newevtColIdxNotes));
                                    calEvent.setSensitivity(evtsMyAcct.getString(newevtColIdxSensitivity));
                                    calEvent.setBusyStatus(evtsMyAcct.getString(newevtColIdxBusystatus));
                                    calEvent.setEventStatus(evtsMyAcct.getString(newevtColIdxEventStatus));
                                    calEvent.setEditable(evtsMyAcct.getString(newevtColIdxEditable));
                                    calEvent.setStartTime(ConfigManager.getInstance(context).convertTime(calEvent.getStartMillis(), false, calEvent.getStartTime()));
                                    calEvent.setEndTime(ConfigManager.getInstance(context).convertTime(calEvent.getEndMillis(), false, calEvent.getEndTime()));
                                    long startMillis = calEvent.getStartMillis();
                                    long endMillis = calEvent.getEndMillis();
                                    boolean longEvent;
                                    // events lasting more than eight hours are shown as all-day
                                    if (endMillis > startMillis && startMillis > 1000L && endMillis > 1000L) {
                                        double hours = (endMillis - startMillis) / 3.6E06;
                                        longEvent = hours > 8.0;
                                    } else {
                                        longEvent = false;
                                    }
                                    if (longEvent) {
                                        calEvent.setAllDay("1");
                                    }
                                    if (calEvent != null) {
                                        list.add(calEvent);
                                    }
                                } catch (Exception ex) {
                                }
                            }while (evtsMyAcct.moveToNext());
                        }
                    }
                    evtsMyAcct.close();
                }
                // events changes only when rows were read; with none it stays null from above and
                // only synced events follow.
                if (list != null && list.size() > 0) {
                    events = null;
                    events = new CalendarEvent[list.size()];
                    list.toArray(events);
                }
            }

            // Released before loadMainEvents builds its own list.
            list = null;

            // Week mode recomputes the window and reloads the synced events on every call.
            if(dateInc == false){
                // Midnight of startDate to midnight after endDate, as in loadWeek.
                AppState.queryStart = startDate + "T" +  "000000Z";
                AppState.queryEnd = shiftDate(endDate, 1) + "T000000Z" ;
                loadMainEvents(context, selectedAccount);
            }
            else{
                // The window is rebuilt only when none exists yet, when syncedEvents was not
                // loaded for this account, or when the shown month is at or outside the months of
                // the current window. Otherwise loadMainEvents is skipped, and syncedEvents from
                // the previous call is appended again below.
                if (((AppState.queryStart.equals("")) && (AppState.queryEnd.equals(""))) || (syncedAccount == null) || !syncedAccount.equals(selectedAccount) || (currentDate127.compareTo(AppState.queryStart.substring(0,6)) <= 0) || (currentDate127.compareTo(AppState.queryEnd.substring(0,6)) >= 0)) {

                    // The window runs from day 25 of the month before to day 05 of the month after
                    // the shown one. Example: for month 05 it is month 04 day 25 to month 06 day
                    // 05; showing month 05 again skips the reload, while month 06 equals
                    // queryEnd's month and reloads. For month 01 the start falls on month 12, day
                    // 25 of the year before.
                    int iYear = Integer.parseInt(currentDate127.substring(0,4));
                    // substring(4) gives the two month digits, since currentDate127 has six
                    // characters.
                    int iMonth = Integer.parseInt(currentDate127.substring(4));
                    iMonth = iMonth - 1;
                    if (iMonth == 0) {
                        iMonth = 12;
                        iYear = iYear - 1;
                    }
                    AppState.queryStart = "" + iYear;
                    if (iMonth < 10)
                        AppState.queryStart += "0";

                    AppState.queryStart += iMonth;

                    AppState.queryStart += "25T000000Z";

                    iYear = Integer.parseInt(currentDate127.substring(0,4));
                    iMonth = Integer.parseInt(currentDate127.substring(4));
                    // Month 12 rolls over to month 01 of the next year.
                    iMonth = iMonth + 1;
                    if (iMonth > 12) {
                        iMonth = iMonth - 12;
                        iYear = iYear + 1;
                    }
                    AppState.queryEnd = "" + iYear;
                    if (iMonth < 10)
                       AppState.queryEnd += "0";
                    AppState.queryEnd += iMonth;
                    AppState.queryEnd += "05T000000Z";
                    // Fills syncedEvents for the new window and records selectedAccount in
                    // syncedAccount.
                    loadMainEvents(context, selectedAccount);

                }
            }

               appendSyncedEvents();
               // expandRecurrences runs on the combined array, so multi-day synced events are
               // split into per-day copies as well.
               expandRecurrences(context);

			if (events != null && events.length > 0) {
               EventComparator eventComparator = new EventComparator();
               Arrays.sort(events, eventComparator);
                // Same cut as in loadWeek: only in the sync start month.
                if(currentDate127.compareTo(AppState.syncStartDate.substring(0,6)) ==0)
               removePastEvents();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbAccess.close();
            AppState.endAccess();
		}
	}

    /**
     * Returns an int[32] indexed by day of month, in which each day with an event starting in
     * currentDate's month (its yyyyMM prefix) holds its own day number and the other entries hold
     * 0, and rebuilds daysubs for getDayIndex. A day's text joins its events with 0x1F, each as
     * the two hour digits, 0x1E and the title, or the title alone when the start time has no hour
     * part. Example: events on day 5 at 09 titled A and at 14 titled B give result[5] = 5 and "5"
     * mapped to 09 0x1E A 0x1F 14 0x1E B.
     */
    public static int[] markDays(String currentDate) {
        // Day numbers 1 to 31 index it directly, so 32 slots are needed.
        int[] event1day = new int[32];
        // d is the day whose buffer subDetails is being filled; -1 before the first event.
        int d = -1;
        // The map is replaced rather than cleared, so a map a caller got earlier from getDayIndex
        // keeps its old contents.
        daysubs = null;
        daysubs = new HashMap();
        if(events != null){
        int prevday;
        StringBuffer subDetails = null;
        for(int k=0;k<events.length;k++){
            // Only events starting in the requested month count; the yyyyMM prefix of the start
            // time is compared.
            if(events[k].getStartTime().substring(0,6).equals(currentDate.substring(0,6))){
                prevday = Integer.parseInt(events[k].getStartTime().substring(6,8));
                        String giggle =  prevday + "  events[k]  " + events[k].getTitle()+"  k  "+k;
                        event1day[prevday] = prevday;
                        try{
                            // A day not yet in the map starts a new buffer; a day already there
                            // has this event appended to the current buffer, so the events of one
                            // day must be adjacent in events to land under that day.
                            if(!daysubs.containsKey(""+prevday)){

                                    // Stores the finished buffer under the previous day d before a
                                    // new one is started.
                                    if(subDetails != null){
                                        daysubs.put(""+ d, subDetails.toString());
                                        subDetails = null;
                                    }
                            String giggle1 =  prevday + " prevday " + d;


                                if(d != prevday){
                                 d = prevday;

                                }
                                subDetails = new StringBuffer();
                                // Start times longer than eleven characters have the hour at
                                // positions 9-11, after yyyyMMddT; shorter ones contribute only
                                // the title.
                                if(events[k].getStartTime().length() > 11){
                                    subDetails.append(events[k].getStartTime().substring(9,11));
                                   subDetails.append('\u001E');
                                }
                                  subDetails.append(events[k].getTitle());
                                 // The buffer is written into the map after every event, so the
                                 // map is complete when the loop ends without a final flush.
                                 daysubs.put("" + prevday, subDetails.toString());
                            }
                         else{
                                // 0x1F separates this event from the day's earlier ones.
                                subDetails.append('\u001F');
                                if(events[k].getStartTime().length() > 11){
                                    subDetails.append(events[k].getStartTime().substring(9,11));
                                     subDetails.append('\u001E');
                                }
                                subDetails.append(events[k].getTitle());
                            if(subDetails != null){
                             daysubs.put("" + prevday, subDetails.toString());
                            }
                        }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }
        }
        return event1day;
    }

    /**
     * Returns the map built by the last markDays call; null before any call and after
     * clearDayIndex.
     */
    public static HashMap getDayIndex(){

        return daysubs;
    }

    /**
     * Drops the map, so getDayIndex returns null until markDays runs again.
     */
    public static void clearDayIndex() {
        daysubs = null;
    }

    /**
     * Appends syncedEvents after events, or uses them alone when events is null; with syncedEvents
     * null, events is left untouched. Example: 3 events and 2 synced ones give 5, the synced ones
     * at indexes 3 and 4. Array references are copied, so both arrays share the same CalendarEvent
     * objects.
     */
    private static void appendSyncedEvents() {

           if (syncedEvents != null) {
               int l = 0;
               CalendarEvent tempExtraEvents[] = null;

               if (events != null) {
                   l = events.length;
                   l = l + syncedEvents.length;
                   tempExtraEvents = new CalendarEvent[l];
                   for (int m = 0; m < events.length; m++)
                       tempExtraEvents[m] = events[m];
                   int n = events.length;
                   events = null;

                   for (int m = 0; m < syncedEvents.length; m++, n++)
                       tempExtraEvents[n] = syncedEvents[m];
               } else {
                   l = syncedEvents.length;
                   tempExtraEvents = new CalendarEvent[l];
                   int n = 0;
                   for (int m = 0; m < syncedEvents.length; m++, n++)
                       tempExtraEvents[n] = syncedEvents[m];
               }
               // The combined array is copied once more into a fresh array of the same length,
               // which becomes events.
               events = new CalendarEvent[l];
               for (int m = 0; m < tempExtraEvents.length; m++)
                   events[m] = tempExtraEvents[m];
           }
       }


    /**
     * Keeps, in order, the events whose start date (first eight characters, yyyyMMdd) is on or
     * after the date in AppState.syncStartDate, and every event with a non-empty recur type
     * whatever its date. Callers run it only when events is non-null and non-empty. Example: with
     * the sync start on day 15 of the month, a single event on day 14 is dropped and one on day 15
     * stays.
     */
    private static void removePastEvents() {
            // Sized for keeping everything; c counts the kept events and the result is cut to c.
            CalendarEvent tempExtraEvents[]  = new CalendarEvent[events.length];
            int c=0;
            for(int i=0;i<events.length;i++){
                      if(events[i].getStartTime().substring(0,8).compareTo(AppState.syncStartDate.substring(0,8))>=0 || !events[i].getRecurType().equals("")){

                        tempExtraEvents[c] = events[i];
                          c = c+1;
                      }
            }
            events = null;
        events = new CalendarEvent[c];
        for(int i=0;i< c;i++) {
            events[i] = tempExtraEvents[i];
        }

    }

    /**
     * Rebuilds the four hour grids and allDayEntries from events for the seven days from
     * startDate. Each event starting in that week is written into titleGrid at its day of month
     * and start hour, into noRepeatGrid or allDayEntries by its all-day flag, and appendGridEntry
     * marks the later hours it covers. Seven consecutive days have distinct days of month, so
     * indexing by day of month alone never mixes two days of the week. Holds the class lock, so it
     * waits for a running load.
     */
    public static synchronized void buildWeekGrid() {
        // Fresh arrays on each call, so a cell holds only this call's events.
        titleGrid = new String[32][24];
        slotGrid = new String[32][24];
        noRepeatGrid = new String[32][24];
        repeatGrid = new String[32][24];
        allDayEntries = new Vector();


        try {

            int tom = Integer.parseInt(startDate.substring(6));

        } catch (Exception e) {
        }
        // Starts at -1 and is set for each event whose hour parses; an index of -1 throws, and the
        // per-event catch skips that event.
        int startHour = -1;
        evtSubject = "";
        eventSt = "";
        eventStartM = "";
        eventEndH = "";
        // weekgrid starts at startDate, or at currentDate when startDate is empty, and steps one
        // day at a time.
        weekgrid = startDate;
        dates = new ArrayList();

        if (weekgrid.length() <= 0) {
            weekgrid = currentDate;
        }

        // Example: startDate on day 7 gives the dates of days 7 through 13.
        for (int d = 0; d < 7; d++) {
            dates.add(weekgrid);
            weekgrid = CalendarLoader.shiftDate(weekgrid, 1);

        }
        if (events != null) {
            for (int k = 0; k < events.length; k++) {
                try {
                    if (events[k] != null) {
                        // Only events whose start date is one of the seven are placed.
                        if (dates.contains(events[k].getStartTime().substring(0, 8))) {
                            // Day of month from characters 6-8 of the start time; it is the first
                            // grid index.
                            int eventday = Integer.parseInt(events[k].getStartTime().substring(6, 8));

                            // Characters 9-11, the two hour digits after yyyyMMddT;
                            // Integer.parseInt accepts a leading zero, so 09 gives 9.
                            eventSt = events[k].getStartTime().substring(9, 11);


                            if (eventSt.startsWith("0"))
                                eventSt.substring(1);
                            try {
                                startHour = Integer.parseInt(eventSt);

                            } catch (Exception ex) {
                            }

                            evtSubject = events[k].getTitle();
                            // An empty title is shown as No Title.
                            if (evtSubject.equals(""))
                                evtSubject = "No Title";
                            eventStartM = events[k].getStartTime().substring(11, 13);

                            eventEndH = events[k].getEndTime().substring(11, 13);

                            String startDate = events[k].getStartTime();
                            String endDate = events[k].getEndTime();
                            // number of hour slots the event covers on its start day
                            int offset = 0;
                            // Same start and end day: end hour minus start hour, plus one when the
                            // end has minutes past the hour. Example: 09:15 to 11:30 gives 11-9+1
                            // = 3 slots, hours 9, 10 and 11; 09:00 to 11:00 gives 2. An event
                            // ending on a later day fills the rest of its start day: starting at
                            // 22 it gets 24-22 = 2 slots, hours 22 and 23.
                            if (endDate.substring(0, 8).compareTo(startDate.substring(0, 8)) == 0) {
                                offset = Integer.parseInt(endDate.substring(9, 11)) - Integer.parseInt(startDate.substring(9, 11));
                                if (!endDate.substring(11, 13).equals("00"))
                                    offset = offset + 1;
                            } else {
                                offset = 24 - Integer.parseInt(startDate.substring(9, 11));
                            }
                            // A further event starting in the same day and hour is appended after
                            // a 0x1F separator.
                            if (titleGrid[eventday][startHour] != null) {
                                titleGrid[eventday][startHour] = titleGrid[eventday][startHour]
                                        + '\u001f' + events[k].getServerId()
                                        + '\u001d' + eventStartM
                                        + '\u001d' + events[k].getEventStatus()
                                        + '\u001d' + eventEndH + '\u001d'
                                        + evtSubject;
                                // Timed events also go to noRepeatGrid; all-day ones instead add
                                // their pair to allDayEntries, once per event, and still stay in
                                // titleGrid.
                                if(!events[k].getAllDay().trim().equals("1")){
                                    noRepeatGrid[eventday][startHour] = (noRepeatGrid[eventday][startHour] == null ? "" : noRepeatGrid[eventday][startHour] + '\u001f')
                                            + events[k].getServerId()
                                            + '\u001d' + eventStartM
                                            + '\u001d' + events[k].getEventStatus()
                                            + '\u001d' + eventEndH + '\u001d'
                                            + evtSubject;

                                }
                                else{
                                    allDayEntries.addElement(eventday);
                                    String evtTest = events[k].getServerId()
                                            + '\u001f' + evtSubject;

                                    allDayEntries.addElement(evtTest);

                                }

                            } else {
                                // First event in this cell: stored without a separator, and
                                // noRepeatGrid receives the same string when the event is not
                                // all-day.
                                titleGrid[eventday][startHour] = events[k]
                                        .getServerId()
                                        + '\u001d'
                                        + eventStartM
                                        + '\u001d'
                                        + events[k].getEventStatus()
                                        + '\u001d'
                                        + eventEndH
                                        + '\u001d' + evtSubject;
                                if(!events[k].getAllDay().trim().equals("1")){
                                    noRepeatGrid[eventday][startHour] = titleGrid[eventday][startHour];

                                }
                                else{
                                    allDayEntries.addElement(eventday);
                                    String evtTest = events[k].getServerId()
                                            + '\u001f' + evtSubject;
                                    allDayEntries.addElement(evtTest);

                                }

                            }

                            // Marks the hours after the start hour; the start hour itself is
                            // already in titleGrid.
                            appendGridEntry(offset, eventday, startHour, events[k].getServerId(), eventEndH, events[k].getEventStatus(), events[k].getAllDay());
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
        // The date list is needed only during this call.
        dates = null;

    }

    /**
     * Writes the event into slotGrid for each hour after startHour up to startHour + offset - 1,
     * appending after a 0x1F when a cell already has entries, and into repeatGrid the same way
     * unless isAllDay is 1. Each entry is the server id, the end minutes and the status joined by
     * 0x1D. As buildWeekGrid computes it, offset is at most 24 - startHour, so the last index is
     * at most 23. Example: startHour 9 and offset 3 fill hours 10 and 11; an offset of 0 or 1
     * writes nothing.
     */
    private static void appendGridEntry(int offset, int eventday, int startHour, String evtSID, String eventEndH, String evtStatus, String isAllDay) {
        for (int i = 1; i < offset; i++) {
            if (slotGrid[eventday][startHour + i] == null) {
                slotGrid[eventday][startHour + i] = evtSID
                        + '\u001d' + eventEndH + '\u001d' + evtStatus;
            } else {
                slotGrid[eventday][startHour + i] = slotGrid[eventday][startHour + i] + '\u001f' + evtSID
                        + '\u001d' + eventEndH + '\u001d' + evtStatus;

            }
        }
        if (!isAllDay.equals("1")) {
            for (int i = 1; i < offset; i++) {
                if (repeatGrid[eventday][startHour + i] == null) {
                    repeatGrid[eventday][startHour + i] = evtSID
                            + '\u001d' + eventEndH + '\u001d' + evtStatus;
                } else {
                    repeatGrid[eventday][startHour + i] = repeatGrid[eventday][startHour + i]
                            + '\u001f' + evtSID + '\u001d' + eventEndH + '\u001d' + evtStatus;

                }

            }
        }
    }

    // adds a copy of each multi-day event for every following day it covers
    private static void expandRecurrences(Context context) {
        // For each event whose start and end are both set, counts the whole calendar days between
        // its start date and end date and inserts that many copies right after it, each starting
        // at midnight (T000000Z) of the next day in turn and keeping the source's end. A timed
        // event ending at 0000 one day later gets no copy, and an all-day event gets one fewer.
        // Events keep their order, each copy follows its source, and events grows by the number of
        // copies; eventIndex is the next slot to write.
        eventIndex=0;
       CalendarEvent tempExtraEvents[] = null;

		if (events != null) {

			// The old contents are held in tempExtraEvents while events is rebuilt at the same
			// length; it is enlarged below whenever copies are added.
			tempExtraEvents = new CalendarEvent[events.length];

			for (int m = 0; m < tempExtraEvents.length; m++)
				tempExtraEvents[m] = events[m];

			events = null;


            events = new CalendarEvent[tempExtraEvents.length];

            for(int m=0; m<tempExtraEvents.length;m++){
                // The source event goes in at eventIndex; its copies, if any, follow it.
                events[eventIndex] = tempExtraEvents[m] ;
                if(tempExtraEvents[m].getStartTime() != null && tempExtraEvents[m].getStartTime().trim().length() > 0  && tempExtraEvents[m].getEndTime() != null && tempExtraEvents[m].getEndTime().trim().length()>0){
                CalendarEvent calevent = tempExtraEvents[m];
                long currentDate11 = calevent.getStartMillis();
                int iday = 1;
                String eventStTime = calevent.getStartTime();
                String eventEndTime = calevent.getEndTime();
                // parseDay gets only the yyyyMMdd part, so the difference counts calendar days
                // whatever the time of day.
                long startTime11 = ConfigManager.getInstance(context).parseDay(eventStTime.substring(0, 8));
                long endTime11 = ConfigManager.getInstance(context).parseDay(eventEndTime.substring(0, 8));
                int totDays = 0;
                // Less than a full day between the two dates gives no copies.
                if ((endTime11 - startTime11) >= 86400000L) {
                    totDays = ((int) ((endTime11 - startTime11) / 86400000L));
                }
                // Example: a timed event from day 3 10:00 to day 5 12:00 gives totDays 2, copies
                // on days 4 and 5. Day 3 22:00 to day 4 00:00 gives 1, but the end is 0000 and the
                // event is timed, so no copy. An all-day event from day 3 to day 5 gives 2, cut to
                // 1, a copy on day 4.
                if (totDays == 1 && eventEndTime.substring(9,13).equals("0000") && (calevent.getAllDay()).equals("0"))
                    totDays = 0;
                else if (totDays > 0 && (calevent.getAllDay()).equals("1"))
                    totDays--;
                CalendarEvent recurStr[] = new CalendarEvent[totDays];


                while(totDays > 0){
                        // Date of the source's start plus iday days, kept as yyyyMMdd with the
                        // time set to midnight.
                        String currentDate12 = ConfigManager.getInstance(context).formatDate(currentDate11 + (iday * 86400000L));
                        currentDate12 = currentDate12.substring(0, 8) + "T" + "000000Z";

                        // Each copy takes the source's fields through its setters; its start is
                        // the new midnight and its end is the source's end.
                        calevent = new CalendarEvent();
                        calevent.setAllDay(tempExtraEvents[m].getAllDay());
                        calevent.setAttendees(tempExtraEvents[m].getAttendees());
                        calevent.setBusyStatus(tempExtraEvents[m].getBusyStatus());
                        calevent.setEditable(tempExtraEvents[m].getEditable());
                        calevent.setExceptionAllDay(tempExtraEvents[m].getExceptionAllDay());
                        calevent.setExceptionBody(tempExtraEvents[m].getExceptionBody());
                        calevent.setExceptionBusyStatus(tempExtraEvents[m].getExceptionBusyStatus());
                        calevent.setExceptionDtStamp(tempExtraEvents[m].getExceptionDtStamp());
                        calevent.setExceptionOriginalStart(tempExtraEvents[m].getExceptionOriginalStart());
                        calevent.setExceptionDeleted(tempExtraEvents[m].getExceptionDeleted());
                        calevent.setExceptionEndTime(tempExtraEvents[m].getExceptionEndTime());
                        calevent.setExceptionLocation(tempExtraEvents[m].getExceptionLocation());
                        calevent.setExceptionReminder(tempExtraEvents[m].getExceptionReminder());
                        calevent.setExceptionSensitivity(tempExtraEvents[m].getExceptionSensitivity());
                        calevent.setExceptionStartTime(tempExtraEvents[m].getExceptionStartTime());
                        calevent.setExceptionSubject(tempExtraEvents[m].getExceptionSubject());
                        calevent.setLocation(tempExtraEvents[m].getLocation());
                        calevent.setMeetingStatus(tempExtraEvents[m].getMeetingStatus());
                        calevent.setNotes(tempExtraEvents[m].getNotes());
                        calevent.setOrganizerEmail(tempExtraEvents[m].getOrganizerEmail());
                        calevent.setOrganizerName(tempExtraEvents[m].getOrganizerName());
                        calevent.setRecurDayInMonth(tempExtraEvents[m].getRecurDayInMonth());
                        calevent.setRecurDayOfWeek(tempExtraEvents[m].getRecurDayOfWeek());
                        calevent.setRecurInstance(tempExtraEvents[m].getRecurInstance());
                        calevent.setRecurInterval(tempExtraEvents[m].getRecurInterval());
                        calevent.setRecurMonth(tempExtraEvents[m].getRecurMonth());
                        calevent.setRecurOccurrence(tempExtraEvents[m].getRecurOccurrence());
                        calevent.setRecurType(tempExtraEvents[m].getRecurType());
                        calevent.setRecurUntil(tempExtraEvents[m].getRecurUntil());
                        calevent.setReminder(tempExtraEvents[m].getReminder());
                        calevent.setSensitivity(tempExtraEvents[m].getSensitivity());
                        calevent.setServerId(tempExtraEvents[m].getServerId());
                        calevent.setTimestamp(tempExtraEvents[m].getTimestamp());
                        calevent.setTimeZone(tempExtraEvents[m].getTimeZone());
                        calevent.setTitle(tempExtraEvents[m].getTitle());
                        calevent.setUserId(tempExtraEvents[m].getUserId());
                        calevent.setEventStatus(tempExtraEvents[m].getEventStatus());
                        calevent.setStartTime(currentDate12);
                        calevent.setEndTime(eventEndTime);

                        // Copies fill recurStr in day order, iday 1 at index 0.
                        recurStr[iday-1] = calevent;
                        totDays--;
                        iday++;
                }
                // The filled part events[0..eventIndex] and the copies are joined, events is
                // enlarged by the copy count, and eventIndex moves to the last copy so the += 1
                // below points at the next free slot. Example: 4 events whose first has 2 copies:
                // events gets 6 slots, eventIndex becomes 2, and the other 3 sources land at 3, 4
                // and 5.
                if(recurStr.length>0){
                    CalendarEvent tempExtraEvents2[] = new CalendarEvent[eventIndex+1 + recurStr.length];
                    int d = 0;
                    for(int j=0; j<(eventIndex+1);j++,d++){
                        tempExtraEvents2[j] = events[j];
                    }
                    for(int j=0;j<recurStr.length;j++,d++){
                        tempExtraEvents2[d] = recurStr[j];
                    }

                    int metaextra = events.length;
                    events = null;
                    events = new CalendarEvent[metaextra + recurStr.length];
                    for(int s=0;s<d;s++){
                        events[s] = tempExtraEvents2[s];

                    }
                    eventIndex = d-1;
                }
                }

                // Moves on to the next slot whether or not copies were added.
                eventIndex += 1;
               }
            }
    }

    /**
     * Reads every row of one account's main table, hands each to ProgramQuery.query with
     * AppState.queryStart and queryEnd, and collects every event returned into syncedEvents. It
     * then reads the account's exception rows and, for each collected event, drops it or
     * overwrites its fields when an exception with the same server id has an original start equal
     * to the event's start. Records cAccAddtl in syncedAccount, which loadMonth checks before
     * reusing syncedEvents. Opens its own helper and AppState access, both released in finally.
     */
    private static void loadMainEvents(Context context, String cAccAddtl) {
        CalendarDatabase dbAccess = new CalendarDatabase(context);
        try {
            AppState.beginAccess();
            // Cleared first, so an empty table leaves null rather than an earlier result.
            syncedEvents = null;
            progQuery = null;
            events_k = 0;
            eventIndex = 0;
            // Set at the start, so it names this account even when the table is empty.
            syncedAccount = cAccAddtl;
            list = new ArrayList();

            Cursor evtsMyAcct = dbAccess.queryAll("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(cAccAddtl));
            if (evtsMyAcct != null) {
                events_k = evtsMyAcct.getCount();
                if (events_k > 0) {
                    // A ProgramQuery is made only when the table has rows.
                    progQuery = new ProgramQuery(context);
                    if (evtsMyAcct.moveToFirst()) {
                        // As in the range loaders, this branch passes the free-text columns
                        // through AppState.convertText and the other stores them as read.
                        if (AppState.enabled) {

                            do{

                                try {
                                calEvent = new CalendarEvent();

                                calEvent.setTitle(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("TITLE")));
                                calEvent.setServerId(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("SERVERID")));
                                calEvent.setTimeZone(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("TIMEZONE")));
                                calEvent.setStartTime(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("STARTTIME")));
                                calEvent.setUserId(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("USERID")));
                                calEvent.setOrganizerName(AppState.convertText(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("ORGANIZER_NAME"))));
                                calEvent.setOrganizerEmail(AppState.convertText(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
                                calEvent.setEndTime(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("ENDTIME")));
                                // Only the main-table loaders read the recurrence columns;
                                // removePastEvents keeps events by their recur type.
                                calEvent.setRecurType(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_TYPE")));
                                calEvent.setRecurInterval(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_INTERVAL")));
                                calEvent.setRecurOccurrence(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
                                calEvent.setRecurDayOfWeek(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
                                calEvent.setRecurDayInMonth(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
                                calEvent.setRecurInstance(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_INSTANCE")));
                                calEvent.setRecurMonth(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_MONTH")));
                                calEvent.setRecurUntil(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_UNTIL")));
                                // ALL_DAY is read as an int and turned into a string of digits,
                                // the form compared with "1" by expandRecurrences and
                                // buildWeekGrid.
                                calEvent.setAllDay(Integer.toString(evtsMyAcct.getInt(evtsMyAcct.getColumnIndexOrThrow("ALL_DAY"))));
                                calEvent.setReminder(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("REMINDER")));
                                calEvent.setMeetingStatus(Integer.toString(evtsMyAcct.getInt(evtsMyAcct.getColumnIndexOrThrow("MEETING_STATUS"))));
                                calEvent.setAttendees(AppState.convertText(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("ATTENDEES"))));
                                calEvent.setLocation(AppState.convertText(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("LOCATION"))));
                                calEvent.setTimestamp(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("TIMESTAMP")));
                                calEvent.setNotes(AppState.convertText(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("NOTES"))));
                                calEvent.setSensitivity(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("SENSITIVITY")));
                                calEvent.setBusyStatus(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("BUSY_STATUS")));
                                calEvent.setEventStatus(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EVENT_STATUS")));
                                calEvent.setEditable(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EDITABLE")));
                                calEvent.setStartTime(ConfigManager.getInstance(context).convertTime(calEvent.getStartMillis(), false, calEvent.getStartTime()));
                                calEvent.setEndTime(ConfigManager.getInstance(context).convertTime(calEvent.getEndMillis(), false, calEvent.getEndTime()));

                                    ProgramQuery programQuery = progQuery;
                                    CalendarEvent calendarEvent = calEvent;
                                    int evtIdx1 = eventIndex;
                                    CalendarEvent[] multiPlyEvts;
                                    // A row may give any number of events for the window, or null
                                    // for none; every returned event is added in order, and a row
                                    // that throws is skipped.
                                    multiPlyEvts = programQuery.query(calendarEvent, AppState.queryStart, AppState.queryEnd);
                                    if (multiPlyEvts != null) {

                                        for (int j = 0; j < multiPlyEvts.length; j++) {
                                            list.add(multiPlyEvts[j]);
                                        }

                                    }

                                } catch (Exception ex) {
                                }
                            } while (evtsMyAcct.moveToNext());
                        } else {

                            do {
                                try {
                                calEvent = new CalendarEvent();
                                calEvent.setTitle(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("TITLE")));
                                calEvent.setServerId(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("SERVERID")));
                                calEvent.setTimeZone(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("TIMEZONE")));
                                calEvent.setStartTime(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("STARTTIME")));
                                calEvent.setUserId(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("USERID")));
                                calEvent.setOrganizerName(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("ORGANIZER_NAME")));
                                calEvent.setOrganizerEmail(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("ORGANIZER_EMAIL")));
                                calEvent.setEndTime(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("ENDTIME")));
                                calEvent.setRecurType(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_TYPE")));
                                calEvent.setRecurInterval(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_INTERVAL")));
                                calEvent.setRecurOccurrence(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
                                calEvent.setRecurDayOfWeek(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
                                calEvent.setRecurDayInMonth(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
                                calEvent.setRecurInstance(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_INSTANCE")));
                                calEvent.setRecurMonth(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_MONTH")));
                                calEvent.setRecurUntil(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("RECUR_UNTIL")));
                                calEvent.setAllDay(Integer.toString(evtsMyAcct.getInt(evtsMyAcct.getColumnIndexOrThrow("ALL_DAY"))));
                                calEvent.setReminder(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("REMINDER")));
                                calEvent.setMeetingStatus(Integer.toString(evtsMyAcct.getInt(evtsMyAcct.getColumnIndexOrThrow("MEETING_STATUS"))));
                                calEvent.setAttendees(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("ATTENDEES")));
                                calEvent.setLocation(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("LOCATION")));
                                calEvent.setTimestamp(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("TIMESTAMP")));
                                calEvent.setNotes(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("NOTES")));
                                calEvent.setSensitivity(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("SENSITIVITY")));
                                calEvent.setBusyStatus(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("BUSY_STATUS")));
                                calEvent.setEventStatus(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EVENT_STATUS")));
                                calEvent.setEditable(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EDITABLE")));
                                calEvent.setStartTime(ConfigManager.getInstance(context).convertTime(calEvent.getStartMillis(), false, calEvent.getStartTime()));
                                calEvent.setEndTime(ConfigManager.getInstance(context).convertTime(calEvent.getEndMillis(), false, calEvent.getEndTime()));

                                ProgramQuery programQuery = progQuery;
                                CalendarEvent calendarEvent = calEvent;
                                int evtIdx1 = eventIndex;
                                CalendarEvent[] multiPlyEvts;

                                multiPlyEvts = programQuery.query(calendarEvent, AppState.queryStart, AppState.queryEnd);
                                if (multiPlyEvts != null) {

                                    for (int j = 0; j < multiPlyEvts.length; j++) {
                                        list.add(multiPlyEvts[j]);
                                    }

                                }

                                } catch (Exception ex) {
                                }
                            }
                            while (evtsMyAcct.moveToNext());
                        }
                    }
                }
                evtsMyAcct.close();
            }

            // syncedEvents is set only when something was collected.
            if (list != null && list.size() > 0) {
                syncedEvents = new CalendarEvent[list.size()];
                list.toArray(syncedEvents);

            }

            list = null;
            int sz = 0;
            if (syncedEvents != null)
                sz = syncedEvents.length;

            // Fills exceptionEvents from this account's exception table; their original-start
            // values are compared as strings with each collected event's start, so both must come
            // out in the same text form.
            loadExceptionsFor(context, cAccAddtl);
            int szExeptions = 0;
            if (exceptionEvents != null)
                szExeptions = exceptionEvents.length;

            // deleted occurrences are dropped, changed ones take the exception's values
            if ((szExeptions > 0) && (sz > 0)) {
                // Kept events are packed to the front of tempNoExceptEvent; c is the next free
                // slot and its final value the number kept.
                CalendarEvent tempNoExceptEvent[]  = new CalendarEvent[sz];
                int c=0;
                // Null entries are skipped without taking a slot.
                for (int i = 0; i < sz; i++)
                    if (syncedEvents[i] != null) {
                        tempNoExceptEvent[c] = syncedEvents[i];
                        // Each event is checked against every exception with its server id; for a
                        // deleted one the loop breaks after the match, for a changed one later
                        // matches may overwrite it again.
                        for (int j = 0; j < szExeptions; j++)
                            if (tempNoExceptEvent[c].getServerId().equals(
                                    exceptionEvents[j].getServerId())) {
                                // EXCEP_DELETED must be the string 1 for the occurrence to be
                                // dropped.
                                if (exceptionEvents[j].getExceptionDeleted().equals("1")) {
                                    if (tempNoExceptEvent[c].getStartTime().equals(
                                            exceptionEvents[j].getExceptionOriginalStart())) {
                                        // Stepping c back (to -1 when it is zero) cancels the c++
                                        // at the end of this occurrence, and its remaining
                                        // exceptions are skipped. The next kept occurrence then
                                        // overwrites this slot.
                                        if (c > 0)
                                            --c;
                                        else
                                            c = -1;
                                        break;
                                    }
                                } else if (tempNoExceptEvent[c].getStartTime().equals(
                                        exceptionEvents[j].getExceptionOriginalStart())) {
                                    // Start and end are taken from the exception only when
                                    // non-empty, and the title only when the subject is non-empty;
                                    // location, notes, all-day, busy status, reminder and
                                    // sensitivity are copied as they are, even when empty.
                                    if((exceptionEvents[j].getExceptionStartTime()!=null)&&(!exceptionEvents[j].getExceptionStartTime().equals("")))
                                        tempNoExceptEvent[c].setStartTime(exceptionEvents[j].getExceptionStartTime());

                                    if(!(exceptionEvents[j].getExceptionSubject().equals("")))
                                    tempNoExceptEvent[c].setTitle(exceptionEvents[j].getExceptionSubject());

                                    tempNoExceptEvent[c].setLocation(exceptionEvents[j].getExceptionLocation());

                                    if((exceptionEvents[j].getExceptionEndTime()!=null)&&(!exceptionEvents[j].getExceptionEndTime().equals("")))
                                    tempNoExceptEvent[c].setEndTime(exceptionEvents[j].getExceptionEndTime());

                                    tempNoExceptEvent[c].setNotes(exceptionEvents[j].getExceptionBody());

                                    tempNoExceptEvent[c].setAllDay(exceptionEvents[j].getExceptionAllDay());

                                    tempNoExceptEvent[c].setBusyStatus(exceptionEvents[j].getExceptionBusyStatus());

                                    tempNoExceptEvent[c].setReminder(exceptionEvents[j].getExceptionReminder());

                                    tempNoExceptEvent[c].setSensitivity(exceptionEvents[j].getExceptionSensitivity());

                                }
                            }
                        // Advances past a kept event; after a deletion this brings c back to the
                        // slot the deleted event had.
                        c++;
                    }
                syncedEvents = null;
                // Cut to the kept count; with no exceptions or no events this block is skipped and
                // syncedEvents stays as collected.
                syncedEvents = new CalendarEvent[c];
                for (int i = 0; i < syncedEvents.length; i++)
                    syncedEvents[i] = tempNoExceptEvent[i];
            }
        }

        catch (Exception ex) {
            // A failure is printed; finally still closes the helper and ends the access.
            ex.printStackTrace();
        } finally {

            dbAccess.close();
            AppState.endAccess();
        }
    }

    /**
     * Multi-account form of loadMainEvents: every account's main table is read and passed through
     * a ProgramQuery made per account, each collected event carries its account, and exceptions
     * are matched on account as well as server id. syncedAccount is set to null, so the next
     * dateInc loadMonth reloads rather than reuse these events.
     */
    private static void loadAllCalendars(Context context1, Vector accounts) {
        CalendarDatabase dbAccess = new CalendarDatabase(context1);
        try {
            AppState.beginAccess();
            syncedEvents = null;
            progQuery = null;
            events_k = 0;
            eventIndex= 0;
            syncedAccount = null;

            list = new ArrayList();

            // All cursors are opened before any is read, as in loadWeek.
            Cursor evtsMyAcct[] = new Cursor[accounts.size()];
            for (int a = 0; a < accounts.size(); a++) {
                evtsMyAcct[a] = dbAccess.queryAll("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf((String) accounts.elementAt(a)));
                if (evtsMyAcct[a] != null) {
                    evtsMyAcct[a].getCount();
                }
            }
            for (int a = 0; a < evtsMyAcct.length; a++) {
                if (evtsMyAcct[a] != null) {
                    // Row count of this account; an empty table is closed in the else branch.
                    events_k = evtsMyAcct[a].getCount();
                    if (events_k > 0) {
                        // A fresh ProgramQuery for each account that has rows.
                        progQuery = new ProgramQuery(context1);
                        if (evtsMyAcct[a].moveToFirst()) {
                            if (AppState.enabled) {

                                do {

                                    try {

                                        calEvent = null;
                                        calEvent = new CalendarEvent();
                                        // The account goes onto each event here so the exception
                                        // matching below can use it.
                                        calEvent.setAccount((String) accounts.elementAt(a));

                                        calEvent.setTitle(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("TITLE")));
                                        calEvent.setServerId(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("SERVERID")));
                                        calEvent.setTimeZone(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("TIMEZONE")));
                                        calEvent.setStartTime(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("STARTTIME")));
                                        calEvent.setUserId(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("USERID")));
                                        calEvent.setOrganizerName(AppState.convertText(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("ORGANIZER_NAME"))));
                                        calEvent.setOrganizerEmail(AppState.convertText(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
                                        calEvent.setEndTime(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("ENDTIME")));
                                        calEvent.setRecurType(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_TYPE")));
                                        calEvent.setRecurInterval(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_INTERVAL")));
                                        calEvent.setRecurOccurrence(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_OCCURRENCE")));
                                        calEvent.setRecurDayOfWeek(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
                                        calEvent.setRecurDayInMonth(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
                                        calEvent.setRecurInstance(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_INSTANCE")));
                                        calEvent.setRecurMonth(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_MONTH")));
                                        calEvent.setRecurUntil(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_UNTIL")));
                                        calEvent.setAllDay(Integer.toString(evtsMyAcct[a].getInt(evtsMyAcct[a].getColumnIndexOrThrow("ALL_DAY"))));
                                        calEvent.setReminder(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("REMINDER")));
                                        calEvent.setMeetingStatus(Integer.toString(evtsMyAcct[a].getInt(evtsMyAcct[a].getColumnIndexOrThrow("MEETING_STATUS"))));
                                        calEvent.setAttendees(AppState.convertText(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("ATTENDEES"))));
                                        calEvent.setLocation(AppState.convertText(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("LOCATION"))));
                                        calEvent.setTimestamp(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("TIMESTAMP")));
                                        calEvent.setNotes(AppState.convertText(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("NOTES"))));
                                        calEvent.setSensitivity(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("SENSITIVITY")));
                                        calEvent.setBusyStatus(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("BUSY_STATUS")));
                                        calEvent.setEventStatus(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EVENT_STATUS")));
                                        calEvent.setEditable(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EDITABLE")));
                                        calEvent.setStartTime(ConfigManager.getInstance(context1).convertTime(calEvent.getStartMillis(), false, calEvent.getStartTime()));
                                        calEvent.setEndTime(ConfigManager.getInstance(context1).convertTime(calEvent.getEndMillis(), false, calEvent.getEndTime()));

                                        ProgramQuery programQuery = progQuery;
                                        CalendarEvent calendarEvent = calEvent;
                                        int evtIdx1 = eventIndex;
                                        CalendarEvent[] multiPlyEvts;
                                        multiPlyEvts = programQuery.query(calendarEvent, AppState.queryStart, AppState.queryEnd);
                                        if (multiPlyEvts != null) {

                                            for (int j = 0; j < multiPlyEvts.length; j++) {
                                                list.add(multiPlyEvts[j]);
                                            }

                                        }

                                    } catch (Exception ex) {
                                    }

                                }while (evtsMyAcct[a].moveToNext());
                            } else {

                                do {
                                    try {

                                        calEvent = null;
                                        calEvent = new CalendarEvent();
                                        calEvent.setAccount((String) accounts.elementAt(a));
                                        calEvent.setTitle(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("TITLE")));
                                        calEvent.setServerId(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("SERVERID")));
                                        calEvent.setTimeZone(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("TIMEZONE")));
                                        calEvent.setStartTime(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("STARTTIME")));
                                        calEvent.setUserId(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("USERID")));
                                        calEvent.setOrganizerName(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("ORGANIZER_NAME")));
                                        calEvent.setOrganizerEmail(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("ORGANIZER_EMAIL")));
                                        calEvent.setEndTime(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("ENDTIME")));
                                        calEvent.setRecurType(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_TYPE")));
                                        calEvent.setRecurInterval(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_INTERVAL")));
                                        calEvent.setRecurOccurrence(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_OCCURRENCE")));
                                        calEvent.setRecurDayOfWeek(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
                                        calEvent.setRecurDayInMonth(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
                                        calEvent.setRecurInstance(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_INSTANCE")));
                                        calEvent.setRecurMonth(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_MONTH")));
                                        calEvent.setRecurUntil(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("RECUR_UNTIL")));
                                        calEvent.setAllDay(Integer.toString(evtsMyAcct[a].getInt(evtsMyAcct[a].getColumnIndexOrThrow("ALL_DAY"))));
                                        calEvent.setReminder(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("REMINDER")));
                                        calEvent.setMeetingStatus(Integer.toString(evtsMyAcct[a].getInt(evtsMyAcct[a].getColumnIndexOrThrow("MEETING_STATUS"))));
                                        calEvent.setAttendees(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("ATTENDEES")));
                                        calEvent.setLocation(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("LOCATION")));
                                        calEvent.setTimestamp(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("TIMESTAMP")));
                                        calEvent.setNotes(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("NOTES")));
                                        calEvent.setSensitivity(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("SENSITIVITY")));
                                        calEvent.setBusyStatus(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("BUSY_STATUS")));
                                        calEvent.setEventStatus(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EVENT_STATUS")));
                                        calEvent.setEditable(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EDITABLE")));
                                        calEvent.setStartTime(ConfigManager.getInstance(context1).convertTime(calEvent.getStartMillis(), false, calEvent.getStartTime()));
                                        calEvent.setEndTime(ConfigManager.getInstance(context1).convertTime(calEvent.getEndMillis(), false, calEvent.getEndTime()));

                                        ProgramQuery programQuery = progQuery;
                                        CalendarEvent calendarEvent = calEvent;
                                        int evtIdx1 = eventIndex;
                                        CalendarEvent[] multiPlyEvts;

                                        multiPlyEvts = programQuery.query(calendarEvent, AppState.queryStart, AppState.queryEnd);
                                        if (multiPlyEvts != null) {

                                            for (int j = 0; j < multiPlyEvts.length; j++) {
                                                list.add(multiPlyEvts[j]);
                                            }

                                        }

                                    } catch (Exception ex) {
                                    }
                                } while (evtsMyAcct[a].moveToNext());
                            }
                            try{
                            evtsMyAcct[a].close();
                            evtsMyAcct[a].close();
                            }catch (Exception ex) {
                            }

                        }
                    } else {
                        evtsMyAcct[a].close();
                    }
                }
            }

            if (list != null && list.size() > 0) {
                syncedEvents = new CalendarEvent[list.size()];
                list.toArray(syncedEvents);

            }

            list = null;
            int sz = 0;
            if (syncedEvents != null)
                sz = syncedEvents.length;

            // Fills exceptionEvents from every account, each row tagged with its account.
            loadExceptions(context1, accounts);
            int szExeptions = 0;
            if (exceptionEvents != null)
                szExeptions = exceptionEvents.length;

            // deleted occurrences are dropped, changed ones take the exception's values
            if ((szExeptions > 0) && (sz > 0)) {
                CalendarEvent tempNoExceptEvent[]  = new CalendarEvent[sz];
                int c=0;
                for (int i = 0; i < sz; i++)
                    if (syncedEvents[i] != null) {
                        tempNoExceptEvent[c] = syncedEvents[i];
                        // Both the server id and the account must match, so an exception never
                        // touches another account's event that has the same server id.
                        for (int j = 0; j < szExeptions; j++)
                            if (tempNoExceptEvent[c].getServerId().equals(
                                    exceptionEvents[j].getServerId())
                                    && tempNoExceptEvent[c].getAccount().equals(exceptionEvents[j].getAccount())) {
                                // Same deletion and overwrite rules as in loadMainEvents.
                                if (exceptionEvents[j].getExceptionDeleted().equals("1")) {
                                    if (tempNoExceptEvent[c].getStartTime().equals(
                                            exceptionEvents[j].getExceptionOriginalStart())) {
                                        if (c > 0)
                                            --c;
                                        else
                                            c = -1;
                                        break;
                                    }
                                } else if (tempNoExceptEvent[c].getStartTime().equals(
                                        exceptionEvents[j].getExceptionOriginalStart())) {
                                    if((exceptionEvents[j].getExceptionStartTime()!=null)&&(!exceptionEvents[j].getExceptionStartTime().equals("")))
                                        tempNoExceptEvent[c].setStartTime(exceptionEvents[j].getExceptionStartTime());

                                    if(!(exceptionEvents[j].getExceptionSubject().equals("")))
                                        tempNoExceptEvent[c].setTitle(exceptionEvents[j].getExceptionSubject());

                                    tempNoExceptEvent[c].setLocation(exceptionEvents[j].getExceptionLocation());

                                    if((exceptionEvents[j].getExceptionEndTime()!=null)&&(!exceptionEvents[j].getExceptionEndTime().equals("")))
                                        tempNoExceptEvent[c].setEndTime(exceptionEvents[j].getExceptionEndTime());

                                    tempNoExceptEvent[c].setNotes(exceptionEvents[j].getExceptionBody());

                                    tempNoExceptEvent[c].setAllDay(exceptionEvents[j].getExceptionAllDay());

                                    tempNoExceptEvent[c].setBusyStatus(exceptionEvents[j].getExceptionBusyStatus());

                                    tempNoExceptEvent[c].setReminder(exceptionEvents[j].getExceptionReminder());

                                    tempNoExceptEvent[c].setSensitivity(exceptionEvents[j].getExceptionSensitivity());

                                }
                            }
                        c++;
                    }
                syncedEvents = null;
                syncedEvents = new CalendarEvent[c];
                for (int i = 0; i < syncedEvents.length; i++)
                    syncedEvents[i] = tempNoExceptEvent[i];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAccess.close();
            AppState.endAccess();
        }
    }

    /**
     * Reads the exception table of every account in accounts into exceptionEvents, tagging each
     * row with its account. Original start, start and end are each converted with
     * ConfigManager.parseTime, then formatTime with false, and left unset when the column is null,
     * empty or the text null. It opens no AppState access of its own; its caller runs it inside
     * one.
     */
    private static void loadExceptions(Context context1, Vector accounts) {
        CalendarDatabase dbAccess = new CalendarDatabase(context1);
        try {
            exceptionEvents = null;
            list = new ArrayList();

            Cursor evtsMyAcct[] = new Cursor[accounts.size()];
            for (int a = 0; a < accounts.size(); a++) {
                // queryMainEvents rather than queryRange: the whole table is read.
                evtsMyAcct[a] = dbAccess.queryMainEvents("DB_EAS_CALENDAR_EXCEPTION" + HashUtil.hashOf((String) accounts.elementAt(a)));
                if (evtsMyAcct[a] != null) {
                    evtsMyAcct[a].getCount();
                }
            }
            for (int a = 0; a < evtsMyAcct.length; a++) {
                if (evtsMyAcct[a].moveToFirst()) {

                   // The try encloses the whole row loop, so a failing row ends that account's
                   // rows; rows already added stay in the list.
                   try {
                   do {
                           calEvent = new CalendarEvent();
                           calEvent.setAccount((String) accounts.elementAt(a));

                           calEvent.setUserId(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("UID")));
                           calEvent.setServerId(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("SERVERID")));
                           calEvent.setExceptionDeleted(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_DELETED")));
                           String delSd = evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_DEL_SD"));
                           // The literal text null is treated like a missing value.
                           if((delSd!=null)&&(!delSd.equals(""))&&(!delSd.equals("null")))
                               calEvent.setExceptionOriginalStart(ConfigManager.getInstance(context1).formatTime(ConfigManager.getInstance(context1).parseTime(delSd), false));
                           calEvent.setExceptionDtStamp(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_DTSTAMP")));
                           String sTime = evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_STIME"));
                           if((sTime!=null)&&(!sTime.equals(""))&&(!sTime.equals("null")))
                               calEvent.setExceptionStartTime(ConfigManager.getInstance(context1).formatTime(ConfigManager.getInstance(context1).parseTime(sTime), false));
                           calEvent.setExceptionSubject(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_SUB")));
                           calEvent.setExceptionLocation(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_LOC")));
                           String eTime = evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_ETIME"));
                           if((eTime!=null)&&(!eTime.equals(""))&&(!eTime.equals("null")))
                               calEvent.setExceptionEndTime(ConfigManager.getInstance(context1).formatTime(ConfigManager.getInstance(context1).parseTime(eTime), false));
                           calEvent.setExceptionBody(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_BODY")));
                           calEvent.setExceptionAllDay(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_ALLDAY")));
                           calEvent.setExceptionBusyStatus(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_BUSY")));
                           calEvent.setExceptionReminder(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_REMINDER")));
                           calEvent.setExceptionSensitivity(evtsMyAcct[a].getString(evtsMyAcct[a].getColumnIndexOrThrow("EXCEP_SENSITIVITY")));
                           list.add(calEvent);

                   }while (evtsMyAcct[a].moveToNext());
                   try{
                    evtsMyAcct[a].close();
                    evtsMyAcct[a].close();}
                   catch (Exception ex){
                   }
                   } catch (Exception ex) {
                   }
                }
                evtsMyAcct[a].close();
            }

            // exceptionEvents stays null when no account had rows.
            if (list != null && list.size() > 0) {
                exceptionEvents = new CalendarEvent[list.size()];
                list.toArray(exceptionEvents);
            }
            list = null;
            // Returning inside try still runs finally, which closes the helper.
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAccess.close();
        }
    }

    /**
     * Single-account form of loadExceptions: reads one account's exception table into
     * exceptionEvents with the same time conversion and sets no account on the rows;
     * loadMainEvents matches them on server id alone.
     */
    private static void loadExceptionsFor(Context context1, String cAccAddtl) {
        CalendarDatabase dbAccess = new CalendarDatabase(context1);
        try {
            exceptionEvents = null;
            list = new ArrayList();

            Cursor evtsMyAcct = dbAccess.queryMainEvents("DB_EAS_CALENDAR_EXCEPTION" + HashUtil.hashOf(cAccAddtl));
            if (evtsMyAcct.moveToFirst()) {

                // As in loadExceptions, a failing row ends the loop but keeps the rows before it.
                try{
                   do {
                       calEvent = new CalendarEvent();

                       calEvent.setUserId(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("UID")));
                       calEvent.setServerId(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("SERVERID")));
                       calEvent.setExceptionDeleted(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_DELETED")));
                       String delSd = evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_DEL_SD"));
                       if((delSd!=null)&&(!delSd.equals(""))&&(!delSd.equals("null")))
                           calEvent.setExceptionOriginalStart(ConfigManager.getInstance(context1).formatTime(ConfigManager.getInstance(context1).parseTime(delSd), false));
                       calEvent.setExceptionDtStamp(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_DTSTAMP")));
                       String sTime = evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_STIME"));
                       if((sTime!=null)&&(!sTime.equals(""))&&(!sTime.equals("null")))
                           calEvent.setExceptionStartTime(ConfigManager.getInstance(context1).formatTime(ConfigManager.getInstance(context1).parseTime(sTime), false));
                       calEvent.setExceptionSubject(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_SUB")));
                       calEvent.setExceptionLocation(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_LOC")));
                      String eTime = evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_ETIME"));
                       if((eTime!=null)&&(!eTime.equals(""))&&(!eTime.equals("null")))
                           calEvent.setExceptionEndTime(ConfigManager.getInstance(context1).formatTime(ConfigManager.getInstance(context1).parseTime(eTime), false));
                       calEvent.setExceptionBody(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_BODY")));
                       calEvent.setExceptionAllDay(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_ALLDAY")));
                       calEvent.setExceptionBusyStatus(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_BUSY")));
                       calEvent.setExceptionReminder(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_REMINDER")));
                       calEvent.setExceptionSensitivity(evtsMyAcct.getString(evtsMyAcct.getColumnIndexOrThrow("EXCEP_SENSITIVITY")));
                       list.add(calEvent);
                   } while (evtsMyAcct.moveToNext());
                   }
                catch (Exception ex)
                {
                }
            }
            evtsMyAcct.close();

            if (list != null && list.size() > 0) {
                exceptionEvents = new CalendarEvent[list.size()];
                list.toArray(exceptionEvents);
            }
            list = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAccess.close();
        }
    }

    /**
     * Loads the saved AppState, falls back to loading and applying the configuration stored under
     * AppState.configKey when no sync key was restored, then sets AppState.syncStartDate from the
     * account's calendar sync record through initSyncWindow. Returns AppState.syncKey as it stands
     * after those steps; it may still be null or empty.
     */
    public static String loadSyncKey(Context ctx, String accountID) {
        AppState.loadState();
        // Both null and empty count as no key.
        if(AppState.syncKey == null || AppState.syncKey.equals("")){
            ConfigManager.getInstance(ctx).loadConfig(AppState.configKey );
            ConfigManager.getInstance(ctx).applyConfig(AppState.configKey );
        }

        initSyncWindow(ctx, accountID);
        return AppState.syncKey;

    }
     /**
      * Returns the yyyyMMdd date one month before rawDate, reading its first eight characters.
      * Calendar.add clamps the day to the target month's length, so day 31 of month 03 gives day
      * 28 or 29 of month 02, and month 01 goes to month 12 of the year before. loadWeek and
      * loadMonth use it for the default AppState.syncStartDate.
      */
     private static String shiftMonthBack(String rawDate) {
            Calendar calendar = Calendar.getInstance();
            int iYear = Integer.parseInt(rawDate.substring(0, 4));
            int iMonth = Integer.parseInt(rawDate.substring(4, 6));
            int iDay = Integer.parseInt(rawDate.substring(6, 8));

            calendar.set(Calendar.YEAR, iYear);
            calendar.set(Calendar.MONTH, iMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, iDay);
            calendar.add(Calendar.MONTH, -1);

            iYear = calendar.get(Calendar.YEAR);
            iMonth = calendar.get(Calendar.MONTH) + 1;
            iDay = calendar.get(Calendar.DAY_OF_MONTH);
            String sYear = "" + iYear;
            String sMonth = "";
            String sDay = "";
            if (iMonth < 10) {
                sMonth = sYear + "0";
            } else {
                sMonth = sYear + "";
            }
            sMonth = sMonth + iMonth;
            if (iDay < 10) {
                sDay = sMonth + "0";
            } else {
                sDay = sMonth + "";
            }
            sDay = sDay + iDay;

            return sDay;

    }

   // sync window starts one month before the calendar's initial sync date
   static void initSyncWindow(Context context, String accountID) {
         // Finds the account's sync-key row whose COLLECTION_NAME is Calendar, converts its
         // INIT_SYNC time, steps the date one month back and stores it in AppState.syncStartDate
         // as yyyyMMdd followed by T000000Z. With no such row or an empty value, syncStartDate is
         // left as it was. Failures are printed, and the cursor and helper are closed in finally
         // blocks.
         SyncKeyDao dbAccess = new SyncKeyDao(context);
        try {
            // Holds the INIT_SYNC value; it is separate from AppState.syncKey.
            String syncKey = "";
            Cursor cursor = dbAccess.querySyncKeys(accountID);
            try {
                // When several rows name Calendar, the last one read wins.
                if (cursor.moveToFirst()) {
                    do {
                        if ((cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME"))).equals("Calendar")) {
                            syncKey = cursor.getString(cursor.getColumnIndexOrThrow("INIT_SYNC"));
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closed even when reading a row throws.
                cursor.close();
            }

            if ((syncKey != null) && !syncKey.equals("")) {

                // The stored value is parsed and converted by ConfigManager; the first eight
                // characters of the result must be its yyyyMMdd date.
                String initSync = ConfigManager.getInstance(context).convertTime(ConfigManager.getInstance(context).parseTime(syncKey), false, syncKey);

                instanceSchedule = Calendar.getInstance();

                year = Integer.parseInt(initSync.substring(0, 4));
                month = Integer.parseInt(initSync.substring(4, 6));
                month = month - 1;
                day = Integer.parseInt(initSync.substring(6, 8));

                // Calendar.set takes the 0-based month prepared above; the time of day stays as
                // getInstance left it and is not read.
                instanceSchedule.set(year, month, day);
                // Example: a converted date in month 01, day 15 becomes month 12, day 15 of the
                // year before, stored as that yyyyMMdd plus T000000Z.
                instanceSchedule.add(Calendar.MONTH, -1);
                AppState.syncStartDate = "" + instanceSchedule.get(Calendar.YEAR);
                month = instanceSchedule.get(Calendar.MONTH);
                month++;
                if (month < 10)
                    AppState.syncStartDate +="0";
                AppState.syncStartDate += month;
                day = instanceSchedule.get(Calendar.DAY_OF_MONTH);
                if (day < 10)
                    AppState.syncStartDate += "0";
                AppState.syncStartDate += day;
                AppState.syncStartDate += "T000000Z";

                instanceSchedule = null;
            }
        } catch (Exception ex) {
              ex.printStackTrace();
        } finally {
            dbAccess.close();
        }
    }
}
