/*
 * Saves the name typed into a dialog, together with a known email address, as a contact. For a new
 * contact it writes to the platform contacts provider: it inserts a person, reads back the row id,
 * adds the person to mail.groupId and attaches the address as a home email method. Otherwise it
 * clears ContactCache and stores the contact in ContactDatabase for the current account.
 * AppState.beginOperation and endOperation bracket the work, and the database is closed in
 * finally.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.widget.EditText;

import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;

final class SaveContactListener implements DialogInterface.OnClickListener {

    /**
     * @param mail
     * @param newContact
     * @param address
     */
    SaveContactListener(final ReadMail mail, final boolean newContact, 
	    final String address) {
	this.mail = mail;
	this.isNewContact = newContact;
	this.address = address;
    }

    final ReadMail mail;
    private final boolean isNewContact;

    private final String address;

    public final void onClick(final DialogInterface dialog, int which) {
	final ContactDatabase store = new ContactDatabase(mail.context);
	final String groupLabel;
	try {
	    AppState.beginOperation();
	    String name = ((EditText) ((AlertDialog) dialog)
		    .findViewById(R.id.password_edit)).getText().toString();
	    
	    // A blank or whitespace-only name sends message 4 to uiHandler and saves nothing.
	    if (name.trim().length() == 0) {
		mail.uiHandler.sendEmptyMessage(4);
	    } else {
		if (isNewContact) {
		    ContentValues values = new ContentValues();
		    values.put(Contacts.People.NAME, name);

		    Uri contact = mail.getContentResolver().insert(
			    Contacts.People.CONTENT_URI, values);

		    Cursor result = mail.getContentResolver().query(
			    contact,
			    null,
			    null,
			    null,
			    null);

		    // The person id is read from the single row returned for the newly inserted
		    // person's Uri.
		    result.moveToLast();

		    String contactId = result.getString(result
			    .getColumnIndex(Contacts.People._ID));
		    result.close();

		    // assign it to the group
		    groupLabel = "groupId@@@@@@@@@" + mail.groupId; //$NON-NLS-1$
		    
		    ReadMail.debug(groupLabel);
		    	
		    // Integer.parseInt throws on a non-numeric id; that lands in the catch and skips both
		    // the email insert and the confirmation.
		    Contacts.People.addToGroup(mail.getContentResolver(),
			    Integer.parseInt(contactId), mail.groupId);

		    // Add the e-mail address
		    Uri phoneUri = Uri.withAppendedPath(contact,
			    Contacts.People.ContactMethods.CONTENT_DIRECTORY);
		    // The same ContentValues is cleared and reused, so the name key does not leak into the
		    // email row.
		    values.clear();

		    values.put(
			    Contacts.ContactMethodsColumns.KIND,
			    Contacts.KIND_EMAIL);
		    values.put(
			    Contacts.People.ContactMethods.DATA,
			    address);
		    values.put(
			    Contacts.ContactMethods.TYPE,
			    Contacts.ContactMethods.TYPE_HOME);
		    mail.getContentResolver().insert(
			    phoneUri,
			    values);

		} else {
		    
		    ContactCache.contacts = null;
		    
		    Contact contact = new Contact();
		    contact.setDisplayName(name);
		    contact.setAddress(address);
		    contact.setType(0);
		    store.saveContact(contact, false, mail.account.getId());

		}
		// The confirmation appears only when no step above threw. On an exception the stack trace
		// is printed and the dialog is skipped, while finally still closes the store and ends the
		// operation.
		MailOps.showAlertDialog( mail, mail.getString(R.string.menu_save_email_ids),
			mail.getString(R.string.email_add_added) );
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    store.close();
	    AppState.endOperation();
	}
    }
}
