/*
 * Search form activity: it takes an event name, shows an alert for a blank entry, and otherwise
 * passes the trimmed text to SearchEventResult, closing itself when that screen returns. Around
 * this it runs a PIN-on-resume lock. onPause records pauseTime and sets the shared EASSync.paused
 * flag. onResume checks that flag and the first account row to decide whether to start
 * PausePinEntry, and a screen-off broadcast switches that check to its inactivity-only rule. A
 * remote-wipe broadcast, or a wiped state seen when a child result arrives, closes the activity.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;
import java.util.Date;

public class SearchEvent extends Activity {
	/**
	 * Copied from isFinishing() in onPause; onDestroy clears AppState.reminderActive only when the
	 * activity was not finishing at that point.
	 */
	private boolean finishing; 
	
	EditText eventNameField;
	static String searchText = "";
	
	/**
	 * Wall-clock milliseconds at the last onPause; onResume measures idle time from it.
	 */
	long pauseTime = 0;
	/**
	 * Set by a screen-off broadcast and cleared by the next onResume check, which then applies the
	 * inactivity-only rule.
	 */
	boolean skipPinCheck = false;
	Button searchButton, clearButton;
	static Context appContext;
	/**
	 * Registered in onResume for both screen on and screen off, but only screen off changes
	 * anything.
	 */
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
    
    
	/**
	 * Listens for the remote-wipe action from onResume until onStop; on receipt it drops the
	 * screen receiver and closes this screen.
	 */
	BroadcastReceiver wipeReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
        	try {
        		// unregisterReceiver throws when the receiver is not registered, so each such call
        		// is wrapped and the error is ignored.
        		unregisterReceiver(screenReceiver);
        	} catch (Exception ex) {}
        	
            finish();
		}
    };	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState); 
		// Cleared because EASSync.paused is shared between screens: the screen that started this
		// one set it in its own onPause, and if it stayed set, this screen's first onResume would
		// run the PIN check.
		EASSync.paused = false;
		
	    appContext = this;
	    
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.searchevent);
    	
        eventNameField = (EditText)findViewById(R.id.editTxtEventName);
        eventNameField.setHint(R.string.hint_event_name);
        searchButton = (Button)findViewById(R.id.btnGoSearchEvent);
        clearButton = (Button)findViewById(R.id.btnClearSearchEvent);
        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				searchEvent();
			}
		});
        clearButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				eventNameField.setText("");
			}
		});
	}

	/** Debug trace hook; it records nothing. */
	static void doLog() {
	}

	private void searchEvent()
	{
		// Looked up again on each search because the field is set to null once a search is
		// launched.
		eventNameField = (EditText)findViewById(R.id.editTxtEventName);
		searchText = eventNameField.getText().toString().trim();
		if (searchText.length() == 0) {
			String warning = getString(R.string.one_character_warning);
			AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).create();
			dialog.setTitle("Search Event");
			dialog.setMessage(warning);
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();
		} else {
			Intent searchEventResult = new Intent(appContext, SearchEventResult.class);
			searchEventResult.putExtra("SEARCH_TEXT", searchText);
			startActivityForResult(searchEventResult, 0);
			eventNameField = null;
		}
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

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
	        EASSync.paused = false; 
			// A wipe reported by PolicyManager takes precedence over any result: the screen
			// receiver is dropped and the activity closes.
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
				// When the result screen returns, an OK result is handed to whoever started this
				// screen, and this screen closes whatever the result; other request codes, such as
				// 25 from PausePinEntry, get only the paused reset above.
				case 0:
					if (resultCode == Activity.RESULT_OK)
						setResult(RESULT_OK);
					finish();
					break;
				}
			}
		} catch (Exception ex) {} 
	}
	
    protected void onPause() 
    {
    	super.onPause();
	    finishing = isFinishing();
		
        EASSync.paused = true; 
		
	    // The getTime/setTime pair leaves the instant unchanged, so pauseTime is simply the
	    // current time in milliseconds.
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

    	// True only if this screen's own onPause was the last to set the flag; onActivityResult
    	// runs before onResume when a child returns and clears it, so coming back from a child
    	// skips the check.
    	if (EASSync.paused)
        { 
            EASSync.paused = false;
            	
        	AccountDatabase accountDbHelper = new AccountDatabase(this);
        	Cursor accountMainCursor = null;
        	try
        	{
        		long timeoutMs = 0;
        		
        		// Only the first row of the account table named with the current key hash is read;
        		// an empty cursor makes the column reads throw, which lands in the catch and skips
        		// the check.
        		accountMainCursor = accountDbHelper.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());		        
        		accountMainCursor.moveToFirst();
        		
        		String lastLogin = accountMainCursor.getString(accountMainCursor.getColumnIndexOrThrow("LAST_LOGIN"));
        		int rememberPin = accountMainCursor.getInt(accountMainCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
        		int inactiveTime = accountMainCursor.getInt(accountMainCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
        		String serverType = accountMainCursor.getString(accountMainCursor.getColumnIndexOrThrow("SERVER_TYPE"));
        		
        		// A positive INACTIVE_TIME sets the timeout, in minutes when SERVER_TYPE is "2.5"
        		// and in seconds otherwise, so 5 gives 300000 ms or 5000 ms; otherwise a
        		// REMEMBER_PIN of 3 gives 180000 ms.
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
			    
			    // After a screen-off only elapsed time counts: a positive INACTIVE_TIME, or an
			    // INACTIVE_TIME of -1 with REMEMBER_PIN 1, 3 or 5, locks once elapsed time reaches
			    // the timeout.
			    if (skipPinCheck) 
			    {
			    	skipPinCheck = false;
			    	if ((inactiveTime > 0 && elapsedTime >= timeoutMs) || 
			        		(inactiveTime == -1 && elapsedTime >= timeoutMs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
			        {
		        		// Locking sets pinRequired, moves deviceWipeState to 3 only from -1, sets
		        		// devicePasswordExpiration to 1 and opens PausePinEntry under request code
		        		// 25.
		        		EASSync.pinRequired = true;
		        		if (EASSync.deviceWipeState == -1)
		        			EASSync.deviceWipeState = 3;
		    			EASSync.devicePasswordExpiration = 1;
				        startActivityForResult(new Intent(SearchEvent.this, PausePinEntry.class), 25);
			        } 
			    } 
			    else 
			    	if (rememberPin == 0 || (rememberPin == 24 && !lastLogin.equals(String.valueOf(now.get(Calendar.DATE)))) ||
			    		(elapsedTime >= timeoutMs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) 
			    	{
	            		// Reached without a screen-off when REMEMBER_PIN is 0, when it is 24 and
	            		// LAST_LOGIN differs from today's day of month, or when it is 1, 3 or 5
	            		// and the timeout has passed; for example, REMEMBER_PIN 1 with
	            		// INACTIVE_TIME 0 locks after 60000 ms idle.
	            		EASSync.pinRequired = true;
		        		if (EASSync.deviceWipeState == -1)
		        			EASSync.deviceWipeState = 3;
	        			EASSync.devicePasswordExpiration = 1;
				        startActivityForResult(new Intent(SearchEvent.this, PausePinEntry.class), 25);
			    	} 
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        		// Returns right after logging; the finally block still closes the cursor and the
        		// database helper.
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
    		// Only wipeReceiver is dropped on stop. screenReceiver stays registered until Back,
    		// wipe or destroy, so a screen-off while stopped still sets skipPinCheck.
    		unregisterReceiver(wipeReceiver);
    	} catch (Exception ex) {} 
	}    
}
