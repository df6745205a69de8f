/*
 * Stores tasks in three tables whose names share the suffix HashUtil.hashOf(taskTable):
 * DB_EAS_TASK_MAIN, DB_EAS_TASK_TEMP and DB_EAS_TASK_REM. The TEMP table adds an autoincrement
 * CLIENTID key and an OFF_TYPE column. MAIN instead carries TASK_TONE and TASK_VIB. REM holds
 * reminder rows keyed by SERVERID with a minute count in REM_MINS. Writers build parallel name and
 * value arrays, then either insert a row or update the row matching SERVERID, depending on isAdd.
 * Most methods build the table name themselves, but the query, filter and removeRow methods take a
 * full table name from the caller. createTaskTables must run for a taskTable before the other
 * methods can find its tables.
 */
package com.galmeren.eas.db;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.model.TaskEntity;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

public final class TaskDao extends EasDatabase {

    public TaskDao(Context context) {
        super(context);
    }

    public Cursor queryRemindersByMins(long currentMins, String taskTable){
        String table = "DB_EAS_TASK_REM" + HashUtil.hashOf(taskTable);
        // Passes the empty string as the REM_STATUS value and currentMins as the REM_MINS value.
        // saveReminder always writes REM_STATUS as "", so rows it saved and that have not been
        // changed since are the ones this empty string matches.
        return selectByStringAndLong(table, "REM_STATUS", "", "REM_MINS", currentMins);
    }

    public void markReminderFiredByKey(String remKey, long currentMins, String taskTable){
        // Works on the REM table for taskTable, keyed by remKey and currentMins. The change it
        // makes is decided in markReminderFired.
        markReminderFired("DB_EAS_TASK_REM" + HashUtil.hashOf(taskTable), remKey, currentMins);
    }

    /**
     * Shared by all TaskDao instances and threads. Each writing method fills its own local arrays
     * of the same names, so these fields are not written by those methods.
     */
    static String[] columnNames = null;
    static String[] columnValues = null;

    public void saveTempTask(TaskEntity t, String offType, boolean isAdd, String taskTable){
        // Slot i of columnNames pairs with slot i of columnValues. Adding a column means growing
        // both arrays and the TEMP create statement together.
        String[] columnNames = new String[27];
        String[] columnValues = new String[27];

        columnNames[0] = "SERVERID";
        columnNames[1] = "DATASIZE";
        columnNames[2] = "NOTES";
        columnNames[3] = "SUBJECT";
        columnNames[4] = "PRIORITY";
        columnNames[5] = "UTC_START_DATE";
        columnNames[6] = "START_DATE";
        columnNames[7] = "UTC_DUE_DATE";
        columnNames[8] = "DUE_DATE";
        columnNames[9] = "COMPLETE";
        columnNames[10] = "DATE_COMPLETED";
        columnNames[11] = "SENSITIVITY";
        columnNames[12] = "REMINDER_TIME";
        columnNames[13] = "REMINDER_SET";
        columnNames[14] = "TASK_STATUS";
        columnNames[15] = "OFF_TYPE";
        columnNames[16] = "REGENERATE";
        columnNames[17] = "DEAD_OCCUR";
        columnNames[18] = "RECUR_TYPE";
        columnNames[19] = "RECUR_INTERVAL";
        columnNames[20] = "RECUR_OCCURRENCE";
        columnNames[21] = "RECUR_DAY_OF_WEEK";
        columnNames[22] = "RECUR_DAY_IN_MONTH";
        columnNames[23] = "RECUR_INSTANCE";
        columnNames[24] = "RECUR_MONTH";
        columnNames[25] = "RECUR_UNTIL";
        columnNames[26] = "RECUR_START";

        columnValues[0] = t.getServerId();
        columnValues[1] = t.getDataSize();
        // When AppState.enabled is set, NOTES and SUBJECT are stored as AppState.encodeText
        // output, otherwise as given. Rows written under different flag settings can therefore
        // hold differently stored text.
        if(AppState.enabled){
            columnValues[2] = AppState.encodeText(t.getNotes());
            columnValues[3] = AppState.encodeText(t.getSubject());
        } else {
            columnValues[2] = t.getNotes();
            columnValues[3] = t.getSubject();
        }
        // Concatenating with "" turns each getter result into a string, for example a priority of
        // 2 becomes "2". All values reach the database as strings.
        columnValues[4] = "" + t.getPriority();
        columnValues[5] = t.getUtcStartDate();
        columnValues[6] = t.getStartDate();
        columnValues[7] = t.getUtcDueDate();
        columnValues[8] = t.getDueDate();
        columnValues[9] = "" + t.getComplete();
        columnValues[10] = t.getDateCompleted();
        columnValues[11] = "" + t.getSensitivity();
        columnValues[12] = t.getReminderTime();
        columnValues[13] = "" + t.getReminderSet();
        columnValues[14] = "" + t.getTaskStatus();
        // offType comes from the caller and is stored only here, since the MAIN table has no
        // OFF_TYPE column.
        columnValues[15] = offType;
        columnValues[16] = "" + t.getRegenerate();
        columnValues[17] = "" + t.getDeadOccur();
        columnValues[18] = t.getRecurType();
        columnValues[19] = t.getRecurInterval();
        columnValues[20] = t.getRecurOccurrence();
        columnValues[21] = t.getRecurDayOfWeek();
        columnValues[22] = t.getRecurDayInMonth();
        columnValues[23] = t.getRecurInstance();
        columnValues[24] = t.getRecurMonth();
        columnValues[25] = t.getRecurUntil();
        columnValues[26] = t.getRecurStart();

        // On update, the row whose SERVERID equals t.getServerId() is rewritten in full, and slot
        // 0 sets SERVERID to that same value. CLIENTID is never supplied, so on insert the
        // autoincrement key assigns it.
        if(isAdd){
            String table = "DB_EAS_TASK_TEMP" + HashUtil.hashOf(taskTable);
            insertValues(table, columnNames, columnValues);
        } else {
            String table = "DB_EAS_TASK_TEMP" + HashUtil.hashOf(taskTable);
            updateWhereInTransaction("SERVERID", t.getServerId(), table, columnNames, columnValues);
        }
    }

