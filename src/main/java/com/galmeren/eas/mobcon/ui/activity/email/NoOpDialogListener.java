/*
 * Dialog button handler whose click does nothing; the list it holds is not used.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class NoOpDialogListener implements OnClickListener {
	final EmailExpList list;

	NoOpDialogListener(EmailExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		return;
	}
}
