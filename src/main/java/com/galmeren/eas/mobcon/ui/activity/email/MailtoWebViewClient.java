/*
 * Intercepts links tapped in the mail's WebView. A mailto: link opens a dialog of contact options
 * whose OK goes to MailtoChoiceListener, and returning true stops the WebView from loading it.
 * Every other URL returns false, so the WebView loads it itself.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.eas.mobcon.ui.activity.R;

final class MailtoWebViewClient extends
	WebViewClient {

    /**
     * @param mail
     */
    MailtoWebViewClient(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view,
	    final String url) {
	boolean returnValue = false;
	// Focus is requested before the URL test, so it happens for every link, not only mailto ones.
	view.requestFocusFromTouch();

	if (url.startsWith("mailto:")) {
	    new AlertDialog.Builder(mail)
		    .setTitle(mail.getString(R.string.contact_title))
		    .setSingleChoiceItems(R.array.contact_options, 0, null)
		    .setPositiveButton(R.string.ok_button,
			    new MailtoChoiceListener(this, url))
		    .setNegativeButton(R.string.cancel_button, new MailtoCancelListener(this)).create()
		    .show();
	    returnValue = true;
	}

	return returnValue;
    }
}
