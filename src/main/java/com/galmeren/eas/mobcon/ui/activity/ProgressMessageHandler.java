/*
 * Turns progress codes into status text on ProgressView. Each msg.what selects a string resource,
 * sometimes joined with shared counters, and the result is passed to ProgressView.setMessage.
 * Senders include CancelClickListener (code 21), ContactSyncThread (31) and ForwardingHandler,
 * which relays codes. Every string is read through ProgressView.context, so that must be set
 * before any message arrives.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.galmeren.eas.cache.ContactStatus;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sync.MailSyncParser;
import com.galmeren.eas.mobcon.ui.activity.email.WebViewDisplay;

final class ProgressMessageHandler extends Handler
{
	@Override
	public final void handleMessage(Message msg)
	{
		// Codes that assign nothing, such as 30 or an unknown value, leave this empty, and
		// setMessage then clears the text.
		String s = "";

		switch (msg.what)
		{
		case 0:
			s = ProgressView.context.getString(R.string.alert_synchronizing);
			break;
		case 1:
			s = ProgressView.context.getString(R.string.alert_synchronizing_contacts);
			break;
		case 2:
			s = ProgressView.context.getString(R.string.fetching_contacts);
			break;
		case 3:
			String label = ProgressView.context.getString(R.string.label_storing);

			String label_space_contact = ProgressView.context.getString(R.string.label_space_contact);
			// Unlike code 31, this shows only the stored count, with no total.
			s = label + ContactStatus.storedCount + label_space_contact;
			break;
		case 4:
			s = ProgressView.context.getString(R.string.reading_contacts);
			break;
		case 5:
			// There is no break after this case, so control falls into case 6 and the shown text
			// becomes the email-sync progress.
			String errMsg = msg.getData().getString("errMsg");
			ProgressView.showError(errMsg);
		case 6:
			String syncing_emails = ProgressView.context.getString(R.string.syncing_emails);

			s = syncing_emails + MailSyncParser.progressCount;
			break;
		case 7:
			s = ProgressView.context.getString(R.string.retrieving_emails);
			break;
		case 8:
			s = ProgressView.context.getString(R.string.syncing_calendar);
			break;
		case 9:
			s = ProgressView.context.getString(R.string.label_storing_events) + AppState.storedEventCount;
			break;
		case 10:
			// If the string lookup throws NullPointerException, s stays empty and the message is
			// cleared.
			try {
			  s = ProgressView.context.getString(R.string.updating_policy_info);
			}
			catch (NullPointerException localNullPointerException)
			{
			}
			break;
		case 11:
			s = ProgressView.context.getString(R.string.retrieving_email_info);
			break;
		case 12:
			s = ProgressView.context.getString(R.string.retrieving_emails);
			break;
		case 13:
			s = ProgressView.context.getString(R.string.retrieving_search_results);
			break;
		case 14:
			s = ProgressView.context.getString(R.string.requesting_folder_updates);
			break;
		case 15:
			s = ProgressView.context.getString(R.string.replying_metting_inv);
			break;
		case 16:
			s = ProgressView.context.getString(R.string.searching_email);
			break;
		case 17:
			s = ProgressView.context.getString(R.string.label_updating_events);
			break;
		case 18:
			s = ProgressView.context.getString(R.string.label_deleting_events);
			break;
		case 19:
			s = ProgressView.context.getString(R.string.label_reading_Contacts);
			break;
		case 20:
			s = ProgressView.context.getString(R.string.label_calc_payload);
			break;
		case 21:
			s = ProgressView.context.getString(R.string.cancel_wait_msg);
			break;
		case 22:
			s = ProgressView.context.getString(R.string.processing_msg);
			break;
		case 23:
			s = ProgressView.context.getString(R.string.syncing_tasks);
			break;
		case 24:
			s = ProgressView.context.getString(R.string.label_storing_tasks) + AppState.storedTaskCount;
			break;
		case 25:
			s = ProgressView.context.getString(R.string.label_updating_tasks);
			break;
		case 26:
			s = ProgressView.context.getString(R.string.label_deleting_tasks);
			break;
		case 27:
			s = ProgressView.context.getString(R.string.synckey_error_email);
			break;
		case 28:
			s = ProgressView.context.getString(R.string.synckey_error_contacts);
			break;
		case 29:
			s = ProgressView.context.getString(R.string.synckey_error_calendar);
			break;
		case 30:
		default:
			break;
		case 31:
			String label1 = ProgressView.context.getString(R.string.label_storing);

			String label_space_contact1 = ProgressView.context.getString(R.string.label_space_contact);
			// Example: storedCount 3 and contactTotal 10 give label + "3 of 10 " + the contact
			// label.
			s = label1 + ContactStatus.storedCount + " of " + AppState.contactTotal + " " + label_space_contact1;
			break;
		case 32:
			// Shows raw byte counts from WebViewDisplay, e.g. "Downloading... 512/2048 bytes".
			s = "Downloading... " + WebViewDisplay.syncStatus + "/" + WebViewDisplay.attachmentSize + " bytes";
			break;
		case 33:
			String label3 = ProgressView.context.getString(R.string.label_storing);
			String label_space_contact2 = ProgressView.context.getString(R.string.label_space_contact);
			s = label3 + label_space_contact2;
			break;
		case 34:
			s = ProgressView.context.getString(R.string.fetching_more_body);
			break;
		case 35:

			// The cast requires ProgressView.context to be an Activity whose layout contains this
			// button.
			Button cancelBtn = (Button) ((Activity)ProgressView.context).findViewById(R.id.btnProgBarCancel);
			cancelBtn.setEnabled(false);
		}

		// Code 35 only disables the cancel button and keeps the current text instead of clearing
		// it.
		if (msg.what != 35)
			ProgressView.setMessage(s);
	}
}
