package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.conemail.AccountNotifier;
import com.galmeren.conemail.SecurityPolicy;
import com.galmeren.conemail.mail.MessagingException;
import com.galmeren.conemail.mail.Store;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.service.Schedulereceiver;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

/**
 * Thread that deletes the selected account.
 * For email accounts the following actions are completed:
 * <blockquote><pre>
 * Cancel the notification
 * Delete store
 * Delete account
 * Notify account changes
 * Update the security policy
 * </pre></blockquote>
 * For other accounts the ping alarm and the sync schedule are cancelled
 * and the account is removed.
 */
final class DeleteAccountThread extends Thread {
	final AccountsList accounts;
	
	private final String accountKey;
	
	DeleteAccountThread(AccountsList accountsList, String key) {
		accounts = accountsList;
		accountKey = key;
	}

	/**
	 * A key counts as an email account only when the 0x1F separator sits after the first
	 * character. A separator at index 0, or none at all, takes the other branch.
	 */
	@Override
	public final void run() {
		boolean foundMailAccount = EASSync.accountSetupNeeded;
		
		int pos = accountKey.indexOf(31); // the 0x1F separator precedes the id of an email account
		
		if (pos > 0) {
			
			AccountsList.AccountUtils();
			
			// The text after the separator must be a decimal long. A NumberFormatException is not
			// caught here, so it ends the thread before anything is deleted.
			long id = Long.parseLong(accountKey.substring(pos+1));
			accounts.account = EmailContent.Account.findById(accounts, id);
		
			final NotificationManager nm = (NotificationManager)accounts.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1);

			// A failure to delete the store is only printed. The cache entry, the account row and
			// the policy refresh still run.
			try {
				Store localStore;
				localStore = Store.getInstance(accounts.account.getStoreUri(accounts), accounts.getApplication(), 
							null);
				localStore.delete();
			} catch (MessagingException e) {
				e.printStackTrace();
			}
			// Remove the Store instance from the cache
			Store.removeInstance(accounts.account.getStoreUri(accounts));
			
			// Delete the account itself
			Uri uri = ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI, accounts.account.id);
			accounts.getContentResolver().delete(uri, null, null);
	
			AccountNotifier.notifyAccountsChanged(accounts);

			SecurityPolicy sp = SecurityPolicy.getInstance(accounts);
			sp.updatePolicies();

		}
		else {

			// Any exception here is ignored, and request 9 is still finished below.
			try {
				String state = null;
				String IDENTIFIER = null;
				String name = null;
				
				// Action, type and category must match the Intent the alarm was set with, because
				// PendingIntent lookup compares them with Intent.filterEquals. If any differs,
				// cancel finds nothing.
				state = "CALL_PING";
				IDENTIFIER = accountKey;
				name = accountKey;
					
				// cancel the ping alarm of this account
				Intent intent = new Intent(accounts.application, Schedulereceiver.class);
				intent.setAction(state);
				intent.setType(IDENTIFIER);
				intent.addCategory(name);

				PendingIntent operation = PendingIntent.getBroadcast(accounts.application, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager)accounts.application.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(operation);

				SyncScheduler ss = SyncScheduler.getInstance(accounts.application, accountKey);
				ss.cancelSchedule(accountKey);

				// Delete the account itself
				AccountManager.getInstance();
				AccountManager.deleteAccount(accounts.context, accountKey);

			} catch (Exception e) {
			}
			
		}	
		// Closes MenuGrid, which AccountSelectListener started with request code 9.
		accounts.finishActivity(9);

		// With no default account left, the reminder is cleared, the wiped flag is set for
		// FinishOnDismissListener and the list is closed.
		if (AccountsList.noDefaultAccount) {
			AppState.reminderActive = false;

			PolicyManager.deviceWiped = true; 
			accounts.finish();
			EASSync.paused = false;
		}
	}
}
