/*
 * Runs after boot for every email in the accounts list, skipping those that contain the character
 * with code 31. For each email it clears that account's entry in the static sync-flag map, cancels
 * and restarts its sync schedule, and schedules its calendar reminders. A failure stops the walk
 * and is only printed; the database is closed in finally.
 */
package com.galmeren.eas.mobcon.service;

import android.database.Cursor;

import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.db.AccountsListDatabase;

final class BootSyncThread extends Thread
{
	BootSyncThread(final BootReceiver service)
	{
        this.receiver = service;
	}
	
	@Override
	public final void run()
	{
		AccountsListDatabase userDatabase = new AccountsListDatabase(BootReceiver.appContext);
	    try
	    {
	    	Cursor cursor = userDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST",new String[] { "EMAIL" });
	    	if(cursor.moveToFirst())
	    	{
	    			do 	
	    			{
	    				if(cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31)<0)
	    				{
	    					// Marks the account false in the shared static SyncScheduler.syncFlags
	    					// map before its schedule is rebuilt.
	    					SyncScheduler.syncFlags.put(cursor.getString(cursor.getColumnIndex("EMAIL")), false);

	    					// Cancel comes before start, so each account's schedule is rebuilt
	    					// from scratch after boot rather than added to an existing one.
	    					SyncScheduler.getInstance(BootReceiver.appContext,cursor.getString(cursor.getColumnIndex("EMAIL"))).cancelSchedule(cursor.getString(cursor.getColumnIndex("EMAIL")));
	    					SyncScheduler.getInstance(BootReceiver.appContext,cursor.getString(cursor.getColumnIndex("EMAIL"))).startSyncLocked(cursor.getString(cursor.getColumnIndex("EMAIL")));
	    					
	        				CalendarReminderManager.getInstance(BootReceiver.appContext).scheduleReminders(cursor.getString(cursor.getColumnIndex("EMAIL")));
	    				}
	    				
	    			} while (cursor.moveToNext());
	    	}
			if(cursor!=null)
				cursor.close();
	    }
	    catch (Exception e)
	    {
			e.printStackTrace();
		}
	    finally
	    {
	    	userDatabase.close();
	    }
	    
		
	}

	final BootReceiver receiver;
}
