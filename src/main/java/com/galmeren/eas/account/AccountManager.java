/*
 * Lazily created singleton plus static helpers that manage an account's local data, keyed by its
 * email address. The helpers range from emptying synced content while keeping the tables, through
 * wiping or purging and recreating the per-account tables, to deleting an account outright or
 * resetting only its account table. Each helper opens its DAOs, works inside a try and closes them
 * in finally. handlePolicy runs the Provision exchange with the server, reading policy fields
 * through AccountDatabase and PolicyManager, and starts an AccountCleanupThread when a device wipe
 * is signalled. checkProtocolVersion asks the server for its versions and sets the account's
 * protocol version from the last one listed.
 */
package com.galmeren.eas.account;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.db.TaskDao;
import com.galmeren.eas.db.TimeZoneDao;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.ping.PingSender;
import com.galmeren.eas.request.PolicyBuilder;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync.MailSyncParser;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

public final class AccountManager {

	private static AccountManager instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public static void init() {
	}
	
	/**
	 * Returns right after starting the thread; the caller does not wait for the cleanup to finish.
	 */
	public final void startAccountCleanup(final Context context){
		new AccountCleanupThread(this, context).start();
	}
	

	public static void clearAccountFiles(final Context context, final String email) {

		final EmailDatabase emailDatabase = new EmailDatabase(context);
		final CalendarDatabase calDatabase = new CalendarDatabase(context);
		final ContactDatabase contactDatabase = new ContactDatabase(context);
		final TaskDao taskDatabase = new TaskDao(context);

		try {
			// Stores false rather than removing the entry, so ping and sync stay switched off for
			// this email while its data is being cleared.
			PingManager.accountPingEnabled.put(email, false);
			PingService.pingInterval = 900;

			SyncScheduler.syncFlags.put(email, false);

			// Contact, calendar and task tables are dropped here and recreated at the end, whereas
			// the mail tables are only emptied.
			contactDatabase.dropTables(email);
			calDatabase.dropAllTables(email);
			taskDatabase.dropTaskTables(email);

			MailSyncParser.progressCount = 0;

			// Each mail table name is a fixed prefix followed by HashUtil.hashOf(email), so each
			// account has its own set of tables.
			emailDatabase.deleteAllRows("DB_EAS_EMAIL" + HashUtil.hashOf(email));
			emailDatabase.deleteAllRows("DB_EAS_READSTATUS" + HashUtil.hashOf(email));
			emailDatabase.deleteAllRows("DB_EAS_DELETEDITEMS" + HashUtil.hashOf(email));

			// Clears every file in the shared attachment directory, not only this account's;
			// listFiles returns null when the directory is absent.
			File[] attDir = context.getDatabasePath("Attachment.db_att").listFiles();
			if (attDir != null) {
				for (File file : attDir) {
					file.delete();
				}
			}

			AttachmentProvider.deleteAll();

			// Recreated so later syncs find empty tables; if an earlier step throws, the catch
			// skips this and the tables stay dropped.
			contactDatabase.createTables(email);
			calDatabase.createTables(email);
			taskDatabase.createTaskTables(email);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDatabase.close();
			calDatabase.close();
			contactDatabase.close();
			taskDatabase.close();
		}
	}

	/**
	 * Method that clears all the data set by the account and deletes certain
	 * contents of all the table
	 * 
	 * @param context
	 * @param email
	 */
	public static void wipeAccount(final Context context, final String email) {

		final AccountDatabase accountDatabase = new AccountDatabase(context);
		final SyncKeyDao sykeyDtb = new SyncKeyDao(context);
		final EmailDatabase emailDatabase = new EmailDatabase(context);
		final CalendarDatabase calDatabase = new CalendarDatabase(context);
		final ContactDatabase contactDataBase = new ContactDatabase(context);
		final TaskDao taskDatabase = new TaskDao(context);

		try {
			// The ping entry is removed, but the sync flag is set to false rather than removed.
			PingManager.accountPingEnabled.remove(email);

			PingService.pingInterval = 900;

			SyncScheduler.syncFlags.put(email, false);
			EASSync.dateField = "DATE";
			EASSync.errorCode = 0;

			// Every table is dropped first and then recreated for the same email, so the account
			// keeps an empty set of tables.
			accountDatabase.deleteAccountData(context, email);
			sykeyDtb.dropSyncKeyTable(email);
			contactDataBase.dropTables(email);
			calDatabase.dropAllTables(email);
			emailDatabase.dropMailTables(email);
			taskDatabase.dropTaskTables(email);

			accountDatabase.createAccountTable(email);
			sykeyDtb.createSyncKeyTable(email);
			contactDataBase.createTables(email);
			emailDatabase.createTables(context, email);
			calDatabase.createTables(email);
			taskDatabase.createTaskTables(email);

		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the finally block still closes the DAOs before returning, but the
			// account file below is then left in place.
			return;
		} finally {
			accountDatabase.close();
			sykeyDtb.close();
			emailDatabase.close();
			calDatabase.close();
			contactDataBase.close();
			taskDatabase.close();
		}

		try {
			File account = new File("/data/data/com.galmeren.eas.mobcon.ui.activity/account.txt");
			account.delete();
		} catch (Exception e) {
		}

	}

