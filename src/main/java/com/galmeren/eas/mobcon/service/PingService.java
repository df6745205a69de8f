package com.galmeren.eas.mobcon.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.email.EmailExpList;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync.MailItem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Background service of direct push and scheduled sync. Each start names an account in the EMAIL
 * extra and one action: START_SYNC and CALL_PING start the account's direct push (START_SYNC
 * without EMAIL for every account), SCHEDULER runs the account's sync schedule,
 * ACTION_CHECK_MAIL restarts the ping after the push setting changed, and
 * ACTION_RESET_CALENDAR_TIMEZONE (extra DATE_CHANGED) resets the calendar after a time change.
 */
public class PingService extends Service
{
	/** Application context of the running service. */
	public static Context appContext;
	/** Inbox mails of the current account as the mail list shows them. */
	public static MailItem[] inboxMails;
	/** Unread mails in that inbox. */
	public static int unreadCount = 0;
	/** Mail list handed to the server folder view. */
	public static MailItem[] pingResult;
	/** Per account: TRUE while direct push is on (inside its push window); Ping runs only then. */
	public static ConcurrentHashMap directPushActive = new ConcurrentHashMap();
	/** False once the service is destroyed: no further Ping is sent. */
	public static boolean pingAllowed = true;
	/** Ping heartbeat in seconds; the server may ask for another one (Ping status 5). */
	public static int pingInterval = 900;
	public static int pingRetries = 0;
	/** Collections the ping syncs, as in the COLLECTION setting ("EMAIL,CONTACT,CALENDAR,TASKS"). */
	public static String collectionTypes = "EMAIL";
	/** Plays the new-mail alert tone. */
	public static MediaPlayer player;
	/** Cached state of the screens; they drop it when the account changes. */
	public static Object accountData, accountState, pingAccount, pingCache, syncCache, pendingRequest, pingSession;

	/** Accounts whose ping loop runs. */
	private static final ConcurrentHashMap pingLoops = new ConcurrentHashMap();

	/** Account of the latest start. */
	String email;
	AccountDatabase accountDb;

	/** Debug log of the service. */
	public static void log(final String message)
	{
		Log.d("PingService", message);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
		accountDb = new AccountDatabase(appContext);
		pingAllowed = true;
		// reminders of every account are armed while the service runs
		new AccountStartThread(this).start();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent == null)
			return START_STICKY;
		final String action = intent.getAction();
		final String mail = intent.getStringExtra("EMAIL");
		if (mail != null)
			email = mail;
		if ("START_SYNC".equals(action))
		{
			if (mail == null)
				new AccountSyncThread(this).start();
			else
				new EmailSyncThread(this, mail).start();
		}
		else if (mail == null)
		{
			log("no account for " + action);
		}
		else if ("CALL_PING".equals(action))
		{
			new EmailSyncThread(this, mail).start();
		}
		else if ("SCHEDULER".equals(action))
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					// lets the scheduler dispatch the sync that is due, then pings if push is on now
					AppState.receiverSync = true;
					SyncScheduler.getInstance(appContext, mail).startSync(mail);
					if (Boolean.TRUE.equals(directPushActive.get(mail)))
						new EmailSyncThread(PingService.this, mail).start();
				}
			}).start();
		}
		else if ("ACTION_CHECK_MAIL".equals(action))
		{
			new AccountLoadThread(this, true).start();
		}
		else if (intent.getBooleanExtra("DATE_CHANGED", false))
		{
			new Thread(new AccountCalendarResetTask(this, mail)).start();
			new DateChangedThread(this, intent, mail).start();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		return new PingBinder(this);
	}

	@Override
	public void onDestroy()
	{
		pingAllowed = false;
		accountDb.close();
		super.onDestroy();
	}

	/**
	 * Direct push of the account: sends Ping after Ping (PingManager handles each answer) while
	 * push stays on for it. One such loop runs per account; a failed Ping ends it by its exception.
	 */
	public void startPing(final String mail)
	{
		final Account account = loadAccount(mail);
		if (account == null || pingLoops.putIfAbsent(mail, Boolean.TRUE) != null)
			return;
		PingManager.pingingAccounts.putIfAbsent(mail, Boolean.FALSE);
		try
		{
			long sent;
			do
			{
				sent = PingManager.lastPingTime;
				PingManager.getManager(mail).handlePing(this, account, appContext);
			}
			while (pingAllowed && PingManager.lastPingTime != sent && Boolean.TRUE.equals(directPushActive.get(mail))
					&& Boolean.TRUE.equals(PingManager.accountPingEnabled.get(mail)));
		}
		catch (RuntimeException e)
		{
			// the failed Ping is no longer open
			PingManager.pingingAccounts.put(mail, Boolean.FALSE);
			throw e;
		}
		finally
		{
			pingLoops.remove(mail);
		}
	}

	/** Drops the account's open Ping, then pings again. */
	public void restartPing(final String mail)
	{
		PingManager.pingingAccounts.put(mail, Boolean.FALSE);
		AppState.pingRestartPending = false;
		startPing(mail);
	}

	/** @return the stored account (also sets collectionTypes), null if it has no account row */
	private Account loadAccount(final String mail)
	{
		Cursor c = null;
		try
		{
			c = accountDb.getSettings("DB_EAS_ACCOUNT" + HashUtil.hashOf(mail));
			if (!c.moveToFirst())
				return null;
			final Account a = new Account();
			a.setEmail(mail);
			a.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
			a.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
			a.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
			a.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
			a.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
			a.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
			a.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
			a.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
			a.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			c.close();
			c = accountDb.getSettings("DB_EAS_SETTINGS" + HashUtil.hashOf(mail));
			if (c.moveToFirst())
				collectionTypes = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
			return a;
		}
		catch (Exception e)
		{
			log("no account " + mail + ": " + e.getMessage());
			return null;
		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	/**
	 * Shows the new-mail notification (id 1, which the inbox cancels) for a mail of the account,
	 * with the account's alert tone and vibration.
	 */
	public static void notifyItem(final MailItem item, final Context context, final String type, final String mail)
	{
		String tone = "";
		int vibrate = 0;
		final AccountDatabase db = new AccountDatabase(context);
		try
		{
			final Cursor c = db.getSettings("DB_EAS_SETTINGS" + HashUtil.hashOf(mail));
			if (c.moveToFirst())
			{
				tone = c.getString(c.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
				vibrate = c.getInt(c.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE"));
			}
			c.close();
		}
		catch (Exception e)
		{
			log("alert settings: " + e.getMessage());
		}
		finally
		{
			db.close();
		}
		final Intent open = new Intent(context, EmailExpList.class);
		open.putExtra("ACTION", "PING");
		open.putExtra("EMAIL", mail);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final PendingIntent pi = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			nm.createNotificationChannel(new NotificationChannel("mail", context.getString(R.string.new_mail_channel),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "mail");
		}
		else
			builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher_email_generic).setContentTitle(item.getFrom())
				.setContentText(item.getSubject()).setSubText(type + ": " + mail)
				.setContentIntent(pi).setAutoCancel(true);
		nm.notify(1, builder.build());
		try
		{
			if (tone != null && tone.length() > 0)
			{
				if (player != null)
					player.release();
				player = MediaPlayer.create(context, Uri.parse(tone));
				if (player != null)
					player.start();
			}
			if (vibrate == 1)
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		}
		catch (Exception e)
		{
			log("alert: " + e.getMessage());
		}
	}
}
