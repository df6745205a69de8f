/*
 * Expands one recurring CalendarEvent into the dated copies that fall between two date strings.
 * query reads the event's numeric rule fields into instance fields and switches ConfigManager to
 * the event's time zone. It then works out lowerBound, the last date an occurrence may take, and
 * builds occurrences by mode: a daily walk (0), a week-by-week scan against weekday names (1), a
 * stepped sequence through buildSequence (2, 3), or one aligned date through buildSingle (5, 6).
 * Each copy carries the source event's fields with its own date and an end time shifted by the
 * event's duration. All working state lives in the instance fields, which reset clears at the end
 * of each query while leaving results alone.
 */
package com.galmeren.eas.schedule;

import android.content.Context;

import com.galmeren.eas.sorting.AppState;

import java.util.Vector;

public final class ProgramQuery {

    /**
     * Passed to ConfigManager.getInstance at each use; the manager is fetched again every time
     * rather than held in a field.
     */
    Context context;

    public ProgramQuery(Context ctx)
    {
        context = ctx;
    }

    /**
     * Puts every per-query field back to its declared default. The -1 on the rule fields means the
     * event left that field empty, which query relies on: for example, interval -1 picks the
     * weekday-based advance. results and context are not touched, so query can call this just
     * before returning results.
     */
    public final void reset()
    {
        itemCount = 0;
        resultCount = 0;
        buffer = null;
        lastTime = 0;

        date = null;
        startTime = null;
        lowerBound = null;
        anchorDate = null;
        weekdays = null;

        mode = -1;
        stepSize = -1;
        category = -1;
        interval = -1;
        sortOrder = -1;
        weekIndex = -1;

        limit = -1;
        maxScan = 0;
        outCount = 0;

        weekdayTotal = 0;

        cursor = null;
        cursorTime = null;
        matched = false;

        scanDate = null;
        dayName = null;
        pivotDate = null;

        extra = 0;
        dayOffset = 0;
        dayIndex = 0;

        timeOffset = 0;

        rangeStart = null;
        rangeEnd = null;

        convertedDate = null;
    }

    /**
     * Builds up to nine occurrences for modes 2 and 3, starting from date and startTime, which
     * query aligned just before the call. The loop ends at the first date later than lowerBound or
     * rangeEnd. Dates before rangeStart are stepped over but not kept. Each step asks
     * ConfigManager for the next date and rebuilds the end time from it plus timeOffset.
     */
    private CalendarEvent[] buildSequence(CalendarEvent obj)
    {
        // Ten slots for at most nine entries: itemCount starts at 1 and rises only with
        // resultCount, so the loop stops once nine are stored.
        CalendarEvent[] qResult = new CalendarEvent[10];

        itemCount = 0;
        resultCount = 0;

        pivotDate = null;

        // calculate offset
        if(obj.getDate().trim().length() > 0)
        {
            // yyyyMMdd
            dayOffset = ConfigManager.getInstance(context).countOffset(obj.getDate(), AppState.currentDate);
        }
        else
            dayOffset = 0;

        // A negative offset counts as 0, so it takes the branch that builds the sequence.
        if(dayOffset < 0)
            dayOffset = 0;

        // Reduced modulo stepSize: with stepSize 3, an offset of 7 gives 1 and the sequence is
        // built, while 5 gives 2 and an empty array comes back. An unset stepSize of -1 makes
        // every remainder 0, and a stepSize of 0 throws here, which query's catch turns into an
        // empty result.
        dayOffset = dayOffset % stepSize;

        pivotDate = date;
        cursorTime = startTime;

        // Only remainders 0 and 1 build anything; any other value skips the loop and leaves
        // resultCount at 0.
        if(dayOffset==0 || dayOffset==1)
        {
            // do the loop
            for(itemCount=1; itemCount < 10; )
            {
                // make a copy
                CalendarEvent cevObj = new CalendarEvent();

                // Each occurrence is a new CalendarEvent filled from the source event's getters;
                // only the date and end date set below differ between copies.
                cevObj.setSubject(obj.getSubject());
                cevObj.setLocation(obj.getLocation());
                cevObj.setDescription(obj.getDescription());
                cevObj.setOrganizer(obj.getOrganizer());
                cevObj.setOrganizerAddress(obj.getOrganizerAddress());
                cevObj.setAttendees(obj.getAttendees());
                cevObj.setReminder(obj.getReminder());
                cevObj.setAllDay(obj.getAllDay());
                cevObj.setBusyStatus(obj.getBusyStatus());
                cevObj.setSensitivity(obj.getSensitivity());
                cevObj.setStatus(obj.getStatus());
                cevObj.setResponseStatus(obj.getResponseStatus());
                cevObj.setKeywords(obj.getKeywords());
                cevObj.setUid(obj.getUid());
                cevObj.setStamp(obj.getStamp());
                cevObj.setBodyType(obj.getBodyType());
                cevObj.setServerId(obj.getServerId());
                cevObj.setFolderId(obj.getFolderId());
                cevObj.setSyncKey(obj.getSyncKey());
                cevObj.setCreated(obj.getCreated());
                cevObj.setModified(obj.getModified());
                cevObj.setInterval(obj.getInterval());
                cevObj.setCategory(obj.getCategory());
                cevObj.setWeekIndex(obj.getWeekIndex());
                cevObj.setStepSize(obj.getStepSize());
                cevObj.setSortOrder(obj.getSortOrder());
                cevObj.setLimit(obj.getLimit());
                cevObj.setMode(obj.getMode());
                cevObj.setAnchorDate(obj.getAnchorDate());
                cevObj.setWeekStart(obj.getWeekStart());
                cevObj.setLeapMonth(obj.getLeapMonth());
                cevObj.setCalendarType(obj.getCalendarType());
                cevObj.setExceptions(obj.getExceptions());
                cevObj.setTimeZoneId(obj.getTimeZoneId());
                cevObj.setId(obj.getId());
                cevObj.setAccount(obj.getAccount());
                cevObj.setColor(obj.getColor());

                cevObj.setDate(pivotDate);
                cevObj.setEndDate(cursorTime);

                // Dates are compared as strings, which matches calendar order for fixed-width
                // values like the yyyyMMdd form noted above.
                if(lowerBound.compareTo(pivotDate) < 0 || rangeEnd.compareTo(pivotDate) < 0)
                    break;

                // A date before rangeStart is not included, and itemCount then stays the same
                // for the next advance call.
                if(pivotDate.compareTo(rangeStart) >= 0)
                {
                    qResult[resultCount] = cevObj;
                    resultCount ++;
                    itemCount ++;
                }

                // move to next one
                if(interval==-1)
                    pivotDate = ConfigManager.getInstance(context).advanceByWeekday(pivotDate, weekIndex, stepSize, itemCount, pivotDate.substring(4, 6), weekdays, true);
                else
                    pivotDate = ConfigManager.getInstance(context).advanceByDayOfMonth(pivotDate, interval, stepSize, itemCount, pivotDate.substring(4, 6), true);

                // re-create the end time
                cursorTime = ConfigManager.getInstance(context).formatDateTime(ConfigManager.getInstance(context).toMillis(pivotDate) + timeOffset);
            }
        }

        // A positive limit caps the count, and the slots past it are dropped by the copy below.
        // outCount is only set when this cap applies.
        if(limit > 0 && resultCount > limit)
        {
            resultCount = limit;
            outCount = resultCount;
        }

        // Copies into an array exactly resultCount long, so the caller gets no null slots.
        CalendarEvent[] qResult2 = new CalendarEvent[resultCount];
        for(int i=0; i<resultCount; i++)
            qResult2[i] = qResult[i];

        return qResult2;
    }

