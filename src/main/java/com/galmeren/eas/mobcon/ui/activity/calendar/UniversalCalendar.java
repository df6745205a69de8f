/*
 * Shows one combined event list across all accounts kept in the ACCOUNTS shared preferences.
 * onCreate first starts ProgressView with request code 9 and then a
 * UniversalCalendarRefreshThread. refreshCalendar passes loadEvents to the UI thread, where
 * CalendarDatabase is queried once per account value with an empty title and rows are numbered
 * continuously across accounts. Pause and resume handling applies the same PIN-on-resume lock as
 * the search screens, and UniversalCalendarCloseReceiver supplies the wipe receiver.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

public class UniversalCalendar extends Activity {
    private boolean finishing;
	/**
	 * Reused for each account's query in turn; each cursor is closed before the next query opens.
	 */
	Cursor resultCursor;
	Handler progressHandler = new UniversalCalendarHandler(this);
	String searchText = "";
	
	long pauseTime = 0;
	boolean skipPinCheck = false;
	Context appContext;
	int eventCount = 0;
	
    /**
     * Returns every value in the ACCOUNTS preferences, in the map's iteration order, as a raw
     * Vector; a failing entry is skipped, and a failure reading the preferences returns whatever
     * was gathered, possibly an empty Vector.
     */
    final Vector getAccountValues()
    {
    	Vector accountValues = new Vector();
    	try
    	{
	    	// Mode 0 is private mode; only the values are kept and the keys are dropped.
	    	Map<String, ?> keys = appContext.getSharedPreferences("ACCOUNTS", 0).getAll();	    	 
        
	        for(Map.Entry<String, ?> entry : keys.entrySet()) 
	        {
	            try 
	            {
	            	accountValues.add(entry.getValue());
	            } 
	            catch (IllegalStateException ise) 
	            { 
	            } 
	            catch (Exception ex) 
	            {  
	            	ex.printStackTrace();
	                String error = "Exception##: " + ex.getMessage();  
	            }
	        }	
    	}
    	catch (Exception ex)
    	{
    		
    	}
    	return accountValues;
    }

    /** Builds the list on the UI thread (UniversalCalendarRefreshThread runs on a thread of its own). */
    void refreshCalendar() {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			loadEvents();
    		}
    	});
    }

    // lists the events of every stored account
    void loadEvents()
	{
    	CalendarDatabase calendarDbHelper = new CalendarDatabase(appContext);
    	try
    	{
        	EventListAdapter list = new EventListAdapter();
    		ListView calendarListView = (ListView)findViewById(R.id.listEventSearch);
    		calendarListView.setCacheColorHint(0);
    		
    		Vector accounts = getAccountValues();
    		// size counts down while accountIndex counts up, so each account is queried exactly
    		// once; with 2 accounts holding 3 and 2 events, the rows get indexes 0 to 4.
    		int size = accounts.size();
    		if (size > 0) {
    			int accountIndex = 0;
    			int eventIndex = 0;
    			for (; size > 0; size--) {
    				resultCursor = calendarDbHelper.queryMainByTitle("", accounts.elementAt(accountIndex).toString());
    				if (resultCursor.moveToFirst()) {
    					do {
			    			String title = resultCursor.getString(resultCursor.getColumnIndexOrThrow("TITLE"));
			    			String description = resultCursor.getString(resultCursor.getColumnIndexOrThrow("REMINDER"));
						    String eventStatus = resultCursor.getString(resultCursor.getColumnIndexOrThrow("EVENT_STATUS"));
						    list.addItem(new CalendarEventListView(appContext, title, description, eventStatus, eventIndex));
						    // eventIndex is not reset between accounts, so row indexes stay unique
						    // across the whole list.
						    eventIndex++;
    					} while (resultCursor.moveToNext());
    				}
    				resultCursor.close();
    				accountIndex++;
    			}
    		} else {
    			// With no stored account, a single row with empty text is shown.
    			list.addItem(new CalendarEventListView(appContext, ""));
    		}
    		
    		calendarListView.setAdapter(list);
    		calendarListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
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
    		// Any failure, including a query error part way through, is logged, and the list keeps
    		// whatever adapter it had before.
    		e.printStackTrace();
    	}
    	finally
    	{
    		calendarDbHelper.close();
    	}
	}
	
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
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		EASSync.paused = false;
	    appContext = this;
        
        // The progress screen is started under request code 9 before the layout is set;
        // onActivityResult does not look at request codes.
        Intent progressViewIntent = new Intent(getApplicationContext(), ProgressView.class);
	    progressViewIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
	    progressViewIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(progressViewIntent, 9);
        
		
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_event_view);
        
        TextView label = (TextView)findViewById(R.id.lblSearchEventView);
        label.setText("Universal Calendar");
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        	searchText = extras.getString("SEARCH_TEXT");
        
        // Started after setContentView because loadEvents looks up its ListView in this layout.
        new UniversalCalendarRefreshThread(this).start();
        
    }

 
	/**
	 * Field initialisers run at construction, so this receiver exists before onResume first
	 * registers it for the remote-wipe action; onStop drops it.
	 */
	BroadcastReceiver wipeReceiver = new UniversalCalendarCloseReceiver(this);    
	
	@Override
	protected void onDestroy() 
	{
		// finishing is the isFinishing() value saved in onPause; a destroy not preceded by a
		// finishing pause clears AppState.reminderActive.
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
	    	// Back drops the screen receiver before the key is passed on to the default handling.
	    	try {
	    		unregisterReceiver(screenReceiver);
	    	} catch (Exception ex) {} 
		}
		return super.onKeyDown(keyCode, msg);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
	        EASSync.paused = false; 
			// With no request-code handling, returning from ProgressView or PausePinEntry only
			// clears EASSync.paused, unless a wipe closes the screen.
			if (PolicyManager.deviceWiped)
			{
	        	try {
	        		unregisterReceiver(screenReceiver);
	        	} catch (Exception ex) {} 
	        	
	            finish();
			}
		} catch (Exception ex) {} 
	}

    protected void onPause() 
    {
    	super.onPause();
	    finishing = isFinishing();
		
        // Shared flag: the next onResume that still finds it set runs the PIN check.
        EASSync.paused = true; 
		
	    Calendar now = Calendar.getInstance(); 
	    Date nowDate = now.getTime();
        now.setTime(nowDate);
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

    	// Runs only when neither onCreate nor onActivityResult has cleared the flag since the last
    	// onPause.
    	if (EASSync.paused)
        { 
            EASSync.paused = false;
            	
        	AccountDatabase accountDbHelper = new AccountDatabase(this);
        	Cursor accountMainCursor = null;
        	try
        	{
        		long timeoutMs = 0;
        		
        		// The first account row supplies LAST_LOGIN, REMEMBER_PIN, INACTIVE_TIME and
        		// SERVER_TYPE; a missing column or an empty table throws into the catch, and no
        		// PIN is asked for.
        		accountMainCursor = accountDbHelper.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());		        
        		accountMainCursor.moveToFirst();
        		
        		String lastLogin = accountMainCursor.getString(accountMainCursor.getColumnIndexOrThrow("LAST_LOGIN"));
        		int rememberPin = accountMainCursor.getInt(accountMainCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
        		int inactiveTime = accountMainCursor.getInt(accountMainCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
        		String serverType = accountMainCursor.getString(accountMainCursor.getColumnIndexOrThrow("SERVER_TYPE"));
        		
        		// INACTIVE_TIME 10 gives 600000 ms when SERVER_TYPE is "2.5" and 10000 ms
        		// otherwise; if INACTIVE_TIME is not positive, REMEMBER_PIN 1 gives 60000 ms.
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
			    
			    // After a screen-off, the day-of-month rule and the REMEMBER_PIN 0 rule are
			    // skipped and only the elapsed-time tests apply.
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
				        startActivityForResult(new Intent(UniversalCalendar.this, PausePinEntry.class), 25);
			        } 
			    } 
			    else 
			    	if (rememberPin == 0 || (rememberPin == 24 && !lastLogin.equals(String.valueOf(now.get(Calendar.DATE)))) ||
			    		(elapsedTime >= timeoutMs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) 
			    	{
	            		// On the normal path, REMEMBER_PIN 24 compares LAST_LOGIN with the day of
	            		// month as text, so a LAST_LOGIN of "7" locks on any day other than the
	            		// 7th; REMEMBER_PIN 0 locks on every checked resume.
	            		EASSync.pinRequired = true;
		        		if (EASSync.deviceWipeState == -1)
		        			EASSync.deviceWipeState = 3;
	        			EASSync.devicePasswordExpiration = 1;
				        startActivityForResult(new Intent(UniversalCalendar.this, PausePinEntry.class), 25);
			    	} 
        	}
        	catch (Exception e)
        	{
        		// Logged only; the finally block still closes both database objects.
        		e.printStackTrace();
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
