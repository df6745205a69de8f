/*
 * Result list for an event-title search. onCreate reads SEARCH_TEXT, and loadEvents queries
 * CalendarDatabase by that title under HashUtil.defaultKey, adds one row per match and stores each
 * row's SERVERID in serverIds by cursor position. A click, or Enter or the centre key on the
 * selected row, passes that index to openEvent, which opens CalendarDayEventView; an OK result
 * from it is passed back up and the list is rebuilt. Pause, resume and receiver handling apply the
 * same PIN-on-resume lock as the search form.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;
import java.util.Date;

public class SearchEventResult extends Activity {
    private boolean finishing;
	/**
	 * Closed at the end of loadEvents, after the rows have been built from strings already read
	 * out of it.
	 */
	Cursor resultCursor;
	/**
	 * Parallel to the list rows, so entry i is the SERVERID of row i; its length is 0 when nothing
	 * matched, which the selection and key handlers test before indexing.
	 */
	String[] serverIds;
	String searchText = "";
	/**
	 * Row position last reported by the list's item-selected listener and used by the Enter and
	 * centre keys; reset to 0 on each load.
	 */
	int selectedIndex = 0;
	
	long pauseTime = 0;
	boolean skipPinCheck = false;
	BroadcastReceiver screenReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!AppState.notificationActive)
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
					skipPinCheck = true;
		}
    };		
    
    
	BroadcastReceiver wipeReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
        	try {
        		unregisterReceiver(screenReceiver);
        	} catch (Exception ex) {}
        	
            finish();
		}
    };	
    
    
	
	Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		EASSync.paused = false;
	    appContext = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_event_view);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        	searchText = extras.getString("SEARCH_TEXT");
        
        loadEvents();
    }

    private void loadEvents()
	{
    	CalendarDatabase calendarDbHelper = new CalendarDatabase(appContext);
    	try
    	{
        	EventListAdapter list = new EventListAdapter();
    		ListView calendarListView = (ListView)findViewById(R.id.listEventSearch);
    		calendarListView.setCacheColorHint(0);
        
    		resultCursor = calendarDbHelper.queryMainByTitle(searchText, HashUtil.defaultKey);
    		// Sized from the count before the loop, so every cursor position has a slot; 3 matches
    		// give slots 0 to 2 and rows carrying indexes 0 to 2.
    		serverIds = new String[resultCursor.getCount()];
    		selectedIndex = 0;
    		if (resultCursor.moveToFirst()) {
	    		do {
		        	int index = resultCursor.getPosition();
		        	serverIds[index] = resultCursor.getString(resultCursor.getColumnIndexOrThrow("SERVERID"));		        	
	    			String title = resultCursor.getString(resultCursor.getColumnIndexOrThrow("TITLE"));
	    			String description = resultCursor.getString(resultCursor.getColumnIndexOrThrow("REMINDER"));
				    String eventStatus = resultCursor.getString(resultCursor.getColumnIndexOrThrow("EVENT_STATUS"));
	    			
		        	// The row carries its cursor position, which the click listener passes back to
		        	// openEvent to pick the matching serverIds entry.
		        	CalendarEventListView calendarEventListView = new CalendarEventListView(appContext, title, description, eventStatus, index);
		        	calendarEventListView.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
				        	openEvent(((CalendarEventListView)v).getIndex());
						}
					});
		        	list.addItem(calendarEventListView);
	    		} while (resultCursor.moveToNext());
    		} else {
	        	// With no match a single message row is shown; it has no click listener and
	        	// serverIds stays empty.
	        	CalendarEventListView calendarEventListView = new CalendarEventListView(appContext, appContext.getResources().getString(R.string.calendar_no_result));
	        	list.addItem(calendarEventListView);    			
    		}
    		
    		calendarListView.setAdapter(list);
    		
    		calendarListView.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
    		    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
    		    	// Ignored while there are no results, so the message row cannot change
    		    	// selectedIndex.
    		    	if (serverIds != null && serverIds.length > 0) 
    		    		selectedIndex = position;
    		    }

    		    public void onNothingSelected(AdapterView adapterView)
    		    {
    		    }
    		});
    		calendarListView.setFocusable(true);
    		    		
    		resultCursor.close();
    	}
    	catch (Exception e)
    	{
    		// A failure is only logged, so the list keeps whatever adapter it had before this
    		// call.
    		e.printStackTrace();
    	}
    	finally
    	{
    		calendarDbHelper.close();
    	}
	}
    
    /**
     * Opens the given serverIds entry under the default key with request code 0; the index must
     * lie within serverIds.
     */
    final void openEvent(int selectedIndex) {
		String serverId = serverIds[selectedIndex];
		
		
		Intent calendarEventView = new Intent(appContext, CalendarDayEventView.class);
    	calendarEventView.putExtra("SEARCH_SERVERID", serverId);
    	calendarEventView.putExtra("EMAIL", HashUtil.defaultKey);
        startActivityForResult(calendarEventView, 0);
    }
	
	@Override
	protected void onDestroy() 
	{
		if (!finishing)
			AppState.reminderActive = false;
		try {
    		unregisterReceiver(screenReceiver);
    	} catch (Exception ex) {} 
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
	    	try {
	    		unregisterReceiver(screenReceiver);
	    	} catch (Exception ex) {} 
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg)
	{
		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Enter and the centre key are consumed even with no results; with results they open
			// the last selected row.
			if (serverIds != null && serverIds.length > 0) {
				openEvent(selectedIndex);
			}
			handled = true;
			break;
	    default: 
	    	handled = super.onKeyUp(keyCode, msg);
		}
		
		return handled;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
	        EASSync.paused = false; 
			// Once PolicyManager reports a wipe, results are ignored and the screen closes.
			if (PolicyManager.deviceWiped)
			{
	        	try {
	        		unregisterReceiver(screenReceiver);
	        	} catch (Exception ex) {} 
	        	
	            finish();
			}
			else
			{
				switch (requestCode) {
				case 0:
					// An OK from the event screen is returned to the screen that started this one,
					// and the list is queried again; any other result leaves the list as it is.
					if (resultCode == Activity.RESULT_OK) {
						setResult(RESULT_OK);
						loadEvents();
					}
					break;
				}
			}
		} catch (Exception ex) {} 
	}

    protected void onPause() 
    {
    	super.onPause();
	    // Read by onDestroy, which clears AppState.reminderActive only when this pause was not
	    // part of finishing.
	    finishing = isFinishing();
		
        EASSync.paused = true; 
		
	    Calendar now = Calendar.getInstance(); 
	    Date nowDate = now.getTime();
        now.setTime(nowDate);
        // Wall-clock time of this pause; onResume compares against it.
        pauseTime = now.getTimeInMillis();
    }
	
    protected void onResume() 
    {
    	super.onResume(); 

    	IntentFilter filter = new IntentFilter("com.galmeren.eas.remotewipe");
        registerReceiver(wipeReceiver, filter);

        // Dropped first, so each resume does not add its filters again.
        try {
        	unregisterReceiver(screenReceiver);
        } catch (Exception ex) {} 
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);    

        filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);    

    	// Set by this screen's onPause and cleared by onCreate and onActivityResult, so only a
    	// plain return from the background runs the check.
    	if (EASSync.paused)
        { 
            EASSync.paused = false;
            	
        	AccountDatabase accountDbHelper = new AccountDatabase(this);
        	Cursor accountMainCursor = null;
        	try
        	{
        		long timeoutMs = 0;
        		
        		accountMainCursor = accountDbHelper.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());		        
        		accountMainCursor.moveToFirst();
        		
        		String lastLogin = accountMainCursor.getString(accountMainCursor.getColumnIndexOrThrow("LAST_LOGIN"));
        		int rememberPin = accountMainCursor.getInt(accountMainCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
        		int inactiveTime = accountMainCursor.getInt(accountMainCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
        		String serverType = accountMainCursor.getString(accountMainCursor.getColumnIndexOrThrow("SERVER_TYPE"));
        		
        		// For example, INACTIVE_TIME 2 gives 120000 ms on a "2.5" server and 2000 ms
        		// otherwise; with INACTIVE_TIME at 0 or below, REMEMBER_PIN 5 gives 300000 ms.
        		if (inactiveTime > 0)
        			if (serverType.equals("2.5"))
        				timeoutMs = inactiveTime * 60 * 1000;
        			else
        				timeoutMs = inactiveTime * 1000;
        		else 
        			if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)
        				timeoutMs = rememberPin * 60 * 1000;
        		
        		accountMainCursor.close();  
        		
			    Calendar now = Calendar.getInstance(); 
			    long elapsedTime = now.getTimeInMillis() - pauseTime;
			    
			    // A screen-off since the last resume is consumed here and switches to the
			    // time-only test: INACTIVE_TIME 2 on a server other than "2.5" locks after 2000
			    // ms, while REMEMBER_PIN 0 with INACTIVE_TIME 0 does not lock on this path.
			    if (skipPinCheck) 
			    {
			    	skipPinCheck = false;
			    	if ((inactiveTime > 0 && elapsedTime >= timeoutMs) || 
			        		(inactiveTime == -1 && elapsedTime >= timeoutMs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
			        {
		        		EASSync.pinRequired = true;
		        		if (EASSync.deviceWipeState == -1)
		        			EASSync.deviceWipeState = 3;
		    			EASSync.devicePasswordExpiration = 1;
				        startActivityForResult(new Intent(SearchEventResult.this, PausePinEntry.class), 25);
			        } 
			    } 
			    else 
			    	if (rememberPin == 0 || (rememberPin == 24 && !lastLogin.equals(String.valueOf(now.get(Calendar.DATE)))) ||
			    		(elapsedTime >= timeoutMs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) 
			    	{
	            		// On the lock path, deviceWipeState is moved to 3 only from -1 and other
	            		// values are kept, then PausePinEntry opens under request code 25, which
	            		// onActivityResult handles only through the paused reset and the wipe
	            		// check.
	            		EASSync.pinRequired = true;
		        		if (EASSync.deviceWipeState == -1)
		        			EASSync.deviceWipeState = 3;
	        			EASSync.devicePasswordExpiration = 1;
				        startActivityForResult(new Intent(SearchEventResult.this, PausePinEntry.class), 25);
			    	} 
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        		// The finally block still runs after this return and releases the cursor and the
        		// helper.
        		return; 
        	}
        	finally
        	{
        		if (accountMainCursor != null)
        			accountMainCursor.close();
        		accountDbHelper.close();
        	}
        }
    }
    
    
	@Override
	protected void onStop() {
		super.onStop();
    	try {
    		unregisterReceiver(wipeReceiver);
    	} catch (Exception ex) {} 
	}    
}
