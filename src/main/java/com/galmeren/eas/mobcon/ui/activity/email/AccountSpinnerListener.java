/*
 * Handles a choice in the account spinner. It records the chosen position and account name on the
 * email list. Only when that name differs from HashUtil.defaultKey does it make the name the
 * default, clear the cached account and inbox mails, reload the account and group, and then show
 * or hide the ts1 button according to the new account's type.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

public final class AccountSpinnerListener implements AdapterView.OnItemSelectedListener {

    final EmailExpList emailList;
    final Activity activity;
    ViewItemAdapter handler;

    public AccountSpinnerListener(final EmailExpList email_explist,
	    final Activity activity, final ViewItemAdapter handler) {
	this.emailList = email_explist;
	this.activity = activity;
	this.handler = handler;
    }

    @Override
    public final void onItemSelected(
	    android.widget.AdapterView<?> spinner, View view,
	    int position, long id) {

	String logMsg = "spinner item selected------------->" + position;
	EmailExpList.onListUpdated();
	String selectedAccount = ((TextView) view
		.findViewById(R.id.accnameTv)).getText().toString();

	emailList.accountIndex = position;
	emailList.selectedEmail = selectedAccount;

	logMsg = "EmailExpList.this.mSelection"
		+ emailList.selectedEmail;
	EmailExpList.onListUpdated();

	// Returns early, with nothing reloaded, when the same account is picked again (case ignored)
	// or when defaultKey contains the char value 31.
	if (HashUtil.defaultKey.indexOf(31) >= 0
		|| HashUtil.defaultKey.equalsIgnoreCase(selectedAccount)) {
	    return;
	}

	EmailExpList.onListUpdated();
	HashUtil.defaultKey = emailList.selectedEmail;
	// The switch below dereferences EmailExpList.account, so loadAccount must leave it non-null
	// after this reset.
	EmailExpList.account = null;
	PingService.inboxMails = null;

	emailList.checkPinTimeout();
	emailList.loadAccount();
	emailList.reloadGroup();


	Button sysFolders = (Button) emailList.findViewById(R.id.ts1);

	// Types 17 and 13 show the button and any other type hides it; visibility is set only when it
	// would actually change.
	switch (EmailExpList.account.getAccountType()) {
	case 17: // FALL_THROUGH
	case 13:
	    if (sysFolders.getVisibility() != View.VISIBLE) {
		sysFolders.setVisibility(View.VISIBLE);
	    }

	    break;
	default:
	    if (sysFolders.getVisibility() != View.GONE) {
		sysFolders.setVisibility(View.GONE);
	    }
	    break;
	}


    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
