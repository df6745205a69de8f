/*
 * Dialog button handler that only dismisses the dialog; the attachments screen it holds is not
 * used.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class DismissDialogListener implements OnClickListener {
	final EmailAttachments attachments;

	DismissDialogListener(EmailAttachments attachments) {
		this.attachments = attachments;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}
}
