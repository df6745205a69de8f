/*
 * Runs on its own thread under a partial wake lock. When loadAccount is true it first reads the
 * settings row for the service's current email into an Account, field by field. It then marks a
 * ping restart as pending and calls restartPing for that email. The wake lock keeps the CPU
 * running for the whole run and is released in the outer finally, whatever fails inside.
 */
package com.galmeren.eas.mobcon.service;

import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class AccountLoadThread extends Thread
{
	AccountLoadThread(final PingService service, final boolean loadAccount)
	{
        this.service = service;
        this.loadAccount = loadAccount;
	}
	
	@Override
	public final void run()
	{
		final PowerManager pm = (PowerManager)PingService.appContext.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock w = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync SSTAG");
		w.acquire();
		try
		{
			
			if(loadAccount)
			{
				Account account = new Account();
				Cursor cursor = null;
				try
				{
					// Each account's settings live in a table named DB_EAS_ACCOUNT plus the hash
					// of its email. If the table or the row is missing, the exception is caught
					// here and the restart below still runs.
					cursor  = service.accountDb.getSettings("DB_EAS_ACCOUNT" + HashUtil.hashOf(service.email));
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
						
						// CONTACT_NATIVE is read in its own try, so a table without that column,
						// where getColumnIndexOrThrow throws IllegalArgumentException, still gives
						// all the other fields.
						try{
							account.setContactNative(cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
						} catch (IllegalArgumentException e) {}
					}
					cursor.close();
					service.getString(R.string.android_version);
				} catch (Exception e) {}
				finally
				{
					// Needed only when an exception skipped the close above; an already closed
					// cursor is left alone.
					if (cursor != null && !cursor.isClosed()) cursor.close();
				}
			}
			// Reached whether or not the settings read worked, because its exceptions are caught
			// inside.
			AppState.pingRestartPending = true;
			service.restartPing(service.email);
		}
		catch (IllegalStateException e){}
		catch (Exception e){}
		finally
		{
			// Released in finally so the wake lock cannot stay held after a failed restart.
			w.release();
		}
	}
	
	final PingService service;
	/**
	 * When false, the settings read is skipped and only the ping restart happens.
	 */
	private final boolean loadAccount;
}
