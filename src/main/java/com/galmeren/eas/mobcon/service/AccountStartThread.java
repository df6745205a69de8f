/*
 * Walks every email in the accounts list and asks the CalendarReminderManager singleton to
 * schedule calendar reminders for each one. Emails that contain the character with code 31 are
 * skipped. The cursor and the database are both closed in finally, even when the query or a
 * scheduling call throws, and any exception ends the walk early.
 */
package com.galmeren.eas.mobcon.service;

import android.database.Cursor;

import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.db.AccountsListDatabase;

final class AccountStartThread extends Thread
{
	AccountStartThread(final PingService service)
	{
        this.service = service;
	}
	
	@Override
	public final void run()
	{
		final AccountsListDatabase userDatabase = new AccountsListDatabase(PingService.appContext);
		Cursor cursor = null;
		try
		{
			cursor = userDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST",new String[] { "EMAIL" });
			if(cursor.moveToFirst())
			{
				do
				{
					if(cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31)<0)
					{
						CalendarReminderManager.getInstance(PingService.appContext).scheduleReminders(cursor.getString(cursor.getColumnIndex("EMAIL")));
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch(Exception e){}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			
			userDatabase.close();
		}
	}

	final PingService service;
}
