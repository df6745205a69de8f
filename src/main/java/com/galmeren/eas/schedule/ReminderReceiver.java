package com.galmeren.eas.schedule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.calendar.CalendarReminderView;
import com.galmeren.eas.mobcon.ui.activity.tasks.TaskReminderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm of a calendar reminder (CalendarReminderManager): marks the reminder FIRED and opens
 * CalendarReminderView, which lists the fired reminders of every account. An alarm with the extra
 * TASK does the same for the account's task reminders of its minute.
 */
public class ReminderReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String email = intent.getStringExtra("EMAIL");
		if (intent.getBooleanExtra("TASK", false))
		{
			fireTaskReminders(context, email, intent.getLongExtra("REM_MINS", 0L));
			return;
		}
		final CalendarDatabase db = new CalendarDatabase(context);
		try
		{
			// by the minute: a new event's alarm was set before the sync gave it its server id
			final long minutes = intent.getLongExtra("REM_MINS", 0L);
			final Cursor rows = db.queryReminderStatus(minutes, email);
			while (rows.moveToNext())
				db.updateReminderStatus(rows.getString(rows.getColumnIndexOrThrow("SERVERID")), minutes, email);
			rows.close();
		}
		finally
		{
			db.close();
		}
		final Intent view = new Intent(context, CalendarReminderView.class);
		view.putExtra("EMAIL", email);
		view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(view);
	}

	/**
	 * Marks the account's task reminders of the minute FIRED and shows them: notification 5 and
	 * TaskReminderView, which lists the fired task reminders of every account.
	 */
	private static void fireTaskReminders(final Context context, final String email, final long minutes)
	{
		final List<String> fired = new ArrayList<String>();
		final TaskDao tasks = new TaskDao(context);
		try
		{
			final Cursor rows = tasks.queryRemindersByMins(minutes, email);
			while (rows.moveToNext())
				fired.add(rows.getString(rows.getColumnIndexOrThrow("SERVERID")));
			rows.close();
			for (final String serverId : fired)
				tasks.markReminderFiredByKey(serverId, minutes, email);
		}
		catch (final Exception e)
		{
			// the account has no task tables (any more)
		}
		finally
		{
			tasks.close();
		}
		if (fired.isEmpty())
			return;
		final Intent view = new Intent(context, TaskReminderView.class);
		view.putExtra("EMAIL", email);
		view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			nm.createNotificationChannel(new NotificationChannel("reminders", context.getString(R.string.label_reminders),
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, "reminders");
		}
		else
			builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.tasks).setContentTitle(context.getString(R.string.label_reminders))
				.setContentIntent(PendingIntent.getActivity(context, 5, view, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE));
		nm.notify(5, builder.build());
		context.startActivity(view);
	}
}
