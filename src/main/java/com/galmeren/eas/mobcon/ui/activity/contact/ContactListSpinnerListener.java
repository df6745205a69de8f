/*
 * Switches the ContactList screen to the account picked in the spinner. When the picked entry
 * differs from HashUtil.defaultKey, it makes that entry the key, drops shared contact and account
 * data, and reloads contacts and the account. It then shows the ts1 button only for account types
 * 13 and 17.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

public final class ContactListSpinnerListener implements AdapterView.OnItemSelectedListener
{
	Activity activity;
	ArrayAdapter adapter;
	final ContactList contactList;

	public ContactListSpinnerListener(final ContactList l, final Activity activity, final ArrayAdapter adapter)
	{
		super();
		this.contactList = l;
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id)
	{
		this.contactList.accountIndex = position;
		this.contactList.accountEmail = parent.getItemAtPosition(position).toString();
		// The compare ignores case, so re-picking the current account changes only accountIndex
		// and accountEmail.
		if (!HashUtil.defaultKey.equalsIgnoreCase(this.contactList.accountEmail))
		{
			HashUtil.defaultKey = this.contactList.accountEmail;
			this.contactList.account = null;
			// Static state shared across the contact screens is nulled, so it is rebuilt under the
			// new key.
			ContactList.searchResults = null;
			ContactList.selectedContact = null;
			ContactList.contactNames = null;
			PingService.accountData = null;
			this.contactList.startLoadingContacts();
			this.contactList.loadAccount();
			this.contactList.updateAccountView();
			final Button bt_storeAccountId = (Button) this.contactList.findViewById(R.id.ts1);
			// account was nulled above, so loadAccount must have set it again by this point.
			switch (this.contactList.account.getAccountType())
			{
			case 13:
			case 17:
			{
				bt_storeAccountId.setVisibility(View.VISIBLE);
				return;
			}
			default:
			{
				bt_storeAccountId.setVisibility(View.GONE);
			}
			}
		}
	}

	@Override
	public final void onNothingSelected(final AdapterView av)
	{
	}
}
