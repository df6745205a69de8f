/*
 * Runs on its own thread to remove every account listed in the accounts-list table together with
 * its local data. It first resets shared static sync state and cancels notifications, then handles
 * each listed entry in one of two ways: a mail-client account goes through the mail store and
 * content provider, and any other entry has its per-email tables, flags, attachments and account
 * file removed. After the loop the list table is dropped and a mime file is deleted. The DAOs
 * opened at the start are closed in the outer finally, so they are released even when a step
 * throws.
 */
package com.galmeren.eas.account;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galmeren.conemail.AccountNotifier;
import com.galmeren.conemail.SecurityPolicy;
import com.galmeren.conemail.mail.Store;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.db.TimeZoneDao;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.Email;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync.MailSyncParser;

import java.io.File;

/**
 * Thread that removes all accounts and their local data.
 */

final class AccountCleanupThread extends Thread {

	private final Context context;
	final AccountManager accountManager;

	/**
	 * Only stores the references; the work runs when start() is called, as
	 * AccountManager.startAccountCleanup does.
	 */
	AccountCleanupThread(final AccountManager accountManager, final Context context) {
		this.accountManager = accountManager;
		this.context = context;
	}

	@Override
	public final void run() {

		// Created before the try so the outer finally can close each of them, and built on this
		// worker thread rather than on the caller's.
		final AccountDatabase accountDb = new AccountDatabase(this.context);
		final SyncKeyDao sykeyDtb = new SyncKeyDao(this.context);
		final EmailDatabase emailDatabase = new EmailDatabase(this.context);
		final CalendarDatabase calDatabase = new CalendarDatabase(this.context);
		final ContactDatabase contactDatabase = new ContactDatabase(this.context);
		final TaskDao taskDatabase = new TaskDao(this.context);
		final TimeZoneDao dstDatabase = new TimeZoneDao(this.context);

		try {
			AccountManager.init();

			// Resets the same static sync state that AccountManager.deleteAccount resets, so no
			// stale session, cache or counter outlives the removed accounts.
			PingService.pingInterval = 900;
			EASSync.dateField = "DATE";
			EASSync.errorCode = 0;

			PingService.pingSession = null;
			ContactCache.contacts = null;
			MailSyncParser.progressCount = 0;

			PingService.pingSession = null;
			ContactCache.contacts = null;
			CalendarLoader.events = null;

			AppState.syncCounter = 0;
			AppState.pendingCount = 0;

			final NotificationManager cancelnotify = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			cancelnotify.cancelAll();

			final AccountsListDatabase accountDatabase = new AccountsListDatabase(this.context);
			final String[] cols = { "EMAIL" };
			try {
				// Only the EMAIL column is read; an empty table makes moveToFirst return false, so
				// the loop is skipped and the table is still dropped.
				final Cursor cursor = accountDatabase.queryWithArgs("DB_EAS_ACCOUNTSLIST", cols);
				if (cursor.moveToFirst()) {
					do {

						// A per-entry try, so a failure on one entry (for example an id that does
						// not parse) skips just that entry and the loop moves on.
						try {
							String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
							// An entry holding character 31 carries the id of a mail client account after it
							if (email.indexOf(31) > 0) {
								final long accountId = Long.parseLong(email.substring(email.indexOf(31) + 1));
								EmailContent.Account account = EmailContent.Account.findById(context, accountId);

								cancelnotify.cancel(1);
								try {
									// The store's contents are deleted before its cached instance
									// is dropped and the provider row removed, and only then are
									// listeners notified and policies recomputed.
									Store.getInstance(account.getStoreUri(context), context, null).delete();
									Store.removeInstance(account.getStoreUri(context));
									Uri uri = ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI, account.id);
									context.getContentResolver().delete(uri, null, null);
									AccountNotifier.notifyAccountsChanged(context);
									SecurityPolicy.getInstance(context).updatePolicies();
								} catch (Exception e) {
								}
								// Kept in its own try so the mailbox refresh still runs when
								// removing the account failed.
								try {
									Email.refreshMailboxes(context);
								} catch (Exception e) {
								}

							} else {
								// Reminders for this email are cancelled before its tables are
								// dropped.
								CalendarReminderManager.getInstance(context).cancelReminders(email);
								accountDb.deleteAccount(context, email);
								sykeyDtb.dropSyncKeyTable(email);
								contactDatabase.dropTables(email);
								calDatabase.dropAllTables(email);
								emailDatabase.dropMailTables(email);
								taskDatabase.dropTaskTables(email);

								// Drops this email's in-memory entries so the scheduler and ping
								// service stop tracking it.
								SyncScheduler.syncFlags.remove(email);
								PingManager.accountPingEnabled.remove(email);
								PingService.directPushActive.remove(email);

								try {
									// Deletes every file in the attachment directory, not only
									// this account's; listFiles returns null when the path is not
									// a readable directory, hence the check.
									File[] attDir = this.context.getDatabasePath("Attachment.db_att").listFiles();
									if (attDir != null) {
										for (File file : attDir) {
											file.delete();
										}
									}

									AttachmentProvider.deleteAll();

								} catch (Exception e) {
								}
								try {
									File account = new File("/data/data/com.galmeren.eas.mobcon.ui.activity/account.txt");
									account.delete();
								} catch (Exception e2) {
								}
							}
						} catch (Exception e2) {
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null) {
					cursor.close();
				}

				// The table is dropped only after the whole cursor has been read; if the query or
				// the loop setup throws, the drop is skipped but the inner finally still closes
				// the list database.
				accountDatabase.dropTable("DB_EAS_ACCOUNTSLIST");

			} catch (Exception e) {
			} finally {
				accountDatabase.close();
			}
			try {
				// Deleted once, after all entries have been handled.
				File mimeFile = new File("/data/data/com.galmeren.eas.mobcon.ui.activity/mimemail.txt");
				mimeFile.delete();
			} catch (Exception e) {

			}

		} finally {
			accountDb.close();
			sykeyDtb.close();
			emailDatabase.close();
			calDatabase.close();
			contactDatabase.close();
			taskDatabase.close();
			dstDatabase.close();
		}
	}
}
