/*
 * OK handler for the alert built by ReadMailHandler. It does nothing itself and only posts empty
 * message 5 to ReadMail's uiHandler.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

	final class ReadMailRetryListener implements DialogInterface.OnClickListener {
		final ReadMailHandler handler;

		ReadMailRetryListener(final ReadMailHandler handler) {
			this.handler = handler;
		}

		@Override
		public final void onClick(final DialogInterface dialog,
				final int whichButton) {
			handler.readMail.uiHandler.sendEmptyMessage(5);

		}
	}
