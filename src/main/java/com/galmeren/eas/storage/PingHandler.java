package com.galmeren.eas.storage;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

/**
 * Runs on PingManager's looper thread and turns the replies of the syncs a Ping started into the
 * next step, as MessageHandler does for SyncScheduler: success walks contacts, calendar and tasks,
 * then finishes; 153, 155, 157 and 159 are the errors of Inbox, Contacts, Calendar and Tasks.
 */
final class PingHandler extends Handler {
	final PingLooperThread looperThread;

	PingHandler(final PingLooperThread looperThread) {
		this.looperThread = looperThread;
	}

	@Override
	public final void handleMessage(final Message message) {
		PingManager manager = looperThread.owner;
		String email = message.getData().getString("EMAIL");
		String error = message.getData().getString("errMsg");
		SyncKeyDao syncKeyDao = new SyncKeyDao(PingManager.context);
		try {
			switch (message.what) {
			case 153:
				PingManager.emailSyncing = false;
				manager.handlePingException(syncKeyDao, "Inbox", error, email);
				break;
			case 155:
				manager.handlePingException(syncKeyDao, "Contacts", error, email);
				break;
			case 157:
				manager.handlePingException(syncKeyDao, "Calendar", error, email);
				break;
			case 159:
				manager.handlePingException(syncKeyDao, "Tasks", error, email);
				break;
			// Each success starts the next selected collection; the cases fall through to it.
			case 151:
				PingManager.emailSyncing = false;
				if (selected(manager, 1, "CONTACT")) {
					manager.syncContacts();
					break;
				}
			case 154:
				if (selected(manager, 2, "CALENDAR")) {
					manager.syncCalendar();
					break;
				}
			case 156:
				if (selected(manager, 3, "TASKS")) {
					manager.syncTasks();
					break;
				}
			case 158:
				EASSync.accountSetupNeeded = false;
				if (manager.pendingItems != null) {
					SyncScheduler.getInstance(PingManager.context, email).dispatchInboxItems(email);
				}
				PingManager.enablePing(email);
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			manager.handlePingException(syncKeyDao, "", exception.getMessage(), email);
		} finally {
			syncKeyDao.close();
		}
	}

	private static boolean selected(final PingManager manager, final int index, final String collection) {
		return manager.collectionFound[index] && manager.syncCollections != null
				&& manager.syncCollections.contains(collection);
	}
}
