/*
 * Runs on a background thread over the shared mailItems array, skipping mails that are not
 * selected. For each selected mail it provisions once if needed, stops on a wipe, picks the
 * request type, sends through SyncHelper and then updates the mail's stored folder record. The
 * single Message and Bundle serve whichever result is posted, after finishActivity(9).
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync2.SyncHelper;

/**
 * Sends every selected mail in order and posts one result to refreshHandler: 1 sent, 2 wipe, 3
 * failure.
 */
final class SendMailThread extends Thread {

	final EmailExpList list;

	SendMailThread(EmailExpList list) {
		super();
		this.list = list;
	}

	@Override
	public final void run() {
		// Set on either early exit so the success message is not sent as well.
		boolean isError = false;
		Message message = new Message();
		Bundle resultBundle = new Bundle();
		Account account = EmailExpList.account;

		for (int i = 0; i < EmailExpList.mailItems.length; i++) {
			try {
				MailItem mail = EmailExpList.mailItems[i];
				if (list.isMailSelected(mail)) {
					// needsSetup is cleared before provisioning, so it is not attempted again even
					// if it throws; such a throw is reported as a failure.
					if (list.needsSetup) {
						list.needsSetup = false;
						SyncHelper.initialize(list.getApplication(), account.getAccountId());
						SyncHelper.provision(account, list.progressForwardHandler);
					}
					if (PolicyManager.deviceWiped) {
						list.finishActivity(9);
						resultBundle.putString("errMsg",
								"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
						message.setData(resultBundle);
						message.what = 2;
						isError = true;
						list.refreshHandler.sendMessage(message);
						break;
					}
					String requestType = "SendMail";
					// Outbox mails go as SendMail with status 5; for account type 14 the body is
					// emptied, and unless the protocol is 2.5 it is then rebuilt as plain text
					// from the HTML body.
					if (EmailExpList.currentFolder
							.equalsIgnoreCase("tab_personal_outbox")) {
						if (account.getAccountType() == 14) {
							mail.setBody("");
						}
						mail.setStatus((short) 5);
						if (!EmailExpList.account.getProtocolVersion().equals("2.5")) {
							try {
								mail.setBody(Html.fromHtml(mail.getHtmlBody())
										.toString());
							} catch (Exception e) {

							}
						}
					} else {
						// Types 0 and 1 become SmartReply, 2 becomes SmartForward except under
						// protocol 2.5, where SendMail is kept; any other type keeps SendMail.
						switch (mail.getMessageType()) {
						case 0:
						case 1:
							requestType = "SmartReply";
							break;

						case 2:
							requestType = EmailExpList.account.getProtocolVersion()
									.equals("2.5") ? "SendMail" : "SmartForward";
							break;
						default:
							break;
						}
					}
					SyncHelper.initialize(list.getApplication(),
							account.getAccountId());

					SyncHelper.sendMail(account, mail, requestType,
							MailOps.getSaveSentMessages(list.context,
									EmailExpList.account.getAccountId()), null);

					// Runs only after sendMail returns, keyed by the mail's local id and the
					// current folder.
					MailOps.updateEmailFolder(list.context,
							EmailExpList.mailItems[i].getLocalId(),
							EmailExpList.currentFolder, EmailExpList.account.getAccountId());
				}
			} catch (Exception e) {
				isError = true;
				list.finishActivity(9);
				resultBundle.putString("errMsg", e.getMessage());
				message.setData(resultBundle);
				message.what = 3;
				list.refreshHandler.sendMessage(message);
				break;
			}

		}
		if (!isError) {
			list.finishActivity(9);
			resultBundle.putString("errMsg",
					list.getString(R.string.mail_sent_successfully));
			message.setData(resultBundle);
			message.what = 1;
			list.refreshHandler.sendMessage(message);
		}
	}
}
