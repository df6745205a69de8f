package com.galmeren.eas.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.calendar.CalendarReminderView;

/**
 * Alarm of a calendar reminder (CalendarReminderManager): marks the reminder FIRED and opens
 * CalendarReminderView, which lists the fired reminders of every account.
 */
public class ReminderReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String email = intent.getStringExtra("EMAIL");
		final CalendarDatabase db = new CalendarDatabase(context);
		try
		{
			db.updateReminderStatus(intent.getStringExtra("SERVERID"), intent.getLongExtra("REM_MINS", 0L), email);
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
}
