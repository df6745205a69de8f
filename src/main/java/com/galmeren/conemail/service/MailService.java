package com.galmeren.conemail.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.galmeren.conemail.activity.MessageList;
import com.galmeren.conemail.mail.Store;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Mail checks of the POP/IMAP accounts: action {@link #ACTION_IDLE} starts the IMAP IDLE
 * session of the account in {@link #EXTRA_ACCOUNT}; the alarm set by {@link #reschedule} starts
 * those of all accounts that check mail, then plans the next check.
 */
public class MailService extends IntentService {

	public static final String ACTION_IDLE = "com.galmeren.conemail.intent.action.MAIL_SERVICE_IDLE";
	public static final String EXTRA_ACCOUNT = "com.galmeren.conemail.intent.extra.ACCOUNT";

	public MailService() {
		super("MailService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean idle = intent != null && ACTION_IDLE.equals(intent.getAction());
		long accountId = idle ? intent.getLongExtra(EXTRA_ACCOUNT, -1) : -1;
		for (EmailContent.Account account : EmailContent.Account.findAll(this)) {
			if (idle ? account.id != accountId : account.syncInterval <= 0)
				continue;
			try {
				Store.getInstance(account.getStoreUri(this), this, null).sendIDle(account.id);
			} catch (Exception e) {
				Log.d("Email", "IDLE of account " + account.id + " failed: " + e.getMessage());
			}
		}
		if (!idle)
			reschedule(this);
	}

	/** Sets the alarm of the next mail check to the shortest check interval of the accounts (none: cancelled). */
	public static void reschedule(Context context) {
		int minutes = 0;
		for (EmailContent.Account account : EmailContent.Account.findAll(context))
			if (account.syncInterval > 0 && (minutes == 0 || account.syncInterval < minutes))
				minutes = account.syncInterval;
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent check = PendingIntent.getService(context, 0, new Intent(context, MailService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarms.cancel(check);
		if (minutes > 0)
			alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + minutes * 60000L, check);
	}

	/** Notifies new mail of the account (notification 1); it opens the account's mail list. */
	public static void notifyNewMail(Context context, long accountId) {
		EmailContent.Account account = EmailContent.Account.findById(context, accountId);
		if (account == null)
			return;
		Intent open = new Intent(context, MessageList.class).putExtra(EXTRA_ACCOUNT, accountId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("mail", context.getString(R.string.new_mail_channel),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "mail");
		} else
			builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher_email_generic).setContentTitle(context.getString(R.string.new_mail_channel))
				.setContentText(account.getEmailAddress()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(1, builder.build());
	}
}
