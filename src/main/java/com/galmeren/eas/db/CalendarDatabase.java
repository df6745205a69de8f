/*
 * Stores calendar data for each account in five tables (main events, temporary events, reminders,
 * exceptions and reminder ranges), each named by a fixed prefix plus HashUtil.hashOf(accountName).
 * createTables builds these tables and dropAllTables removes them. Each write method fills a
 * parallel pair of column-name and value arrays and hands them to an inherited EasDatabase helper,
 * either to insert a row or to update the row whose SERVERID matches. Some methods take only
 * accountName and build the table name themselves. Others take a full table name, so the caller
 * must add the account suffix.
 */
package com.galmeren.eas.db;

import android.content.Context;
import android.database.Cursor;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

public final class CalendarDatabase extends EasDatabase {
    /**
     * Not used by the write methods. Each write method fills its own local arrays sized for its
     * table, so index i of columnNames names the column for index i of columnValues.
     */
    static String[] columnNames = null;
    static String[] columnValues = null;

    /**
     * Passes the context straight to EasDatabase; this class keeps no per-instance state of its
     * own.
     */
    public CalendarDatabase(Context context) {
        super(context);
    }
    /**
     * Reads the reminder table for one account. It passes the pair REM_STATUS with an empty string
     * and the pair REM_MINS with min to selectByStringAndLong. insertReminder writes that same
     * empty string into REM_STATUS, so the two must be changed together.
     */
    public final Cursor queryReminderStatus(long min, String accountName) {

        Cursor cursor = selectByStringAndLong("DB_EAS_REMINDER"+HashUtil.hashOf(accountName),"REM_STATUS", "", "REM_MINS", min);
        return cursor; // select From database
    }

    /**
     * Overrides only to make the inherited method final; it adds no behaviour and forwards all
     * five arguments unchanged.
     */
    @Override
    public final Cursor selectByTwoColumns(String tableName, String columnName1, String value1, String columnName2, String value2) {
        return super.selectByTwoColumns(tableName, columnName1, value1, columnName2, value2);
    }

    /**
     * Inserts a full event row into the account's main table. The 29 names here must keep the
     * column set used by replaceMainEvent and the main table in createTables. Index i of
     * columnNames names the column for index i of columnValues, so adding a column means growing
     * both arrays and filling the same slot in each.
     */
    public final void insertMainEvent(CalendarEvent calendarEvent, String accountName) {

        String[] columnNames = new String[29];
        String[] columnValues = new String[29];

        columnNames[0] = "TITLE";
        columnNames[1] = "SERVERID";
        columnNames[2] = "TIMEZONE";
        columnNames[3] = "STARTTIME";
        columnNames[4] = "USERID";
        columnNames[5] = "ORGANIZER_NAME";
        columnNames[6] = "ORGANIZER_EMAIL";
        columnNames[7] = "ENDTIME";
        columnNames[8] = "RECUR_TYPE";
        columnNames[9] = "RECUR_INTERVAL";
        columnNames[10] = "RECUR_OCCURRENCE";
        columnNames[11] = "RECUR_DAY_OF_WEEK";
        columnNames[12] = "RECUR_DAY_IN_MONTH";
        columnNames[13] = "RECUR_INSTANCE";
        columnNames[14] = "RECUR_MONTH";
        columnNames[15] = "RECUR_UNTIL";
        columnNames[16] = "ALL_DAY";
        columnNames[17] = "REMINDER";
        columnNames[18] = "MEETING_STATUS";
        columnNames[19] = "LOCATION";
        columnNames[20] = "TIMESTAMP";
        columnNames[21] = "NOTES";
        columnNames[22] = "SENSITIVITY";
        columnNames[23] = "BUSY_STATUS";
        columnNames[24] = "ATTENDEES";
        columnNames[25] = "EVENT_STATUS";
        columnNames[26] = "EDITABLE";
        columnNames[27] = "EVENT_TONE";
        columnNames[28] = "EVENT_VIB";

        columnValues[0] = calendarEvent.getTitle();
        columnValues[1] = calendarEvent.getServerId();
        columnValues[2] = calendarEvent.getTimezone();
        columnValues[3] = calendarEvent.getStartTime();
        columnValues[4] = calendarEvent.getUserId();

		// Only organizer name, organizer email, location, notes and attendees (slots 5, 6, 19, 21,
		// 24) go through AppState.encrypt, and only when AppState.enabled is true. All other
		// fields are stored as the event returns them.
		if (AppState.enabled){
			columnValues[5] = AppState.encrypt(calendarEvent.getOrganizerName());
			columnValues[6] = AppState.encrypt(calendarEvent.getOrganizerEmail());
			columnValues[19] = AppState.encrypt(calendarEvent.getLocation());
			columnValues[21] = AppState.encrypt(calendarEvent.getNotes());
			columnValues[24] = AppState.encrypt(calendarEvent.getAttendees());
		}else{
			columnValues[5] = calendarEvent.getOrganizerName();
			columnValues[6] = calendarEvent.getOrganizerEmail();
			columnValues[19] = calendarEvent.getLocation();
			columnValues[21] = calendarEvent.getNotes();
			columnValues[24] = calendarEvent.getAttendees();
		}

        // The remaining slots are filled after the conditional block. Every index from 0 to 28 is
        // set exactly once across both parts, so no column is left null by omission.
        columnValues[7] = calendarEvent.getEndTime();
        columnValues[8] = calendarEvent.getRecurType();
        columnValues[9] = calendarEvent.getRecurInterval();
        columnValues[10] = calendarEvent.getRecurOccurrence();
        columnValues[11] = calendarEvent.getRecurDayOfWeek();
        columnValues[12] = calendarEvent.getRecurDayInMonth();
        columnValues[13] = calendarEvent.getRecurInstance();
        columnValues[14] = calendarEvent.getRecurMonth();
        columnValues[15] = calendarEvent.getRecurUntil();
        columnValues[16] = calendarEvent.getAllDay();
        columnValues[17] = calendarEvent.getReminder();
        columnValues[18] = calendarEvent.getMeetingStatus();
        columnValues[20] = calendarEvent.getTimestamp();
        columnValues[22] = calendarEvent.getSensitivity();
        columnValues[23] = calendarEvent.getBusyStatus();
        columnValues[25] = calendarEvent.getEventStatus();
        columnValues[26] = calendarEvent.getEditable();
        columnValues[27] = calendarEvent.getEventTone();
        columnValues[28] = calendarEvent.getEventVib();

        // The table name is rebuilt from accountName on each call, so the account's tables must
        // already exist from createTables.
        insertValues("DB_EAS_CALENDAR_MAIN"+HashUtil.hashOf(accountName), columnNames, columnValues);
    }