	/**
	 * Method that Purges the data set by the account to the initial state
	 * 
	 * @param context
	 * @param email
	 */

	public static void purgeAccountData(final Context context, final String email) {

		final AccountDatabase databases = new AccountDatabase(context);
		final SyncKeyDao sykeyDtb = new SyncKeyDao(context);
		final EmailDatabase emailDatabase = new EmailDatabase(context);
		final CalendarDatabase calDatabase = new CalendarDatabase(context);
		final ContactDatabase contactDataBase = new ContactDatabase(context);
		final TaskDao taskDatabase = new TaskDao(context);

		try {

			// Drops and recreates the same tables as wipeAccount, but leaves static flags, shared
			// state and the account file untouched, and prints rather than returns on error.
			databases.deleteAccount(context, email);
			sykeyDtb.dropSyncKeyTable(email);
			contactDataBase.dropTables(email);
			calDatabase.dropAllTables(email);
			emailDatabase.dropMailTables(email);
			taskDatabase.dropTaskTables(email);

			databases.createAccountTables(email);
			sykeyDtb.createSyncKeyTable(email);
			contactDataBase.createTables(email);
			emailDatabase.createTables(context, email);
			calDatabase.createTables(email);
			taskDatabase.createTaskTables(email);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			databases.close();
			sykeyDtb.close();
			emailDatabase.close();
			calDatabase.close();
			contactDataBase.close();
			taskDatabase.close();
		}
	}

	/**
	 * Delete All Account Related Data From The Local Application
	 * 
	 * @param context
	 * @param email
	 */

	public static void deleteAccount(final Context context, final String email) {

		final AccountDatabase databases = new AccountDatabase(context);
		final SyncKeyDao sykeyDtb = new SyncKeyDao(context);
		final EmailDatabase emailDatabase = new EmailDatabase(context);
		final CalendarDatabase calDatabase = new CalendarDatabase(context);
		final ContactDatabase contactDatabase = new ContactDatabase(context);
		final TaskDao taskDatabase = new TaskDao(context);
		final TimeZoneDao dstDatabase = new TimeZoneDao(context);
		final AccountsListDatabase accountDatabase = new AccountsListDatabase(context);

		// There is no catch here: an exception from these steps reaches the caller after the
		// finally has closed all eight DAOs.
		try {
			SyncScheduler.syncFlags.remove(email);
			PingManager.accountPingEnabled.remove(email);
			PingService.directPushActive.remove(email);

			PingService.pingInterval = 900;
			EASSync.dateField = "DATE";
			EASSync.errorCode = 0;

			// Clears the shared session, caches and counters for every account, not only this one.
			PingService.pingSession = null;
			ContactCache.contacts = null;
			MailSyncParser.progressCount = 0;

			PingService.pingSession = null;
			ContactCache.contacts = null;
			CalendarLoader.events = null;

			AppState.syncCounter = 0;
			AppState.pendingCount = 0;

			NotificationManager cancelnotify = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			cancelnotify.cancelAll();

			CalendarReminderManager.getInstance(context).cancelReminders(email);

			// Unlike wipeAccount and purgeAccountData, the tables are dropped and not recreated.
			databases.deleteAccount(context, email);
			sykeyDtb.dropSyncKeyTable(email);
			contactDatabase.dropTables(email);
			calDatabase.dropAllTables(email);
			emailDatabase.dropMailTables(email);
			taskDatabase.dropTaskTables(email);

			File[] attDir = context.getDatabasePath("Attachment.db_att").listFiles();
			if (attDir != null) {
				for (File file : attDir) {
					file.delete();
				}
			}

			AttachmentProvider.deleteAll();

			// If updateRows throws, the account file is not deleted, but the error is swallowed
			// and the method returns normally.
			try {
				accountDatabase.updateRows("DB_EAS_ACCOUNTSLIST", "EMAIL", email);
				File account = new File("/data/data/com.galmeren.eas.mobcon.ui.activity/account.txt");
				account.delete();
			} catch (Exception e2) {
			}
		} finally {
			accountDatabase.close();
			databases.close();
			sykeyDtb.close();
			emailDatabase.close();
			calDatabase.close();
			contactDatabase.close();
			taskDatabase.close();
			dstDatabase.close();
		}
	}

