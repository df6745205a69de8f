/*
 * Saves the new mail alert settings. It unregisters the screen's receiver, reads the vibrate
 * checkbox into vibrateEnabled, and writes the vibrate and tone values into the current account's
 * settings table before closing with RESULT_OK. The database helper is closed in finally on every
 * path.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

class NewMailAlertsSaveListener implements View.OnClickListener {

	private final NewMailAlerts alerts;
	
	NewMailAlertsSaveListener(NewMailAlerts parent)	{
		this.alerts = parent;
	}
	
	@Override
	public void onClick(View v) {
		AccountDatabase accountDatabase = new AccountDatabase(alerts.context);
		try	{
				try	{
					alerts.unregisterReceiver(alerts.receiver);
	    		} catch(Exception e)	{
	    			
	    		}
	    		try	{
	    			CheckBox vibrateBox = (CheckBox)alerts.findViewById(R.id.ChckEmNmailVibrate);
	    			alerts.vibrateEnabled = vibrateBox.isChecked();
	    			String[] fields = new String[2];
	    			fields[0] = "MAIL_ALERT_VIBRATE";
	    			fields[1] = "MAIL_ALERT_TONE";
	    			String[] values = new String[2];
	    			// Vibrate is stored as "1" or "0"; the fields and values arrays are paired by
	    			// index.
	    			values[0] = (alerts.vibrateEnabled ? "1" : "0") + "";
	    			values[1] = alerts.toneUri;	    			
	    			// The table name is the fixed prefix plus HashUtil.currentKeyHash(). If the
	    			// update throws, the trace is printed and finish is skipped, so the screen
	    			// stays open.
	    			accountDatabase.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), fields, values);
	    			alerts.setResult(Activity.RESULT_OK, null);
	    			alerts.finish();
	    		}catch(Exception e )	{
	    			e.printStackTrace();
	    		}	    		
		} finally {
			 accountDatabase.close();
		}
	}

}
