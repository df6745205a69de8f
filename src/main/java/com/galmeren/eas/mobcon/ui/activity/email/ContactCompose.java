package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.contact.GALContactList;
import com.galmeren.eas.sync2.SyncHelper;

import java.util.ArrayList;

/**
 * Recipient search with two tabs: "tab_native" searches the phone's contacts, "tab_gal" the
 * server's global address list. The entries found go to GALContactList (extra ACTION).
 */
public class ContactCompose extends TabActivity {

	final Account account = new Account();
	Context context;
	String searchText = "";
	/** True while the phone contacts tab is shown. */
	boolean nativeTab = true;
	/** Set by a provisioning error: the next search provisions first. */
	boolean needsResync = false;
	/** ACTION extra handed on to GALContactList. */
	String action;

	/** E-mail entries of the phone's contacts, read by contactLoad. */
	private final ArrayList<Contact> phoneContacts = new ArrayList<Contact>();

	Handler resultHandler = new GalResultHandler(this);
	Handler progressHandler = new ProgressRelayHandler(this);
	BroadcastReceiver wipeReceiver = new FinishReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		action = getIntent().getStringExtra("ACTION");
		setContentView(R.layout.contact_compose);
		TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec("tab_native").setIndicator(getString(R.string.default_contact))
				.setContent(R.id.contactSearch));
		tabs.addTab(tabs.newTabSpec("tab_gal").setIndicator(getString(R.string.search_corp_dir))
				.setContent(R.id.contactSearch));
		tabs.setOnTabChangedListener(new TabChangeListener(this));
		EditText input = (EditText) findViewById(R.id.etgal);
		((Button) findViewById(R.id.btn_searchgal)).setOnClickListener(new ContactSearchListener(this, input));
		((Button) findViewById(R.id.btn_cleartxt)).setOnClickListener(new ContactSearchClearListener(this, input));
		new AccountLoader(this).start();
	}

	/** Reads the e-mail entries of the phone's contacts (runs on the account loader's thread). */
	final void contactLoad() {
		Cursor cursor = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
				new String[] { "name", "data" }, "kind=1", null, "name ASC");
		if (cursor == null) {
			return;
		}
		try {
			synchronized (phoneContacts) {
				while (cursor.moveToNext()) {
					Contact contact = new Contact();
					contact.setFirstName(cursor.getString(0));
					contact.setEmail1(cursor.getString(1));
					phoneContacts.add(contact);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Searches the shown tab for searchText behind the progress screen (request 33); the handler
	 * gets what 1 with the entries in GALContactList.results, or what 0 with errMsg.
	 */
	final void searchContacts() {
		EASSync.suppressAlerts = false;
		Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.search_label));
		startActivityForResult(progress, 33);
		final boolean phone = nativeTab;
		final String text = searchText.trim();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle bundle = new Bundle();
				try {
					ArrayList<Contact> found = new ArrayList<Contact>();
					if (phone) {
						synchronized (phoneContacts) {
							for (Contact c : phoneContacts) {
								if ((c.getFirstName() + " " + c.getEmailAddress()).toLowerCase().contains(text.toLowerCase())) {
									found.add(c);
								}
							}
						}
					} else {
						SyncHelper.initialize(context, account.getEmail());
						if (needsResync) {
							needsResync = false;
							SyncHelper.provision(account, progressHandler);
						}
						found = SyncHelper.searchGal(context, account, text);
					}
					GALContactList.results = found.toArray(new Contact[found.size()]);
					message.what = 1;
				} catch (SyncException e) {
					bundle.putString("errMsg", e.getMessage());
					message.what = 0;
				}
				message.setData(bundle);
				resultHandler.sendMessage(message);
			}
		}.start();
	}

	final void showError(final String msg) {
		new AlertDialog.Builder(this).setTitle(R.string.search_contact_label)
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this)).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
			// not registered
		}
	}
}
