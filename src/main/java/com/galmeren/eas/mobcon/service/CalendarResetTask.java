/*
 * Performs the same calendar reset as the per-email task, but for the email the service holds.
 * That email is read from service.email each time run executes, not fixed when the task is built.
 */
package com.galmeren.eas.mobcon.service;

import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class CalendarResetTask implements Runnable
{
	CalendarResetTask(final PingService service)
	{
        this.service = service;
	}
	
	@Override
	public final void run()
	{
		int count=0;
		try
		{
			// A missing account table makes the count fail; count stays 0 and nothing is reset.
			count = service.accountDb.countRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(service.email));
		}
		catch(Exception e){}
		if(count > 0)
		{
			PingService.log("in ACTION_RESET_CALENDAR_TIMEZONE");
			AppState.calendarSyncKey = "";
			AppState.calendarEvents = null;
			AppState.calendarTimeZone = "";
			ConfigManager.getInstance(PingService.appContext).reset();
			SyncKeyDao syncServerKey = new SyncKeyDao(PingService.appContext);

			try {
				syncServerKey.loadCollectionState("Calendar", service.email);
				// The key is trimmed before the comparison, so " 0 " also skips the reload. Any
				// other value, for example "12", triggers a background reload and sets the
				// reloaded flag.
				if(!AccountManager.getInstance().getCollectionSyncKey().trim().equals("0"))
				{
					CalendarLoader.loadInBackground(PingService.appContext, service.email);
					AppState.calendarReloaded = true;
				}
			} finally {
				syncServerKey.close();				
			}
		}
	}

	final PingService service;
}