	public final void handlePolicy(final Context context, final Account account, final Handler handler) throws IOException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		// Does nothing when alerts are suppressed; the same flag is checked again before each
		// later Provision request.
		if (!EASSync.suppressAlerts) {
			final PingSender pingSender = new PingSender();
			final AccountDatabase accountDatabase = new AccountDatabase(context);
			try {
				// Reads the stored policy fields as strings and parses them as ints; a missing
				// column throws from getColumnIndexOrThrow, and any failure leaves the later
				// fields unset and is only printed.
				Cursor cursor = accountDatabase.getAccounts("DB_EAS_ACCOUNT" + HashUtil.hashOf(account.getEmail()));
				if (cursor.moveToFirst()) {
					account.setMinPassLength(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"))));
					account.setAeFrequencyType(Integer.parseInt(cursor.getString(cursor
							.getColumnIndexOrThrow("POLICY_AEFrqType"))));
					account.setPasswordComplexity(Integer.parseInt(cursor.getString(cursor
							.getColumnIndexOrThrow("PASS_COMPLEXCITY"))));
					account.setMinPassLength(Integer.parseInt(cursor.getString(cursor
							.getColumnIndexOrThrow("MIN_PASS_LENGTH"))));
				}

				cursor.close();
				cursor = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				accountDatabase.close();
			}

			// The policy is set to an empty string before the first Provision request is built
			// from the account.
			account.setPolicy("");
			ProvisionHelper.prepare();
			final Vector vResp = pingSender.sendRequest(context, account, "Provision",
					ProvisionHelper.encode(PolicyBuilder.getInstance().buildPolicy(account)));
			(new StringBuilder("handlePolicy vResp")).append(vResp).toString();

			// With no response, nothing further happens; otherwise PolicyManager processes it and
			// the POLICY column is read back from the account table into the account.
			if (vResp != null) {
				final PolicyManager policyManager = new PolicyManager();
				(new StringBuilder("getPolicy1 ")).append(account.getPolicy()).toString();
				(new StringBuilder("accountgetAEFrqValue1 ")).append(account.getAeFrequencyValue()).toString();
				policyManager.handlePolicy(context, account, vResp);
				(new StringBuilder("getPolicy2 ")).append(account.getPolicy()).toString();
				final AccountDatabase accountDb = new AccountDatabase(context);
				try {
					Cursor cursor = accountDb.getAccounts("DB_EAS_ACCOUNT" + HashUtil.hashOf(account.getEmail()));
					if (cursor.moveToFirst()) {
						account.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
					}
					cursor.close();
					cursor = null;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					accountDb.close();
				}
				(new StringBuilder("getPolicy2 ")).append(account.getPolicy()).toString();
				(new StringBuilder("accountgetAEFrqValue2 ")).append(account.getAeFrequencyValue()).toString();

				if (!EASSync.suppressAlerts) {
					// The wipe flag is read after PolicyManager has handled the first response; if
					// it is set, a wipe-policy Provision is sent instead of the normal
					// acknowledgement.
					if (PolicyManager.deviceWiped) {
						if (!EASSync.suppressAlerts) {
							PingSender pingSender1 = new PingSender();
							ProvisionHelper.prepare();
							Vector vResp2 = pingSender1.sendRequest(context, account, "Provision",
									ProvisionHelper.encode(PolicyBuilder.getInstance().buildWipePolicy(account)));

							if (vResp2 != null) {
								account.getEmail();
								// The cleanup runs on its own thread, so the remote-wipe broadcast
								// goes out before the accounts have finished being removed.
								startAccountCleanup(context);
								Intent wipeNotify = new Intent("com.galmeren.eas.remotewipe");
								context.sendBroadcast(wipeNotify, null);
							}
						}
					} else {
						// The handler gets message 10 only if this email's ping entry exists and
						// is not TRUE (for example the false stored by clearAccountFiles) and its
						// sync flag is absent or not TRUE.
						if (PingManager.accountPingEnabled.get(account.getEmail()) != null
								&& (PingManager.accountPingEnabled.get(account.getEmail()) != Boolean.TRUE)) {
							if ((SyncScheduler.syncFlags.get(account.getEmail()) == null)
									|| (SyncScheduler.syncFlags.get(account.getEmail()) != Boolean.TRUE)) {
								if (handler != null) {
									try {
										handler.sendEmptyMessage(10);
									} catch (NullPointerException n) {
									} catch (Exception e) {
									}
								}
							}
						}
						// A second normal Provision request is sent, and its response is handled
						// by handlePolicyAck.
						final PingSender pingSender1 = new PingSender();
						(new StringBuilder("accountgetAEFrqValue 3")).append(account.getAeFrequencyValue()).toString();
						(new StringBuilder("getPolicy3 ")).append(account.getPolicy()).toString();
						ProvisionHelper.prepare();
						final Vector vResp1 = pingSender1.sendRequest(context, account, "Provision",
								ProvisionHelper.encode(PolicyBuilder.getInstance().buildPolicy(account)));

						if (vResp1 != null) {
							policyManager.handlePolicyAck(context, account, vResp1);
							(new StringBuilder("getPolicy3 ")).append(account.getPolicy()).toString();
						}
					}
				}
			}
		}
	}

