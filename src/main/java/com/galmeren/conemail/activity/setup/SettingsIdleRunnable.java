/*
 * For the account open on AccountSettings, calls sendIDle on the account's Store. If that throws,
 * it instead starts MailService with the MAIL_SERVICE_IDLE action and the account id as an extra.
 * In every case it then reschedules MailService.
 */
package com.galmeren.conemail.activity.setup;

import android.content.Context;
import android.content.Intent;

import com.galmeren.conemail.mail.SecurityCheckException;
import com.galmeren.conemail.mail.Store;
import com.galmeren.conemail.service.MailService;

final class SettingsIdleRunnable implements Runnable {

	final AccountSettings settings;

	SettingsIdleRunnable(AccountSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {

		long accountId = settings.account.id;
		Context context = settings.getApplicationContext();

		try {
			try {
				// A SecurityCheckException is caught by the inner block, which also prints its
				// stack trace. Any other exception reaches the outer catch, which starts the same
				// service intent without logging.
				Store.getInstance(settings.account.getStoreUri(context), context, null).sendIDle(accountId);
			} catch (SecurityCheckException e) {
				Intent intent = new Intent();
				intent.setClass(context, MailService.class);
				intent.setAction("com.galmeren.conemail.intent.action.MAIL_SERVICE_IDLE");
				intent.putExtra("com.galmeren.conemail.intent.extra.ACCOUNT", accountId);
				context.startService(intent);
				e.printStackTrace();
			}
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.setClass(context, MailService.class);
			intent.setAction("com.galmeren.conemail.intent.action.MAIL_SERVICE_IDLE");
			intent.putExtra("com.galmeren.conemail.intent.extra.ACCOUNT", accountId);
			context.startService(intent);

		}

		// This runs after either path, including after a successful sendIDle.
		MailService.reschedule(context);

	}

}
