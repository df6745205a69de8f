/*
 * Dialog button handler for the attachments screen: after a device wipe it clears the wipe flag
 * and closes the screen, and it then dismisses the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.galmeren.eas.account.PolicyManager;

final class AttachmentsDialogListener implements OnClickListener{
	final EmailAttachments attachments;

	AttachmentsDialogListener(EmailAttachments attachments) {
		this.attachments = attachments;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (PolicyManager.deviceWiped) {
			PolicyManager.deviceWiped = false;
			attachments.finish();
		}else if(WebViewDisplay.viewerMissing){

		}
		dialog.dismiss();		
	}
}
