/*
 * Handles the button of a compose error dialog by finishing the activity held in
 * ComposeEmail.activeContext, unless the message is exactly the out-of-memory text, in which case
 * the composer stays open so attachments can be removed.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.content.DialogInterface;

final class ComposeErrorListener implements
	DialogInterface.OnClickListener {

    ComposeErrorListener(final ComposeEmail composeEmail, final String s) {
	this.email = composeEmail;
	this.message = s;
    }

    final ComposeEmail email;
    private final String message;

    @Override
    public void onClick(DialogInterface dialog, int which) {
	if (!message.equals("Device is running Out of Memory, remove some of the attachments and try again")) {
	    ((Activity) ComposeEmail.activeContext).finish();
	}
    }
};
