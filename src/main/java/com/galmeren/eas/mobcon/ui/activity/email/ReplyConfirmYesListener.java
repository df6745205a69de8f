/*
 * Yes handler of the late meeting-response dialog. It unregisters ReadMail's receiver, ignoring
 * any failure such as the receiver not being registered, sets resultCode to 1 and continues
 * through continueAfterError.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

	final class ReplyConfirmYesListener implements DialogInterface.OnClickListener {
		final ReplyAllClickListener replyListener;

		ReplyConfirmYesListener(final ReplyAllClickListener replyListener) {
			this.replyListener = replyListener;
		}

		@Override
		public final void onClick(final DialogInterface dialog,
				final int which) {
			try {
				replyListener.readMail.unregisterReceiver(replyListener.readMail.receiver);
			} catch (final Exception exe) {
				// ignore
			}
			ReadMail.resultCode = 1;
			replyListener.readMail.continueAfterError();

		}
	}