    /**
     * Writes the event into the account's temporary table with 28 columns. EVENT_TONE and
     * EVENT_VIB are left out, and slot 27 carries the caller's offType. CLIENTID (autoincrement)
     * and MAIL_STATUS are not set here; markTempMailed sets MAIL_STATUS later.
     */
    public final void insertTempEvent(CalendarEvent calendarEvent, String offType, boolean fromSystem, String accountName) {

        String[] columnNames = new String[28];
        String[] columnValues = new String[28];

        columnNames[0] = "TITLE";
        columnNames[1] = "SERVERID";
        columnNames[2] = "TIMEZONE";
        columnNames[3] = "STARTTIME";
        columnNames[4] = "USERID";
        columnNames[5] = "ORGANIZER_NAME";
        columnNames[6] = "ORGANIZER_EMAIL";
        columnNames[7] = "ENDTIME";
        columnNames[8] = "RECUR_TYPE";
        columnNames[9] = "RECUR_INTERVAL";
        columnNames[10] = "RECUR_OCCURRENCE";
        columnNames[11] = "RECUR_DAY_OF_WEEK";
        columnNames[12] = "RECUR_DAY_IN_MONTH";
        columnNames[13] = "RECUR_INSTANCE";
        columnNames[14] = "RECUR_MONTH";
        columnNames[15] = "RECUR_UNTIL";
        columnNames[16] = "ALL_DAY";
        columnNames[17] = "REMINDER";
        columnNames[18] = "MEETING_STATUS";
        columnNames[19] = "LOCATION";
        columnNames[20] = "TIMESTAMP";
        columnNames[21] = "NOTES";
        columnNames[22] = "SENSITIVITY";
        columnNames[23] = "BUSY_STATUS";
        columnNames[24] = "ATTENDEES";
        columnNames[25] = "EVENT_STATUS";
        columnNames[26] = "EDITABLE";
        columnNames[27] = "OFF_TYPE";

        columnValues[0] = calendarEvent.getTitle();
        columnValues[1] = calendarEvent.getServerId();
        columnValues[2] = calendarEvent.getTimezone();
        columnValues[3] = calendarEvent.getStartTime();
        columnValues[4] = calendarEvent.getUserId();
		

		// Encrypts the same five fields as insertMainEvent under the same AppState.enabled switch.
		// Only the assignment order differs, which has no effect because each slot is indexed
		// explicitly.
		if (AppState.enabled){
			columnValues[24] = AppState.encrypt(calendarEvent.getAttendees());
			columnValues[5] = AppState.encrypt(calendarEvent.getOrganizerName());
			columnValues[6] = AppState.encrypt(calendarEvent.getOrganizerEmail());
			columnValues[19] = AppState.encrypt(calendarEvent.getLocation());
			columnValues[21] = AppState.encrypt(calendarEvent.getNotes());

		}else{
			columnValues[24] = calendarEvent.getAttendees();
			columnValues[5] = calendarEvent.getOrganizerName();
			columnValues[6] = calendarEvent.getOrganizerEmail();
			columnValues[19] = calendarEvent.getLocation();
			columnValues[21] = calendarEvent.getNotes();

		}
		
        columnValues[7] = calendarEvent.getEndTime();
        columnValues[8] = calendarEvent.getRecurType();
        columnValues[9] = calendarEvent.getRecurInterval();
        columnValues[10] = calendarEvent.getRecurOccurrence();
        columnValues[11] = calendarEvent.getRecurDayOfWeek();
        columnValues[12] = calendarEvent.getRecurDayInMonth();
        columnValues[13] = calendarEvent.getRecurInstance();
        columnValues[14] = calendarEvent.getRecurMonth();
        columnValues[15] = calendarEvent.getRecurUntil();
        columnValues[16] = calendarEvent.getAllDay();
        columnValues[17] = calendarEvent.getReminder();
        columnValues[18] = calendarEvent.getMeetingStatus();
        columnValues[20] = calendarEvent.getTimestamp();
        columnValues[22] = calendarEvent.getSensitivity();
        columnValues[23] = calendarEvent.getBusyStatus();
        columnValues[25] = calendarEvent.getEventStatus();
        columnValues[26] = calendarEvent.getEditable();
        columnValues[27] = offType;
        // When fromSystem is true, a new row is inserted. Otherwise the row whose SERVERID equals
        // the event's server id is updated with all 28 values. If no row matches, the outcome
        // rests on updateWhereInTransaction.
        if (fromSystem) {
            insertValues("DB_EAS_CALENDAR_TEMP"+HashUtil.hashOf(accountName), columnNames, columnValues);
        } else {
            updateWhereInTransaction("SERVERID", calendarEvent.getServerId(), "DB_EAS_CALENDAR_TEMP"+HashUtil.hashOf(accountName), columnNames, columnValues);
        }
    }