    /**
     * Produces the single occurrence for modes 5 and 6 at the aligned date and startTime. It
     * returns a one-element array when that date is not later than lowerBound or rangeEnd, and an
     * empty array otherwise. Unlike the other builders it does not compare the date with
     * rangeStart.
     */
    private CalendarEvent[] buildSingle(CalendarEvent obj)
    {
        CalendarEvent[] qResult = new CalendarEvent[1];

        itemCount = 0;
        resultCount = 0;

        pivotDate = null;

        pivotDate = date;
        cursorTime = startTime;

        CalendarEvent cevObj = new CalendarEvent();

        cevObj.setSubject(obj.getSubject());
        cevObj.setLocation(obj.getLocation());
        cevObj.setDescription(obj.getDescription());
        cevObj.setOrganizer(obj.getOrganizer());
        cevObj.setOrganizerAddress(obj.getOrganizerAddress());
        cevObj.setAttendees(obj.getAttendees());
        cevObj.setReminder(obj.getReminder());
        cevObj.setAllDay(obj.getAllDay());
        cevObj.setBusyStatus(obj.getBusyStatus());
        cevObj.setSensitivity(obj.getSensitivity());
        cevObj.setStatus(obj.getStatus());
        cevObj.setResponseStatus(obj.getResponseStatus());
        cevObj.setKeywords(obj.getKeywords());
        cevObj.setUid(obj.getUid());
        cevObj.setStamp(obj.getStamp());
        cevObj.setBodyType(obj.getBodyType());
        cevObj.setServerId(obj.getServerId());
        cevObj.setFolderId(obj.getFolderId());
        cevObj.setSyncKey(obj.getSyncKey());
        cevObj.setCreated(obj.getCreated());
        cevObj.setModified(obj.getModified());
        cevObj.setInterval(obj.getInterval());
        cevObj.setCategory(obj.getCategory());
        cevObj.setWeekIndex(obj.getWeekIndex());
        cevObj.setStepSize(obj.getStepSize());
        cevObj.setSortOrder(obj.getSortOrder());
        cevObj.setLimit(obj.getLimit());
        cevObj.setMode(obj.getMode());
        cevObj.setAnchorDate(obj.getAnchorDate());
        cevObj.setWeekStart(obj.getWeekStart());
        cevObj.setLeapMonth(obj.getLeapMonth());
        cevObj.setCalendarType(obj.getCalendarType());
        cevObj.setExceptions(obj.getExceptions());
        cevObj.setTimeZoneId(obj.getTimeZoneId());
        cevObj.setId(obj.getId());
        cevObj.setAccount(obj.getAccount());
        cevObj.setColor(obj.getColor());

        cevObj.setDate(pivotDate);
        cevObj.setEndDate(cursorTime);

        if(lowerBound.compareTo(pivotDate) >= 0 && rangeEnd.compareTo(pivotDate) >= 0)
        {
            qResult[0] = cevObj;
            resultCount ++;
        }

        CalendarEvent[] qResult2 = new CalendarEvent[resultCount];
        for(int i=0; i<resultCount; i++)
            qResult2[i] = qResult[i];

        return qResult2;
    }

