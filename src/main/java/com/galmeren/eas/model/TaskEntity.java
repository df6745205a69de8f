/*
 * Holds one task row as plain fields: text columns as Strings that start as "" and flag columns as
 * ints that start at 0. fromCursor walks every column of the cursor's current row and passes each
 * name and value to set. set is the single place where a column name is mapped to its field, and
 * it turns the raw text into the stored form. Callers can also use set directly to change a task
 * before it is written back, chaining the calls.
 */
package com.galmeren.eas.model;

import android.database.Cursor;

import com.galmeren.eas.sorting.AppState;

/**
 * One task row as TaskDao writes it to the MAIN and TEMP task tables. Flag columns
 * (INTEGER(1)) are ints, all others text; text values are never null.
 */
public final class TaskEntity {

    /**
     * Every text field starts as "", so a column the cursor lacks still reads back as "" and never
     * null.
     */
    private String serverId = "";
    private String dataSize = "";
    private String notes = "";
    private String subject = "";
    private String utcStartDate = "";
    private String startDate = "";
    private String utcDueDate = "";
    private String dueDate = "";
    private String dateCompleted = "";
    private String reminderTime = "";
    private String recurType = "";
    private String recurInterval = "";
    private String recurOccurrence = "";
    private String recurDayOfWeek = "";
    private String recurDayInMonth = "";
    private String recurInstance = "";
    private String recurMonth = "";
    private String recurUntil = "";
    private String recurStart = "";
    private String taskTone = "";
    private String taskVibrate = "";
    /**
     * Flag fields start at 0, the same value set stores for an empty or non-numeric flag.
     */
    private int priority;
    private int complete;
    private int sensitivity;
    private int reminderSet;
    private int taskStatus;
    private int regenerate;
    private int deadOccur;

    public String getServerId() { return serverId; }
    public String getDataSize() { return dataSize; }
    public String getNotes() { return notes; }
    public String getSubject() { return subject; }
    public String getUtcStartDate() { return utcStartDate; }
    public String getStartDate() { return startDate; }
    public String getUtcDueDate() { return utcDueDate; }
    public String getDueDate() { return dueDate; }
    public String getDateCompleted() { return dateCompleted; }
    public String getReminderTime() { return reminderTime; }
    public String getRecurType() { return recurType; }
    public String getRecurInterval() { return recurInterval; }
    public String getRecurOccurrence() { return recurOccurrence; }
    public String getRecurDayOfWeek() { return recurDayOfWeek; }
    public String getRecurDayInMonth() { return recurDayInMonth; }
    public String getRecurInstance() { return recurInstance; }
    public String getRecurMonth() { return recurMonth; }
    public String getRecurUntil() { return recurUntil; }
    public String getRecurStart() { return recurStart; }
    public String getTaskTone() { return taskTone; }
    public String getTaskVibrate() { return taskVibrate; }
    public int getPriority() { return priority; }
    public int getComplete() { return complete; }
    public int getSensitivity() { return sensitivity; }
    public int getReminderSet() { return reminderSet; }
    public int getTaskStatus() { return taskStatus; }
    public int getRegenerate() { return regenerate; }
    public int getDeadOccur() { return deadOccur; }

    /**
     * The task of the current row of a TaskDao cursor (MAIN or TEMP table); SUBJECT and NOTES are
     * read back through AppState.decode, as TaskDao may have encoded them.
     */
    public static TaskEntity fromCursor(Cursor c) {
        TaskEntity t = new TaskEntity();
        // Each column of the current row is visited by index, so the row must already be
        // positioned (TaskView calls moveToFirst first); columns unknown to set change nothing.
        for (int i = 0; i < c.getColumnCount(); i++) {
            // A NULL column comes back here as null; set then stores it as "".
            String v = c.getString(i);
            String column = c.getColumnName(i);
            // Only SUBJECT and NOTES pass through AppState.decode before set; every other column
            // is stored as read.
            t.set(column, column.equals("SUBJECT") || column.equals("NOTES") ? AppState.decode(v) : v);
        }
        return t;
    }

    /**
     * Sets the field of a TaskDao column (named as in TaskDao); null reads as "", a flag that is
     * not a number as 0, and other columns are ignored.
     */
    public TaskEntity set(String column, String value) {
        // This normalisation is what keeps the never-null rule for the text fields.
        String v = value == null ? "" : value;
        // The number is parsed on every call, whatever the column: "2" gives 2, while "", "1.5"
        // and "yes" give 0. A run of digits beyond int range matches the pattern, so
        // Integer.parseInt throws NumberFormatException, even for a text column such as SUBJECT.
        int n = v.matches("-?\\d+") ? Integer.parseInt(v) : 0;
        // The column names are matched exactly and case-sensitively; a null column throws
        // NullPointerException, as a switch on a null String does.
        switch (column) {
            case "SERVERID": serverId = v; break;
            case "DATASIZE": dataSize = v; break;
            case "NOTES": notes = v; break;
            case "SUBJECT": subject = v; break;
            case "UTC_START_DATE": utcStartDate = v; break;
            case "START_DATE": startDate = v; break;
            case "UTC_DUE_DATE": utcDueDate = v; break;
            case "DUE_DATE": dueDate = v; break;
            case "DATE_COMPLETED": dateCompleted = v; break;
            case "REMINDER_TIME": reminderTime = v; break;
            case "RECUR_TYPE": recurType = v; break;
            case "RECUR_INTERVAL": recurInterval = v; break;
            case "RECUR_OCCURRENCE": recurOccurrence = v; break;
            case "RECUR_DAY_OF_WEEK": recurDayOfWeek = v; break;
            case "RECUR_DAY_IN_MONTH": recurDayInMonth = v; break;
            case "RECUR_INSTANCE": recurInstance = v; break;
            case "RECUR_MONTH": recurMonth = v; break;
            case "RECUR_UNTIL": recurUntil = v; break;
            case "RECUR_START": recurStart = v; break;
            case "TASK_TONE": taskTone = v; break;
            case "TASK_VIB": taskVibrate = v; break;
            case "PRIORITY": priority = n; break;
            case "COMPLETE": complete = n; break;
            case "SENSITIVITY": sensitivity = n; break;
            case "REMINDER_SET": reminderSet = n; break;
            case "TASK_STATUS": taskStatus = n; break;
            case "REGENERATE": regenerate = n; break;
            case "DEAD_OCCUR": deadOccur = n; break;
            // A name with no case here leaves the entity unchanged and is dropped without error.
            default: break;
        }
        // Returning the entity lets calls chain, as in TaskView's complete with set("COMPLETE",
        // "1").set("DATE_COMPLETED", ...).
        return this;
    }
}
