/*
 * Runnable that calls refresh on the attachments screen and swallows any Exception it throws, so
 * none reaches the caller.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

final class AttachmentsRefreshTask implements Runnable {

	final EmailAttachments attachments;

	AttachmentsRefreshTask(EmailAttachments attachments) {
		this.attachments = attachments;
	}

	@Override
	public final void run() {
		try {
			attachments.refresh();
		} catch (Exception e) {

		}
	}
}
