/*
 * Dispatches sync messages by their what code. Codes 0, 3, 5, 7 and 9 report a failed sync of
 * everything, Calendar, Email, Tasks or Contacts: provisioning or not-enabled errors restart that
 * sync, and other errors re-enable ping, record the error and show an error dialog. Codes 1 to 15
 * show toasts, open views or dialogs, or start a background sync. Codes 109 and 145 end a sync,
 * restart PingService and post a follow-up message through grid.syncHandler.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobcon.ui.activity.contact.ContactList;
import com.galmeren.eas.mobcon.ui.activity.email.EmailExpList;
import com.galmeren.eas.mobcon.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.account.PolicyManager;

/**
 * Handle incoming sync messages. Events from running collection synchronization
 * threads and conditions which need to be reported to the user (e.g. failure of
 * collection synchronization).
 */
final class SyncMessageHandler2 extends Handler {
	final MenuGrid grid;

		SyncMessageHandler2(MenuGrid menuGrid){
		this.grid = menuGrid;
	}
	
	/**
	 * Opens a SyncKeyDao for each message and closes it in finally; any exception, such as one
	 * from a failure message without an "errMsg" string, is printed and the rest of that case is
	 * skipped.
	 */
	public final void handleMessage(Message msg) {
		SyncKeyDao syncKeyDao = new SyncKeyDao(grid.context);
		String arg = "IN Handler: " + msg.what;
		MenuGrid.logDebug();
		try {
			Message rmsg = new Message();
			Bundle b = new Bundle();

			switch (msg.what) {
			case 0:
			case 3:
			case 5:
			case 7:
			case 9:
				
				// These two errors are treated as recoverable: the account state is refreshed, a
				// provisioning error also clears the stored policy, and the same sync is started
				// again.
				if (msg.getData().getString("errMsg")
						.equals("Device Provisioning required")
						|| msg.getData()
								.getString("errMsg")
								.equals("Synchronization not enabled")) {
					
					// The refresh is skipped after a device wipe, but the sync restart below still
					// runs.
					if (!PolicyManager.deviceWiped) {
						grid.refreshAccountState();
					}
					if (msg.getData().getString("errMsg")
							.equals("Device Provisioning required")) {
						grid.account.setPolicy("");
					}
					// Code 0 retries the whole sync; each other failure code restarts only its own
					// collection.
					if (msg.what == 0)
						grid.retrySync();
					else if (msg.what == 3)
						grid.startCalendarSync();
					else if (msg.what == 5)
						grid.startEmailSync();
					else if (msg.what == 7)
						grid.startTaskSync();
					else if (msg.what == 9)
						grid.startContactSync();
				} else {
					// Reverses the ping and cache values that SyncThread sets when a sync begins,
					// and finishes the activity started with request code 9.
					PingManager.accountPingEnabled.put(grid.account.getEmail(), Boolean.TRUE);
					HashUtil.cache.put(grid.account.getEmail(), Boolean.FALSE);					
					grid.finishActivity(9);

					// The data wipe message is shown but not stored; any other message is written
					// to the ERROR column of the failed collections, and code 0 marks all four.
					if (!msg.getData()
							.getString("errMsg")
							.equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
						// Store the error message for the failed collections
						String errMsg = msg.getData().getString("errMsg");
						String[] columns = {"ERROR"};
						String[] values = {errMsg};
						switch (msg.what) {
						case 0:
							syncKeyDao.updateSyncKey("Inbox", columns, values, grid.account.getEmail());
							syncKeyDao.updateSyncKey("Contacts", columns, values, grid.account.getEmail());
							syncKeyDao.updateSyncKey("Calendar", columns, values, grid.account.getEmail());
							syncKeyDao.updateSyncKey("Tasks", columns, values, grid.account.getEmail());
							break;
						case 3:
							syncKeyDao.updateSyncKey("Calendar", columns, values, grid.account.getEmail());
							break;
						case 5:
							syncKeyDao.updateSyncKey("Inbox", columns, values, grid.account.getEmail());
							break;
						case 7:
							syncKeyDao.updateSyncKey("Tasks", columns, values, grid.account.getEmail());
							break;
						case 9:
							syncKeyDao.updateSyncKey("Contacts", columns, values, grid.account.getEmail());
							break;
						default:
							break;
						}
					}
					grid.showErrorDialog(msg.getData().getString("errMsg"), "ERROR");
				}
				break;
			case 1:
				if (!EASSync.suppressAlerts) {
					Toast tmsg = Toast.makeText(grid.getBaseContext(), R.string.sync_completed_msg,
							Toast.LENGTH_LONG);
					tmsg.setGravity(Gravity.CENTER_HORIZONTAL,
							0, 0);
					tmsg.show();
				}
				break;
			// Codes 2, 6, 8 and 10 show the "Msg" text and then open the calendar day view, the
			// email inbox, today's tasks or the contact list, each under its own request code;
			// with alerts suppressed, neither happens.
			case 2:
				if (!EASSync.suppressAlerts) {
					Toast tmsg = Toast.makeText(grid.context, msg.getData()
							.getString("Msg"), Toast.LENGTH_LONG);
					tmsg.setGravity(Gravity.CENTER_HORIZONTAL,
							0, 0);
					tmsg.show();
					grid.loadInitSyncDate();
					AppState.openCalendarView = true;
					Intent intent = new Intent(grid.context, CalendarDayView.class);

					intent.putExtra("DAY_VIEW_DATE", AppState.dayViewDate);
					grid.startActivityForResult(intent, 1);
				}
				break;
			case 6:
				if (!EASSync.suppressAlerts) {
					Toast tmsg = Toast.makeText(grid.context, msg.getData()
							.getString("Msg"), Toast.LENGTH_LONG);
					tmsg.setGravity(Gravity.CENTER_HORIZONTAL,
							0, 0);
					tmsg.show();
					EmailExpList.currentFolder = "tab_inbox";

					Intent intent = new Intent(grid.context, EmailExpList.class);
					grid.startActivityForResult(intent, 0);
				}
				break;
			case 8:
				if (!EASSync.suppressAlerts) {
					Toast tmsg = Toast.makeText(grid.context, msg.getData()
							.getString("Msg"), Toast.LENGTH_LONG);
					tmsg.setGravity(Gravity.CENTER_HORIZONTAL,
							0, 0);
					tmsg.show();
					TaskExpList.currentTab = "tab_today";
					grid.taskIntent = new Intent(grid.context,
							TaskExpList.class);
					grid.startActivityForResult(grid.taskIntent, 3);
				}
				break;
			// The contact list opens outside search mode, with both the static flag and the SEARCH
			// extra set to false and an empty query.
			case 10:
				if (!EASSync.suppressAlerts) {
					Toast tmsg = Toast.makeText(grid.context, msg.getData()
							.getString("Msg"), Toast.LENGTH_LONG);
					tmsg.setGravity(Gravity.CENTER_HORIZONTAL,
							0, 0);
					tmsg.show();
					ContactList.searchMode = false;
					Intent intent = new Intent(grid.context, ContactList.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("SEARCH", false);
					bundle.putString("QUERY", "");
					intent.putExtras(bundle);
					grid.startActivityForResult(intent, 1);
				}
				break;
			// Unlike the toasts above, this one is shown even when alerts are suppressed.
			case 11:

			{
				Toast tmsg = Toast.makeText(grid.context, msg.getData()
						.getString("Msg"), Toast.LENGTH_LONG);
				tmsg.setGravity(Gravity.CENTER_HORIZONTAL, 0,
						0);
				tmsg.show();
				break;
			}
			// Yes calls grid.retrySync through SyncRetryListener; No does nothing.
			case 12: {
				Dialog dialog = new AlertDialog.Builder(grid.context).setTitle("Warning")
						.setMessage(R.string.sync_notdone)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Yes", new SyncRetryListener(SyncMessageHandler2.this))

						.setNegativeButton("No", new NoOpClickListener(SyncMessageHandler2.this))
						.create();

				dialog.show();
				break;
			}
			// Dialogs 5 and 6 are not shown while the activity is finishing.
			case 13: {
				if (!grid.isFinishing())
					grid.showDialog(5);
				break;
			}
			case 14: {
				if (!grid.isFinishing())
					grid.showDialog(6);
				break;
			}
			// Runs grid.runBackgroundSync on a new thread; SyncStartRunnable discards any
			// exception it throws.
			case 15: {
				Thread synThread = new Thread(new SyncStartRunnable(SyncMessageHandler2.this));
				synThread.start();
				break;
			}
			// Re-enables ping for the account, starts PingService with START_SYNC for the default
			// key, finishes activity 9, releases the wake lock and posts what 2 with the
			// completion text as "Msg".
			case 109: {
				PingManager.accountPingEnabled.put(grid.account.getEmail(), Boolean.TRUE);
				HashUtil.cache.put(grid.account.getEmail(), Boolean.FALSE);
				Intent intent = new Intent(grid.context,
						PingService.class);
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", HashUtil.defaultKey);
				grid.context.startService(intent);
				grid.finishActivity(9);
				grid.releaseWakeLock();
				b.putString("Msg", grid.getString(R.string.sync_completed_msg));
				rmsg.setData(b);
				rmsg.what = 2;
				grid.syncHandler.sendMessage(rmsg);
				break;
			}
			// Like 109, but it first reloads the initial sync date, starts PingService without an
			// EMAIL extra, and posts what 1 with no data.
			case 145: {	
				grid.loadInitSyncDate();
				MenuGrid.logDebug();
				MenuGrid.logDebug();
				grid.finishActivity(9);
				grid.releaseWakeLock();
				PingManager.accountPingEnabled.put(grid.account.getEmail(), Boolean.TRUE);
				HashUtil.cache.put(grid.account.getEmail(), Boolean.FALSE);
				Intent intent = new Intent(grid.context,
						PingService.class);
				intent.setAction("START_SYNC");
				grid.context.startService(intent);
				rmsg.what = 1;
				grid.syncHandler.sendMessage(rmsg);
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			syncKeyDao.close();
		}
	}
}