    /**
     * Sets lowerBound for modes 2, 3, 5 and 6 when a limit is given, passing (limit-1)*stepSize as
     * the count: limit 4 with stepSize 2 gives 6. An unset interval (-1) chooses the weekday-based
     * advance with weekIndex and weekdays; any other value chooses the day-of-month advance. query
     * passes true for modes 2 and 3 and false for 5 and 6. Characters 4-5 of date are passed as
     * the month.
     */
    private void updateLowerBound(boolean movingForward)
    {
        if(interval==-1)
            lowerBound = ConfigManager.getInstance(context).advanceByWeekday(date, weekIndex, ( (limit-1)*stepSize ), 1, date.substring(4, 6), weekdays, movingForward);
        else
            lowerBound = ConfigManager.getInstance(context).advanceByDayOfMonth(date, interval, ( (limit-1)*stepSize ), 1, date.substring(4, 6), movingForward);
    }

    /*! main query entry
    */
    public final CalendarEvent[] query(CalendarEvent obj, String nStart, String nEnd)
    {
        // Only the mode field is required. The other numeric fields keep their -1 default when the
        // event gives an empty string. Any exception, including a NumberFormatException from a
        // non-numeric field, is caught below, and the method returns an empty array.
        try
        {
            // time range
            rangeStart = nStart;
            // Both bounds are date strings compared with compareTo against occurrence dates.
            // rangeEnd also becomes lowerBound when the event has neither an anchor date nor a
            // limit.
            rangeEnd = nEnd;

            // mode
            mode = Integer.parseInt(obj.getMode());

            // step_size
            if(!obj.getStepSize().equals(""))
                stepSize = Integer.parseInt(obj.getStepSize());

            // category
            if(!obj.getCategory().equals(""))
            {
                // Only an event with a category gets a weekdays list. Without one, weekdays stays
                // null, so the weekly mode throws at weekdays.size() and query returns an empty
                // array.
                category = Integer.parseInt(obj.getCategory());

                convertedDate = ConfigManager.getInstance(context).formatDate(obj.getStartMillis(), true);

                // The event's start millis, formatted with the flag true, and its time zone id
                // adjust the category before getWeekdays turns it into the day names. The weekly
                // scan compares these names with getDayName, and the weekday-based advance
                // receives them.
                category = ConfigManager.getInstance(context).adjustDayMask(convertedDate, obj.getTimeZoneId(), category);
                weekdays = ConfigManager.getInstance(context).getWeekdays(category);
                ConfigManager.getInstance(context).restoreSettings();
            }

            // interval
            if(!obj.getInterval().equals(""))
                interval = Integer.parseInt(obj.getInterval());
            // sort_order
            if(!obj.getSortOrder().equals(""))
                sortOrder = Integer.parseInt(obj.getSortOrder());
            // week_index
            if(!obj.getWeekIndex().equals(""))
                weekIndex = Integer.parseInt(obj.getWeekIndex());

            // limit
            if(!obj.getLimit().equals(""))
                limit = Integer.parseInt(obj.getLimit());

            // date
            date = obj.getDate();

            // time
            startTime = obj.getEndDate();

            // offset
            timeOffset = obj.getEndMillis() - obj.getStartMillis();

            // unset lowerBound
            lowerBound = "";

            // anchor date
            anchorDate = obj.getAnchorDate();

            // Config
            try
            {
                // Switches ConfigManager to the event's time zone for the date arithmetic that
                // follows. A failure here is ignored, and the query goes on with the current
                // settings; the finally block restores the settings either way.
                ConfigManager.getInstance(context).applySettings(obj.getTimeZoneId());
            }
            catch(Exception e)
            {
            }

            ConfigManager cfgObj = ConfigManager.getInstance(context);
            // Week settings are loaded on first use and then kept in AppState. The list needs at
            // least 11 entries because index 10 is read; fewer entries, or a non-numeric trimmed
            // entry, end the query in the catch.
            if(AppState.weekSettings == null)
                cfgObj.loadWeekSettings();
            cfgObj.weekStartDay = Integer.parseInt(AppState.weekSettings.elementAt(0).toString().trim());
            cfgObj.weekEndDay = Integer.parseInt(AppState.weekSettings.elementAt(10).toString().trim());

            // get the lower bound unit at first
            if(!anchorDate.equals(""))
            {
                // anchor_date has been set, just reset datetime
                lowerBound = ConfigManager.getInstance(context).formatDate(ConfigManager.getInstance(context).toMillis(anchorDate), false);
            }
            else if(limit != -1)
            {
                // calculate lowerBound from the limit count and step_size

                int limitCount = ( (limit-1)*stepSize );

                // Each mode turns the limit into the date of its last allowed occurrence.
                // limitCount is the distance from date in steps: with limit 5 and stepSize 2, the
                // daily rule ends 8 days after date.
                switch(mode)
                {
                    case 0:
                    {
                        // daily
                        lowerBound = ConfigManager.getInstance(context).shiftDays(date, limitCount, true);

                        // weekdays only: the limit counts accepted weekdays, so walk from date
                        // until limit of them are seen, giving up if none appears in 7 steps.
                        if(category == 0x3E)
                        {
                            lowerBound = date;
                            // dayOffset is reused here as a day-of-week value. The loop keeps
                            // going until limit weekdays are counted, but gives up after 7 steps
                            // if none was counted. For example, with limit 3 and examined days 5,
                            // 6, 7, 1, 2, the counts are 1, 2, skip, skip, 3, so it stops on the
                            // fifth date. If all 7 examined dates are days 1 or 7, lowerBound ends
                            // 7*stepSize days past date.
                            for(int counted = 0, scanned = 0; scanned < 7 || counted > 0; scanned++)
                            {
                                dayOffset = ConfigManager.getInstance(context).getDayOfWeek(lowerBound);
                                if(dayOffset != 1 && dayOffset != 7 && ++counted >= limit)
                                    break;
                                lowerBound = ConfigManager.getInstance(context).shiftDays(lowerBound, stepSize, true);
                            }
                        }

                        break;
                    }
                    // Counts matching weekdays week by week until limit of them are found, leaving
                    // lowerBound on the last one counted. Days before the event's own date are not
                    // counted. If nothing matches within the scan, lowerBound stays at the first
                    // scanned date. No range check applies in this scan.
                    case 1:
                    {
                        // weekly

                        maxScan = 27;

                        cursor = date;
                        cursorTime = startTime;

                        // The gap between startTime's millis and date's millis. It is added to the
                        // week-start date below to give that date's end time.
                        long timeDiff = ConfigManager.getInstance(context).toMillis(cursorTime) - ConfigManager.getInstance(context).toMillis(cursor);

                        pivotDate = ConfigManager.getInstance(context).getDayName(cursor);

                        dayOffset = ConfigManager.getInstance(context).getDayIndex(ConfigManager.getInstance(context).getDayName(cursor));

                        // Shifts date by dayOffset-1 days with the flag false, whereas the forward
                        // steps in this class pass true. The scan of each week starts from this
                        // pivotDate.
                        pivotDate = ConfigManager.getInstance(context).shiftDays(cursor, dayOffset-1, false);

                        timeDiff += ConfigManager.getInstance(context).toMillis(pivotDate);

                        String cTime = cursorTime = ConfigManager.getInstance(context).formatDateTime(timeDiff);

                        scanDate = pivotDate;
                        cTime = cursorTime;

                        // Starts at 1, so the conditions resultCount <= limit and resultCount >
                        // limit let exactly limit matches through. With limit 3, matches take it
                        // to 2, 3 and 4, and the scan stops after the third match.
                        resultCount = 1;
                        weekdayTotal = weekdays.size();

                        lowerBound = pivotDate;

                        // track advances by stepSize per week, so maxScan 27 allows 27 weeks at
                        // stepSize 1 and 14 at stepSize 2 (track 0, 2, ..., 26).
                        for (int track = 0; track < maxScan && resultCount <= limit;)
                        {
                            // Each pass covers up to seven days from scanDate. Reaching the day
                            // named dayNames[6] sets dayIndex to 7, so the week ends on that day.
                            for (dayIndex=0; dayIndex < 7; )
                            {
                                matched = false;

                                // At most one match per day: the first weekdays entry equal to the
                                // day's name counts it and breaks out.
                                for (int inner = 0; inner < weekdayTotal; inner++)
                                {
                                    dayName = ConfigManager.getInstance(context).getDayName(scanDate);

                                    if (resultCount > limit)
                                        break;

                                    if (weekdays.elementAt(inner).toString().trim().equals(dayName))
                                    {
                                        matched = true;

                                        if (dayName.equals(ConfigManager.getInstance(context).dayNames[6]))
                                        {
                                            dayIndex = 7;
                                        }
                                    }

                                    if (matched == true)
                                    {
                                        // A day before the event's own date matches by name but is
                                        // not counted.
                                        if ( obj.getDate().compareTo(scanDate) > 0 )
                                        {
                                            matched = false;
                                        }
                                    }

                                    if (matched != true)
                                        continue;
                                    else
                                    {
                                        matched = false;

                                        lowerBound=null;
                                        lowerBound=scanDate;

                                        resultCount++;

                                        break;
                                    }

                                }

                                scanDate = ConfigManager.getInstance(context).shiftDays(scanDate, 1, true);

                                cTime = ConfigManager.getInstance(context).formatDateTime(ConfigManager.getInstance(context).toMillis(scanDate)+timeOffset);

                                dayIndex++;
                                if (dayName.equals(ConfigManager.getInstance(context).dayNames[6]))
                                {
                                    dayIndex = 7;
                                }

                                dayName = null;
                            }

                            // Jumps stepSize weeks from the previous week start, so stepSize 2
                            // moves 14 days and the week in between is never scanned.
                            pivotDate = ConfigManager.getInstance(context).shiftDays(pivotDate, stepSize*7, true);

                            cursorTime = ConfigManager.getInstance(context).formatDateTime(ConfigManager.getInstance(context).toMillis(pivotDate)+timeOffset);
                            scanDate = pivotDate;
                            cTime = cursorTime;

                            track += stepSize;
                        }

                        String xx = lowerBound;

                        break;
                    }
                    case 2:
                    {
                        updateLowerBound(true);
                        break;
                    }
                    case 3:
                    {
                        updateLowerBound(true);
                        break;
                    }
                    case 5:
                    {
                        updateLowerBound(false);
                        break;
                    }
                    case 6:
                    {
                        updateLowerBound(false);
                        break;
                    }
                }

                // Restore Config
                ConfigManager.getInstance(context).restoreSettings();
            }
            else
                lowerBound = rangeEnd;

            // By here lowerBound is the last date any occurrence may take: the anchor date when
            // set, the limit-th occurrence when a limit is set, and rangeEnd otherwise. Each
            // builder below stops at the first date later than it or later than rangeEnd.
            switch(mode)
            {
                case 0:
                {
                    // daily
                    date = ConfigManager.getInstance(context).alignStart(date, stepSize, 0, rangeStart);
                    // The end time is rebuilt from the aligned date plus timeOffset, so the first
                    // copy keeps the event's duration.
                    startTime = ConfigManager.getInstance(context).formatDateTime(
                        ConfigManager.getInstance(context).toMillis(date)+timeOffset
                    );

                    // do the query
                    CalendarEvent[] qResult1 = new CalendarEvent[190];

                    itemCount = 0;
                    resultCount = 0;

                    cursor = date;
                    cursorTime = startTime;

                    // itemCount and resultCount rise together, so at most 190 entries are written,
                    // matching the array size. Otherwise the loop ends at the first date past
                    // lowerBound or rangeEnd.
                    for(itemCount=0; itemCount < 190; )
                    {
                        // make a copy
                        CalendarEvent cevObj = new CalendarEvent();

                        cevObj.setSubject(obj.getSubject());
                        cevObj.setLocation(obj.getLocation());
                        cevObj.setDescription(obj.getDescription());
                        cevObj.setOrganizer(obj.getOrganizer());
                        cevObj.setOrganizerAddress(obj.getOrganizerAddress());
                        cevObj.setAttendees(obj.getAttendees());
                        cevObj.setReminder(obj.getReminder());
                        cevObj.setAllDay(obj.getAllDay());
                        cevObj.setBusyStatus(obj.getBusyStatus());
                        cevObj.setSensitivity(obj.getSensitivity());
                        cevObj.setStatus(obj.getStatus());
                        cevObj.setResponseStatus(obj.getResponseStatus());
                        cevObj.setKeywords(obj.getKeywords());
                        cevObj.setUid(obj.getUid());
                        cevObj.setStamp(obj.getStamp());
                        cevObj.setBodyType(obj.getBodyType());
                        cevObj.setServerId(obj.getServerId());
                        cevObj.setFolderId(obj.getFolderId());
                        cevObj.setSyncKey(obj.getSyncKey());
                        cevObj.setCreated(obj.getCreated());
                        cevObj.setModified(obj.getModified());
                        cevObj.setInterval(obj.getInterval());
                        cevObj.setCategory(obj.getCategory());
                        cevObj.setWeekIndex(obj.getWeekIndex());
                        cevObj.setStepSize(obj.getStepSize());
                        cevObj.setSortOrder(obj.getSortOrder());
                        cevObj.setLimit(obj.getLimit());
                        cevObj.setMode(obj.getMode());
                        cevObj.setAnchorDate(obj.getAnchorDate());
                        cevObj.setWeekStart(obj.getWeekStart());
                        cevObj.setLeapMonth(obj.getLeapMonth());
                        cevObj.setCalendarType(obj.getCalendarType());
                        cevObj.setExceptions(obj.getExceptions());
                        cevObj.setTimeZoneId(obj.getTimeZoneId());
                        cevObj.setId(obj.getId());
                        cevObj.setAccount(obj.getAccount());
                        cevObj.setColor(obj.getColor());

                        cevObj.setDate(cursor);
                        cevObj.setEndDate(cursorTime);

                        if(lowerBound.compareTo(cursor) < 0 || rangeEnd.compareTo(cursor) < 0)
                            break;

                        // For the weekdays-only category, dates whose getDayOfWeek is 1 or 7 are
                        // skipped without being counted; every other category keeps each date.
                        switch(category)
                        {
                                case 0x3E:
                                {
                                    // weekdays only: skip day 1 and day 7
                                    dayOffset = ConfigManager.getInstance(context).getDayOfWeek(cursor);
                                    if (dayOffset != 1 && dayOffset != 7)
                                    {
                                        qResult1[resultCount] = cevObj;
                                        resultCount ++;
                                        itemCount ++;
                                    }

                                    break;
                                }
                                default:
                                {
                                    qResult1[resultCount] = cevObj;
                                    resultCount ++;
                                    itemCount ++;
                                    break;
                                } // end of default:
                        }

                        // Steps stepSize days, then recomputes the end time as the new date's
                        // millis plus timeOffset.
                        cursor = ConfigManager.getInstance(context).shiftDays(cursor, stepSize, true);
                        cursorTime = ConfigManager.getInstance(context).formatDateTime(
                            ConfigManager.getInstance(context).toMillis(cursor)+timeOffset
                        );
                    }

                    if(limit > 0 && resultCount > limit)
                    {
                        resultCount = limit;
                        outCount = resultCount;
                    }

                    CalendarEvent[] qResult2 = new CalendarEvent[resultCount];
                    for(int i=0; i<resultCount; i++)
                        qResult2[i] = qResult1[i];

                    // Stored in the field because reset, called next, leaves results alone, and
                    // the method returns it after the switch.
                    results = qResult2;

                    break;
                }
                // Uses the same week-start setup as the limit scan above. Here, though, each week
                // first checks its start date against the bounds, and each matching day becomes a
                // copy of that week's template, dated scanDate with end time cTime.
                case 1:
                {
                    // weekly
                    date = ConfigManager.getInstance(context).alignStart(date, stepSize, 1, rangeStart);
                    startTime = ConfigManager.getInstance(context).formatDateTime(
                        ConfigManager.getInstance(context).toMillis(date)+timeOffset
                    );

                    // do the query
                    CalendarEvent[] qResult1 = new CalendarEvent[190];

                    itemCount = 0;
                    resultCount = 0;

                    maxScan = 27;

                    cursor = date;
                    cursorTime = startTime;

                    long timeDiff = ConfigManager.getInstance(context).toMillis(cursorTime) - ConfigManager.getInstance(context).toMillis(cursor);

                    pivotDate = ConfigManager.getInstance(context).getDayName(cursor);

                    dayOffset = ConfigManager.getInstance(context).getDayIndex(ConfigManager.getInstance(context).getDayName(cursor));

                    pivotDate = ConfigManager.getInstance(context).shiftDays(cursor, dayOffset-1, false);

                    timeDiff += ConfigManager.getInstance(context).toMillis(pivotDate);

                    String cTime = cursorTime = ConfigManager.getInstance(context).formatDateTime(timeDiff);

                    scanDate = pivotDate;
                    cTime = cursorTime;

                    resultCount = 0;
                    weekdayTotal = weekdays.size();

                    // Holds the copy built for a matched day until it is stored, then goes back to
                    // null.
                    CalendarEvent matchObj = null;
                    CalendarEvent cevObj;

                    // Stores at most one entry per day, over at most 7 days per week and at most
                    // 27 weeks at stepSize 1, so up to 189 entries fit in the 190 slots.
                    for(int track = 0; track < maxScan; track+=stepSize)
                    {
                        // cevObj is the week's template. It is never stored itself, only copied
                        // into matchObj.
                        cevObj = new CalendarEvent();

                        cevObj.setSubject(obj.getSubject());
                        cevObj.setLocation(obj.getLocation());
                        cevObj.setDescription(obj.getDescription());
                        cevObj.setOrganizer(obj.getOrganizer());
                        cevObj.setOrganizerAddress(obj.getOrganizerAddress());
                        cevObj.setAttendees(obj.getAttendees());
                        cevObj.setReminder(obj.getReminder());
                        cevObj.setAllDay(obj.getAllDay());
                        cevObj.setBusyStatus(obj.getBusyStatus());
                        cevObj.setSensitivity(obj.getSensitivity());
                        cevObj.setStatus(obj.getStatus());
                        cevObj.setResponseStatus(obj.getResponseStatus());
                        cevObj.setKeywords(obj.getKeywords());
                        cevObj.setUid(obj.getUid());
                        cevObj.setStamp(obj.getStamp());
                        cevObj.setBodyType(obj.getBodyType());
                        cevObj.setServerId(obj.getServerId());
                        cevObj.setFolderId(obj.getFolderId());
                        cevObj.setSyncKey(obj.getSyncKey());
                        cevObj.setCreated(obj.getCreated());
                        cevObj.setModified(obj.getModified());
                        cevObj.setInterval(obj.getInterval());
                        cevObj.setCategory(obj.getCategory());
                        cevObj.setWeekIndex(obj.getWeekIndex());
                        cevObj.setStepSize(obj.getStepSize());
                        cevObj.setSortOrder(obj.getSortOrder());
                        cevObj.setLimit(obj.getLimit());
                        cevObj.setMode(obj.getMode());
                        cevObj.setAnchorDate(obj.getAnchorDate());
                        cevObj.setWeekStart(obj.getWeekStart());
                        cevObj.setLeapMonth(obj.getLeapMonth());
                        cevObj.setCalendarType(obj.getCalendarType());
                        cevObj.setExceptions(obj.getExceptions());
                        cevObj.setTimeZoneId(obj.getTimeZoneId());
                        cevObj.setId(obj.getId());
                        cevObj.setAccount(obj.getAccount());
                        cevObj.setColor(obj.getColor());

                        cevObj.setDate(pivotDate);
                        cevObj.setEndDate(cursorTime);

                        // Stops at the first week whose start date is later than lowerBound or
                        // rangeEnd.
                        if(lowerBound.compareTo(pivotDate) < 0 || rangeEnd.compareTo(pivotDate) < 0)
                            break;

                        for (dayIndex=0; dayIndex < 7; )
                        {
                            matched = false;

                            for (int inner = 0; inner < weekdayTotal; inner++)
                            {
                                dayName = ConfigManager.getInstance(context).getDayName(scanDate);

                                // The same bounds are checked per day. A day past them leaves the
                                // inner loop without a match, and later days of the week fail the
                                // same way.
                                if(lowerBound.compareTo(scanDate) < 0 || rangeEnd.compareTo(scanDate) < 0)
                                    break;

                                if (weekdays.elementAt(inner).toString().trim().equals(dayName))
                                {
                                    matched = true;

                                    if (dayName.equals(ConfigManager.getInstance(context).dayNames[6]))
                                    {
                                        dayIndex = 7;
                                    }
                                }

                                if (matched == true)
                                {
                                    // Days before the event's own date are skipped. Other matching
                                    // days get a copy carrying scanDate and cTime, the end time
                                    // worked out for that day.
                                    if (obj.getDate().compareTo(scanDate) > 0)
                                    {
                                        matched = false;
                                    }
                                    else
                                    {
                                        matchObj = new CalendarEvent();

                                        matchObj.setSubject(cevObj.getSubject());
                                        matchObj.setLocation(cevObj.getLocation());
                                        matchObj.setDescription(cevObj.getDescription());
                                        matchObj.setOrganizer(cevObj.getOrganizer());
                                        matchObj.setOrganizerAddress(cevObj.getOrganizerAddress());
                                        matchObj.setAttendees(cevObj.getAttendees());
                                        matchObj.setReminder(cevObj.getReminder());
                                        matchObj.setAllDay(cevObj.getAllDay());
                                        matchObj.setBusyStatus(cevObj.getBusyStatus());
                                        matchObj.setSensitivity(cevObj.getSensitivity());
                                        matchObj.setStatus(cevObj.getStatus());
                                        matchObj.setResponseStatus(cevObj.getResponseStatus());
                                        matchObj.setKeywords(cevObj.getKeywords());
                                        matchObj.setUid(cevObj.getUid());
                                        matchObj.setStamp(cevObj.getStamp());
                                        matchObj.setBodyType(cevObj.getBodyType());
                                        matchObj.setServerId(cevObj.getServerId());
                                        matchObj.setFolderId(cevObj.getFolderId());
                                        matchObj.setSyncKey(cevObj.getSyncKey());
                                        matchObj.setCreated(cevObj.getCreated());
                                        matchObj.setModified(cevObj.getModified());
                                        matchObj.setInterval(cevObj.getInterval());
                                        matchObj.setCategory(cevObj.getCategory());
                                        matchObj.setWeekIndex(cevObj.getWeekIndex());
                                        matchObj.setStepSize(cevObj.getStepSize());
                                        matchObj.setSortOrder(cevObj.getSortOrder());
                                        matchObj.setLimit(cevObj.getLimit());
                                        matchObj.setMode(cevObj.getMode());
                                        matchObj.setAnchorDate(cevObj.getAnchorDate());
                                        matchObj.setWeekStart(cevObj.getWeekStart());
                                        matchObj.setLeapMonth(cevObj.getLeapMonth());
                                        matchObj.setCalendarType(cevObj.getCalendarType());
                                        matchObj.setExceptions(cevObj.getExceptions());
                                        matchObj.setTimeZoneId(cevObj.getTimeZoneId());
                                        matchObj.setId(cevObj.getId());
                                        matchObj.setAccount(cevObj.getAccount());
                                        matchObj.setColor(cevObj.getColor());

                                        matchObj.setDate(scanDate);
                                        matchObj.setEndDate(cTime);
                                    }
                                }

                                if (matched != true)
                                    continue;

                                matched = false;

                                // matchObj is non-null here, because matched is still true only
                                // when the else branch above built it.
                                qResult1[resultCount] = matchObj;
                                resultCount++;

                                matchObj = null;

                                break;
                            }

                            scanDate = ConfigManager.getInstance(context).shiftDays(scanDate, 1, true);

                            // The first day of a week uses the week start's cursorTime as cTime;
                            // each later day uses its own millis plus timeOffset.
                            cTime = ConfigManager.getInstance(context).formatDateTime(ConfigManager.getInstance(context).toMillis(scanDate)+timeOffset);

                            dayIndex++;
                            if (dayName.equals(ConfigManager.getInstance(context).dayNames[6]))
                            {
                                dayIndex = 7;
                            }

                            dayName = null;
                        }

                        // Moves the week start by stepSize weeks and rebuilds its end time and the
                        // scan position from it.
                        pivotDate = ConfigManager.getInstance(context).shiftDays(pivotDate, stepSize*7, true);

                        cursorTime = ConfigManager.getInstance(context).formatDateTime(ConfigManager.getInstance(context).toMillis(pivotDate)+timeOffset);
                        scanDate = pivotDate;
                        cTime = cursorTime;
                    }

                    if(limit > 0 && resultCount > limit)
                    {
                        resultCount = limit;
                        outCount = resultCount;
                    }

                    CalendarEvent[] qResult2 = new CalendarEvent[resultCount];
                    for(int i=0; i<resultCount; i++)
                        qResult2[i] = qResult1[i];

                    results = qResult2;

                    break;
                }
                // Modes 2 and 3 take the same path: align the start with the flag true, then build
                // the stepped sequence.
                case 2:
                {
                    date = ConfigManager.getInstance(context).alignMonthlyStart(date, stepSize, interval, weekIndex, weekdays, true, rangeStart);
                    startTime = ConfigManager.getInstance(context).formatDateTime(
                        ConfigManager.getInstance(context).toMillis(date)+timeOffset
                    );

                    results = buildSequence(obj);
                    break;
                }
                case 3:
                {
                    date = ConfigManager.getInstance(context).alignMonthlyStart(date, stepSize, interval, weekIndex, weekdays, true, rangeStart);
                    startTime = ConfigManager.getInstance(context).formatDateTime(
                        ConfigManager.getInstance(context).toMillis(date)+timeOffset
                    );

                    results = buildSequence(obj);
                    break;
                }
                // Modes 5 and 6 align with the flag false and keep at most that one date.
                case 5:
                {
                    // single occurrence
                    date = ConfigManager.getInstance(context).alignMonthlyStart(date, stepSize, interval, weekIndex, weekdays, false, rangeStart);
                    startTime = ConfigManager.getInstance(context).formatDateTime(
                        ConfigManager.getInstance(context).toMillis(date)+timeOffset
                    );

                    results = buildSingle(obj);
                    break;
                }
                case 6:
                {
                    // single occurrence
                    date = ConfigManager.getInstance(context).alignMonthlyStart(date, stepSize, interval, weekIndex, weekdays, false, rangeStart);
                    startTime = ConfigManager.getInstance(context).formatDateTime(
                        ConfigManager.getInstance(context).toMillis(date)+timeOffset
                    );

                    results = buildSingle(obj);
                    break;
                }
            }

            // flush
            reset();
        }
        catch(Exception e)
        {
            // Errors are only printed. The fields are cleared and an empty result is returned.
            e.printStackTrace();
            results = new CalendarEvent[0];
            reset();
        }
        finally
        {
            // Runs on success and on failure, undoing applySettings even when the limit branch
            // already restored the settings.
            ConfigManager.getInstance(context).restoreSettings();
        }

        // On success this is the array built above. A failed query returns an empty array; one
        // with an unlisted mode returns the earlier value.
        return results;
    }