	/**
	 * Method to check the supported Protocol version
	 * 
	 * @param context
	 * @param account
	 * @throws SyncException
	 */

	@SuppressWarnings("unchecked")
	public static void checkProtocolVersion(final Context context, final Account account) throws SyncException {

		String strproApprvalue = null;
		if (EASSync.suppressAlerts) {
			return;
		}

		// The first element of the result is read as a comma-separated version list; an empty
		// Vector makes elementAt(0) throw.
		final Vector versionResult = new PingSender().requestVersion(context, account, "Version");

		if (EASSync.suppressAlerts || versionResult == null) {
			return;
		}

		String protocolVersion = null;

		if (versionResult != null) {
			protocolVersion = ((String) versionResult.elementAt(0)).toString();
		}

		"Version : ".concat(String.valueOf(String.valueOf(protocolVersion)));
		if (protocolVersion != null) {

			// Only the last listed version decides: "2.0,2.5,12.0" gives "12.0", "12.1,14.0" gives
			// "14.0", which matches none of the 12 cases and so lands on 12.1, and "2.0" is below
			// 2.5 and throws SyncException carrying the whole list.
			final String[] strVersions = protocolVersion.split(",");

			if ((strVersions != null) && (strVersions.length > 0)) {
				strproApprvalue = strVersions[(strVersions.length - 1)].trim();

				if (strproApprvalue != null) {
					// A non-numeric last entry, including the empty string left by an empty list,
					// makes parseDouble throw NumberFormatException, which is not caught here.
					final double asversion = Double.parseDouble(strproApprvalue);
					"asversion : ".concat(String.valueOf(String.valueOf(asversion)));

					if (!(asversion >= 2.5)) {
						throw new SyncException(
								context.getString(R.string.exc_unsupported_prot_version) + protocolVersion);
					} else if (!strproApprvalue.equals("2.5")) {
						if (strproApprvalue.equals("12.0")) {
							account.setProtocolVersion("12.0");
							return;
						} else if (strproApprvalue.equals("12.1")) {
							account.setProtocolVersion("12.1");
							return;
						} else if (strproApprvalue.indexOf("12") >= 0) {
							account.setProtocolVersion("12.1");
							return;
						} else if (strproApprvalue.startsWith("12")) {
							account.setProtocolVersion("12.0");
							return;
						} else if (!strproApprvalue.startsWith("2.5")) {
							if (strproApprvalue.startsWith("12.1")) {
								account.setProtocolVersion("12.1");
								return;
							} else {
								account.setProtocolVersion("12.1");
								return;
							}
						}
					}
					// Reached when the last version is exactly "2.5", or when it starts with "2.5"
					// as "2.51" does, since that passes every branch above.
					account.setProtocolVersion("2.5");
					return;
				}
			}

			// Reached when the split yields no elements, as for a list of just "," where split
			// discards the trailing empty strings.
			account.setProtocolVersion("2.5");
			return;
		}

		account.setProtocolVersion("2.5");
	}

	/**
	 * Method that clears the stored account data and recreates the account
	 * tables
	 * 
	 * @param context
	 * @param email
	 */

	public static void resetAccount(final Context context, final String email) {

		// Only the account table is deleted and recreated; the mail, contact, calendar, task and
		// sync-key tables are left as they are, and errors are printed rather than thrown.
		final AccountDatabase accountDatabase = new AccountDatabase(context);

		try {

			accountDatabase.deleteAccount(context, email);
			accountDatabase.createAccountTables(email);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountDatabase.close();
		}
	}
}
