/*
 * Sends one mail from the shared mailItems array on a background thread, provisioning the account
 * first when the list needs setup and refusing to send after a device wipe. Each path calls
 * finishActivity(9) and then posts one message with an errMsg text, so the list screen learns the
 * outcome through refreshHandler.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Bundle;
import android.os.Message;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync2.SyncHelper;

/**
 * Sends the mail at position and posts to refreshHandler: 1 sent, 2 wipe, 0 failure.
 */
final class SendSingleMailThread extends Thread {

	final EmailExpList list;
	private final int position;

	SendSingleMailThread(EmailExpList list, int pos) {
		super();
		this.list = list;
		this.position = pos;
	}

	@Override
	public final void run() {
		Message message = new Message();
		Bundle resultBundle = new Bundle();
		Account account = EmailExpList.account;
		try {
			// needsSetup is cleared before provisioning, so a later send does not provision again
			// even if this attempt throws.
			if (list.needsSetup) {
				list.needsSetup = false;
				SyncHelper.initialize(list.getApplication(), account.getAccountId());
				SyncHelper.provision(account, list.progressForwardHandler);
			}
			if (PolicyManager.deviceWiped) {
				list.finishActivity(9);
				resultBundle
						.putString(
								"errMsg",
								"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(resultBundle);
				message.what = 2;
				list.refreshHandler.sendMessage(message);
			} else {
				MailItem mail = EmailExpList.mailItems[position];
				String requestType = "SendMail";
				// Types 0 and 1 send as SmartReply, 2 as SmartForward unless the protocol is 2.5,
				// where SendMail is used; any other type keeps SendMail.
				switch (mail.getMessageType()) {
				case 0:
				case 1:
					requestType = "SmartReply";
					break;

				case 2:
					requestType = EmailExpList.account.getProtocolVersion().equals("2.5") ? "SendMail"
							: "SmartForward";
					break;
				default:
					break;
				}
				SyncHelper.initialize(list.getApplication(),
						account.getAccountId());

				SyncHelper.sendMail(account, mail, requestType,
						MailOps.getSaveSentMessages(list.context,
								EmailExpList.account.getAccountId()), null);

				// Drafts and outbox mails are updated by local id; mails in any other folder are
				// updated by server id.
				String folderName = EmailExpList.mailItems[position].getServerId();

				if (EmailExpList.currentFolder.equalsIgnoreCase("tab_personal_drafts") || EmailExpList.currentFolder.equalsIgnoreCase("tab_personal_outbox")) {
					
					folderName = EmailExpList.mailItems[position].getLocalId();
				}
				MailOps.updateEmailFolder(list.context, folderName,
						EmailExpList.currentFolder, EmailExpList.account.getAccountId());
				
				list.finishActivity(9);
				resultBundle.putString("errMsg",
						list.getString(R.string.mail_sent_successfully));
				message.setData(resultBundle);
				message.what = 1;
				list.refreshHandler.sendMessage(message);
			}
		} catch (Exception e) {
			// On failure, a mail in drafts still has its folder record updated by local id, as on
			// success; other folders are left as they were.
			if (EmailExpList.currentFolder.equalsIgnoreCase("tab_personal_drafts")){
				String folderName = EmailExpList.mailItems[position].getLocalId();
				MailOps.updateEmailFolder(list.context, folderName, EmailExpList.currentFolder, EmailExpList.account.getAccountId());
			}
			list.finishActivity(9);
			resultBundle.putString("errMsg", e.getMessage());
			message.setData(resultBundle);
			message.what = 0;
			list.refreshHandler.sendMessage(message);
		}
	}
}
