/*
 * Confirm button of the multi-choice collection dialog. It turns the checked rows into a
 * comma-separated collection list, and warns and stops when nothing is checked. Otherwise it saves
 * that list, with the default key as EMAIL, into the current key's settings table and enables
 * ping.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class SyncCollectionsConfirmListener implements
		DialogInterface.OnClickListener {

	final SettingsExpList settings;

	SyncCollectionsConfirmListener(SettingsExpList settingsList) {
		super();
		settings = settingsList;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		AccountDatabase dbHelperTmp= new AccountDatabase(settings.context);

		try {
			// anySelected and collectionList live on the activity and are reset on every confirm
			// before being rebuilt from the checked rows.
			settings.anySelected = false;
			AlertDialog alt = (AlertDialog) dialogInterface;
			ListView olv = alt.getListView();
			SparseBooleanArray b = olv.getCheckedItemPositions();
			settings.collectionList = "";
			String msg="";
			// Row 0 is the all option and overrides the other rows, and keys absent from the
			// SparseBooleanArray read as false.
			if (b.get(0) == true) {
				settings.collectionList = "EMAIL,CONTACT,CALENDAR,TASKS";
				msg = settings.getString(R.string.fullsync_all);
				settings.anySelected = true;
			} else {
				if (b.get(1) == true) {
					settings.collectionList = "EMAIL";
					msg = settings.getString(R.string.email_title);
					settings.anySelected = true;
				}
				if (b.get(2) == true) {
					// Later entries get a leading comma only when the list is already non-empty;
					// with rows 2 and 4 checked, the result is "CONTACT,TASKS".
					if (settings.collectionList.trim().length() > 0) {
						settings.collectionList += ",CONTACT";
					} else {
						settings.collectionList += "CONTACT";
					}

					if (msg.length() != 0) msg += ",";
					msg += settings.getString(R.string.contact_title);
					settings.anySelected = true;
				}
				if (b.get(3) == true) {
					if (settings.collectionList.trim().length() > 0) {
						settings.collectionList += ",CALENDAR";
					} else {
						settings.collectionList += "CALENDAR";
					}

					if (msg.length() != 0) msg += ",";				
					msg += settings.getString(R.string.menu_calendar_label);
					settings.anySelected = true;
				}
				if (b.get(4) == true) {
					if (settings.collectionList.trim().length() == 0) {
						settings.collectionList += "TASKS";
					} else {
						settings.collectionList += ",TASKS";
					}

					if (msg.length() != 0) msg += ",";
					msg += settings.getString(R.string.menu_tasks_label);
					settings.anySelected = true;
				}
			}
			
			// With nothing checked, no settings are written, and OK on the warning reopens dialog
			// 2 through SyncWarningOkListener.
			if (!settings.anySelected) {
				new AlertDialog.Builder(settings.context)
				.setTitle(R.string.what_sync)
				.setMessage(R.string.select_one_collection)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton(android.R.string.ok, new SyncWarningOkListener(this))
				.create().show();
				// This return skips enabling ping, while the finally block still closes the
				// database helper.
				return;
			} else {
				String pingEmail = HashUtil.defaultKey;
				String[] SETTINGS_KEYS = new String[] {"COLLECTION","EMAIL"};
				String[] settingsVal = new String[] {settings.collectionList,pingEmail};
				PingService.collectionTypes = settings.collectionList;

				Context tmpCtx = settings.context;
				// Inserts when the table has no rows, and updates the existing rows otherwise.
				int tmpRows =  dbHelperTmp.countRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash() );
				if ( tmpRows == 0 ) {
					tmpCtx = settings.context;

					dbHelperTmp.insertValues( "DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), SETTINGS_KEYS, settingsVal);
				} else {
					tmpCtx = settings.context;
					dbHelperTmp.updateRows( "DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), SETTINGS_KEYS, settingsVal);
				}
				PingManager.enablePing(HashUtil.defaultKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Ping is enabled on the error path as well, so a failed save still turns it on.
			PingManager.enablePing(HashUtil.defaultKey);
		} finally {
			if ( dbHelperTmp != null ) dbHelperTmp.close();
		}
	}

}
