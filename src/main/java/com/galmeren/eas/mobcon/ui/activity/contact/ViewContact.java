package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.email.ComposeEmail;
import com.galmeren.eas.sorting.HashUtil;

import java.util.ArrayList;

/**
 * Shows one contact: its name and work details, then its phones, mails and addresses as rows. A
 * phone row offers call and SMS, a mail row opens the mail composer, an address row a map. The menu
 * edits (request 7) or deletes it. Extras: ID (row of ContactList.contacts, or of
 * ContactList.searchResults with SEARCH), UNIVERSAL (view only, as is another account's contact).
 */
public class ViewContact extends Activity implements DialogInterface.OnClickListener {
	/** Phone slots (getPhones indices) in the order they are shown, with their labels. */
	private static final int[] PHONE_ORDER = { 2, 4, 1, 3, 0 };
	private static final int[] PHONE_LABELS = { R.string.label_business_fax, R.string.label_home_phone,
			R.string.label_mobile_phone, R.string.label_other_phone, R.string.label_business_phone };
	private static final int[] EMAIL_LABELS = { R.string.label_email1, R.string.label_email2, R.string.label_email3 };
	private static final int[] ADDRESS_LABELS = { R.string.label_home_address, R.string.label_business_address,
			R.string.label_other_address };

	Context context;
	Context appContext;
	Contact currentContact;
	BroadcastReceiver receiver;
	boolean searchMode;
	String searchQuery;
	int selectedIndex;
	private boolean readOnly;
	/** Parallel rows: the value, its label and its icon. */
	ArrayList<String> phones = new ArrayList<String>();
	ArrayList<String> labels = new ArrayList<String>();
	ArrayList<Integer> typeIds = new ArrayList<Integer>();

	static void traceLog() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		appContext = getApplication();
		setContentView(R.layout.view_contact);
		final int id = getIntent().getIntExtra("ID", 0);
		searchMode = getIntent().getBooleanExtra("SEARCH", false);
		searchQuery = ContactList.searchQuery;
		currentContact = searchMode ? ContactList.searchResults[id]
				: ContactList.selectedContact != null ? ContactList.selectedContact : ContactList.contacts[id];
		// Contacts of another account are only shown: edit and delete work on the current one.
		final String account = currentContact.getPrimaryEmail();
		readOnly = getIntent().getBooleanExtra("UNIVERSAL", false)
				|| account.length() > 0 && !account.equals(HashUtil.defaultKey);
		// The editor takes the contact from here when it is not a search hit.
		ContactList.selectedContact = currentContact;
		String name = (currentContact.getFirstName() + " " + currentContact.getMiddleName()).trim() + " "
				+ currentContact.getLastName();
		((TextView) findViewById(R.id.lblViewContactName)).setText(name.trim().length() > 0 ? name.trim()
				: currentContact.getCompanyName());
		String details = "";
		for (final String part : new String[] { currentContact.getJobTitle(), currentContact.getCompanyName(),
				currentContact.getOfficeLocation() }) {
			details += part.trim().length() == 0 ? "" : (details.length() > 0 ? ", " : "") + part.trim();
		}
		((TextView) findViewById(R.id.lblViewContactDetails)).setText(details);
		final String[] numbers = currentContact.getPhones();
		for (final int slot : PHONE_ORDER) {
			addRow(numbers[slot], getString(PHONE_LABELS[slot]), android.R.drawable.sym_action_call);
		}
		final String[] mails = { currentContact.getEmail1(), currentContact.getEmail2(), currentContact.getEmail3() };
		for (int i = 0; i < 3; i++) {
			addRow(mails[i], getString(EMAIL_LABELS[i]), android.R.drawable.sym_action_email);
		}
		final String[] parts = currentContact.getAddresses();
		for (int i = 0; i < 3; i++) {
			String address = "";
			for (int k = i * 5; k < i * 5 + 5; k++) {
				address += parts[k].trim().length() == 0 ? "" : (address.length() > 0 ? ", " : "") + parts[k].trim();
			}
			addRow(address, getString(ADDRESS_LABELS[i]), android.R.drawable.ic_dialog_map);
		}
		final ListView list = (ListView) findViewById(R.id.listViewContact);
		list.setAdapter(new ViewContactAdapter(this));
		list.setOnItemClickListener(new ViewContactItemClickListener(this));
		list.setOnItemLongClickListener(new ViewContactItemLongClickListener(this));
		receiver = new ViewContactReceiver(this);
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	private void addRow(final String value, final String label, final int icon) {
		if (value.trim().length() > 0) {
			phones.add(value.trim());
			labels.add(label);
			typeIds.add(icon);
		}
	}

	/** Acts on a tapped row: phone (call or SMS), mail or address. */
	final void loadContact(final int row) {
		final String value = phones.get(row);
		final int type = typeIds.get(row);
		if (type == android.R.drawable.sym_action_call) {
			new AlertDialog.Builder(this).setTitle(value).setItems(R.array.phone_options, this).create().show();
		} else if (type == android.R.drawable.sym_action_email) {
			final Intent mail = new Intent(this, ComposeEmail.class);
			mail.putExtra("COMPOSE_TYPE", 3);
			mail.putExtra("GAL_ADDRESS", value);
			startActivityForResult(mail, 3);
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(value))));
			} catch (final Exception e) {
			}
		}
	}

	/** The phone dialog: 0 calls the selected number, 1 writes it an SMS. */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final String number = phones.get(selectedIndex);
		if (which == 0) {
			try {
				startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.replaceAll("[^0-9+]", ""))), 1);
			} catch (final Exception e) {
			}
		} else {
			final Intent sms = new Intent(this, SendSMS.class);
			sms.putExtra("PHONE", number);
			startActivityForResult(sms, 12);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (!readOnly) {
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.calevent_edit).setIcon(android.R.drawable.ic_menu_edit);
			menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == 3) {
			final Intent edit = new Intent(this, AddEditContact.class);
			edit.putExtra("SEARCH", searchMode);
			edit.putExtra("ID", getIntent().getIntExtra("ID", 0));
			startActivityForResult(edit, 7);
		} else if (item.getItemId() == 4) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_delete)
					.setMessage(R.string.delete_warning)
					.setPositiveButton(android.R.string.ok, new SaveContactDialogListener(this))
					.setNegativeButton(R.string.cancel_button, null).create().show();
		}
		return true;
	}

	/** A saved edit (7) closes this view through a reload; the search shown after a delete (5) too. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7 && resultCode == RESULT_OK) {
			new ContactEditListener(this).onContactSaved();
		} else if (requestCode == 5) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (final Exception e) {
		}
	}
}
