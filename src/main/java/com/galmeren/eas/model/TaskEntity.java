package com.galmeren.eas.model;

/**
 * One task row as TaskDao writes it to the MAIN and TEMP task tables. Flag columns
 * (INTEGER(1)) are ints, all others text; text values are never null.
 */
public final class TaskEntity {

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
}
