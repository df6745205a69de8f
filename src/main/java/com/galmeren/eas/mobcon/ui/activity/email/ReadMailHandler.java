/*
 * Reacts to codes that ReadMail's work posts as message what values. It finishes the screen after
 * a sent meeting request, reloads the mail after a fetch or flag change, and closes the progress
 * screen opened with request code 9. Errors carry their text in the errMsg extra. Provisioning and
 * sync-disabled errors mark sync disabled and resume, while other errors show an error dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;

	final class ReadMailHandler extends Handler {
		final ReadMail readMail;

		ReadMailHandler(final ReadMail readMail) {
			this.readMail = readMail;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PingService.pendingRequest = null;
				Toast.makeText(readMail.getBaseContext(),
						"Meeting request has been sent", Toast.LENGTH_LONG)
						.show();
				readMail.finish();

				break;

			case 2:
				ReadMail.debug("BEFORE fetchMailBean: " + readMail.mail);
				// Counts a fetch up only when the mail exists, is already read and alerts are not
				// suppressed; in every other case, including a null mail, the count goes down.
				if (readMail.mail != null && readMail.mail.getReadFlag().equals("1")
						&& !EASSync.suppressAlerts)
					ReadMail.fetchCounter++;
				else
					ReadMail.fetchCounter--;

				readMail.findViewById(R.id.bfetchmore).setVisibility(View.GONE);
				// With alerts suppressed or no mail, the shown mail is reset to originalMail
				// instead of being reloaded.
				if (readMail.mail != null && (!EASSync.suppressAlerts))
					readMail.loadMail(readMail.mail.getMailId());
				else
					readMail.mail = readMail.originalMail;
				readMail.finishActivity(9);
				break;

			case 4:

				// The OK button goes through ReadMailRetryListener, which posts message 5 back to
				// ReadMail's uiHandler.
				new AlertDialog.Builder(readMail.context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.menu_save_email_ids)
						.setMessage(R.string.contact_name)
						.setPositiveButton(android.R.string.ok,
								new ReadMailRetryListener(this))
				.create().show();
				break;

			// Closes open dialogs and the progress screen, then posts what 1 to uiHandler.
			case 119:
				Message message = new Message();
				Bundle actionData = new Bundle();
				readMail.closeDialogs();
				readMail.finishActivity(9);
				message.what = 1;
				readMail.uiHandler.sendMessage(message);
				break;

			case 0:
			case 3:

				// errMsg must be present here, or the equals call fails. Once the error is
				// recorded, what 0 resumes through continueAfterError and what 3 reloads the mail.
				if (msg.getData().getString("errMsg")
						.equals("Device Provisioning required") || msg.getData()
						.getString("errMsg").equals("Synchronization not enabled")) {
					if (!PolicyManager.deviceWiped)
						readMail.syncDisabled = true;

					if (msg.getData().getString("errMsg")
							.equals("Device Provisioning required")) {
						// A provisioning error also clears the account's policy string.
						readMail.account.setPolicy("");

					}
					if (msg.what == 0)
						readMail.continueAfterError();
					else if (msg.what == 3) {

						readMail.reloadMail();
					}
				} else {
					readMail.showErrorDialog(msg.getData().getString("errMsg"), "ERROR");
				}
				break;

			case 6:
				// Sets the mail's flag to "0", writes it through MailOps.updateReadFlag for the
				// account's address, then reloads the mail.
				if (readMail.mail != null && (!EASSync.suppressAlerts)) {
					readMail.mail.setFlag("0");
					MailOps.updateReadFlag(readMail.context, readMail.mail, readMail.account.getEmail());
					readMail.loadMail(readMail.mail.getMailId());
				} else
					readMail.mail = readMail.originalMail;
				readMail.finishActivity(9);
				break;

			case 7:
				try {
					// Any exception thrown in this case, such as from a missing errMsg, is caught
					// and the message is dropped. For the two recoverable errors, this path
					// refetches the body instead of resuming.
					if ((msg != null && msg.getData() != null && (msg.getData().getString("errMsg")
							.equals("Device Provisioning required")) || msg
							.getData().getString("errMsg")
							.equals("Synchronization not enabled"))) {
						if (!PolicyManager.deviceWiped)
							readMail.syncDisabled = true;

						if (msg.getData().getString("errMsg")
								.equals("Device Provisioning required")) {
							readMail.account.setPolicy("");

						}
						readMail.fetchBody();
					} else {
						readMail.showErrorDialog(msg.getData().getString("errMsg"),
								"ERROR");
					}
				} catch (Exception e) {
				}

				break;

			case 5:
				// Shows the error message and title already stored on ReadMail.
				readMail.showErrorDialog(readMail.errorMessage, readMail.errorTitle);
				break;

			}
		}
	}
