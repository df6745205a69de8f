/*
 * Reacts to messages posted during a sync run. Error codes hand the message's error text and
 * account email to the controller's handleSyncError, each code with its own collection label.
 * Progress codes start the next sync step. Contacts, calendar and tasks are tried in that order,
 * and only the ones the controller's collection contains are started. When nothing remains, the
 * shared sync flags are cleared and the account's inbox items are dispatched. A sync-key DAO and
 * an email database are opened for each message and closed in the finally block.
 */
package com.galmeren.eas.mobcon.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

/**
 * The no-argument Handler constructor binds to the looper of the creating thread, so an instance
 * must be built on a thread that has a looper.
 */
final class MessageHandler extends Handler {
    /**
     * Gives access to the controller, whose collection and sync methods every branch uses.
     */
    final LooperThread looperThread;

    MessageHandler(LooperThread looperthread) {
        super();
        looperThread = looperthread;
    }

    @Override
    public final void handleMessage(Message message) {
        String s = null;
        // Opened again for each message and closed in the finally block, whatever branch runs or
        // throws.
        SyncKeyDao synckeydao = new SyncKeyDao(SyncScheduler.appContext);
        EmailDatabase emaildatabase = new EmailDatabase(SyncScheduler.appContext);
        Bundle bundle;
        try {
            switch (message.what) {
                // Codes 157, 159, 155 and 153 differ only in the label passed to handleSyncError:
                // Calendar, Tasks, Contacts and Inbox.
                case 157:
                    bundle = message.getData();
                    s = bundle.getString("errMsg");
                    looperThread.controller.handleSyncError(synckeydao, "Calendar", s, bundle.getString("EMAIL"));
                    break;

                case 159:
                    bundle = message.getData();
                    s = bundle.getString("errMsg");
                    looperThread.controller.handleSyncError(synckeydao, "Tasks", s, bundle.getString("EMAIL"));
                    break;
                case 155:
                    bundle = message.getData();
                    s = bundle.getString("errMsg");
                    looperThread.controller.handleSyncError(synckeydao, "Contacts", s, bundle.getString("EMAIL"));
                    break;
                case 153:
                    bundle = message.getData();
                    s = bundle.getString("errMsg");
                    looperThread.controller.handleSyncError(synckeydao, "Inbox", s, bundle.getString("EMAIL"));
                    break;
                case 154:
                    // From this code only calendar and then tasks are left to try. The first one
                    // found in the collection is started, and nothing else is done for this
                    // message.
                    if (looperThread.controller.collection.contains("CALENDAR")) {
                        looperThread.controller.syncCalendar();
                        break;
                    } else if (looperThread.controller.collection.contains("TASKS")) {
                        looperThread.controller.syncTasks();
                        break;
                    } else {
                        // These four steps end the run for this email: clear the setup flag, set
                        // the account's sync flag to false, clear the global in-progress flag and
                        // log. The inbox dispatch runs only after them.
                        EASSync.accountSetupNeeded = false;
                        SyncScheduler.syncFlags.put(message.getData().getString("EMAIL"), Boolean.valueOf(false));
                        AppState.syncInProgress = false;
                        SyncScheduler.logSyncState();
                        looperThread.controller.dispatchInboxItems(message.getData().getString("EMAIL"));
                        break;
                    }

                // Code 151 tries all three steps in order: contacts, then calendar, then tasks. At
                // most one sync is started per message.
                case 151:
                    if (looperThread.controller.collection.contains("CONTACT")) {
                        looperThread.controller.syncContacts();
                        break;
                    } else if (looperThread.controller.collection.contains("CALENDAR")) {
                        looperThread.controller.syncCalendar();
                        break;
                    } else if (looperThread.controller.collection.contains("TASKS")) {
                        looperThread.controller.syncTasks();
                        break;
                    } else {
                        EASSync.accountSetupNeeded = false;
                        SyncScheduler.syncFlags.put(message.getData().getString("EMAIL"), Boolean.valueOf(false));
                        AppState.syncInProgress = false;
                        SyncScheduler.logSyncState();
                        looperThread.controller.dispatchInboxItems(message.getData().getString("EMAIL"));
                        break;
                    }

                // Code 156 has only tasks left; otherwise the run ends as in the other branches.
                case 156:
                    if (looperThread.controller.collection.contains("TASKS")) {
                        looperThread.controller.syncTasks();
                        break;
                    } else {
                        EASSync.accountSetupNeeded = false;
                        SyncScheduler.syncFlags.put(message.getData().getString("EMAIL"), Boolean.valueOf(false));
                        AppState.syncInProgress = false;
                        SyncScheduler.logSyncState();
                        looperThread.controller.dispatchInboxItems(message.getData().getString("EMAIL"));
                        break;
                    }

                // Code 158 always ends the run, whatever the collection holds.
                case 158:
                    EASSync.accountSetupNeeded = false;
                    SyncScheduler.syncFlags.put(message.getData().getString("EMAIL"), Boolean.valueOf(false));
                    AppState.syncInProgress = false;
                    SyncScheduler.logSyncState();
                    looperThread.controller.dispatchInboxItems(message.getData().getString("EMAIL"));
                    break;
                // Unknown codes are ignored. The return still runs the finally block, so both
                // databases are closed.
                default:
                    return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            String error = "Exception in ping new handler" + exception.getMessage();
            SyncScheduler.logSyncState();
            looperThread.controller.handleSyncError(synckeydao, "", exception.getMessage(), message.getData().getString("EMAIL"));
        } finally {
            synckeydao.close();
            emaildatabase.close();
        }
    }
}
