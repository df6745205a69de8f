/*
 * Shows the accounts stored in the DB_EAS_ACCOUNTSLIST table as a list and lets the user add an
 * account, delete one or make one the default. Deleting and setting the default both go through
 * setDefaultAccount, which ends by calling loadAccounts to rebuild every row from the table.
 * Context-menu and options-menu choices lead to the same three actions; the context menu first
 * stores the long-pressed row in the static selectedAccount. Adding opens ProviderList under
 * request code 7, and its result decides whether this screen closes too. remoteWipeReceiver closes
 * the screen on a remote wipe, and pinEntryReceiver sets the flag that picks which rule
 * checkPinTimeout applies.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.ProviderList;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AccountsList extends Activity
{
	/**
	 * Filled from the ACCOUNTS preferences at the start of loadAccounts and set back to null at
	 * its end, so it holds nothing between loads.
	 */
	private HashMap accountsMap;
	private ListView accountsListView = null;
	/**
	 * Static, so every instance shares it; onCreateContextMenu leaves the row's full tag here (the
	 * untrimmed EMAIL value), which deleteAccount and setDefaultAccount match against the table.
	 */
	private static String selectedAccount = null;
	private static String selectedAccountTag = null;
	Context context;
	/**
	 * Set by pinEntryReceiver and reset to false by checkPinTimeout as soon as that method uses
	 * it.
	 */
	boolean pinCheckRequired = false;	
	private long lastPauseTime = 0;
	/**
	 * Set when a deletion leaves the accounts table with no rows; static and package-visible.
	 */
	static boolean noDefaultAccount = false;
	EmailContent.Account account;
	Application application;
	

	/**
	 * Item ids shared by the context menu and the options menu; both item-selected handlers switch
	 * on them.
	 */
	private final int menuAddId = 1;
	private final int menuEditId = 2;
	private final int menuDeleteId = 3;
	private final int menuSetDefaultId = 4;
	private List accountList = null;
	/**
	 * Row count of the whole accounts table from the last loadAccounts, or -1 before the first
	 * load; below 3 it shows the Add button and the Add context item.
	 */
	private int accountCount = -1;
	
	/**
	 * Registered in onResume and removed in onStop; on a remote wipe it removes the PIN receiver
	 * and closes the screen.
	 */
	BroadcastReceiver remoteWipeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {			
			unregisterReceiver(pinEntryReceiver);
			finish();
		}
	};
	/**
	 * Only the "com.galmeren.eas.pinentry" action is handled; a missing "PIN" extra reads as false,
	 * so no forced PIN check.
	 */
	BroadcastReceiver pinEntryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {			
			if(intent.getAction().equals("com.galmeren.eas.pinentry"))
			{				
				pinCheckRequired = intent.getBooleanExtra("PIN", false);
				
			}
		}
	};
	
	/**
	 * Shows a progress screen with its button disabled, starts DeleteAccountThread and, without
	 * waiting for it, removes the row and moves the default flag; request code 9 has no case in
	 * onActivityResult.
	 */
	private void deleteAccount(String accName)
	{
		EASSync.suppressAlerts = false;
		Intent progressIntent = new Intent(this, ProgressView.class);
		progressIntent.putExtra("PROGRESSBAR_LABEL",this.getString(R.string.account_reset_info));
		progressIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE",true);

		startActivityForResult(progressIntent, 9);


		Thread deleteAccountThread = new DeleteAccountThread(this,accName);

		deleteAccountThread.start();

		// Runs on the calling thread while DeleteAccountThread may still be working, and ends by
		// reloading the list.
		setDefaultAccount(accName,true);
		
		
	}
	/**
	 * With delete true, removes accountName's row and, if that row was the default, marks the
	 * first remaining row as default; with delete false, moves the default flag to accountName.
	 * Any exception is only printed, and the database is still closed and the list reloaded.
	 */
	private void setDefaultAccount(String accountName, boolean delete)
	{
		boolean accountDefault = false;
		
		AccountsListDatabase accDatabase = new AccountsListDatabase(context);
		try
		{
			if(delete)
			{
				String[] deleteColumns = new String[]{"EMAIL","ISDEFAULT"};
				Cursor delCur = accDatabase.selectByEquals("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", "1");
				// Only the first row flagged ISDEFAULT is compared, case-insensitively, so "A@x"
				// and "a@x" count as the same account.
				if(delCur.moveToFirst())
				{
					String defAcc = delCur.getString(delCur.getColumnIndexOrThrow("EMAIL"));
					
					if(accountName.equalsIgnoreCase(defAcc))
						accountDefault = true;						
				}
				delCur.close();				
				
				// The default check above has to run before this delete, because afterwards the
				// row to compare is gone.
				accDatabase.deleteByColumnEquals("DB_EAS_ACCOUNTSLIST", "EMAIL", accountName);
				
				Cursor c = accDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST", deleteColumns);
				// Example: rows a, b (default) and c; deleting b puts the flag on whichever row
				// the query returns first, while deleting a leaves the flag on b. If no rows
				// remain, noDefaultAccount is set instead.
				if(c.moveToFirst())
				{
					if(accountDefault)
					{
						String accountEmail = c.getString(c.getColumnIndexOrThrow("EMAIL"));
						c.close();
						
						accDatabase.insertRow("DB_EAS_ACCOUNTSLIST", "EMAIL", accountEmail, new String[]{"ISDEFAULT"}, new String[]{String.valueOf(1)});						
					}
					else
					{
						c.close();
					}
				}
				else
				{
					c.close();
					noDefaultAccount = true;
				}
				
			}
			else
			{
				String[] columns = new String[]{"ISDEFAULT"};
				String[] values = new String[]{String.valueOf(0)};
				String[] values1 = new String[]{String.valueOf(1)};
				// The first call targets rows with ISDEFAULT 1 and sets 0, and the second sets 1
				// on the chosen EMAIL; clearing comes first so it cannot also reset the row just
				// marked.
				boolean updated = accDatabase.insertRow("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", String.valueOf(1), columns, values);
				updated = accDatabase.insertRow("DB_EAS_ACCOUNTSLIST", "EMAIL", accountName, columns, values1);
	
				String s = String.valueOf(updated) + "updating default account" + accountName;
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			accDatabase.close();
		}
		
		loadAccounts();
	}
	/**
	 * Reads the first row of the account table and decides whether PIN entry must be shown; any
	 * failure, such as an empty table, is printed and starts no PIN screen.
	 */
	void checkPinTimeout()
	{
		AccountDatabase accountDb = new AccountDatabase(this);
		try
		{
			// The table name is "DB_EAS_ACCOUNT" followed by the current key hash, so the row read
			// depends on the active key.
			Cursor accountsCursor = accountDb.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			accountsCursor.moveToFirst();
			
			String lastLogin = accountsCursor.getString(accountsCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int rememberPin = accountsCursor.getInt(accountsCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int inactiveTime = accountsCursor.getInt(accountsCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			accountsCursor.getString(accountsCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			
			// Remembered PIN period in hours, converted to milliseconds
			long timeoutInMSecs = rememberPin * 60 * 60 * 1000;
			accountsCursor.close();
			
			Calendar cal = Calendar.getInstance();
			// Elapsed time is measured from AppState.lastPauseTime, not from this screen's own
			// lastPauseTime. Example: rememberPin 3 gives 10,800,000 ms, so the time rule fires
			// once three hours have passed.
			long elapsedTimeInMillis = cal.getTimeInMillis() - AppState.lastPauseTime;
			
			// When a PIN broadcast is pending, a PIN is due only after the remembered-PIN period
			// has elapsed and either inactiveTime is positive or it is -1 with rememberPin 1, 3 or
			// 5.
			if(pinCheckRequired)
			{
				pinCheckRequired = false;
				
				if((inactiveTime > 0 && elapsedTimeInMillis >= timeoutInMSecs) || 
						(inactiveTime == -1 && elapsedTimeInMillis >= timeoutInMSecs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
				{
					// Flags the PIN as required, moves deviceWipeState from -1 to 3, sets
					// devicePasswordExpiration to 1 and opens PausePinEntry under request 25,
					// whose result onActivityResult checks for a wipe.
					EASSync.pinRequired = true;
					
					if(EASSync.deviceWipeState == -1)
						EASSync.deviceWipeState = 3;
					EASSync.devicePasswordExpiration = 1;
					startActivityForResult(new Intent(this, PausePinEntry.class), 25);
				}
			}
			else if((rememberPin == 0) || 
					(rememberPin == 24 && !lastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) ||
					(elapsedTimeInMillis >= timeoutInMSecs && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
			{
				// With no pending broadcast, rememberPin 0 always asks, 24 asks when LAST_LOGIN
				// differs from today's day of month (for example "14" on the 15th), and 1, 3 or 5
				// ask once that many hours have passed.
				EASSync.pinRequired = true;
				
				if(EASSync.deviceWipeState == -1)
					EASSync.deviceWipeState = 3;
				EASSync.devicePasswordExpiration = 1;
				startActivityForResult(new Intent(this, PausePinEntry.class), 25);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			accountDb.close();
		}
	}
	/**
	 * Builds a new adapter with one LinearLayout per table row, tagged with the full EMAIL value
	 * and given ids 1, 2, 3 and so on in display order. Each label TextView gets id 3012, which
	 * the menus use to find it.
	 */
	private void loadAccounts()
	{
		SharedPreferences accSettings = getSharedPreferences("ACCOUNTS",	MODE_PRIVATE);
		accountsMap = (HashMap) accSettings.getAll();

		int accountSize = accountsMap.size();

		SharedPreferences preferences = context.getSharedPreferences("MDMUSER", 0);
		
		boolean allowMultipleAccounts = preferences.getBoolean("ALLOW_MULTIPLEACC", true);

		String eamil = preferences.getString("EMAIL", null);
		
		accountsAdapter = null;
		accountsAdapter = new AccountLayoutAdapter(this);
		AccountsListDatabase accDatabase = new AccountsListDatabase(context);
		Cursor acur = null;
		
		String[] columns = new String[]{"EMAIL","ISDEFAULT"};
		
		try
		{
			// When a managed EMAIL is set and multiple accounts are not allowed, only rows whose
			// EMAIL contains that address are shown, with no default arrow; accountCount still
			// counts every row.
			if(eamil != null && !allowMultipleAccounts)
			{
				acur = accDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST", columns);
				
				accountCount = acur.getCount();
				
				boolean moved = acur.moveToFirst();
				int s = 0;					
				if(moved)
				{						
					do
					{
						int d;
						String accemail = acur.getString(acur.getColumnIndex("EMAIL"));
						
						String s1 = "accname" + accemail;
						
						s1 = "Email" + eamil;
						
						if(accemail.contains(eamil))
						{
							
						d = acur.getInt(acur.getColumnIndex("ISDEFAULT"));
						
						s++;
						
						LinearLayout linearLayout = new LinearLayout(this);	
						TextView textVw = new TextView(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);							

						s1 = String.valueOf(accemail) + "default account --->" + d;
						
						// The label shows only the text before the first character with code 31,
						// and the row tag keeps the full value; a match at position 0 is not
						// trimmed.
						int ind = accemail.indexOf(31);
						linearLayout.setTag(accemail);
						if(ind > 0)
							accemail = accemail.substring(0, ind);
						textVw.setText(accemail);							
						textVw.setTextColor(Color.WHITE);
						textVw.setMinHeight(40);
						textVw.setTextSize(21);
						textVw.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);							
						Typeface tf = textVw.getTypeface();
						textVw.setTypeface(tf, Typeface.BOLD);
						lp.leftMargin = 10;	
						
						
						linearLayout.setMinimumHeight(60);							
						linearLayout.addView(textVw, lp);
						
						textVw.setId(3012);
						linearLayout.setId(s);
						
						
						accountsAdapter.addView(linearLayout);
						}
					}while(acur.moveToNext());
				}
			}
			else
			{
				// Every row is shown here; the default row gets an arrow image and a 6-pixel text
				// margin, and other rows a 30-pixel margin.
				acur = accDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST", columns);
				
				accountCount = acur.getCount();
				
				boolean moved = acur.moveToFirst();
				int s = 0;
				if(moved)
				{
					do
					{
						int d;
						s++;
						
						LinearLayout linearLayout = new LinearLayout(context);	
						TextView textVw = new TextView(context);

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						
						String accemail = acur.getString(acur.getColumnIndex("EMAIL"));
						d = acur.getInt(acur.getColumnIndex("ISDEFAULT"));
						String s3 = String.valueOf(accemail) + "default account --->" + d;							
						int ind = accemail.indexOf(31);
						linearLayout.setTag(accemail);
						if(ind > 0)
							accemail = accemail.substring(0, ind);							
								
						
						textVw.setText(accemail);
						textVw.setTextColor(Color.WHITE);
						textVw.setMinHeight(40);
						textVw.setTextSize(21);
						textVw.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						Typeface tf = textVw.getTypeface();
						textVw.setTypeface(tf, Typeface.BOLD);
						textVw.setId(3012);
						
						if(d == 1)
						{
							LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							imagelp.topMargin = 6;
							ImageView imageVw = new ImageView(context);
							imageVw.setBackgroundResource(R.drawable.arrow);								
							linearLayout.addView(imageVw,imagelp);
							
							lp.leftMargin = 6;	
						}
						else 
							lp.leftMargin = 30;	
						
						linearLayout.setMinimumHeight(60);							
						linearLayout.addView(textVw, lp);
						
						linearLayout.setId(s);						
						
						accountsAdapter.addView(linearLayout);
					}while(acur.moveToNext());
				}
			}
		}
		catch(Exception e)
		{
			// A failure while reading keeps the rows built so far; the finally block still closes
			// the cursor and database, and the adapter is still bound below.
			e.printStackTrace();
		}
		finally
		{
			if(acur != null)
				acur.close();
			accDatabase.close();
		}
		if(accountsListView == null)
			accountsListView = (ListView) findViewById(R.id.listQuickMessages);
		
		// A new adapter replaces the old one on every load, and the click listener and
		// context-menu registration are set again each time.
		accountsListView.setAdapter(accountsAdapter);
		accountsListView.setFocusable(true);
		accountsListView.requestFocus();
		accountsListView.setCacheColorHint(0);
		accountsListView.setClickable(true);
		accountsListView.setLongClickable(true);
		accountsListView.setOnItemClickListener(new AccountSelectListener(this));
		accountsMap = null;
		// This method only ever makes the button visible and never hides it.
		if(accountCount < 3)
			((Button)findViewById(R.id.btnadd)).setVisibility(View.VISIBLE);
		registerForContextMenu(accountsListView);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 25 comes from PausePinEntry and 7 from ProviderList via addAccount; other codes,
		// including 9 from deleteAccount, reach the default case.
		switch (requestCode) {
		case 25:	
			// After a wipe during PIN entry the PIN receiver is removed here, so the later
			// unregister in onDestroy fails, and that failure is caught.
			if(PolicyManager.deviceWiped)
			{
				unregisterReceiver(pinEntryReceiver);
				finish();
			}
			break;

		case 7:
			
			// A successful add closes this screen with RESULT_OK. A cancel passes RESULT_CANCELED
			// on, but closes the screen only if AccountSaveSuccess.finishRequested is set, and the
			// flag is cleared so it acts once.
			if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
				
			}
			else if(resultCode == RESULT_CANCELED)
			{
				setResult(RESULT_CANCELED);
				if(AccountSaveSuccess.finishRequested){
					AccountSaveSuccess.finishRequested	= false;
					finish();
				}
			} 
			break;
		default:
			break;
		}
	}
	/**
	 * Acts on the account stored by onCreateContextMenu; the Edit id has no case and goes straight
	 * to the superclass.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		
		
        switch (item.getItemId()) {
        case menuAddId:
        	addAccount();
        	break;
        case menuDeleteId:
        		deleteAccount(selectedAccount);
        	break;
        case menuSetDefaultId:
        		setDefaultAccount(selectedAccount, false);
        	break;
        }
		return super.onContextItemSelected(item);
	}
	
	
	private AccountLayoutAdapter accountsAdapter = null;

	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);     
   	    context = this;
    	// requestFeature has to come before setContentView, because the window throws if a feature
    	// is requested after the content is set.
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	
    	application = getApplication();
    	
        String string = "MAP " + accountsMap;
        Log.d("AccountsList",string);
    	setContentView(R.layout.view_quickmessages);
    	
        
    	TextView textView = (TextView) findViewById(R.id.lblViewQuickMsgs);
        textView.setText(R.string.accounts_grid);
        Typeface tf = textView.getTypeface();
        textView.setTypeface(tf, Typeface.BOLD);
        
        textView.setMinHeight(50);
        textView.setTextSize(25);
    	
    	accountsListView = (ListView) findViewById(R.id.listQuickMessages);
    	
    	Button addAccBtn = (Button)findViewById(R.id.btnadd);
    	addAccBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				addAccount();
			}
    	});
    	
    	// Builds the list once at creation; later rebuilds come from setDefaultAccount.
    	loadAccounts();	
    	// Registered for the life of the screen; the wipe receiver and the PIN result remove it.
    	registerReceiver(pinEntryReceiver, new IntentFilter("com.galmeren.eas.pinentry"));
    }

	// Does nothing; account changes are not logged.
	static void AccountUtils()
	{
	}

	/**
	 * Makes the account just chosen (HashUtil.defaultKey) the only default one.
	 */
	final void setNewDefaultAccount()
	{
		setDefaultAccount(HashUtil.defaultKey, false);
	}
    
    /**
     * Opens ProviderList with ACTION 31 under request 7 when the MDMUSER preferences allow several
     * accounts (default true); otherwise it shows the alert built in onCreateDialog for id 1.
     */
    final void addAccount()
    {
    	boolean allowMultipleAccounts = context.getSharedPreferences("MDMUSER", 0).getBoolean("ALLOW_MULTIPLEACC", true);
		if(allowMultipleAccounts)
		{
	    	Intent intent = new Intent(getApplicationContext(), ProviderList.class);
			Bundle b = new Bundle();
			b.putInt("ACTION",31);
			intent.putExtras(b);
			startActivityForResult(intent, 7);
		}
		else
		{
			showDialog(1);
		}
    	
    }
    /**
     * Ends with the long-pressed row's full tag in selectedAccount for onContextItemSelected; the
     * earlier read of the label text into it is overwritten.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenuInfo menuInfo) {
    	
    	menu.clear();
    	
		AdapterView.AdapterContextMenuInfo adptr = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout linLyt = (LinearLayout) adptr.targetView;
		 
		String accTag = (String)linLyt.findViewById(3012).getTag();
		selectedAccountTag = accTag;
		
		selectedAccount = ((TextView)linLyt.findViewById(3012)).getText().toString();
		
		selectedAccount = linLyt.getTag().toString();
		
  		menu.setHeaderTitle("Accounts Options");
  		
  		// Add is offered only while fewer than three rows exist; Set default and Delete are always
  		// listed.
  		if(accountCount < 3)
  			menu.add(0, menuAddId, 0 , R.string.menu_add);
		menu.add(0, menuSetDefaultId, 0 , R.string.menu_setdefault);
		menu.add(0, menuDeleteId, 0 , R.string.menu_delete);
		
		super.onCreateContextMenu(menu, v, menuInfo);
    }
    /**
     * Only id 1 builds a dialog; any other id returns null, and so does a failure while building,
     * which is caught.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
    {
		Dialog dialog = null;
		AlertDialog.Builder tmpBuilder = null;
		switch (id) {
		case 1:
			try
			{
				tmpBuilder = new AlertDialog.Builder(this);
				dialog = tmpBuilder
						.setTitle(R.string.Alert)
						.setMessage(R.string.adminblk_ma)
						.setPositiveButton(R.string.ok_button,
								new DismissDialogListener(this)).setCancelable(true).create();
				
			}
			catch(Exception e){}
			break;

		}
		return dialog;

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The PIN receiver may already have been removed after a wipe, so a failing unregister is
	 * ignored.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			unregisterReceiver(pinEntryReceiver);
		}
		catch(Exception e){}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Works on the list's current selection; with nothing selected the tag stays null and Delete
	 * and Set default do nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String selectedItemTag = null;
		String selectedItemText = null;
		int pos = accountsListView.getSelectedItemPosition();
		LinearLayout linLyt = (LinearLayout) accountsListView.getSelectedView();
		
		if(linLyt != null)
		{
			// The label is found by id 3012, so rows with the default arrow are read as well.
			selectedItemTag = (String) linLyt.getTag();
			selectedItemText = ((TextView)linLyt.findViewById(3012)).getText().toString();
		}
		
		
        switch (item.getItemId()) {
        case menuAddId:
        	addAccount();
        	break;
        case menuDeleteId:
        	if(selectedItemTag != null)
            	deleteAccount(selectedItemTag);
        	break;
        case menuSetDefaultId:
        	if(selectedItemTag != null)
            	setDefaultAccount(selectedItemTag, false);
        break;
        }
       return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onPause() 
	{
        super.onPause();
        
        Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
    	lastPauseTime = cal.getTimeInMillis();

    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		
		
		
		// getSelectedItemPosition returns -1 when nothing is selected, so no items are added then,
		// and Add is never offered here.
		if(accountsListView.getSelectedItemPosition() >= 0)
		{
			menu.add(0, menuSetDefaultId, 0 , R.string.menu_setdefault);
			menu.add(0, menuDeleteId, 0 , R.string.menu_delete);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected void onResume()
    {
		super.onResume();
		// Paired with the unregister in onStop, so wipes are heard only between onResume and
		// onStop.
		registerReceiver(this.remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			unregisterReceiver(this.remoteWipeReceiver);
		}
		catch(Exception e){}
	}


}
