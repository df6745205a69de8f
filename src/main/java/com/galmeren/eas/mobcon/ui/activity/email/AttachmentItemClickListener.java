/*
 * Handles a tap on an attachment row. When ATT_ENABLED in the MDMUSER preferences is true, it
 * splits the row's tag, checks the account's attachment permission and size limit, and then either
 * shows a warning or opens WebViewDisplay with the mail id and the attachment's name, reference
 * and size. When the preference is false, it shows dialog 1 instead.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;

final class AttachmentItemClickListener implements OnItemClickListener {
	final EmailAttachments attachments;

	AttachmentItemClickListener(EmailAttachments attachments) {
		this.attachments = attachments;
	}

	@Override
	public final void onItemClick(AdapterView l, View v, int position, long id) {

		EASSync.suppressAlerts = false;
		SharedPreferences pref = attachments.context.getSharedPreferences("MDMUSER", 0);

		if (pref.getBoolean("ATT_ENABLED", true)) {
			String clickMessage = "ITEM CLICK::" + id + "::" + v.getTag();
			EmailAttachments.log();
			String info[] = ((String) v.getTag()).split("\u001d");
			String attachMentName = info[0];
			String ref = info[2];
			String size = info[1];
			EmailAttachments.log();
			// Downloading attachments is not permitted: warn the user.
			if (attachments.account.getAttachmentsEnabled() == 0) {
				attachments.showAlert(attachments.getString(R.string.warning_attachment_permission),
						attachments.getString(R.string.mail_attachments));
			} else if ((attachments.account.getAttachmentsEnabled() == 1) && (attachments.account.getMaxAttSize() != -1)
					&& Integer.parseInt(size.trim()) > attachments.account.getMaxAttSize()) {
				// Reached when attachments are allowed (1) and a limit is set (not -1) but the
				// size is larger, e.g. size 600 against limit 500.
				attachments.showAlert(attachments.getString(R.string.warning_attachment_size),
						attachments.getString(R.string.mail_attachments));
			} else {

				EmailAttachments.log();
				String mailIdMessage = "@--------sMailID  " + attachments.mailId;
				EmailAttachments.log();
				EmailAttachments.log();
				EmailAttachments.log();
				Intent intent = new Intent(attachments, WebViewDisplay.class);
				intent.putExtra("MAILID", attachments.mailId);
				intent.putExtra("ATT_NAME", attachMentName.trim());
				intent.putExtra("ATT_REF", ref.trim());
				// The size is parsed as an int here, so a non-numeric size field throws out of
				// this handler.
				intent.putExtra("ATT_SIZE", Integer.parseInt(size.trim()));
				attachments.startActivityForResult(intent, 0);
			}
		} else {
			attachments.showDialog(1);
		}
	}
}
