/*
 * OK handler for the mail list dialog: after a device wipe it finishes the list; otherwise, when a
 * reload or refresh was requested, it clears both flags before reloading the group. A non-null
 * dialog is then dismissed.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.galmeren.eas.account.PolicyManager;

final class ExpListOkListener implements OnClickListener {

	final EmailExpList list;

	ExpListOkListener(EmailExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (PolicyManager.deviceWiped) {
			list.finish();
		} else if (list.reloadRequested || list.refreshRequested) {
			list.reloadRequested = false;
			list.refreshRequested = false;
			list.reloadGroup();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
