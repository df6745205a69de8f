/*
 * Lets the user write a new quick message or edit an existing one, chosen by the ACTION extra (0
 * new, 1 edit). The message text and id from SELECTED_MSG and SELECTED_ID go to the save listener.
 * onPause sets EASSync.paused and records the pause time, and onResume uses both with the stored
 * PIN settings to decide whether PausePinEntry must be shown. Any activity result clears the
 * paused flag and closes the screen after a wipe. The wipe and screen receivers are added in
 * onResume and removed in onStop, on Back, on destroy or when they fire.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;

public class AddEditQuickMessages extends Activity
{
	EditText messageEdit;
	
	Button saveButton;
	Button cancelButton;
	int actionType;	
	
	TextView titleView;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	static Context activeInstance;
	/**
	 * The value of isFinishing() at the last pause.
	 */
	private boolean finishingOnPause;
	
	long pausedAt = 0;
	/**
	 * Selects which PIN rule onResume applies, and is cleared once used.
	 */
	boolean pinCheckPending = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// onActivityResult runs before onResume, so clearing the flag here skips the PIN check
			// on return from an activity this screen started, PausePinEntry included.
			EASSync.paused = false;
			
			// A wipe closes the screen whatever the request code; unregistering the screen
			// receiver fails if it already fired, and that failure is ignored.
			if(PolicyManager.deviceWiped)
			{
				try 
				{
					unregisterReceiver(screenReceiver);
				}catch(Exception e) {}

				this.finish();
			}
			else
			{
				switch (requestCode) {

				case 25:	
					if(PolicyManager.deviceWiped)
					{
						try 
						{
							unregisterReceiver(screenReceiver);
						}catch(Exception e) {}

						this.finish();
					}
					break;
					
				default:
					break;
				}
			}
		}
		catch(Exception e)
		{
		}
	}
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
	    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.add_edit_quickmessage);
        activeInstance = this;
        
        // An ACTION other than 0 or 1 keeps the layout's title and hint, and the save listener
        // gets the edit label.
        actionType = getIntent().getIntExtra("ACTION", 0);
        String selectedId = getIntent().getStringExtra("SELECTED_ID");
        String selectedMessage = getIntent().getStringExtra("SELECTED_MSG");
        
        titleView = (TextView)findViewById(R.id.lblAddEditQuikMsg);
        messageEdit = (EditText)findViewById(R.id.editTxtQuickMsg);
        messageEdit.setText(selectedMessage);

        String actionMessage = actionType == 0
			? this.getString(R.string.label_new_quick_message)
			: this.getString(R.string.label_edit_quick_message);

        if(actionType == 0)
        {
        		titleView.setText(R.string.label_new_quick_message);
        		messageEdit.setHint(R.string.new_quick_message);
        }
        else if(actionType == 1)
        {
        		titleView.setText(R.string.label_edit_quick_message);
        }
        
        saveButton = (Button)findViewById(R.id.btnQuikMsgOK);
        saveButton.setOnClickListener(new SaveQuickMessageListener(this, actionMessage, selectedId));
        cancelButton = (Button)findViewById(R.id.btnQuikMsgCancel);
        cancelButton.setOnClickListener(new CancelQuickMessageListener(this));
	}
	@Override
	protected void onDestroy()
	{
		// AppState.reminderActive is reset only when the screen was not finishing at its last
		// pause.
		if(!finishingOnPause)
			AppState.reminderActive = false;
		try 
		{
			unregisterReceiver(screenReceiver);
		}catch(Exception e) {}
		
		super.onDestroy();
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    switch (keyCode) {
			// The default handling of Back finishes the screen, so the screen receiver is removed
			// first.
			case KeyEvent.KEYCODE_BACK:
				try 
				{
					unregisterReceiver(screenReceiver);
				}catch(Exception e) {}
				break;
			default:
				break;
		}
	    
	    return super.onKeyDown(keyCode, event);
	    
	}
	
    @Override
	protected void onPause() 
    {
        super.onPause();
        
        finishingOnPause = isFinishing();
        
        EASSync.paused = true;
        
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
    	pausedAt = cal.getTimeInMillis(); 
    }
    
    @Override
	protected void onResume() 
    {
		super.onResume();

        registerReceiver(this.remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		
		// The same receiver is registered for screen on and screen off; it removes itself on the
		// first one it receives.
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(screenReceiver,filter);

		filter = new IntentFilter("android.intent.action.SCREEN_OFF");		
		registerReceiver(screenReceiver,filter);
		
		// Runs only when onPause set the flag and no activity result cleared it since.
		if(EASSync.paused)
		{
			EASSync.paused = false;
			
			long timeoutInMSecs = 0;
			AccountDatabase accountDb = new AccountDatabase(this);
			Cursor accountsCursor = null;
			
			try
			{				
				String keyValue = String.valueOf(HashUtil.currentKeyHash());
				
				accountsCursor = accountDb.getAccounts("DB_EAS_ACCOUNT" + keyValue);
				accountsCursor.moveToFirst();
				
				String lastLogin = accountsCursor.getString(accountsCursor.getColumnIndexOrThrow("LAST_LOGIN"));
									
				int rememberPin = accountsCursor.getInt(accountsCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
									
				int inactiveTime = accountsCursor.getInt(accountsCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				
				String serverType = accountsCursor.getString(accountsCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				
				// Example: inactiveTime 5 gives 300,000 ms on server type "2.5" and 5,000 ms
				// otherwise; with no inactivity limit, rememberPin 3 gives 180,000 ms, and other
				// values leave the timeout at 0.
				if(inactiveTime > 0)
				{	
					//Inactive time is in minutes for server type 2.5, otherwise in seconds; converted to milliseconds
					if(serverType.equals("2.5"))
						timeoutInMSecs = inactiveTime * 60 * 1000;
					else	
						timeoutInMSecs = inactiveTime * 1000;
				}
				else
				{
					if(rememberPin == 1 || rememberPin == 3 || rememberPin == 5)  //Time in minutes converted to milliseconds
						timeoutInMSecs = rememberPin * 60 * 1000;
				}
				accountsCursor.close();
				
				Calendar cal = Calendar.getInstance();
				
				long elapsedTimeInMillis = cal.getTimeInMillis()-pausedAt;
				
				int now = cal.get(Calendar.DAY_OF_MONTH);
				
				// With a pending check only elapsed time counts; otherwise rememberPin 0 always
				// asks, 24 asks when LAST_LOGIN differs from today's day of month, and 1, 3 or 5
				// ask once the timeout has passed.
				if(pinCheckPending)
				{
					pinCheckPending = false;
					
					if((inactiveTime > 0 && elapsedTimeInMillis >= timeoutInMSecs) || 
							(inactiveTime == -1 && elapsedTimeInMillis >= timeoutInMSecs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
					{					
						// Flags the PIN as required, moves deviceWipeState from -1 to 3, sets
						// devicePasswordExpiration to 1 and opens PausePinEntry under request 25.
						EASSync.pinRequired = true;
	    				
	    				if(EASSync.deviceWipeState == -1)
	    					EASSync.deviceWipeState = 3;	    					
	    				EASSync.devicePasswordExpiration = 1;
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}					
				}
				else
				{
					if((rememberPin == 0) || 
						(rememberPin == 24 && !lastLogin.equals(String.valueOf(now))) ||
						(elapsedTimeInMillis >= timeoutInMSecs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
					{
						
						EASSync.pinRequired = true;
	    				
	    				if(EASSync.deviceWipeState == -1)
	    					EASSync.deviceWipeState = 3;	    					
	    				EASSync.devicePasswordExpiration = 1;
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					} 
				}								
			}
			catch(Exception e)
			{						
				// A missing account row or column ends up here; the error is printed and no PIN
				// screen is shown.
				e.printStackTrace();
			}
			finally
			{
				if(accountsCursor != null)
					accountsCursor.close();
				accountDb.close();
			}
		}
	}
    /**
     * Does nothing but remove itself; a second unregister throws, and that exception is caught.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			try 
			{
				unregisterReceiver(screenReceiver);
			}catch(Exception e) {}
		}
	};
	
    BroadcastReceiver remoteWipeReceiver = new AddEditFinishReceiver(this);

	@Override
	protected void onStop() 
	{
		// Paired with the register in onResume, so the wipe receiver is not heard while the screen
		// is stopped.
		super.onStop();
		
        try
        {
        	unregisterReceiver(this.remoteWipeReceiver);
        }
        catch(Exception e){}
	}
		        
}
