/*
 * Alarm-driven receiver that decides, for each account, whether to start PingService or only rearm
 * a five-minute alarm. The account email travels as the intent's MIME type and category, and
 * onReceive reads it back with getType. It checks PingManager.accountPingEnabled and
 * HashUtil.cache, then either sends a CALL_PING or SCHEDULER intent to PingService or calls
 * scheduleAlarm. With no email, scheduleAlarm arms one alarm for each listed account whose
 * settings table has rows.
 */
package com.galmeren.eas.mobcon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;

public class Schedulereceiver  extends BroadcastReceiver {
	
	/**
	 * Arms a one-shot RTC_WAKEUP alarm 300000 ms (5 minutes) from now that broadcasts back to this
	 * receiver. A non-empty accountID arms one alarm for that account; a null or empty one arms an
	 * alarm for each listed email with a non-empty DB_EAS_ACCOUNT table.
	 */
	private static void scheduleAlarm (Context context,String accountID ){
		if((accountID != null)&&(accountID.length()>0)){
			long firstTime = Calendar.getInstance().getTimeInMillis();
			// Schedule the alarm!
			long frequency = 300000L;
			firstTime += frequency;
			Intent intent = new Intent (context,Schedulereceiver.class);
			// Type and category make intents for different emails unequal under
			// Intent.filterEquals. Each account therefore gets its own PendingIntent, even though
			// the request code is always 0.
			intent.setType(accountID);
			intent.addCategory(accountID);
 
			PendingIntent sender = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Wall-clock alarm that wakes the device: set at time t, it fires at t + 300000 ms,
			// and re-arming the same email's PendingIntent replaces the earlier alarm.
			am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
		}else{
		AccountsListDatabase userDatabase = new AccountsListDatabase(context);
		AccountDatabase  accountDatabase=new AccountDatabase(context);
		int count = 0;
        try {
        	
        	Cursor cursor = userDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST",new String[] { "EMAIL" });
            
        	if(cursor.moveToFirst())
	    	{
    			do 	
    			{
    				if(cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31)<0){
    	    			try{
    	    				// A failing count, for example when that email has no table, is
    	    				// treated as 0: that account gets no alarm and the loop continues.
    	    				count = accountDatabase.countRows("DB_EAS_ACCOUNT"+ HashUtil.hashOf(cursor.getString(cursor.getColumnIndex("EMAIL"))));
    	    			} catch(Exception e) {
    	    				count = 0;
    	    			}
    	    			if (count > 0)
    	    			{
    	    				long firstTime = Calendar.getInstance().getTimeInMillis();
    	    				// Schedule the alarm!
    	    				long frequency = 300000L;
    	    				firstTime += frequency;
    	    				Intent intent = new Intent (context,Schedulereceiver.class);
    	    				// Same type and category encoding as the single-account branch, so
    	    				// onReceive can recover this email with getType.
    	    				intent.setType(cursor.getString(cursor.getColumnIndex("EMAIL")));
    	    				intent.addCategory(cursor.getString(cursor.getColumnIndex("EMAIL")));
    	     
    	    				PendingIntent sender = PendingIntent.getBroadcast(context, 0,
    	    						intent, 0);
    	    				AlarmManager am = (AlarmManager) context
    	    						.getSystemService(Context.ALARM_SERVICE);
    	    				am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
    	    			
    	    			}
    	    			
    				}
    				
    			} while (cursor.moveToNext());
	    	}
			if(cursor!=null)
	        {
				cursor.close();
	        }
	    }
	    catch(Exception e)
	    {
	    	
	    }
	    finally
	    {
	    
	    	// Both databases are closed in finally, even when the query or an alarm call throws.
	    	userDatabase.close();
	    	accountDatabase.close();
	    }
		}

}
	
	@Override
	
    public void onReceive(Context context, Intent intent) {
		
		String receiveMessage = "in Schedulereceiver ############" + HashUtil.cache + PingManager.accountPingEnabled + intent.getAction();
		
	    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	     
	    PowerManager.WakeLock w = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync SSTAG");
	    // The timeout releases the lock by itself after 5 minutes if the finally below is never
	    // reached.
	    w.acquire(300000L);
	    
		try {
			
			// The account email comes from the MIME type that scheduleAlarm set.
			String accountID = intent.getType();
			

			// Accounts whose ping is enabled only get their alarm rearmed; the service is not
			// started for them.
			if (accountID != null && PingManager.accountPingEnabled.get(accountID)!=null && PingManager.accountPingEnabled.get(accountID)==Boolean.TRUE) 
			{
				
				scheduleAlarm(context,accountID);
				
			} else if ((accountID != null && HashUtil.cache.get(accountID) == null) || (HashUtil.cache.get(accountID) == Boolean.FALSE)) {
				
				// Reached when the email has no cache entry or its entry is FALSE; the email is
				// passed to PingService in the EMAIL extra.
				Intent pingIntent = new Intent();
				
				pingIntent.setClass(context, PingService.class);
				
				pingIntent.putExtra("EMAIL", accountID);
				
				// A CALL_PING broadcast also sets the static EASSync.enabled flag and is forwarded
				// as CALL_PING. Any other action, including none, is sent on as SCHEDULER.
				if(intent.getAction()!=null && intent.getAction().equals("CALL_PING"))
				{
					EASSync.enabled = true;
					
					pingIntent.setAction("CALL_PING");
					
				}
				else
					pingIntent.setAction("SCHEDULER");
				
				context.startService(pingIntent);
				
			} else {
				
				// For example, a TRUE cache entry for the email only rearms its alarm. A null
				// email that reaches this branch rearms every listed account.
				scheduleAlarm(context,accountID);
								
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the lock on every path, normally well before the 5-minute timeout.
			w.release();
		}
		
	}

}
