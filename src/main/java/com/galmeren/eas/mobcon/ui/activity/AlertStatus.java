/*
 * Settings screen with three toggles: direct push, periodic sync and reminders. Their states are
 * read from and written to a settings table whose name ends with HashUtil.currentKeyHash().
 * Changing direct push or periodic sync stores the value and then cancels and restarts the
 * SyncScheduler schedule for HashUtil.defaultKey. Dialog text and kind are kept in static fields
 * so onDestroy and onCreate can show a dialog again after the activity is recreated. onPause
 * stamps the time. onResume uses that stamp and the account row to decide whether to start
 * PausePinEntry with request code 25, and onActivityResult closes the screen when PolicyManager
 * reports a wiped device.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ToggleButton;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.SyncSchedule;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.SyncHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class AlertStatus extends Activity {

	/**
	 * Taken from isFinishing() in onPause; onDestroy clears AppState.reminderActive only when this
	 * is false.
	 */
	private boolean finishing;
	
	/**
	 * Static and public, so every instance shares it; hasOverlap fills it and onCreate fills it
	 * again.
	 */
	public static SyncSchedule[] accountSyncs = null;

	AppState timeUtils = new AppState();

	AlertDialog dialog;
	/**
	 * These are static so they survive recreation. onDestroy sets dialogPending when a dialog is
	 * still showing and the screen is not finishing, and onCreate rebuilds it from dialogKind: 0
	 * info, 1 confirm, 2 cancel, 3 warning.
	 */
	static boolean dialogPending = false;
	static int dialogKind = -1;
	static String dialogMessage = "";

	Context context;

	/**
	 * Each state is 1 for on and 0 for off, matching the DIRECT_PUSH, PERIODIC_SYNC and REMINDERS
	 * columns read in onCreate.
	 */
	int directPushState = 0;
	int periodicSyncState = 0;
	int remindersState = 0;

	ToggleButton directPushToggle;
	ToggleButton periodicSyncToggle;
	ToggleButton remindersToggle;

	public String statusText = "";

	public boolean overlapFound = false;
	String lastText = "";

	int position = 0;
	int accountCount = 0;

	SyncSchedule directPushAccount = null;
	SyncSchedule scheduleSyncAccount = null;

	public boolean dismissed = false;
	public boolean pinRequired = false;
	
	/**
	 * Wall-clock time of the last onPause; onResume subtracts it from the current time to get the
	 * time spent paused.
	 */
	long pausedAtMillis = 0;
	boolean firstResume = false;
	
	/*******************************************************************************
	 * BroadcastReceiver Screen
	 *******************************************************************************/
	BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	/**
	 * Lists the hours from startH up to but not including endH, wrapping from 23 to 0. For
	 * example, 22 and 2 give 22, 23, 0, 1. Equal bounds give all 24 hours with startH listed
	 * twice. Both values must lie in 0 to 23, or n never reaches endH and the loop does not end.
	 */
	private static Vector hourRange(int startH, int endH) {
		Vector hourVector = new Vector();
		hourVector.addElement(startH);
		int n = startH;
		while (true) {
			n++;
			if (n == 24) {
				n = 0;
			}
			if (n == endH) {
				if (startH == endH) {
					hourVector.addElement(n);
				}
				break;
			}
			hourVector.addElement(n);
		}
		return hourVector;
	}

	/**
	 * Loads the periodic sync rows of the current account.
	 */
	private SyncSchedule[] loadAccountSyncs() {
		// The array is sized by countRows and then filled row by row from a second query on the
		// same table. If anything throws, the array is returned as far as it was filled, or null
		// if the count failed, so later slots may be null.
		Cursor cur = null;
		AccountDatabase db = new AccountDatabase(AlertStatus.this);
		SyncSchedule[] accountSyncs = null;
		int i = 0;
		try {
			getApplicationContext();
			// Table names carry the current key hash, so each account has its own periodic sync
			// table.
			int j = db.countRows("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash());
				accountSyncs = new SyncSchedule[j];
				cur = db.getAccounts("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash());
				if (cur.moveToFirst()) {
					do {
						accountSyncs[i] = new SyncSchedule();
						accountSyncs[i].key = cur.getInt(cur.getColumnIndexOrThrow("KEY"));
						accountSyncs[i].setSyncType(cur.getString(cur
								.getColumnIndexOrThrow("SYNC_TYPE")));
						accountSyncs[i].setStartTime(cur.getInt(cur
								.getColumnIndexOrThrow("START_TIME")));
						accountSyncs[i].setEndTime(cur.getInt(cur
								.getColumnIndexOrThrow("END_TIME")));
						accountSyncs[i].setSyncDays(cur.getInt(cur
								.getColumnIndexOrThrow("SYNC_DAYS")));
						accountSyncs[i].setFrequency(cur.getInt(cur
								.getColumnIndexOrThrow("FREQUENCY")));
						accountSyncs[i].isActive = cur.getInt(cur
								.getColumnIndexOrThrow("ISACTIVE"));
						accountSyncs[i].daySelection = cur.getString(cur
								.getColumnIndexOrThrow("DAY_SELECTION"));
						i++;
					} while (cur.moveToNext());
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor and database are closed on both the normal and the failing path.
			if (cur != null) {
				cur.close();
				cur = null;
			}
			db.close();
			db = null;
		}
		return accountSyncs;
	}

	/** Debug trace hook of the toggles; it records nothing. */
	static void logAlertEvent() {
	}

	/**
	 * Toggles direct push, stores the setting and restarts the sync schedule.
	 */

	public final void toggleDirectPush() {
		// Direct push is keyed by HashUtil.defaultKey in the PingManager and PingService maps. The
		// stored column goes to the settings table of HashUtil.currentKeyHash().
		AccountDatabase db = new AccountDatabase(AlertStatus.this);
		try {
			if (directPushState == 1) { // Turning this off
				PingManager.accountPingEnabled.put(HashUtil.defaultKey, false);
				directPushToggle.setChecked(false);
				directPushState = 0;
				PingService.directPushActive.put(HashUtil.defaultKey,
						false);
			} else {// Turning on
				PingManager.accountPingEnabled.put(HashUtil.defaultKey, true);
				directPushToggle.setChecked(true);
				directPushState = 1;
				PingService.directPushActive.put(HashUtil.defaultKey,
						true);
			}


			String[] columnNames = { "DIRECT_PUSH" };

			String[] values = { String.valueOf(directPushState) };

			// The new value is written before the schedule is restarted.
			db.updateRows(
					"DB_EAS_SETTINGS" + HashUtil.currentKeyHash() + "",
					columnNames, values);

			// The schedule is cancelled and then started again only after the setting is stored.
			SyncScheduler.getInstance(this.getApplication(), HashUtil.defaultKey)
					.cancelSchedule(HashUtil.defaultKey);
			SyncScheduler.getInstance(this.getApplication(), HashUtil.defaultKey)
					.startSync(HashUtil.defaultKey);

			// context is assigned in onCreate, so this needs onCreate to have run. The extra and
			// action ask PingService to check mail for the default account.
			Intent intent = new Intent(context, PingService.class);
			intent.putExtra("EMAIL", HashUtil.defaultKey);
			intent.setAction("ACTION_CHECK_MAIL");
			context.startService(intent);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			db = null;
		}

	}
	
	/**
	 * The message and kind 3 are saved before the dialog is shown, so onCreate can rebuild it
	 * after a recreation.
	 */
	final void showWarningDialog(String message) {
		AlertStatus.dialogMessage = message;
		AlertStatus.dialogKind = 3;
		dialog = new AlertDialog.Builder(AlertStatus.this)
				.setTitle(R.string.label_warning).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new WarningOkListener(this))
				.setNegativeButton(R.string.cancel_button, new WarningCancelListener(this))
				.setOnKeyListener(new WarningKeyListener(this)).create();
		dialog.show();
	}

	/**
	 * kind goes only to the key listener; the stored dialogKind is always 0 for this dialog.
	 */
	final void showInfoDialog(String message, int kind) {
		AlertStatus.dialogMessage = message;
		AlertStatus.dialogKind = 0;
		dialog = new AlertDialog.Builder(AlertStatus.this)
				.setTitle(R.string.label_warning).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
				.setOnKeyListener(new AlertKeyListener(this, kind))
				.create();
		dialog.show();
	}

	/**
	 * Toggles periodic sync, stores the setting and restarts the sync schedule.
	 */

	public final void togglePeriodicSync() {
		// Stores PERIODIC_SYNC and restarts the schedule like toggleDirectPush, but it does not
		// touch the ping maps or start PingService.
		AccountDatabase db = new AccountDatabase(AlertStatus.this);
		try {
			if (periodicSyncState == 1) { // Turning this off
				periodicSyncToggle.setChecked(false);
				periodicSyncState = 0;
			} else {
				periodicSyncToggle.setChecked(true);
				periodicSyncState = 1;
			}

			String[] columnNames = { "PERIODIC_SYNC" };
			String[] values = { String.valueOf(periodicSyncState) };
			db.updateRows(
					"DB_EAS_SETTINGS" + HashUtil.currentKeyHash() + "",
					columnNames, values);

			SyncScheduler.getInstance(this.getApplication(), HashUtil.defaultKey)
					.cancelSchedule(HashUtil.defaultKey);
			SyncScheduler.getInstance(this.getApplication(), HashUtil.defaultKey)
					.startSync(HashUtil.defaultKey);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			db = null;
		}
	}

	/**
	 * Saved as dialogKind 1 so onCreate can show the confirm dialog again.
	 */
	final void showConfirmDialog(String message, int kind) {
		AlertStatus.dialogMessage = message;
		AlertStatus.dialogKind = 1;
		dialog = new AlertDialog.Builder(AlertStatus.this)
				.setTitle(R.string.label_warning).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new StatusClickListener(this))
				.setNegativeButton(R.string.cancel_button, new AlertClickListener(this))
				.setOnKeyListener(new AlertKeyListener(this, kind)).create();
		dialog.show();
	}
	
	/**
	 * Saved as dialogKind 2 so onCreate can show the cancel dialog again.
	 */
	final void showCancelDialog(String message, int kind) {
		AlertStatus.dialogMessage = message;
		AlertStatus.dialogKind = 2;
		dialog = new AlertDialog.Builder(AlertStatus.this)
				.setTitle(R.string.label_warning).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new CancelDialogOkListener(this))
				.setNegativeButton(R.string.cancel_button, new CancelDialogCancelListener(this))
				.setOnKeyListener(new AlertKeyListener(this, kind)).create();
		dialog.show();
	}

	/**
	 * Checks whether active direct push and scheduled sync share a day and an hour.
	 */
	public final boolean hasOverlap() {

		// Reloads the rows and takes the first DirectPush row and the first ScheduleSync row. When
		// a type has no row, a new SyncSchedule object is used in its place.
		boolean hasOverlap = false;
		accountSyncs = loadAccountSyncs();

		
		directPushAccount = new SyncSchedule();
		if(accountSyncs!=null){
		accountCount = accountSyncs.length;
			for (int i = 0; i < accountCount; i++) {
				if (accountSyncs[i].getSyncType().equals("DirectPush")) {
					directPushAccount = accountSyncs[i];
					break;
				}
			}
		}

		scheduleSyncAccount = new SyncSchedule();
		if(accountSyncs!=null){
			accountCount = accountSyncs.length;
			for (int i = 0; i < accountCount; i++) {
				if (accountSyncs[i].getSyncType().equals("ScheduleSync")) {
					scheduleSyncAccount = accountSyncs[i];
					break;
				}
			}
		}
		// Both rows must have isActive equal to 1, or there is no overlap.
		if (scheduleSyncAccount.isActive == 1 && directPushAccount.isActive == 1) {

			SyncSchedule pushAccount = directPushAccount;
			SyncSchedule scheduledAccount = scheduleSyncAccount;

			// Counts the push days whose string form appears among the scheduled days. Hours are
			// compared only if at least one day is shared.
			Vector acDays = timeUtils.parseDays(pushAccount.getSyncDays());
			Vector scDays = timeUtils.parseDays(scheduledAccount.getSyncDays());

			int overlapDays = 0;
			for (int j = 0; j < acDays.size(); j++) {
				if (scDays.contains(acDays.elementAt(j).toString()))
					overlapDays++;
			}

			// Returns true on the first shared hour. For example, push 8 to 12 gives 8, 9, 10, 11
			// and scheduled 11 to 14 gives 11, 12, 13, which share 11. Because end hours are
			// excluded, push 8 to 11 and scheduled 11 to 14 do not overlap.
			if (overlapDays > 0) {
				Vector dH = hourRange(pushAccount.getStartTime(),
						pushAccount.getEndTime());
				Vector sH = hourRange(scheduledAccount.getStartTime(),
						scheduledAccount.getEndTime());
				for (int k = 0; k < dH.size(); k++) {
					if (sH.contains(dH.elementAt(k))) {
						hasOverlap = true;
						return hasOverlap;
					 }

				}
			}
		}

		return hasOverlap;
	}

	/**
	 * Stores the reminders setting.
	 */

	public final void saveReminders() {
		// Writes only the current remindersState; nothing in this method changes the value.
		AccountDatabase db = new AccountDatabase(AlertStatus.this);
		try {

			String[] columnNames = { "REMINDERS" };
			String[] values = { String.valueOf(remindersState) };
			db.updateRows(
					"DB_EAS_SETTINGS" + HashUtil.currentKeyHash() + "",
					columnNames, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			db = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the device was wiped, the receiver is unregistered and the screen closes. The try
		// block swallows the error thrown when the receiver is not registered.
		EASSync.paused = false;
		if(PolicyManager.deviceWiped){
			try{unregisterReceiver(screenReceiver);}catch(Exception e){};	
			finish();
		} else {
		// Request 25 is the PausePinEntry activity started from onResume.
		switch(requestCode){
		case 25:	
			if(PolicyManager.deviceWiped){
				try{unregisterReceiver(screenReceiver);}catch(Exception e){};	
				finish();
			}
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountDatabase db = new AccountDatabase(AlertStatus.this);
		try {
			EASSync.paused = false;
			context = AlertStatus.this;
			// requestFeature must be called before setContentView, or Android throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.alert_status);

			directPushToggle = (ToggleButton) findViewById(R.id.tglBtnDirectPush);
			periodicSyncToggle = (ToggleButton) findViewById(R.id.tglBtnPeriodicSync);
			remindersToggle = (ToggleButton) findViewById(R.id.tglBtnAlertsReminders);

			// hasOverlap loads accountSyncs itself, and the next line loads the same rows again.
			overlapFound = hasOverlap();
			accountSyncs = loadAccountSyncs();

			// Only the first settings row is read. If a column is missing, the error is swallowed
			// and the states stay 0, so the toggles remain unchecked.
			Cursor cur = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			try {
				cur.moveToFirst();
				directPushState = cur.getInt(cur.getColumnIndexOrThrow("DIRECT_PUSH"));
				periodicSyncState = cur.getInt(cur
						.getColumnIndexOrThrow("PERIODIC_SYNC"));

				remindersState = cur.getInt(cur
						.getColumnIndexOrThrow("REMINDERS"));
			} catch (Exception e) {
			}
			cur.close();
			cur = null;


			// Toggles are only switched on here; a state of 0 keeps the layout's default.
			if (directPushState == 1)
				directPushToggle.setChecked(true);

			if (periodicSyncState == 1)
				periodicSyncToggle.setChecked(true);

			if (remindersState == 1)
				remindersToggle.setChecked(true);

			directPushToggle.setOnClickListener(new DirectPushClickListener(this));

			periodicSyncToggle.setOnClickListener(new PeriodicSyncClickListener(this));

			remindersToggle.setOnClickListener(new RemindersClickListener(this));
			
			// Shows the dialog again if onDestroy flagged one as showing during a recreation.
			// Kinds 0 to 2 get 3 as the key listener's kind.
			if(dialogPending){
				dialogPending = false;
				switch(dialogKind){
				case 0:
					showInfoDialog(dialogMessage,3);
					break;
				case 1:
					showConfirmDialog(dialogMessage, 3);
					break;
				case 2:
					showCancelDialog(dialogMessage, 3);
					break;
				case 3:
					showWarningDialog(dialogMessage);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			db = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Uses the value saved in onPause, so reminderActive is cleared only when the activity was
		// not finishing then.
		if (!finishing)
			AppState.reminderActive = false;
		SyncHelper.exitRequested = true;
		if(dialog!=null){
			// Marks a dialog still showing during recreation so the next onCreate shows it again.
			dialogPending = dialog.isShowing() && !isFinishing();
			// Dismissing here stops the dialog from outliving the activity window it belongs to.
			dialog.dismiss();
		}
		// The receiver may already be gone after the back key or onActivityResult, so the failure
		// is ignored.
		try{unregisterReceiver(screenReceiver);}catch(Exception e){};	
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			// The back key unregisters the receiver early and then lets the default handling close
			// the screen.
			SyncHelper.exitRequested = true;
			try{unregisterReceiver(screenReceiver);}catch(Exception e){};	
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		finishing = isFinishing();
		// Tells onResume that a pause happened and the PIN check should run.
		EASSync.paused = true;
		Calendar now = Calendar.getInstance();
		Date dateOfNow = now.getTime();
		now.setTime(dateOfNow);
		// The Calendar round trip gives the current time in milliseconds, as
		// System.currentTimeMillis() would.
		pausedAtMillis = now.getTimeInMillis();		
	}

	@Override
	protected void onResume() {		
		super.onResume();
		// The same receiver is registered for both screen-on and screen-off; a single
		// unregisterReceiver call removes both registrations.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, intentFilter);
		intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, intentFilter);
		// The PIN check runs only when onPause ran since the last check. It clears the flag first,
		// so one pause leads to at most one check.
		if(EASSync.paused){
			EASSync.paused = false;
			AccountDatabase db = new AccountDatabase(this);
			Cursor cur = null;
			try {
				cur = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
				cur.moveToFirst();
				String lastLogin = cur.getString(cur
						.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinTimeOut = cur.getInt(cur
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				long pinTimeOutMillis = 0;
				int maxDeviceInactiveTime = cur.getInt(cur
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				long maxDeviceInactiveTimeMillis = 0;
				String serverType =  cur.getString(cur
						.getColumnIndexOrThrow("SERVER_TYPE"));
				long pausedAtMillisElapsed = 0;
				// A positive INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds
				// otherwise: 5 gives 300000 ms or 5000 ms. Otherwise REMEMBER_PIN values 1, 3 and
				// 5 are minutes, so 3 gives 180000 ms.
				if(maxDeviceInactiveTime > 0){
					if(serverType.equals("2.5"))
						maxDeviceInactiveTimeMillis = maxDeviceInactiveTime * 60 * 1000;
					else
						maxDeviceInactiveTimeMillis = maxDeviceInactiveTime * 1000;						
				}else{
					if(pinTimeOut == 1||pinTimeOut == 3||pinTimeOut == 5)
					pinTimeOutMillis = pinTimeOut * 60 * 1000;
				}
				cur.close();
				cur = null;
				Calendar now = Calendar.getInstance();
				Date dateOfNow = now.getTime();
				now.setTime(dateOfNow);
				long millisecondsNow = now.getTimeInMillis();
				pausedAtMillisElapsed = millisecondsNow - pausedAtMillis;
				// On the first resume only the inactivity rule applies. A positive INACTIVE_TIME
				// compares against that limit; -1 falls back to the 1, 3 or 5 minute PIN timeout.
				if(firstResume){
					firstResume  = false;
					if((maxDeviceInactiveTime > 0 && pausedAtMillisElapsed >= maxDeviceInactiveTimeMillis)
							||(maxDeviceInactiveTime == -1 && pausedAtMillisElapsed >= pinTimeOutMillis 
									&& (pinTimeOut == 1 || pinTimeOut == 3 || pinTimeOut == 5))){
								// Marks the PIN as required and sets deviceWipeState to 3 only if
								// it is still -1. The PIN screen's result comes back as request
								// 25.
								EASSync.pinRequired = true;
								if(EASSync.deviceWipeState == -1)EASSync.deviceWipeState = 3;
								EASSync.devicePasswordExpiration = 1;
								Intent pinEntry = new Intent(this,PausePinEntry.class);
								startActivityForResult(pinEntry,25);
					}
				}else if(pinTimeOut == 0||(pinTimeOut == 24&&!lastLogin.equals(String.valueOf(now.get(Calendar.DATE)))) 
						|| (pausedAtMillisElapsed >= pinTimeOutMillis 
								&& (pinTimeOut == 1 || pinTimeOut == 3 || pinTimeOut == 5))){
					EASSync.pinRequired = true;
					if(EASSync.deviceWipeState == -1)EASSync.deviceWipeState = 3;
					EASSync.devicePasswordExpiration = 1;
					Intent pinEntry = new Intent(this,PausePinEntry.class);
					startActivityForResult(pinEntry,25);
				}	
					
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
				db.close();
				db = null;
			}
		}
	}

}
