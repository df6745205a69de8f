package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;

	/**
	 * Action handler for both Reply as well as Reply All
	 */
	final class ReplyAllClickListener implements View.OnClickListener {
		final ReadMail readMail;

		ReplyAllClickListener(final ReadMail readMail) {
			this.readMail = readMail;
		}

		@Override
		public final void onClick(final View v) {

			ReadMail.debug("ed@@@@@@ " + readMail.now);
			ReadMail.debug("cd###$$$ " + readMail.deadline);
			String message = "The Meeting Invitation time has elapsed. Do you still wish to continue with your response?";
			// A meeting invite with now past deadline proceeds at once; otherwise the user
			// confirms through a Yes/No dialog first.
			if (readMail.meetingInvite) {
				if (readMail.now > readMail.deadline) {
					try {
						// unregisterReceiver throws if the receiver isn't registered. That is
						// ignored so the reply still proceeds.
						readMail.unregisterReceiver(readMail.receiver);
					} catch (final Exception exe) {
						// ignore
					}
					// resultCode must be 1 before continueAfterError runs.
					ReadMail.resultCode = 1;
					readMail.continueAfterError();

				} else {
					readMail.dialog = new AlertDialog.Builder(readMail)
							.setTitle("Meeting Invitation !")
							.setMessage(message)
							.setPositiveButton("Yes", new ReplyConfirmYesListener(this))
							.setNegativeButton("No", new ReplyConfirmNoListener(this))
							.show();
				}
			} else {
				try {
					readMail.unregisterReceiver(readMail.receiver);
				} catch (final Exception exe) {
					// ignore
				}
				ReadMail.resultCode = 1;
				readMail.continueAfterError();

			}
		}
	}
