/*
 * Counterpart of the start thread: walks each email in the accounts list and cancels its calendar
 * reminders, skipping emails that contain the character with code 31.
 */
package com.galmeren.eas.mobcon.service;

import android.database.Cursor;

import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.db.AccountsListDatabase;

final class AccountStopThread extends Thread
{
	AccountStopThread(final PingService service)
	{
        this.service = service;
	}
	
	@Override
	public final void run()
	{
		final AccountsListDatabase userDatabase = new AccountsListDatabase(PingService.appContext);
		try
		{
			Cursor cursor = userDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST",new String[] { "EMAIL" });
			if(cursor.moveToFirst())
			{
				do
				{
					if(cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31)<0)
					{
						CalendarReminderManager.getInstance(PingService.appContext).cancelReminders(cursor.getString(cursor.getColumnIndex("EMAIL")));
					}
				}
				while (cursor.moveToNext());
			}
			if( cursor != null )
				cursor.close();
		}
		catch(Exception e){}
		finally
		{
			// Runs even when the query or a cancel call throws, so the database handle is released
			// on every path.
			userDatabase.close();
		}
	}

	final PingService service;
}
