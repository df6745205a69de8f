/*
 * Dialog button handler that dismisses the given dialog, does nothing for a null dialog, and never
 * uses the list it holds.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class DismissListener implements OnClickListener {
	final EmailExpList list;

	DismissListener(EmailExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
