/*
 * Negative button of the mailto choice dialog built by MailtoWebViewClient; it does nothing, so
 * Cancel just closes the dialog with no contact or compose action.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class MailtoCancelListener implements
	DialogInterface.OnClickListener {

    /**
     * @param mailto
     */
    MailtoCancelListener(final MailtoWebViewClient mailto) {
	this.parent = mailto;
    }

    final MailtoWebViewClient parent;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
