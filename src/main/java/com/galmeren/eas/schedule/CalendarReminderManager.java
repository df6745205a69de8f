package com.galmeren.eas.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.TaskDao;

/**
 * Calendar reminders. Each reminder is a row of the account's DB_EAS_REMINDER table (REM_MINS =
 * the time it fires, in minutes since 1970; REM_STATUS "" until fired) with an alarm that
 * ReminderReceiver turns into the CalendarReminderView screen. Task reminders (TaskDao) get alarms
 * of their own (scheduleTaskReminder) that open TaskReminderView.
 */
public final class CalendarReminderManager {

    /** Days ahead for which the reminders of a recurring event are set. */
    private static final int RECURRING_DAYS = 30;

    private static CalendarReminderManager instance = null;

    private final Context context;

    private CalendarReminderManager(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized CalendarReminderManager getInstance(Context ctx) {
        if (instance == null)
            instance = new CalendarReminderManager(ctx);
        return instance;
    }

    /** Deletes the reminder rows of one event of the account, and their alarms. */
    public void cancelReminder(String serverId, String accountName) {
        CalendarDatabase db = new CalendarDatabase(context);
        try {
            setAlarms(db.queryReminderMinutes("SERVERID", serverId, accountName), accountName, false);
            db.deleteReminderRow("SERVERID", serverId, accountName);
        } finally {
            db.close();
        }
    }

    /**
     * Stores the reminder of a single event (its REMINDER minutes before the start) and sets its
     * alarm; a reminder time already past is dropped. fromSystem as in CalendarDatabase.insertReminder.
     */
    public void scheduleReminder(CalendarEvent event, boolean fromSystem, String accountName) {
        long fireMinutes;
        try {
            fireMinutes = event.getStartMillis() / 60000L - Long.parseLong(event.getReminder().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (fireMinutes * 60000L <= System.currentTimeMillis())
            return;
        CalendarDatabase db = new CalendarDatabase(context);
        try {
            db.insertReminder(event.getServerId(), event.getTitle(), event.getLocation(), event.getStartTime(),
                    event.getEndTime(), fireMinutes, fromSystem, "", "", accountName);
        } finally {
            db.close();
        }
        setAlarm(event.getServerId(), fireMinutes, accountName, true);
    }

    /** Sets the reminders of the occurrences of a recurring event in the next RECURRING_DAYS days. */
    public void scheduleRecurringReminder(CalendarEvent event, String accountName) {
        ConfigManager config = ConfigManager.getInstance(context);
        long now = System.currentTimeMillis();
        String start = config.formatTime(now, true).substring(0, 8) + "T000000Z";
        String end = config.formatTime(now + RECURRING_DAYS * 86400000L, true).substring(0, 8) + "T000000Z";
        CalendarEvent[] occurrences = new ProgramQuery(context).query(event, start, end);
        if (occurrences == null)
            return;
        for (int i = 0; i < occurrences.length; i++) {
            if (occurrences[i] != null)
                scheduleReminder(occurrences[i], true, accountName);
        }
    }

    /** Sets the alarms of the account's stored reminders still to come (after boot), task reminders too. */
    public void scheduleReminders(String accountName) {
        reset(accountName, true);
        TaskDao tasks = new TaskDao(context);
        try {
            Cursor rows = tasks.queryRemindersOrdered("REM_STATUS", "", accountName);
            while (rows.moveToNext()) {
                long minutes = rows.getLong(rows.getColumnIndexOrThrow("REM_MINS"));
                if (minutes > System.currentTimeMillis() / 60000L)
                    scheduleTaskReminder(minutes, accountName);
            }
            rows.close();
        } catch (Exception e) {
            // the account has no task tables
        } finally {
            tasks.close();
        }
    }

    /**
     * Sets the alarm of the account's task reminders (TaskDao REM rows) due at the minute; the
     * ReminderReceiver fires them.
     */
    public void scheduleTaskReminder(long minutes, String accountName) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("EMAIL", accountName);
        intent.putExtra("REM_MINS", minutes);
        intent.putExtra("TASK", true);
        PendingIntent pi = PendingIntent.getBroadcast(context, ("TASK" + accountName + minutes).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, minutes * 60000L, pi);
    }

    /** Cancels the alarms of the account's reminders; the rows stay. */
    public void cancelReminders(String accountName) {
        reset(accountName, false);
    }

    private void reset(String accountName, boolean on) {
        CalendarDatabase db = new CalendarDatabase(context);
        try {
            setAlarms(db.queryReminderMinutes("REM_STATUS", "", accountName), accountName, on);
        } catch (Exception e) {
            // the account has no reminder table (calendar never synced)
        } finally {
            db.close();
        }
    }

    /** Sets (on) or cancels the alarms of the reminder rows, then closes the cursor. */
    private void setAlarms(Cursor rows, String accountName, boolean on) {
        try {
            long now = System.currentTimeMillis() / 60000L;
            while (rows.moveToNext()) {
                long minutes = rows.getLong(rows.getColumnIndexOrThrow("REM_MINS"));
                if (!on || minutes > now)
                    setAlarm(rows.getString(rows.getColumnIndexOrThrow("SERVERID")), minutes, accountName, on);
            }
        } finally {
            rows.close();
        }
    }

    private void setAlarm(String serverId, long minutes, String accountName, boolean on) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("EMAIL", accountName);
        intent.putExtra("SERVERID", serverId);
        intent.putExtra("REM_MINS", minutes);
        PendingIntent pi = PendingIntent.getBroadcast(context, (accountName + serverId + minutes).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (on)
            am.set(AlarmManager.RTC_WAKEUP, minutes * 60000L, pi);
        else
            am.cancel(pi);
    }
}
