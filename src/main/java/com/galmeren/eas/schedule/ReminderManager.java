package com.galmeren.eas.schedule;

import android.content.Context;

import com.galmeren.eas.db.CalendarDatabase;

/**
 * Removes pending calendar reminders. Reminders are rows of the account's DB_EAS_REMINDER
 * table, found by the event's server id.
 */
public final class ReminderManager {

    private static ReminderManager instance = null;

    private final Context context;

    private ReminderManager(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized ReminderManager getInstance(Context ctx) {
        if (instance == null)
            instance = new ReminderManager(ctx);
        return instance;
    }

    /** Deletes the reminder rows of one event of the account. */
    public void cancelReminder(String serverId, String accountName) {
        CalendarDatabase db = new CalendarDatabase(context);
        try {
            db.deleteReminderRow("SERVERID", serverId, accountName);
        } finally {
            db.close();
        }
    }
}
