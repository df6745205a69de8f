/*
 * Acts on the outcome codes of an account save for the AccountSaveSuccess activity. Code 0 carries
 * an error text: two specific texts count as a provisioned save and lead to notifySaveSuccess,
 * while any other text is stored in the sync key rows and returned to the caller. Code 145
 * restarts background sync and then posts code 1 back to the activity's handler, which finishes
 * with either the recorded error or a plain success result.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

class AccountSaveSuccessHandler extends Handler {

	final private AccountSaveSuccess accountSave;
	
	AccountSaveSuccessHandler(AccountSaveSuccess parent)	{
		this.accountSave = parent;
	}
	
	public void handleMessage(Message msg) {
		
		// A fresh DAO is opened for each message and closed in the finally block, so it is
		// released on every branch, including one that throws.
		SyncKeyDao syncKeyDao = new SyncKeyDao(AccountSaveSuccess.context);
		Message processMsg = new Message();
		try {
			switch (msg.what) {
			case 0:
				accountSave.finishActivity(9);				
				// Code 0 must always carry the errMsg extra; getString returns null without it,
				// and the equals call would then throw.
				if(msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
					accountSave.provisioned = true;
					// Only the provisioning text clears the policy key; the sync-not-enabled text
					// keeps it.
					if(msg.getData().getString("errMsg").equals("Device Provisioning required")) {
						accountSave.account.setPolicyKey("");
					}
					accountSave.notifySaveSuccess();
				} else {
					String fields[] = new String[1];
					fields[0] = "ERROR";
					String values[] = new String[1];
					values[0] = msg.getData().getString("errMsg");
					// The error text goes into the ERROR field of each collection's row under the
					// default account key.
					syncKeyDao.updateSyncKey("Inbox",fields, values,
							HashUtil.defaultKey);
					syncKeyDao.updateSyncKey("Contacts",fields, values,
							HashUtil.defaultKey);
					syncKeyDao.updateSyncKey("Calendar",fields, values,
							HashUtil.defaultKey);
					// Account types 14, 15 and 16 skip the Tasks row; every other type also
					// records the error there.
					if (accountSave.account.getAccountType() == 16
							|| accountSave.account.getAccountType() == 14|| accountSave.account.getAccountType() == 15)
						;
					else
						syncKeyDao.updateSyncKey("Tasks",fields, values,
								HashUtil.defaultKey);
					Intent intent = new Intent();
					// The caller gets RESULT_OK even on failure, so it must check PROCESS_ERROR in
					// the extras rather than the result code.
					intent.putExtra("PROCESS_ERROR", true);
					intent.putExtra("ERROR_MSG", msg.getData().getString("errMsg"));
					accountSave.setResult(Activity.RESULT_OK, intent);
					accountSave.finish();
				}
				break;
			case 145:
				accountSave.clearSaveState();
				accountSave.wakeLock.release();
				// Both map entries for the default account are set before START_SYNC is sent to
				// PingService.
				PingManager.accountPingEnabled.put(HashUtil.defaultKey, true);
				SyncScheduler.syncFlags.put(HashUtil.defaultKey, false);
				Intent startService = new Intent(AccountSaveSuccess.context,
						PingService.class);
				startService.setAction("START_SYNC");
				startService.putExtra("EMAIL", HashUtil.defaultKey);
				AccountSaveSuccess.context.startService(startService);
				accountSave.finishActivity(9);
				// Code 1 is posted rather than finishing here, so the same handler picks the error
				// or success result on a later message.
				processMsg.what = 1;
				accountSave.handler.sendMessage(processMsg);
				break;
			case 1:
				if (accountSave.syncFailed) {
					accountSave.syncFailed = false;
					Intent intent = new Intent();
					intent.putExtra("PROCESS_ERROR", true);
					intent.putExtra("ERROR_MSG", accountSave.lastError);
					accountSave.setResult(Activity.RESULT_OK, intent);
					accountSave.finish();
				} else {
					// While alerts are suppressed this branch does nothing, so the activity stays
					// open and the static save flags are unchanged.
					if (!EASSync.suppressAlerts) {
						AccountSaveSuccess.saveDone = true;
						AccountSaveSuccess.saveSucceeded = true;
						accountSave.setResult(Activity.RESULT_OK, null);
						accountSave.finish();
					}
				}
				break;
			}
		} finally {
			syncKeyDao.close();
		}
	}
}
