/*
 * Handles a date change for one email on a background thread kept running by a partial wake lock.
 * If the intent carries DATE_CHANGED=true, it first reads that account's settings row into an
 * Account. After that it marks a ping restart as pending and restarts pinging for the email. The
 * wake lock is released in the outer finally whatever happens.
 */
package com.galmeren.eas.mobcon.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class DateChangedThread extends Thread
{
	DateChangedThread(final PingService service, final Intent intent, final String email)
	{
        this.service = service;
        this.intent = intent;
        this.email = email;
	}
	
	@Override
	public final void run()
	{
		final PowerManager pm = (PowerManager)PingService.appContext.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock w = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync SSTAG");
		w.acquire();
		try
		{
			// The extra defaults to false, so an intent without it skips the settings read and
			// goes straight to the restart.
			if (intent.getBooleanExtra("DATE_CHANGED", false))
			{
				Account account = new Account();
				Cursor cursor = null;
				try
				{
					// Settings sit in the table DB_EAS_ACCOUNT plus the hash of the email. A
					// missing table or an empty cursor throws, and the exception is caught just
					// below.
					cursor  = service.accountDb.getSettings("DB_EAS_ACCOUNT" + HashUtil.hashOf(email));
					cursor.moveToFirst();
					{
						account.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
						account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
						account.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
						account.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
						account.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
						account.setServerType(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
						account.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
						account.setIgnoreSsl(cursor.getInt(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
						account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
						account.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
						account.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
						account.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
						
						// Read separately, so a table without CONTACT_NATIVE only loses that one
						// field instead of aborting the read.
						try{
							account.setContactNative(cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
						} catch (IllegalArgumentException e) {}
					}
					cursor.close();
					service.getString(R.string.android_version);
				} catch (Exception e) {}
				finally
				{
					// Closes the cursor only on paths where an exception skipped the earlier
					// close.
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}
			}
			// Reached even when the settings read fails, since its exceptions are caught inside.
			AppState.pingRestartPending = true;
			service.restartPing(email);
		}
		catch (IllegalStateException e){}
		catch (Exception e){}
		finally
		{
			// Released in finally so the wake lock is never kept after an exception.
			w.release();
		}
	}
	
	final PingService service;
	private final Intent intent;
	private final String email;
}