    int itemCount = 0;          // how many items have been calculated

    /**
     * Entries stored in the array being built. It also counts matches, starting from 1, in the
     * weekly limit scan.
     */
    int resultCount = 0;

    long lastTime = 0L;

    /**
     * The event's date, later replaced by the aligned start date. Characters 4-5 of it are passed
     * as the month to the advance calls.
     */
    String date = null;
    /**
     * Set from the event's end date string, then replaced by the aligned date plus timeOffset.
     */
    String startTime = null;
    /**
     * The last date an occurrence may take; query sets it before any builder runs.
     */
    String lowerBound = null;
    String anchorDate = null;

    /**
     * Day names from getWeekdays, filled only when the event has a category.
     */
    Vector weekdays = null;

    int mode = -1;
    int stepSize = -1;
    int category = -1;
    int interval = -1;
    int sortOrder = -1;
    int weekIndex = -1;

    int limit = -1;
    int maxScan = 0;
    /**
     * Holds the capped count, and is written only when a limit trims a result.
     */
    int outCount = 0;

    int weekdayTotal = 0;

    StringBuffer buffer = null;

    /**
     * Walking position and its end time, used by the daily loop and by the weekly setup.
     */
    String cursor = null;
    String cursorTime = null;
    boolean matched = false;
    /**
     * Day being examined in a weekly scan, with dayName holding its name.
     */
    String scanDate = null;
    String dayName = null;
    /**
     * Date of the current step in buildSequence and buildSingle, and the week start in the weekly
     * scans.
     */
    String pivotDate = null;
    int extra = 0;
    int dayOffset = 0;
    int dayIndex = 0;

    // result of the last query; kept until the next one replaces it
    CalendarEvent[] results = null;

    /**
     * Event duration in milliseconds, end millis minus start millis; a 90-minute event gives
     * 5400000. It is added to each occurrence's date millis to form the end time.
     */
    long timeOffset;

    String rangeStart;
    String rangeEnd;

    /**
     * The event's start formatted as a date, used only to adjust the category.
     */
    String convertedDate;
}
