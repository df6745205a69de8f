/*
 * Starts pinging for every email in the accounts list in turn, all on this one background thread.
 * If starting one account throws, it falls back to restartPing for that email and the loop moves
 * on to the next row. Errors outside the per-row handling, such as a failed query, are swallowed
 * by the outer catch.
 */
package com.galmeren.eas.mobcon.service;

import android.database.Cursor;

import com.galmeren.eas.db.AccountsListDatabase;

final class AccountSyncThread extends Thread
{
	AccountSyncThread(final PingService service)
	{
        this.service = service;
	}
	
	@Override
	public final void run()
	{
		try
		{
			final AccountsListDatabase userDatabase = new AccountsListDatabase(service.getApplicationContext());
			try
			{
				Cursor  cursor = userDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST",new String[] { "EMAIL" });
				if(cursor.moveToFirst())
				{
					String email=null;
					do
					{
						if(cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31)<0)
						{
						// Reset on each row so that a failure before the read cannot restart the
						// previous row's email.
						email = null;
						try{
							email = cursor.getString(cursor.getColumnIndex("EMAIL"));
							service.startPing(email);
						}
						catch (IllegalStateException e){
							if(email!=null)
								service.restartPing(email);
						}
						catch (Exception e){
							e.printStackTrace();
							PingService.log("Exception##: " + e.getMessage());
							if(email!=null)
								service.restartPing(email);
						}}
					} while (cursor.moveToNext());
				}
				if(cursor!=null)
					cursor.close();
			}
			finally
			{
				// Closed in finally so the accounts database is released even if the loop throws.
				userDatabase.close();
			}
		}
		catch(Exception e)
		{
		}
	}

	final PingService service;
}