    public void updateTempTask(String where, String offType, String taskTable){
        String table = "DB_EAS_TASK_TEMP" + HashUtil.hashOf(taskTable);
        // The where string and offType are passed unchanged to updateOffType for the TEMP table.
        updateOffType(table, where, offType);
    }

    public Cursor queryTasks(String table){
        return selectAll(table);
    }

    public Cursor queryTaskFilter(String table, String colName, String colValue){
        // Uses the caller's table name as is, with no hash suffix added. queryTasksWhere below
        // performs the same call.
        return selectByEquals(table, colName, colValue );
    }

    public Cursor queryAllTasks(String table){
        // Delegates to selectMaxClientId. Of the three tables, only TEMP declares a CLIENTID
        // column.
        return selectMaxClientId(table);
    }

    public Cursor queryTasksWhere(String table, String colName, String colValue){
        return selectByEquals(table, colName, colValue );
    }

    public void removeRow(String table, String whereCol, String whereColVal){
        // Deletes keyed on CLIENTID, the integer autoincrement key of TEMP tables, go through
        // deleteByColumnValue. Any other column goes through deleteByColumnEquals. whereCol must
        // not be null, since equals is called on it.
        if(whereCol.equals("CLIENTID")){
            deleteByColumnValue(table, whereCol, whereColVal);
        } else {
            deleteByColumnEquals(table, whereCol, whereColVal);
        }
    }

    /**
     * Rewrites only NOTES in the MAIN row matching serverId. The text is stored as given, without
     * the AppState.encodeText step that saveMainTask applies.
     */
    public void updateTaskNotes(String serverId, String notes, String taskTable){
        String[] columnNames = new String[1];
        String[] columnValues = new String[1];
        columnNames[0] = "NOTES";
        columnValues[0] = notes;
        String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
        updateWhereInTransaction("SERVERID", serverId, table, columnNames, columnValues);
    }

