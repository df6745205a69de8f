/*
 * Handles the OK button of alerts from SyncController.showAlert, where the alert title arrives as
 * viewName. On a wiped device it finishes the activity; otherwise a DayView title loads the
 * calendar cache date and opens CalendarDayView for AppState.dayViewDate under request code 1, and
 * any other title does nothing. loadInitSyncDate is also reached through
 * SyncController.resetPending; it writes its result to AppState.iCalendarCacheDate and uses the
 * controller's initSync fields as scratch space.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;

final class SyncDialogClickListener implements android.content.DialogInterface.OnClickListener
{
    
	final SyncController controller;
	private final String viewName;
	
	SyncDialogClickListener(SyncController controller, String viewName)
	{
		super();
		this.controller = controller;
		this.viewName = viewName;
	}
	
	public final void onClick( DialogInterface dialog, int whichButton )
	{
		if(PolicyManager.deviceWiped)
		{
			controller.activity.finish();
		}
		else
		{
			
			if(viewName.equals("DayView"))
			{
		    	loadInitSyncDate(this.controller);
		    	
				AppState.dayViewRequested = true;
				
				Intent intent = new Intent(this.controller.appContext, CalendarDayView.class);
				intent.putExtra("DAY_VIEW_DATE", AppState.dayViewDate);
				this.controller.activity.startActivityForResult(intent,1);		
			}
		}
	}	
	
    /**
     * Scans every sync key row for the default key; if several rows are named Calendar, the last
     * one read wins. With no Calendar row or an empty value, iCalendarCacheDate is left as it was.
     */
    static void loadInitSyncDate(SyncController controller)
    {
		SyncKeyDao dao = new SyncKeyDao(controller.activity.getApplicationContext());
		try
		{
			Cursor cursor = dao.querySyncKeys(HashUtil.defaultKey);
			if(cursor.moveToFirst())
			{	
				do
				{
					String folderId = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME"));
					if(folderId.equals("Calendar"))
					{
						controller.initSyncDate = cursor.getString(cursor.getColumnIndexOrThrow("INIT_SYNC"));
					}					
				}while(cursor.moveToNext());
			}
			cursor.close();
			
			String msg = "GMT initSyncDate:"+controller.initSyncDate;
			
			if((controller.initSyncDate != null) && !controller.initSyncDate.equals(""))
			{
				// The stored value is converted to local time, and its first eight characters are
				// then read as year, month and day.
				controller.initSyncDate = ConfigManager.getInstance(controller.appContext).convertTime(ConfigManager.getInstance(controller.appContext).parseTime(controller.initSyncDate),false,controller.initSyncDate);
				msg = "Local initSyncDate:"+controller.initSyncDate;	
				
				controller.initSyncCalendar = Calendar.getInstance();
			    controller.initSyncYear  = Integer.parseInt(controller.initSyncDate.substring(0,4));
			    controller.initSyncMonth = Integer.parseInt(controller.initSyncDate.substring(4,6));
			    // Calendar months are zero-based, so the parsed month is lowered by one here and
			    // raised again after the step back.
			    controller.initSyncMonth--;
			    controller.initSyncDay   = Integer.parseInt(controller.initSyncDate.substring(6,8));			    			    								
				controller.initSyncCalendar.set(controller.initSyncYear, controller.initSyncMonth, controller.initSyncDay);
				
				// Steps back one month; Calendar.add clamps the day when needed, so a 31st in
				// March becomes the last day of February. Example: year Y, month 01, day 15 gives
				// year Y-1, month 12, day 15, so the result is Y-1 followed by 1215T000000Z.
				controller.initSyncCalendar.add(Calendar.MONTH, -1);
				
				AppState.iCalendarCacheDate = controller.initSyncCalendar.get(Calendar.YEAR)+"";
				controller.initSyncMonth = controller.initSyncCalendar.get(Calendar.MONTH);
				controller.initSyncMonth++;
				// Month and day are padded to two digits so the date part always has eight digits
				// before the suffix.
				if(controller.initSyncMonth < 10)
				{
					AppState.iCalendarCacheDate += "0"; 
				}
				AppState.iCalendarCacheDate += controller.initSyncMonth;
				
				controller.initSyncDay = controller.initSyncCalendar.get(Calendar.DATE);
				if(controller.initSyncDay < 10)
				{
					AppState.iCalendarCacheDate += "0";
				}
				AppState.iCalendarCacheDate += controller.initSyncDay;					
				AppState.iCalendarCacheDate += "T000000Z";
				
				
				msg = "StringUtil.iCalendarCacheDate::"+AppState.iCalendarCacheDate;
				
				// The scratch fields are cleared after use, and also when parsing or the database
				// read fails below.
				controller.initSyncDate = null;
				controller.initSyncCalendar = null;
			}									
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			controller.initSyncDate = null;
			controller.initSyncCalendar = null;

		}
		finally
		{
			dao.close();
		}
    }
}
