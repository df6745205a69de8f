/*
 * Clears the shared calendar state for one email and, when a stored calendar sync key other than
 * "0" is found, starts a background calendar reload. It works only if that account's settings
 * table has rows. All the state it changes is static in AppState or in the ConfigManager
 * singleton.
 */
package com.galmeren.eas.mobcon.service;

import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class AccountCalendarResetTask implements Runnable
{
	AccountCalendarResetTask(final PingService service, final String email)
	{
        this.service = service;
        this.email = email;
	}
	
	@Override
	public final void run()
	{
		int count=0;
		try
		{
			// A missing table or a failed count leaves count at 0, so accounts without stored
			// settings are not touched.
			count = service.accountDb.countRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(email));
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
				// The key checked below is read from AccountManager after this load, so this call
				// has to stay before the check.
				syncServerKey.loadCollectionState("Calendar", email);
				if(!AccountManager.getInstance().getCollectionSyncKey().trim().equals("0"))
				{
					CalendarLoader.loadInBackground(PingService.appContext, email);
					AppState.calendarReloaded = true;
				}
			} finally {
				// Closed in finally so the DAO is released even when the load or the key check
				// throws.
				syncServerKey.close();				
			}
		}
	}

	final PingService service;
	private final String email;
}
