package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;

import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.email.MailOps;

/**
 * Saves quick message if all fields are set correctly
 */
final class SaveQuickMessageListener implements OnClickListener {
	final AddEditQuickMessages messages;

	private final String messageId;
	private final String title;
	
	/**
	 * Called to construct the listener.
	 * @param quickMessages The activity for which this object is the listener.
	 */
	SaveQuickMessageListener(AddEditQuickMessages quickMessages, String MsgTitle, String mId) {
		messages = quickMessages;
		title = MsgTitle;
		messageId = mId;
	}

	/**
     * Called when the save button is clicked in the activity. 
	 * Checks that a message was entered and if so, inserts or updates it
	 * and finishes the activity.
     * @param v The view that was clicked.
     */
	@Override
	public final void onClick(View v) {
		
		// The database is opened on the static active instance and closed in finally on every
		// path.
		EmailDatabase db = new EmailDatabase(AddEditQuickMessages.activeInstance);
		
		try {
			String[] columnNames = {"ID", "QUICK_MESSAGES_NAME"};
			
			String[] values = new String[2];
			
			// Missing, empty or whitespace-only text shows a warning and keeps the editor open.
			// Other text is stored trimmed.
			if (messages.messageEdit.getText() == null || messages.messageEdit.getText().toString().trim().length() == 0) {
     			// display error dialog message, then allow user to correct
     			String replyMsg = messages.getString(R.string.warning_quick_message);
     			MailOps.showAlertDialog(messages, title, replyMsg);
     			
     		}
			else {

				values[1] = messages.messageEdit.getText().toString().trim();
				
				// Action type 0 adds a row whose ID is one above the highest stored ID.
				if (messages.actionType == 0) {

					int nextId = 0;
					Cursor rows = db.selectAll("DB_EAS_QUICK_MESSAGES");
					while (rows.moveToNext())
						nextId = Math.max(nextId, rows.getInt(rows.getColumnIndexOrThrow("ID")) + 1);
					rows.close();
					values[0] = nextId+"";
					
					db.insertValues("DB_EAS_QUICK_MESSAGES", columnNames, values);
				}	
				else {
					// Any other action type overwrites the row with the given messageId.
					values[0] = messageId;
					
					db.insertValues("DB_EAS_QUICK_MESSAGES", columnNames, values, "ID='"+messageId+"'");
				}
				
				messages.setResult(Activity.RESULT_OK);
				messages.finish();
			
			}
				
       	} catch (Exception e) {
       		
			// On failure the error is only printed, no result is set and the editor stays open.
			e.printStackTrace();
		
       	} finally {
       		db.close();
       	} 

	}
	
}