    /**
     * Builds one CREATE TABLE statement per table, five in all, each suffixed with
     * HashUtil.hashOf(accountName), then runs them in order. Column order in each statement
     * matches the array indexes of the write methods that target that table.
     */
    public final void createTables(String accountName) {

        StringBuilder stringBuilderMain = new StringBuilder("create table ");
        stringBuilderMain.append("DB_EAS_CALENDAR_MAIN").append(HashUtil.hashOf(accountName));
        stringBuilderMain.append("(");
        stringBuilderMain.append("TITLE TEXT,");
        stringBuilderMain.append("SERVERID TEXT,");
        stringBuilderMain.append("TIMEZONE TEXT,");
        stringBuilderMain.append("STARTTIME TEXT,");
        stringBuilderMain.append("USERID TEXT,");
        stringBuilderMain.append("ORGANIZER_NAME TEXT,");
        stringBuilderMain.append("ORGANIZER_EMAIL TEXT,");
        stringBuilderMain.append("ENDTIME TEXT,");
        stringBuilderMain.append("RECUR_TYPE TEXT,");
        stringBuilderMain.append("RECUR_INTERVAL TEXT,");
        stringBuilderMain.append("RECUR_OCCURRENCE TEXT,");
        stringBuilderMain.append("RECUR_DAY_OF_WEEK TEXT,");
        stringBuilderMain.append("RECUR_DAY_IN_MONTH TEXT,");
        stringBuilderMain.append("RECUR_INSTANCE TEXT,");
        stringBuilderMain.append("RECUR_MONTH TEXT,");
        stringBuilderMain.append("RECUR_UNTIL TEXT,");
        // ALL_DAY and MEETING_STATUS are declared INTEGER(1), while the write methods pass every
        // value as a String. With SQLite type affinity, numeric strings are stored as integers in
        // these columns.
        stringBuilderMain.append("ALL_DAY INTEGER(1),");
        stringBuilderMain.append("REMINDER TEXT,");
        stringBuilderMain.append("MEETING_STATUS INTEGER(1),");
        stringBuilderMain.append("LOCATION TEXT,");
        stringBuilderMain.append("TIMESTAMP TEXT,");
        stringBuilderMain.append("NOTES TEXT,");
        stringBuilderMain.append("SENSITIVITY TEXT,");
        stringBuilderMain.append("BUSY_STATUS TEXT,");
        stringBuilderMain.append("ATTENDEES TEXT,");
        stringBuilderMain.append("EVENT_STATUS TEXT,");
        stringBuilderMain.append("EDITABLE TEXT,");
        stringBuilderMain.append("EVENT_TONE TEXT,");
        stringBuilderMain.append("EVENT_VIB TEXT");
        stringBuilderMain.append(")");

        StringBuilder stringBuilderTemp = new StringBuilder("create table ");
        stringBuilderTemp.append("DB_EAS_CALENDAR_TEMP").append(HashUtil.hashOf(accountName));
        stringBuilderTemp.append("(");
        // Only the temporary table has a generated key. CLIENTID numbers rows in insertion order,
        // which deleteRow, queryRange and queryRawTable work with by name.
        stringBuilderTemp.append("CLIENTID INTEGER PRIMARY KEY autoincrement,");
        stringBuilderTemp.append("TITLE TEXT,");
        stringBuilderTemp.append("SERVERID TEXT,");
        stringBuilderTemp.append("TIMEZONE TEXT,");
        stringBuilderTemp.append("STARTTIME TEXT,");
        stringBuilderTemp.append("USERID TEXT,");
        stringBuilderTemp.append("ORGANIZER_NAME TEXT,");
        stringBuilderTemp.append("ORGANIZER_EMAIL TEXT,");
        stringBuilderTemp.append("ENDTIME TEXT,");
        stringBuilderTemp.append("RECUR_TYPE TEXT,");
        stringBuilderTemp.append("RECUR_INTERVAL TEXT,");
        stringBuilderTemp.append("RECUR_OCCURRENCE TEXT,");
        stringBuilderTemp.append("RECUR_DAY_OF_WEEK TEXT,");
        stringBuilderTemp.append("RECUR_DAY_IN_MONTH TEXT,");
        stringBuilderTemp.append("RECUR_INSTANCE TEXT,");
        stringBuilderTemp.append("RECUR_MONTH TEXT,");
        stringBuilderTemp.append("RECUR_UNTIL TEXT,");
        stringBuilderTemp.append("ALL_DAY INTEGER(1),");
        stringBuilderTemp.append("REMINDER TEXT,");
        stringBuilderTemp.append("MEETING_STATUS INTEGER(1),");
        stringBuilderTemp.append("LOCATION TEXT,");
        stringBuilderTemp.append("TIMESTAMP TEXT,");
        stringBuilderTemp.append("NOTES TEXT,");
        stringBuilderTemp.append("SENSITIVITY TEXT,");
        stringBuilderTemp.append("BUSY_STATUS TEXT,");
        stringBuilderTemp.append("ATTENDEES TEXT,");
        stringBuilderTemp.append("EVENT_STATUS TEXT,");
        stringBuilderTemp.append("EDITABLE TEXT,");
        stringBuilderTemp.append("OFF_TYPE TEXT,");
        // MAIL_STATUS is the last column and appears only in this table. insertTempEvent leaves it
        // unset, so new temporary rows hold NULL until markTempMailed writes "1".
        stringBuilderTemp.append("MAIL_STATUS INTEGER(1)");
        stringBuilderTemp.append(")");

        StringBuilder reminderTableStringBuilder = new StringBuilder("create table ");
        reminderTableStringBuilder.append("DB_EAS_REMINDER").append(HashUtil.hashOf(accountName));
        reminderTableStringBuilder.append("(");
        // REM_MINS is declared NUMBER so minute values compare numerically in queries, even though
        // insertReminder passes them as decimal strings.
        reminderTableStringBuilder.append("SERVERID TEXT,TITLE TEXT,LOCATION TEXT,STARTTIME TEXT,ENDTIME TEXT,REM_MINS NUMBER,REM_STATUS TEXT,EVENT_TONE TEXT,EVENT_VIB TEXT");
        reminderTableStringBuilder.append(")");

        StringBuilder exceptionTableStringBuilder = new StringBuilder("create table ");
        exceptionTableStringBuilder.append("DB_EAS_CALENDAR_EXCEPTION").append(HashUtil.hashOf(accountName));
        exceptionTableStringBuilder.append("(");
        // UID holds the event's user id: insertExceptionRow fills this column from getUserId().
        exceptionTableStringBuilder.append("UID TEXT, ");
        exceptionTableStringBuilder.append("SERVERID TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_DELETED TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_DEL_SD TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_DTSTAMP TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_STIME TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_SUB TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_LOC TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_ETIME TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_BODY TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_ALLDAY TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_BUSY TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_REMINDER TEXT, ");
        exceptionTableStringBuilder.append("EXCEP_SENSITIVITY TEXT");
        exceptionTableStringBuilder.append(")");
        
        StringBuilder reminderTableRangeStringBuilder = new StringBuilder("create table ");
        reminderTableRangeStringBuilder.append("DB_EAS_CALENDAR_REMINDER_RANGE").append(HashUtil.hashOf(accountName));
        reminderTableRangeStringBuilder.append("(");
        reminderTableRangeStringBuilder.append("REMINDER_START TEXT, REMINDER_END TEXT");
        reminderTableRangeStringBuilder.append(")");

        // Each statement has its own try block, so an exception from one table (for example one
        // that already exists) is discarded and the later tables are still attempted. The cost is
        // that no failure is reported to the caller.
        try {
            execRawSql(stringBuilderMain.toString());
        } catch (Exception e) {
        }

        try {
            execRawSql(stringBuilderTemp.toString());
        } catch (Exception e) {
        }

        try {
            execRawSql(reminderTableStringBuilder.toString());
        } catch (Exception e) {
        }

        try {
            execRawSql(exceptionTableStringBuilder.toString());
        } catch (Exception e) {
        }
        
        try {
            execRawSql(reminderTableRangeStringBuilder.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the status and the numeric server id to markReminderFired on the account's reminder
     * table. The id is a long here, while the other reminder methods pass SERVERID as a String.
     */
    public final void updateReminderStatus(String status, long serverId, String accountName) {
        markReminderFired("DB_EAS_REMINDER"+HashUtil.hashOf(accountName),status, serverId);
    }

    /**
     * Removes every main-table row whose SERVERID equals serverId. Exception rows for the same id
     * are removed separately by deleteExceptionEvent.
     */
    public final void deleteMainEvent(String serverId, String accountName) {
        deleteByColumnEquals("DB_EAS_CALENDAR_MAIN"+HashUtil.hashOf(accountName), "SERVERID", serverId);
    }

    /**
     * Chooses the delete helper by column name. Only the exact, case-sensitive name "CLIENTID"
     * goes to deleteByColumnValue, and every other column goes to deleteByColumnEquals. A null
     * columnName throws NullPointerException before any delete runs.
     */
    public final void deleteRow(String tableName, String columnName, String value) {
        if (columnName.equals("CLIENTID")) {
            deleteByColumnValue(tableName, columnName, value);
        } else {
            deleteByColumnEquals(tableName, columnName, value);
        }
    }

    /**
     * Forwards the four strings to updateServerAndEventStatus against the account's main table.
     * current, column and value are passed through in that order without checks.
     */
    public final void updateMainEvent(String current, String column, String value, String accountName) {
        updateServerAndEventStatus("DB_EAS_CALENDAR_MAIN"+HashUtil.hashOf(accountName), current, column, value);
    }

    /**
     * Builds a 9-column reminder row in the reminder table's column order. As with
     * insertTempEvent, fromSystem selects between inserting a new row and updating the row keyed
     * by serverId.
     */
    public final void insertReminder(String serverId, String title, String location, String startTime, String endTime, long reminderMins, boolean fromSystem, String eventTone, String eventVib, String accountName) {

        String[] columnNames = new String[9];
        String[] columnValues = new String[9];

        columnNames[0] = "SERVERID";
        columnNames[1] = "TITLE";
        columnNames[2] = "LOCATION";
        columnNames[3] = "STARTTIME";
        columnNames[4] = "ENDTIME";
        columnNames[5] = "REM_MINS";
        columnNames[6] = "REM_STATUS";
        columnNames[7] = "EVENT_TONE";
        columnNames[8] = "EVENT_VIB";

        columnValues[0] = serverId;
        columnValues[1] = title;
        columnValues[2] = location;
        columnValues[3] = startTime;
        columnValues[4] = endTime;
        // String concatenation turns the long into its decimal text, so 15 minutes is stored as
        // "15" and -1 as "-1".
        columnValues[5] = "" + reminderMins;
        // Every reminder written here starts with an empty REM_STATUS. On the update path this
        // also resets the status of an existing row.
        columnValues[6] = "";//status
        columnValues[7] = eventTone;
        columnValues[8] = eventVib;

        if (fromSystem) {
            insertValues("DB_EAS_REMINDER"+HashUtil.hashOf(accountName), columnNames, columnValues);
        } else {
            updateWhereInTransaction("SERVERID", serverId, "DB_EAS_REMINDER"+HashUtil.hashOf(accountName), columnNames, columnValues);
        }
    }

    /**
     * Takes a full table name, not an account name, so the caller must supply the hashed suffix
     * itself.
     */
    public final Cursor queryByColumn(String tableName, String columnName, String columnValue) {
        return selectByEquals(tableName, columnName, columnValue);
    }

    /**
     * Passes the table, the two column names and clientId unchanged to selectByDateRange; no table
     * name is built here.
     */
    public final Cursor queryRange(String tableName, String fromColumn, String toColumn, String clientId) {
        return selectByDateRange(tableName, fromColumn, toColumn, clientId);
    }

    /**
     * Rewrites the main-table row whose SERVERID equals the event's server id with all 29 columns,
     * encrypting the same five fields as insertMainEvent. The column list and slot layout must
     * stay identical to insertMainEvent, or an update would write values under the wrong names.
     */
    public final void replaceMainEvent(CalendarEvent calendarEvent, String accountName) {

        String[] columnNames = new String[29];
        String[] columnValues = new String[29];

        columnNames[0] = "TITLE";
        columnNames[1] = "SERVERID";
        columnNames[2] = "TIMEZONE";
        columnNames[3] = "STARTTIME";
        columnNames[4] = "USERID";
        columnNames[5] = "ORGANIZER_NAME";
        columnNames[6] = "ORGANIZER_EMAIL";
        columnNames[7] = "ENDTIME";
        columnNames[8] = "RECUR_TYPE";
        columnNames[9] = "RECUR_INTERVAL";
        columnNames[10] = "RECUR_OCCURRENCE";
        columnNames[11] = "RECUR_DAY_OF_WEEK";
        columnNames[12] = "RECUR_DAY_IN_MONTH";
        columnNames[13] = "RECUR_INSTANCE";
        columnNames[14] = "RECUR_MONTH";
        columnNames[15] = "RECUR_UNTIL";
        columnNames[16] = "ALL_DAY";
        columnNames[17] = "REMINDER";
        columnNames[18] = "MEETING_STATUS";
        columnNames[19] = "LOCATION";
        columnNames[20] = "TIMESTAMP";
        columnNames[21] = "NOTES";
        columnNames[22] = "SENSITIVITY";
        columnNames[23] = "BUSY_STATUS";
        columnNames[24] = "ATTENDEES";
        columnNames[25] = "EVENT_STATUS";
        columnNames[26] = "EDITABLE";
        columnNames[27] = "EVENT_TONE";
        columnNames[28] = "EVENT_VIB";

        columnValues[0] = calendarEvent.getTitle();
        columnValues[1] = calendarEvent.getServerId();
        columnValues[2] = calendarEvent.getTimezone();
        columnValues[3] = calendarEvent.getStartTime();
        columnValues[4] = calendarEvent.getUserId();
        if (AppState.enabled){
        	columnValues[5] = AppState.encrypt(calendarEvent.getOrganizerName());
        	columnValues[6] = AppState.encrypt(calendarEvent.getOrganizerEmail());
        	columnValues[19] = AppState.encrypt(calendarEvent.getLocation());
        	columnValues[21] = AppState.encrypt(calendarEvent.getNotes());
        	columnValues[24] = AppState.encrypt(calendarEvent.getAttendees());
        }else{
        	columnValues[5] = calendarEvent.getOrganizerName();
        	columnValues[6] = calendarEvent.getOrganizerEmail();
        	columnValues[19] = calendarEvent.getLocation();
        	columnValues[21] = calendarEvent.getNotes();
        	columnValues[24] = calendarEvent.getAttendees();
        }
        
        columnValues[7] = calendarEvent.getEndTime();
        columnValues[8] = calendarEvent.getRecurType();
        columnValues[9] = calendarEvent.getRecurInterval();
        columnValues[10] = calendarEvent.getRecurOccurrence();
        columnValues[11] = calendarEvent.getRecurDayOfWeek();
        columnValues[12] = calendarEvent.getRecurDayInMonth();
        columnValues[13] = calendarEvent.getRecurInstance();
        columnValues[14] = calendarEvent.getRecurMonth();
        columnValues[15] = calendarEvent.getRecurUntil();
        columnValues[16] = calendarEvent.getAllDay();
        columnValues[17] = calendarEvent.getReminder();
        columnValues[18] = calendarEvent.getMeetingStatus();
        columnValues[20] = calendarEvent.getTimestamp();
        columnValues[22] = calendarEvent.getSensitivity();
        columnValues[23] = calendarEvent.getBusyStatus();
        columnValues[25] = calendarEvent.getEventStatus();
        columnValues[26] = calendarEvent.getEditable();
        columnValues[27] = calendarEvent.getEventTone();
        columnValues[28] = calendarEvent.getEventVib();

        // The key comes from calendarEvent.getServerId(), and slot 1 writes that same value back
        // to SERVERID, so a row's server id cannot be changed through this method.
        updateWhereInTransaction("SERVERID", calendarEvent.getServerId(), "DB_EAS_CALENDAR_MAIN"+HashUtil.hashOf(accountName), columnNames, columnValues);
    }

    /**
     * Drops the five account tables in the order createTables creates them. Unlike createTables,
     * one try block covers all five drops, so an exception from an earlier drop skips the later
     * ones and is discarded.
     */
    public final void dropAllTables(String accountName) {
        try {
            dropTable("DB_EAS_CALENDAR_MAIN"+HashUtil.hashOf(accountName));
            dropTable("DB_EAS_CALENDAR_TEMP"+HashUtil.hashOf(accountName));
            dropTable("DB_EAS_REMINDER"+HashUtil.hashOf(accountName));
            dropTable("DB_EAS_CALENDAR_EXCEPTION"+HashUtil.hashOf(accountName));
            dropTable("DB_EAS_CALENDAR_REMINDER_RANGE"+HashUtil.hashOf(accountName));
        } catch (Exception e) {

        }
    }

    /**
     * Passes columnValue to updateEmptyServerId on the account's temporary table. No delete helper
     * is called here.
     */
    public final void deleteTempEvent(String columnValue, String accountName) {
        updateEmptyServerId("DB_EAS_CALENDAR_TEMP"+HashUtil.hashOf(accountName), columnValue);
    }

    /**
     * Despite the update wording, this calls deleteByTwoColumns, so it removes the reminder rows
     * that match both column and value pairs.
     */
    public final void updateReminder(String columnName1, String columnValue1, String columnName2, String columnValue2, String accountName) {
        deleteByTwoColumns("DB_EAS_REMINDER"+HashUtil.hashOf(accountName), columnName1, columnValue1, columnName2, columnValue2);
    }

    /**
     * Forwards to selectAll. Like queryEventsByColumn, it expects a full table name with the
     * account suffix already appended.
     */
    public final Cursor queryMainEvents(String tableName) {
        return selectAll(tableName);
    }
    public final Cursor queryEventsByColumn(String tableName, String columnName, String value){
        return selectByEquals(tableName, columnName, value);
    }

    /**
     * Inserts one exception row with 14 columns, in the order of the exception table in
     * createTables. Each call adds a row without checking for an existing one with the same
     * SERVERID.
     */
    public final void insertExceptionRow(CalendarEvent event, String accountName) {

        String[] columnNames = new String[14];
        String[] columnValues = new String[14];

        columnNames[0] = "UID";//0
        columnNames[1] = "SERVERID";//1
        columnNames[2] = "EXCEP_DELETED";//2
        columnNames[3] = "EXCEP_DEL_SD";//3
        columnNames[4] = "EXCEP_DTSTAMP";//4
        columnNames[5] = "EXCEP_STIME";//5
        columnNames[6] = "EXCEP_SUB";//6
        columnNames[7] = "EXCEP_LOC";//7
        columnNames[8] = "EXCEP_ETIME";//8
        columnNames[9] = "EXCEP_BODY";//9
        columnNames[10] = "EXCEP_ALLDAY";//10
        columnNames[11] = "EXCEP_BUSY";//11
        columnNames[12] = "EXCEP_REMINDER";//12
        columnNames[13] = "EXCEP_SENSITIVITY";//13

        columnValues[0] = event.getUserId();//0
        columnValues[1] = event.getServerId();//1
        columnValues[2] = event.getExceptionDeleted();//2
        columnValues[3] = event.getExceptionDeletedStartDate();//3
        columnValues[4] = event.getExceptionDtStamp();//4
        columnValues[5] = event.getExceptionStartTime();//5
        columnValues[6] = event.getExceptionSubject();//6
        columnValues[7] = event.getExceptionLocation();//7
        columnValues[8] = event.getExceptionEndTime();//8
        columnValues[9] = event.getExceptionBody();//9
        columnValues[10] = event.getExceptionAllDay();//10
        columnValues[11] = event.getExceptionBusyStatus();//11
        columnValues[12] = event.getExceptionReminder();//12
        columnValues[13] = event.getExceptionSensitivity();//13

        // Always inserts and never updates, so repeated calls for the same exception leave several
        // rows until deleteExceptionEvent removes all rows with that SERVERID.
        insertValues("DB_EAS_CALENDAR_EXCEPTION"+HashUtil.hashOf(accountName), columnNames, columnValues);
    }

    public final void deleteExceptionEvent(String exceptionServerId, String accountName) {
        deleteByColumnEquals("DB_EAS_CALENDAR_EXCEPTION"+HashUtil.hashOf(accountName), "SERVERID", exceptionServerId);
    }
    
    /**
     * Despite its name, this calls selectRecurring on the given table, not selectAll;
     * queryMainEvents is the path to selectAll.
     */
    public final Cursor queryAll(String tableName){
    	return selectRecurring(tableName);
    }
    
    /**
     * Passes title to selectLike on the account's main table, matching against the TITLE column.
     */
    public final Cursor queryMainByTitle(String title, String accountName){
    	return selectLike("DB_EAS_CALENDAR_MAIN"+HashUtil.hashOf(accountName), "TITLE", title);
    }
    
    /**
     * Forwards from and to to updateOffType on the account's temporary table; the meaning of both
     * values rests with that helper.
     */
    public final void updateTempRow(String from, String to, String accountName){
    	updateOffType("DB_EAS_CALENDAR_TEMP"+HashUtil.hashOf(accountName), from, to);
    }
    
    /**
     * The argument is named sql but is passed on as the single input of selectMaxClientId.
     * CLIENTID exists only in the temporary table.
     */
    public final Cursor queryRawTable(String sql){
    	return selectMaxClientId(sql);
    }
    
    /**
     * Sets MAIL_STATUS to "1" on the temporary row with this SERVERID, and writes no other column.
     * It is the only method in this class that writes MAIL_STATUS.
     */
    public final void markTempMailed(String serverId, String accountName){

        String[] columnNames = new String[1];
        String[] columnValues = new String[1];

        columnNames[0] = "MAIL_STATUS";
        columnValues[0] = "1";

        updateWhereInTransaction("SERVERID", serverId, "DB_EAS_CALENDAR_TEMP"+HashUtil.hashOf(accountName), columnNames, columnValues);
    }
    
    /**
     * Moves reminder rows from oldServerId to newServerId by rewriting only SERVERID on rows
     * matching the old id. Other reminder columns are untouched.
     */
    public final void updateReminderServerId(String oldServerId, String newServerId, String accountName){


        String[] columnNames = new String[1];
        String[] columnValues = new String[1];

        columnNames[0] = "SERVERID";
        columnValues[0] = newServerId;

        updateWhereInTransaction("SERVERID", oldServerId, "DB_EAS_REMINDER"+HashUtil.hashOf(accountName), columnNames, columnValues);
    }
    
    /**
     * Overrides only to make the inherited method final, and still takes a full table name, not an
     * account name.
     */
    @Override
    public final void deleteAllRows(String tableName){
    	super.deleteAllRows(tableName);
    }
    
    /**
     * Deletes reminder rows where the given column equals value; the column name is passed through
     * unchecked.
     */
    public final void deleteReminderRow(String column, String value, String accountName){
    	deleteByColumnEquals("DB_EAS_REMINDER"+HashUtil.hashOf(accountName), column, value);
    }
    
    /**
     * Forwards value and againstString to selectByValueOrdered on the reminder table, naming
     * REM_MINS as the ordering column.
     */
    public final Cursor queryReminderMinutes(String value, String againstString, String accountName){
    	return selectByValueOrdered("DB_EAS_REMINDER"+HashUtil.hashOf(accountName), value, againstString, "REM_MINS");
    }
    
    /**
     * Adds one start/end pair to the account's reminder-range table. Each call inserts a new row,
     * and nothing in this class updates or deletes these rows short of dropAllTables.
     */
    public final void insertReminderRange(String start, String end, String accountName){
    	
    	String[] columnNames = new String[2];
        String[] columnValues = new String[2];

        columnNames[0] = "REMINDER_START";
        columnNames[1] = "REMINDER_END";
        
        columnValues[0] = start;
        columnValues[1] = end;
        
        insertValues("DB_EAS_CALENDAR_REMINDER_RANGE"+HashUtil.hashOf(accountName), columnNames, columnValues);
    	
    }
}
