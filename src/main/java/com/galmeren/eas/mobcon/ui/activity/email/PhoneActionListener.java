/*
 * Handles OK on the phone-link dialog built by LinkOverrideClient by reading which row of its
 * choice list is checked. Row 0 places a call to the tel URL, and row 1 opens SendSMS with the
 * number.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.galmeren.eas.mobcon.ui.activity.contact.SendSMS;

	final class PhoneActionListener implements DialogInterface.OnClickListener {
		final LinkOverrideClient client;
		private final String url;

		PhoneActionListener(final LinkOverrideClient client, final String url) {
			this.client = client;
			this.url = url;
		}

		@Override
		public final void onClick(
				final DialogInterface dialog, final int id) {
			AlertDialog alert = (AlertDialog) dialog;

			// If neither row 0 nor row 1 is checked, neither branch runs and the click does
			// nothing.
			SparseBooleanArray itemSelect = alert.getListView()
					.getCheckedItemPositions();

			if (itemSelect.get(0)) {
				client.readMail.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
			} else if (itemSelect.get(1)) {

				Intent selectEmail = new Intent(client.readMail.context, SendSMS.class);
				Bundle emailIds = new Bundle();
				// substring(4) strips the "tel:" prefix, so "tel:123" passes "123" as PHONE.
				emailIds.putString("PHONE", url.substring(4, url.length()));
				selectEmail.putExtras(emailIds);
				client.readMail.startActivityForResult(selectEmail, 0);

			}

		}
	}
