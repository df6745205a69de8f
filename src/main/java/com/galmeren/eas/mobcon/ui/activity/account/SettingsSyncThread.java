/*
 * Rewrites the current account's settings row on a background thread. It copies twelve columns
 * from the settings table into strings and calls deleteSettings. It then reinserts the copied
 * values through a fresh helper and finishes the activity started with request code 9. Apart from
 * two defaults noted below, a slot that could not be read goes back as null.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class SettingsSyncThread extends Thread {

    final SettingsExpList activity;

    SettingsSyncThread(SettingsExpList settingsList) {
        super();
        activity = settingsList;
    }
    
    @Override
    public final void run() {
    	AccountDatabase dbHelperTmp = null;

        // Key order matches the settingsVal indexes, and the same array is the column list for the
        // insert at the end.
        String[] SETTINGS_KEYS = new String[] {"COLLECTION","DIRECT_PUSH","PERIODIC_SYNC","EMAIL_FILTERS","SAVE_SENT_MESSAGES",
					         		"CONTACT_FILTERS",
					         		"MAIL_ALERT_VIBRATE","MAIL_ALERT_TONE","EMAIL_ALERT_FILTERS","REMINDERS", 
					         		"EMAIL_THEME", "ENCRYPTION"
            						};
        String[] settingsVal = new String[12];
        
    	dbHelperTmp = new AccountDatabase(activity.context.getApplicationContext());
    	Context tmpCtx = activity.context;
    	// The table name is suffixed with the current key's hash, so the read and the later insert
    	// target the same per-key table.
    	Cursor crsTmp = dbHelperTmp.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
		// With no row, every slot stays null and the later insert receives all nulls.
		if (crsTmp.moveToFirst()) {
			try {
				// Each column read is wrapped on its own, so a column missing from the table makes
				// getColumnIndexOrThrow throw IllegalArgumentException and leaves only that slot
				// empty.
				settingsVal[0] = crsTmp.getString(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[0]));
			} catch (IllegalArgumentException e) {
			}
			try {
				// Integer columns are kept as decimal strings; for example, 1 becomes "1".
				settingsVal[1] = new StringBuilder( String.valueOf(crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[1])))).toString();
			} catch (IllegalArgumentException e) {
			}
			try {
				settingsVal[2] = new StringBuilder( String.valueOf( crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[2])))).toString();
			} catch (IllegalArgumentException e) {
			}
			try {
				settingsVal[3] = new StringBuilder( String.valueOf( crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[3])))).toString();
			} catch (IllegalArgumentException e) {
			}
			
			try {
				settingsVal[4] = new StringBuilder( String.valueOf( crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[4])))).toString();
			} catch (IllegalArgumentException e) {
			}
			try {
				settingsVal[5] = new StringBuilder( String.valueOf( crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[5])))).toString();
			} catch (IllegalArgumentException e) {
			}
			try {
				settingsVal[6] = new StringBuilder( String.valueOf( crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[6])))).toString();
			} catch (IllegalArgumentException e) {
			}
			try {
				settingsVal[7] = crsTmp.getString(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[7]));
			} catch (IllegalArgumentException e) {
			}
			try {
				settingsVal[8] = crsTmp.getString(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[8]));
			} catch (IllegalArgumentException e) {
			}	
			try {
				settingsVal[9] = new StringBuilder( String.valueOf( crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[9])))).toString();
			} catch (IllegalArgumentException e) {
			}
			try {
			    // pendingState survives only when the EMAIL_THEME column is missing, because
			    // otherwise the next line overwrites it.
			    settingsVal[10] = new StringBuilder( String.valueOf(activity.pendingState)).toString();
				settingsVal[10] = new StringBuilder( String.valueOf( crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[10])))).toString();
			} catch (IllegalArgumentException e) {
			}
			try {
			    settingsVal[11] = new StringBuilder( String.valueOf( crsTmp.getInt(crsTmp.getColumnIndexOrThrow(SETTINGS_KEYS[11])))).toString();
			} catch (IllegalArgumentException e) {
				// A missing ENCRYPTION column defaults to "0" rather than null.
				settingsVal[11] = "0";
			}
		}
		
		crsTmp.close();   	
        
        try {
				activity.context.getApplicationContext();
				// Failures of deleteSettings are swallowed, and the finally block still closes and
				// releases this helper before a new one is made.
				dbHelperTmp.deleteSettings();
		} catch (Exception e) {
		
		} finally {
			dbHelperTmp.close();
			dbHelperTmp.releaseMemory();
		}
		dbHelperTmp = null;
		
		try {	
			dbHelperTmp = new AccountDatabase(activity.context.getApplicationContext());
			activity.context.getApplicationContext();
			dbHelperTmp.open();
			tmpCtx = activity.context;
			// Insert errors are swallowed too, and the activity below is finished either way.
			dbHelperTmp.insertValues("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), SETTINGS_KEYS, settingsVal);
		} catch (Exception e) { 
		 
		} finally {
			if (dbHelperTmp != null) dbHelperTmp.close();
		}
		// Finishes an activity that this one started with startActivityForResult using request
		// code 9.
		activity.finishActivity(9);
    }
}
