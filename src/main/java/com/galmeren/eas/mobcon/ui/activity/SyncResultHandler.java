/*
 * Reacts to the outcome of an EASSync run, keyed on message.what: 0 carries an error text in the
 * errMsg extra and 1 reports success. Most errors re-enable pinging for the account, set its
 * HashUtil.cache entry to false, record the text and show an alert. Provisioning and disabled-sync
 * errors restart setup through startRestore instead. A success shows a toast and opens MenuGrid,
 * unless alerts are suppressed.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class SyncResultHandler extends Handler {

	final EASSync sync;

	SyncResultHandler(EASSync sync) {
		super();
		this.sync = sync;
	}

	@Override
	public final void handleMessage(Message message) {
		String log = "EASSync.mIsProgressBarCancelled: "
				+ EASSync.suppressAlerts;
		EASSync.menuStatus();

		// Opened for every message and closed in finally, even for codes that never touch it.
		SyncKeyDao dbAccountSettings = new SyncKeyDao(sync.context);
		try {
			switch (message.what) {
			case 0:
				// With no errMsg extra, getString gives null and this comparison throws, which
				// lands in the catch below.
				if (!message.getData().getString("errMsg")
						.equals("Device Provisioning required")
						&& !message.getData().getString("errMsg")
								.equals("Synchronization not enabled")) {

					PingManager.accountPingEnabled.put(
							sync.syncAccount.getEmail(), true);

					HashUtil.cache.put(sync.syncAccount.getEmail(),
							false);

					// The datawipe text skips the collection update but still reaches the alert.
					if (!message
							.getData()
							.getString("errMsg")
							.equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {

						// Mark every collection with the error
						String errorMessage = message.getData().getString(
								"errMsg");
						String[] pkList = new String[1];
						String[] pkValues = new String[1];
						// message.what is 0 here, so only the first branch runs, and the Inbox,
						// Contacts, Calendar and Tasks sync keys all get the same ERROR text.
						switch (message.what) {
						case 0:
							pkList[0] = "ERROR";
							pkValues[0] = errorMessage;

							dbAccountSettings.updateSyncKey(
									"Inbox",
									pkList, pkValues,
									sync.syncAccount.getEmail());
							dbAccountSettings.updateSyncKey(
									"Contacts",
									pkList, pkValues,
									sync.syncAccount.getEmail());
							dbAccountSettings.updateSyncKey(
									"Calendar",
									pkList, pkValues,
									sync.syncAccount.getEmail());
							dbAccountSettings.updateSyncKey(
									"Tasks",
									pkList, pkValues,
									sync.syncAccount.getEmail());
							break;
						default:
							break;
						}
					}

					sync.showAlert(message.getData().getString("errMsg"),
							"ERROR");
					break;
				} else {
					// firstRun is raised only when no wipe has been flagged; a provisioning error
					// also empties the policy key before the restore.
					if (!PolicyManager.deviceWiped) {
						sync.firstRun = true;
					}
					if (message.getData().getString("errMsg")
							.equals("Device Provisioning required")) {
						sync.syncAccount.setPolicyKey("");
					}

					sync.startRestore();
				}
				break;
			case 1:
				if (!EASSync.suppressAlerts) {
					EASSync.menuPending = false;
					Toast toast = Toast
							.makeText(sync.getBaseContext(),
									R.string.sync_completed_msg,
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();

					// Each shown success adds 2 to menuCounter, and MenuGrid starts under request
					// code 9.
					EASSync.menuCounter = EASSync.menuCounter + 2;
					Intent menuIntent = new Intent(sync.context,
							MenuGrid.class);
					sync.startActivityForResult(menuIntent, 9);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbAccountSettings.close();
		}

	}
}
