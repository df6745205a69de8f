/*
 * Dispatches sync progress messages by their what code. Error codes 0, 3, 5, 7 and 9 either record
 * the error text and alert the user, or, for provisioning and not-enabled errors, restart the
 * matching sync. Completion codes 2, 6, 8 and 10 show a toast and open the collection's screen
 * unless alerts are suppressed; 1 and 11 only show a toast, and 12 asks whether to retry. End
 * codes 109 and 145 re-enable ping, restart the ping service and release the wake lock, then queue
 * code 2 or 1 to the owner's syncHandler as a separate message.
 */
package com.galmeren.eas.sync2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobcon.ui.activity.contact.ContactList;
import com.galmeren.eas.mobcon.ui.activity.email.EmailExpList;
import com.galmeren.eas.mobcon.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.account.PolicyManager;

/**
 * Listens for progress messages from synchronization and displays alerts
 * accordingly
 */
final class SyncMessageHandler extends Handler {
	final HandlerLooperThread loopThread;

	SyncMessageHandler(HandlerLooperThread loopThread) {
		this.loopThread = loopThread;
	}

	/**
	 * Opens a SyncKeyDao for every message and closes it in finally. Any exception, such as a
	 * missing errMsg making equals throw, is logged and ends handling of that message, leaving
	 * earlier steps in effect.
	 */
	@Override
	public final void handleMessage(Message messageIn) {
		SyncKeyDao syncKeyDao = new SyncKeyDao(loopThread.owner.appContext);
		String message = "IN Handler: " + messageIn.what;
		// Runs for every code, including codes the switch ignores.
		SyncController.clearHandlerState();
		try {
			Message message1;
			Bundle theMsg;
			switch (messageIn.what) {
			// sync errors: 0 covers all folders, the others one folder each
			case 0:
			case 3:
			case 5:
			case 7:
			case 9:
				// Only the exact texts "Device Provisioning required" and "Synchronization not
				// enabled" go to the else branch; every other error is recorded and alerted.
				if (!(messageIn.getData().getString("errMsg")
						.equals("Device Provisioning required") || messageIn
						.getData().getString("errMsg")
						.equals("Synchronization not enabled"))) {
					// For these errors, ping is re-enabled for the account, the cache flag is set
					// to false, and the activity started with request code 9 is finished.
					PingManager.accountPingEnabled.put(
							loopThread.owner.account.getAccountId(), true);
					HashUtil.cache.put(loopThread.owner.account.getAccountId(), false);
					loopThread.owner.activity.finishActivity(9);
					// The datawipe text skips the ERROR key writes but still reaches the alert
					// below.
					if (!messageIn
							.getData()
							.getString("errMsg")
							.equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
						String errMsg = messageIn.getData().getString("errMsg");
						String[] keys = new String[1];
						String[] values = new String[1];
						// Folder mapping: 0 writes all four folders, 3 Calendar, 5 Inbox, 7 Tasks
						// and 9 Contacts; for example, code 7 with text "X" stores ERROR = X only
						// for Tasks.
						switch (messageIn.what) {
						case 0:
							keys[0] = "ERROR";
							values[0] = errMsg;
							syncKeyDao.updateSyncKey("Inbox",
									keys, values,
									HashUtil.defaultKey);
							syncKeyDao.updateSyncKey("Contacts",
									keys, values,
									HashUtil.defaultKey);

							syncKeyDao.updateSyncKey("Calendar",
									keys, values,
									HashUtil.defaultKey);
							syncKeyDao.updateSyncKey("Tasks",
									keys, values,
									HashUtil.defaultKey);
							break;
						case 3:
							keys[0] = "ERROR";
							values[0] = errMsg;
							syncKeyDao.updateSyncKey("Calendar",
									keys, values,
									HashUtil.defaultKey);
							break;
						case 5:
							keys[0] = "ERROR";
							values[0] = errMsg;
							syncKeyDao.updateSyncKey("Inbox",
									keys, values,
									HashUtil.defaultKey);
							break;
						case 7:
							keys[0] = "ERROR";
							values[0] = errMsg;
							syncKeyDao.updateSyncKey("Tasks",
									keys, values,
									HashUtil.defaultKey);
							break;
						case 9:
							keys[0] = "ERROR";
							values[0] = errMsg;
							syncKeyDao.updateSyncKey("Contacts",
									keys, values,
									HashUtil.defaultKey);
							break;
						}
					}
					loopThread.owner.showAlert(messageIn.getData()
							.getString("errMsg"), "ERROR");
				} else {
					// Marks a wipe check as pending only while PolicyManager reports no wipe.
					if (!PolicyManager.deviceWiped)
						loopThread.owner.wipeCheckPending = true;
					// Only the provisioning error clears the policy key before the sync is
					// restarted; the not-enabled error keeps it.
					if (messageIn.getData().getString("errMsg")
							.equals("Device Provisioning required"))
						loopThread.owner.account.setPolicyKey("");
					// Restart by code: 0 retries email through the static helper, 3 restarts
					// calendar, 5 email, 7 tasks and 9 contacts.
					if (messageIn.what == 0)
						SyncController.retryEmailSync(loopThread.owner);
					else if (messageIn.what == 3)
						loopThread.owner.startCalendarSync();
					else if (messageIn.what == 5)
						loopThread.owner.startEmailSync();
					else if (messageIn.what == 7)
						loopThread.owner.startTasksSync();
					else if (messageIn.what == 9)
						loopThread.owner.startContactsSync();
				}
				break;
			case 1:
				// Code 1 carries no data and uses the activity's base context for the toast.
				if (!EASSync.suppressAlerts) {
					Toast toast = Toast.makeText(
							loopThread.owner.activity.getBaseContext(),
							R.string.sync_completed_msg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
				break;
			case 2:
				if (!EASSync.suppressAlerts) {
					final Toast toast = Toast.makeText(
							loopThread.owner.appContext, messageIn.getData()
									.getString("Msg"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					// With alerts suppressed, code 2 skips not only the toast but also
					// resetPending, the reload flag and opening the day view.
					SyncController.resetPending(loopThread.owner);
					AppState.reloadDayView = true;
					final Intent intent = new Intent(
							loopThread.owner.appContext, CalendarDayView.class);
					intent.putExtra("DAY_VIEW_DATE", AppState.dayViewDate);
					loopThread.owner.activity.startActivityForResult(intent, 1);
				}
				break;
			case 6:
				if (!EASSync.suppressAlerts) {
					final Toast toast = Toast.makeText(
							loopThread.owner.appContext, messageIn.getData()
									.getString("Msg"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					// Code 6 reopens the email list at the inbox with request code 0.
					EmailExpList.currentFolder = "tab_inbox";
					final Intent intent = new Intent(
							loopThread.owner.appContext, EmailExpList.class);
					loopThread.owner.activity.startActivityForResult(intent, 0);
				}
				break;
			case 8:
				if (!EASSync.suppressAlerts) {
					final Toast toast = Toast.makeText(
							loopThread.owner.appContext, messageIn.getData()
									.getString("Msg"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					TaskExpList.currentTab = "tab_today";
					// Code 8 stores the task-list intent in owner.syncIntent, the same field
					// TaskViewTimerTask writes, and starts it with request code 3.
					loopThread.owner.syncIntent = new Intent(
							loopThread.owner.appContext, TaskExpList.class);
					loopThread.owner.syncIntent
							.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					loopThread.owner.activity.startActivityForResult(
							loopThread.owner.syncIntent, 3);
				}
				break;
			case 10:
				if (!EASSync.suppressAlerts) {
					final Toast toast = Toast.makeText(
							loopThread.owner.appContext, messageIn.getData()
									.getString("Msg"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					// Code 10 keeps search mode off, both through the static flag and through the
					// SEARCH and QUERY extras.
					ContactList.searchMode = false;
					final Intent intent = new Intent(
							loopThread.owner.appContext, ContactList.class);
					final Bundle bundle = new Bundle();
					bundle.putBoolean("SEARCH", false);
					bundle.putString("QUERY", "");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					loopThread.owner.activity.startActivityForResult(intent, 1);
				}
				break;
			case 11:
				// Code 11 shows its toast even when alerts are suppressed.
				final Toast toast = Toast.makeText(loopThread.owner.appContext,
						messageIn.getData().getString("Msg"), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				break;
			case 12:
				// Needs the owner's activity as the dialog context; Yes retries email sync and No
				// does nothing.
				new AlertDialog.Builder(loopThread.owner.activity)
						.setTitle("Warning")
						.setMessage(R.string.sync_notdone)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Yes", new RetrySyncClickListener(this))
						.setNegativeButton("No", new NoOpClickListener(this))
						.create().show();
				break;
			case 109:
				// Code 109 restores ping and clears the cache flag for the account before
				// restarting the ping service.
				PingManager.accountPingEnabled.put(
						loopThread.owner.account.getAccountId(), true);
				HashUtil.cache.put(loopThread.owner.account.getAccountId(), false);
				/*
				 * Restart the ping service
				 */
				final Intent intent = new Intent(loopThread.owner.appContext,
						PingService.class);
				intent.setAction("START_SYNC");
				loopThread.owner.appContext.startService(intent);
				// It then closes the request-code-9 activity and releases the owner's wake lock.
				loopThread.owner.activity.finishActivity(9);
				loopThread.owner.releaseWakeLock();
				theMsg = new Bundle();
				theMsg.putString("Msg", loopThread.owner.activity
						.getString(R.string.sync_completed_msg));
				// The follow-up is code 2, carrying the completion text under Msg, which case 2
				// shows as a toast before opening the day view.
				message1 = new Message();
				message1.setData(theMsg);
				message1.what = 2;
				loopThread.owner.syncHandler.sendMessage(message1);
				break;
			case 145:
				// Code 145 differs from 109 by resetting pending state and posting code 1, which
				// only shows the completion toast.
				SyncController.resetPending(loopThread.owner);
				SyncController.clearHandlerState();
				SyncController.clearHandlerState();
				loopThread.owner.activity.finishActivity(9);
				loopThread.owner.releaseWakeLock();
				PingManager.accountPingEnabled.put(
						loopThread.owner.account.getAccountId(), true);
				HashUtil.cache.put(loopThread.owner.account.getAccountId(), false);
				/*
				 * Restart the ping service
				 */
				final Intent pingIntent = new Intent(loopThread.owner.appContext,
						PingService.class);
				pingIntent.setAction("START_SYNC");
				loopThread.owner.appContext.startService(pingIntent);
				message1 = new Message();
				// show the sync completed toast
				message1.what = 1;
				loopThread.owner.syncHandler.sendMessage(message1);
				break;
			}
		} catch (Exception e) {
			// Logged with the class name as tag and the "IN Handler" text built at the start of
			// the method.
			Log.e("SyncMessageHandler", message, e);
		}finally {
			syncKeyDao.close();
		}
	}
}
