package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

	final class ReplyConfirmNoListener implements DialogInterface.OnClickListener {
		final ReplyAllClickListener replyListener;

		ReplyConfirmNoListener(final ReplyAllClickListener replyListener) {
			this.replyListener = replyListener;
		}

		@Override
		public final void onClick(final DialogInterface dialog,
				final int which) {
			// No only cancels the stored dialog, so no response is sent.
			replyListener.readMail.dialog.cancel();

		}
	}
