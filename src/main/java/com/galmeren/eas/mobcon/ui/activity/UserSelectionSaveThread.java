/*
 * Background thread that saves the selected account. It loads app state, turns off the account's
 * ping and sync flags, marks it in the hash cache, rewrites its periodic sync table, saves it
 * through PolicyManager, and resolves its password through the provider Account store before
 * reporting completion. The finally block closes the database and saves app state even if a step
 * throws.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.database.sqlite.SQLiteException;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class UserSelectionSaveThread extends Thread {

  UserSelectionSaveThread(UserSelection account2) {
    this.selection = account2;
  }
  
  @Override
  public final void run() {
    final AccountDatabase db = new AccountDatabase(UserSelection.appContext);
    int rows = 0;
    try {
        try {
          // A failed load is only printed, so saving goes on with whatever state is in memory.
          AppState.load();
        } catch(Exception e) {
          e.printStackTrace();
        }
              // These shared maps may be null, so each is checked before the account id is set to
              // false.
              if (PingManager.accountPingEnabled != null) {
                PingManager.accountPingEnabled.put(selection.account2.getId(),
                    false);
              }
              if (SyncScheduler.syncFlags != null) {
                SyncScheduler.syncFlags.put(selection.account2.getId(), false);
              }
              HashUtil.cache.put(selection.account2.getId(), true);
              boolean restart = EASSync.accountSetupNeeded;
              selection.account2.setRememberPin(24);

              try {
                // The table name is a fixed prefix plus a hash of the account id, giving one table
                // per account.
                rows = db.countRows("DB_EAS_PERIODIC_SYNC"
                    + HashUtil.hashOf(selection.account2.getId()));
              } catch (SQLiteException sqe) {
                // a missing table counts as no stored settings
              }
              // For example, with 3 stored rows the table is emptied and rows reset to 0, so the
              // save below runs in both cases and writes the settings afresh.
              if (rows > 0) {
                db.deleteAllRows("DB_EAS_PERIODIC_SYNC"
                    + HashUtil.hashOf(selection.account2.getId()));
                rows = 0;
              }
              if (rows == 0) {
                selection.savePeriodicSyncSettings();
              }
              com.galmeren.eas.account.PolicyManager.saveAccount(
                  selection.account2, UserSelection.appContext);
              final com.galmeren.conemail.provider.Account account = new com.galmeren.conemail.provider.Account();
              try {
                // If open fails, the error is only printed and the lookups below still run.
                account.open();
              } catch (Exception e) {
                e.printStackTrace();
              }
              // The password is replaced with loadAccount's result only when findAccount finds no
              // match.
              if (selection.account2.getPassword() != null) {
                if (account.findAccount(selection.account2.getPassword()) == null) {
                  selection.account2.setPassword(account
                      .loadAccount(selection.account2.getPassword()));
                }
              }
              account.close();
              // onSyncComplete runs on this worker thread, before the database is closed in
              // finally.
              UserSelection.onSyncComplete(selection);
            } finally {
              db.close();
              // Runs after db.close, so app state is persisted even when a step above threw.
              AppState.save();
            }
  }

  final UserSelection selection;
  
}