    public void saveMainTask(TaskEntity t, boolean isAdd, String taskTable){
        // The 28 columns are the TEMP set minus OFF_TYPE, plus TASK_TONE and TASK_VIB. From index
        // 15 on, the order differs from saveTempTask, so the two arrays cannot be swapped between
        // tables.
        String[] columnNames = new String[28];
        String[] columnValues = new String[28];

        columnNames[0] = "SERVERID";
        columnNames[1] = "DATASIZE";
        columnNames[2] = "NOTES";
        columnNames[3] = "SUBJECT";
        columnNames[4] = "PRIORITY";
        columnNames[5] = "UTC_START_DATE";
        columnNames[6] = "START_DATE";
        columnNames[7] = "UTC_DUE_DATE";
        columnNames[8] = "DUE_DATE";
        columnNames[9] = "COMPLETE";
        columnNames[10] = "DATE_COMPLETED";
        columnNames[11] = "SENSITIVITY";
        columnNames[12] = "REMINDER_TIME";
        columnNames[13] = "REMINDER_SET";
        columnNames[14] = "TASK_STATUS";
        columnNames[15] = "REGENERATE";
        columnNames[16] = "DEAD_OCCUR";
        columnNames[17] = "RECUR_TYPE";
        columnNames[18] = "RECUR_INTERVAL";
        columnNames[19] = "RECUR_OCCURRENCE";
        columnNames[20] = "RECUR_DAY_OF_WEEK";
        columnNames[21] = "RECUR_DAY_IN_MONTH";
        columnNames[22] = "RECUR_INSTANCE";
        columnNames[23] = "RECUR_MONTH";
        columnNames[24] = "RECUR_UNTIL";
        columnNames[25] = "TASK_TONE";
        columnNames[26] = "TASK_VIB";
        columnNames[27] = "RECUR_START";

        columnValues[0] = t.getServerId();
        columnValues[1] = t.getDataSize();
        if(AppState.enabled){
            columnValues[2] = AppState.encodeText(t.getNotes());
            columnValues[3] = AppState.encodeText(t.getSubject());
        } else {
            columnValues[2] = t.getNotes();
            columnValues[3] = t.getSubject();
        }
        columnValues[4] = "" + t.getPriority();
        columnValues[5] = t.getUtcStartDate();
        columnValues[6] = t.getStartDate();
        columnValues[7] = t.getUtcDueDate();
        columnValues[8] = t.getDueDate();
        columnValues[9] = "" + t.getComplete();
        columnValues[10] = t.getDateCompleted();
        columnValues[11] = "" + t.getSensitivity();
        columnValues[12] = t.getReminderTime();
        columnValues[13] = "" + t.getReminderSet();
        columnValues[14] = "" + t.getTaskStatus();
        columnValues[15] = "" + t.getRegenerate();
        columnValues[16] = "" + t.getDeadOccur();
        columnValues[17] = t.getRecurType();
        columnValues[18] = t.getRecurInterval();
        columnValues[19] = t.getRecurOccurrence();
        columnValues[20] = t.getRecurDayOfWeek();
        columnValues[21] = t.getRecurDayInMonth();
        columnValues[22] = t.getRecurInstance();
        columnValues[23] = t.getRecurMonth();
        columnValues[24] = t.getRecurUntil();
        columnValues[25] = t.getTaskTone();
        columnValues[26] = t.getTaskVibrate();
        // RECUR_START sits last here, after TASK_TONE and TASK_VIB, matching the order of the MAIN
        // create statement.
        columnValues[27] = t.getRecurStart();

        if(isAdd){
            String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
            insertValues(table, columnNames, columnValues);
        } else {
            String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
            updateWhereInTransaction("SERVERID", t.getServerId(), table, columnNames, columnValues);
        }
    }

    @Override
    public Cursor selectCompletedSorted(String sortBy, String taskTable){
        String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
        // This override takes sortBy first and the raw taskTable second, then calls the base
        // method with the built MAIN table name first. Both have the same (String, String)
        // signature. Any call on a TaskDao, even through an EasDatabase reference, lands here, so
        // a table name passed first would be read as sortBy.
        return super.selectCompletedSorted(table, sortBy);
    }

    @Override
    public Cursor selectIncompleteSorted(String sortBy, String taskTable){
        String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
        // Same argument swap as selectCompletedSorted: sortBy comes first here, and the built MAIN
        // name goes first to the base.
        return super.selectIncompleteSorted(table, sortBy);
    }

    @Override
    public Cursor selectOverdue(String nowUtc, String todayUtc, String taskTable){
        String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
        // taskTable moves from last place here to first place in the base call. The two time
        // strings keep their order.
        return super.selectOverdue(table, nowUtc, todayUtc);
    }

    @Override
    public Cursor selectIncompleteDueRange(String startUtc, String endUtc, String sortBy, String taskTable){
        String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
        // The base call receives the MAIN table name first, then the range bounds and sortBy in
        // their original order.
        return super.selectIncompleteDueRange(table, startUtc, endUtc, sortBy );
    }

