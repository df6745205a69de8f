/*
 * Shows one entry of the last directory search, chosen by the ID extra as an index into
 * GALContactList.results. It fills a name line, a details line and one check box for each
 * non-empty phone and mail. The SMS and mail buttons get listeners built with the number of phone
 * and mail boxes, and each button is hidden when its count is zero. A receiver for the
 * com.galmeren.eas.remotewipe action is registered in onCreate and unregistered in onDestroy.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * One directory entry (GALContactList.results[ID]): its phones as check boxes "Label: number"
 * (ids 10000 + i) and its mails (ids 20000 + i); the checked ones get an SMS (SendSMS) or a mail
 * (ComposeEmail).
 */
public class DisplayContact extends Activity {
	/** The numbers checked for the SMS, comma-separated. */
	static String phoneList = "";

	/**
	 * Display order by getPhones slot. PHONE_LABELS is indexed by slot, not by position, so the
	 * rows run mobile (2), business (4), home (1), other (3), then business fax (0).
	 */
	private static final int[] PHONE_ORDER = { 2, 4, 1, 3, 0 };
	private static final int[] PHONE_LABELS = { R.string.label_business_fax, R.string.label_home_phone,
			R.string.label_mobile_phone, R.string.label_other_phone, R.string.label_business_phone };

	Account account;
	private BroadcastReceiver finishReceiver;

	/** The number as dialled: its digits and plus signs only. */
	static String normalize(final String number) {
		// Keeps only digits and plus signs, so "+49 (30) 12-34" becomes "+49301234".
		return number.replaceAll("[^0-9+]", "");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_contact);
		account = GALContactList.account;
		// A missing ID extra reads entry 0, so results must be set and must hold that index.
		final Contact entry = GALContactList.results[getIntent().getIntExtra("ID", 0)];
		((TextView) findViewById(R.id.lblDisplayName)).setText(((entry.getFirstName() + " " + entry.getMiddleName())
				.trim() + " " + entry.getLastName()).trim());
		((TextView) findViewById(R.id.lblDisplayDetails)).setText((entry.getJobTitle() + " " + entry.getCompanyName())
				.trim());
		final LinearLayout checks = (LinearLayout) findViewById(R.id.layoutDisplayChecks);
		// Ids count only the boxes actually made. With just a mobile and a fax number the ids are
		// 10000 and 10001, and the final count of 2 goes to the SMS listener.
		int phones = 0;
		for (final int slot : PHONE_ORDER) {
			if (entry.getPhones()[slot].trim().length() > 0) {
				checks.addView(check(10000 + phones++, getString(PHONE_LABELS[slot]) + ": " + entry.getPhones()[slot].trim()));
			}
		}
		int mails = 0;
		for (final String mail : new String[] { entry.getEmailAddress(), entry.getEmailAddress2(), entry.getEmailAddress3() }) {
			if (mail.trim().length() > 0) {
				checks.addView(check(20000 + mails++, mail.trim()));
			}
		}
		findViewById(R.id.btnDisplaySms).setOnClickListener(new SendSmsClickListener(this, phones, this));
		findViewById(R.id.btnDisplaySms).setVisibility(phones > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnDisplayMail).setOnClickListener(new ComposeEmailClickListener(this, mails));
		findViewById(R.id.btnDisplayMail).setVisibility(mails > 0 ? View.VISIBLE : View.GONE);
		finishReceiver = new DisplayContactFinishReceiver(this);
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	private CheckBox check(final int id, final String text) {
		final CheckBox box = new CheckBox(this);
		box.setId(id);
		box.setText(text);
		return box;
	}

	final void showMessage(final int message) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.search_corp_dir)
				.setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is ignored, so onDestroy still completes.
			unregisterReceiver(finishReceiver);
		} catch (final Exception e) {
		}
	}
}
