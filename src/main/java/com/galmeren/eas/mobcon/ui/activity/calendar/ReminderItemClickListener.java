/*
 * Opens the day event view for the reminder row that was tapped. The row's tag holds the event
 * server id and the tag of its first child holds the account email; both are stored on the
 * reminder view. The event is then looked up in that account's calendar table to get its start
 * time. If it is found, the day view starts with request code 3; if not, a not-present dialog is
 * shown. The database is closed on every path after it opens.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;

final class ReminderItemClickListener implements AdapterView.OnItemClickListener {
    final CalendarReminderView reminderView;

    ReminderItemClickListener(CalendarReminderView reminderView) {
        this.reminderView = reminderView;
    }

	             @Override
	             public final void onItemClick(AdapterView parent, View v, int position, long id)
	             {

                 	LinearLayout row = (LinearLayout)v;
                 	TextView emailAddrView = (TextView)  row.getChildAt(0);
                 	// The row must be a LinearLayout whose child 0 is a TextView tagged with the
                 	// account email, and the row itself must be tagged with the server id; a
                 	// missing tag throws before the database is opened.
                 	reminderView.accountEmail = emailAddrView.getTag().toString();
                 	reminderView.selectedServerId = row.getTag().toString();
                 	
                 	CalendarDatabase calDB = new CalendarDatabase(reminderView.hostContext);
                 	Cursor data = null;
            		try
    				{
                 		StringBuffer sb = new StringBuffer();
                    	// The table name is DB_EAS_CALENDAR_MAIN followed by HashUtil.hashOf of
                    	// the account email, so each account reads its own table.
                    	data = calDB.queryByColumn("DB_EAS_CALENDAR_MAIN"+HashUtil.hashOf(reminderView.accountEmail), "SERVERID", reminderView.selectedServerId);
                    	// Only the first matching row is used.
                    	if(data.moveToFirst()){
                    		Intent dayEventView = new Intent(reminderView.hostContext, CalendarDayEventView.class);
                    		dayEventView.putExtra("SELECTED_SERVERID",reminderView.selectedServerId);
                    		// getColumnIndexOrThrow throws if STARTTIME is absent, and that
                    		// exception ends up in the catch below.
                    		dayEventView.putExtra("SELECTED_DATE",data.getString(data.getColumnIndexOrThrow("STARTTIME")));
                    		dayEventView.putExtra("REM_VIEW", true);
                    		dayEventView.putExtra("EMAIL", reminderView.accountEmail);
                    		// The cursor is closed before the new activity starts.
                    		data.close();
                    		reminderView.startActivityForResult(dayEventView, 3);
                    	}
                    	else
                    	{
                    		if(data != null)
                    			data.close();
                    		// The string resource id event_not_present doubles as the dialog id.
                    		reminderView.showDialog(R.string.event_not_present);
                    		
                    	}
                    }
                       catch(Exception e)
                       {
                       	// Exceptions are only printed, and the user sees no dialog in that case.
                       	e.printStackTrace();
                       }
                       finally{
                    	     calDB.close();
                        }
                   }
    }