    public void deleteTask(String whereClause, String taskTable){
        String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
        // whereClause is used as a SERVERID value, not as SQL. Only MAIN rows with exactly that
        // server id are deleted.
        deleteByColumnEquals(table, "SERVERID", whereClause);
    }

    public void updateTask(String serverId, String where, String value, String taskTable){
        String table = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable);
        // All three values go unchanged to updateServerAndTaskStatus for the MAIN table.
        updateServerAndTaskStatus(table, serverId, where, value);
    }

    public void updateReminderByServerId(String oldServerId, String newServerId, String taskTable){
        String[] columnNames = new String[1];
        String[] columnValues = new String[1];
        columnNames[0] = "SERVERID";
        columnValues[0] = newServerId;
        String table = "DB_EAS_TASK_REM" + HashUtil.hashOf(taskTable);
        // Moves reminder rows from oldServerId to newServerId, so REM rows keep pointing at the
        // task after its server id changes.
        updateWhereInTransaction("SERVERID", oldServerId, table, columnNames, columnValues);
    }

    public void deleteTempTask(String newServerId, String taskTable){
        String table = "DB_EAS_TASK_TEMP" + HashUtil.hashOf(taskTable);
        // Passes newServerId to updateEmptyServerId on the TEMP table.
        updateEmptyServerId(table, newServerId);
    }

    public void createTaskTables(String taskTable){
        // The column list must stay in step with the 28 names in saveMainTask. A name written
        // there that is missing here makes the insert or update fail.
        String cr8TaskMain = "create table " + "DB_EAS_TASK_MAIN"   + HashUtil.hashOf(taskTable)
        + " (" +
        "SERVERID TEXT, " +
        "DATASIZE TEXT, " +
        "NOTES TEXT, " +
        "SUBJECT TEXT, " +
        "PRIORITY INTEGER(1), " +
        "UTC_START_DATE TEXT, " +
        "START_DATE TEXT, " +
        "UTC_DUE_DATE TEXT, " +
        "DUE_DATE TEXT, " +
        "COMPLETE INTEGER(1), " +
        "DATE_COMPLETED TEXT, " +
        "SENSITIVITY INTEGER(1), " +
        "REMINDER_TIME TEXT, " +
        "REMINDER_SET INTEGER(1), " +
        "TASK_STATUS INTEGER(1), " +
        "REGENERATE INTEGER(1), " +
        "DEAD_OCCUR INTEGER(1), " +
        "RECUR_TYPE TEXT, " +
        "RECUR_INTERVAL TEXT, " +
        "RECUR_OCCURRENCE TEXT, " +
        "RECUR_DAY_OF_WEEK TEXT, " +
        "RECUR_DAY_IN_MONTH TEXT, " +
        "RECUR_INSTANCE TEXT, " +
        "RECUR_MONTH TEXT, " +
        "RECUR_UNTIL TEXT, " +
        "TASK_TONE TEXT, " +
        "TASK_VIB TEXT, " +
        "RECUR_START TEXT)";

        // CLIENTID is an INTEGER PRIMARY KEY with autoincrement, so SQLite assigns rising ids that
        // are not reused after deletes. saveTempTask never writes it.
        String cr8TaskTemp = "create table " + "DB_EAS_TASK_TEMP"   + HashUtil.hashOf(taskTable)
        + " (" +
        "CLIENTID INTEGER PRIMARY KEY autoincrement, " +
        "SERVERID TEXT, " +
        "DATASIZE TEXT, " +
        "NOTES TEXT, " +
        "SUBJECT TEXT, " +
        "PRIORITY INTEGER(1), " +
        "UTC_START_DATE TEXT, " +
        "START_DATE TEXT, " +
        "UTC_DUE_DATE TEXT, " +
        "DUE_DATE TEXT, " +
        "COMPLETE INTEGER(1), " +
        "DATE_COMPLETED TEXT, " +
        "SENSITIVITY INTEGER(1), " +
        "REMINDER_TIME TEXT, " +
        "REMINDER_SET INTEGER(1), " +
        "TASK_STATUS INTEGER(1), " +
        "OFF_TYPE TEXT, " +
        "REGENERATE INTEGER(1), " +
        "DEAD_OCCUR INTEGER(1), " +
        "RECUR_TYPE TEXT, " +
        "RECUR_INTERVAL TEXT, " +
        "RECUR_OCCURRENCE TEXT, " +
        "RECUR_DAY_OF_WEEK TEXT, " +
        "RECUR_DAY_IN_MONTH TEXT, " +
        "RECUR_INSTANCE TEXT, " +
        "RECUR_MONTH TEXT, " +
        "RECUR_UNTIL TEXT, " +
        "RECUR_START TEXT)";

        // REM_MINS is declared NUMBER, which SQLite gives numeric affinity. The string "1440"
        // written by saveReminder is therefore stored as the integer 1440 and compares as a number
        // against currentMins.
        String cr8TaskRem = "create table " + "DB_EAS_TASK_REM"   + HashUtil.hashOf(taskTable)
        + "(" +
        "SERVERID TEXT," +
        "SUBJECT TEXT," +
        "STARTDATE TEXT," +
        "DUEDATE TEXT," +
        "REM_MINS NUMBER," +
        "REM_STATUS TEXT," +
        "TASK_TONE TEXT," +
        "TASK_VIB TEXT)";

        // Each create runs in its own try. A failure on one table, such as one that already
        // exists, does not skip the other two, and every error is discarded.
        try {
            execRawSql(cr8TaskMain);
        } catch(Exception ex){
        }
        try {
            execRawSql(cr8TaskTemp);
        } catch(Exception ex){
        }
        try {
            execRawSql(cr8TaskRem);
        } catch(Exception ex){
        }

    }

    public void dropTaskTables(String taskTable){
        // The three drops share one try, so an exception from an earlier drop skips the later ones
        // and is discarded.
        try {
            dropTable("DB_EAS_TASK_MAIN" + HashUtil.hashOf(taskTable));
            dropTable("DB_EAS_TASK_TEMP" + HashUtil.hashOf(taskTable));
            dropTable("DB_EAS_TASK_REM" + HashUtil.hashOf(taskTable));
        } catch(Exception e){
        }
    }

    public Cursor queryRemindersOrdered(String whereCol, String nullValue, String taskTable){
        String table = "DB_EAS_TASK_REM" + HashUtil.hashOf(taskTable);
        // Rows whose whereCol equals nullValue come back sorted by REM_MINS, earliest reminder
        // minute first.
        return selectByValueOrdered(table, whereCol, nullValue, "REM_MINS");
    }

    public void updateReminderFields(String whereCol, String whereValue, String updateCol, String updateValue, String taskTable){
        String table =  "DB_EAS_TASK_REM" + HashUtil.hashOf(taskTable);
        // Both column and value pairs are passed to deleteByTwoColumns on the REM table.
        deleteByTwoColumns(table, whereCol, whereValue, updateCol, updateValue);
    }

    public void updateReminder(String whereCol, String newServerId, String taskTable){
        String table =  "DB_EAS_TASK_REM" + HashUtil.hashOf(taskTable);
        // Calls deleteByColumnEquals on the REM table, matching whereCol against newServerId.
        deleteByColumnEquals(table, whereCol, newServerId);
    }

    public void saveReminder(String serverId, String subject, String startDate, String dueDate,
    long remMins, boolean isAdd, String soundTone, String vibrateTone, String taskTable){
        String table = "DB_EAS_TASK_REM" + HashUtil.hashOf(taskTable);
        String[] columnNames = new String[8];
        String[] columnValues = new String[8];

        columnNames[0] = "SERVERID";
        columnNames[1] = "SUBJECT";
        columnNames[2] = "STARTDATE";
        columnNames[3] = "DUEDATE";
        columnNames[4] = "REM_MINS";
        columnNames[5] = "REM_STATUS";
        columnNames[6] = "TASK_TONE";
        columnNames[7] = "TASK_VIB";

        columnValues[0] = serverId;
        columnValues[1] = subject;
        columnValues[2] = startDate;
        columnValues[3] = dueDate;
        // remMins is written as its decimal string, for example 30 becomes "30". The numeric
        // affinity of REM_MINS turns it back into a number.
        columnValues[4] = "" + remMins;
        // REM_STATUS is reset to "" on both insert and update, which puts the reminder back into
        // the set that queryRemindersByMins matches.
        columnValues[5] = "";
        columnValues[6] = soundTone;
        columnValues[7] = vibrateTone;

        if(isAdd){
            insertValues(table, columnNames, columnValues);
        } else {
            // All eight columns of the row matching serverId are rewritten, including SERVERID
            // with its own value.
            updateWhereInTransaction("SERVERID", serverId, table, columnNames, columnValues);
        }
    }
}
