/*
 * When OK is pressed, acts on the option checked in the mailto dialog: save a new contact, update
 * an existing one, or open ComposeEmail addressed to the link's recipient.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;

final class MailtoChoiceListener implements
	DialogInterface.OnClickListener {

    /**
     * @param parent
     * @param url
     */
    MailtoChoiceListener(final MailtoWebViewClient parent, final String url) {
	this.parent = parent;
	this.url = url;
    }

    final MailtoWebViewClient parent;
    private final String url;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
	SparseBooleanArray position = ((AlertDialog) dialog).getListView()
		.getCheckedItemPositions();
	// Only the first checked position among 0, 1 and 2 is used; with none of them checked nothing
	// happens.
	if (position.get(0)) {
	    parent.mail.saveNewContact(url);
	} else if (position.get(1)) {
	    parent.mail.updateExistingContact(url);
	} else if (position.get(2)) {
	    Intent composeIntent = new Intent(parent.mail,
		    ComposeEmail.class);
	    Bundle bundle = new Bundle();
	    bundle.putInt("COMPOSE_TYPE", 3);
	    // strip the "mailto:" prefix
	    bundle.putString("GAL_ADDRESS", url.substring(7).split("\\?")[0]);
	    composeIntent.putExtras(bundle);
	    parent.mail.startActivityForResult(composeIntent, 4);
	}
    }
}
