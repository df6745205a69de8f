/*
 * Intercepts links tapped in the mail body's WebView and routes them by URL prefix. mailto links
 * open the composer, http and email links open the in-app web view, and tel links ask whether to
 * call or text. Anything else, https included, loads in the WebView itself.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.eas.mobcon.ui.activity.R;

	final class LinkOverrideClient extends WebViewClient {
		final ReadMail readMail;

		LinkOverrideClient(final ReadMail readMail) {
			this.readMail = readMail;
		}

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// The method returns true for every handled prefix, so the WebView does not load those
			// URLs itself.
			boolean returnVal = true;
			ReadMail.debug("url::" + url);
			view.requestFocusFromTouch();
			if (url.startsWith("mailto:")) {
				Intent composeMailIntent = new Intent(readMail,
						ComposeEmail.class);
				Bundle links = new Bundle();
				links.putInt("COMPOSE_TYPE", 3);
				links.putString("GAL_ADDRESS", url.substring(7));
				composeMailIntent.putExtras(links);
				readMail.startActivityForResult(composeMailIntent, 4);

			} else if (url.startsWith("http:")) {
				Intent selectAction = new Intent(readMail,
						WebViewDisplay.class);

				selectAction.putExtra("URL", url);
				readMail.startActivityForResult(selectAction, 4);

			} else if (url.startsWith("tel:")) {

				// The choice list starts with row 0 checked, and PhoneActionListener reads the
				// checked row when OK is pressed.
				new AlertDialog.Builder(readMail)
						.setTitle(readMail.getString(R.string.read_mail))
						.setSingleChoiceItems(R.array.phone_options, 0, null)
						.setPositiveButton(R.string.ok_button,
								new PhoneActionListener(this, url))
						.setNegativeButton(R.string.cancel_button, null)
						.create().show();

			} else if (url.startsWith("email:")) {
				// Every occurrence of "email:" is replaced with "http:", so "email:host/p" is
				// shown as "http:host/p".
				String displayUrl = url.replace("email:", "http:");
				Intent selectAction = new Intent(readMail,
						WebViewDisplay.class);

				selectAction.putExtra("URL", displayUrl);
				readMail.startActivityForResult(selectAction, 4);
			} else {
				ReadMail.debug("returning false  ::" + url);
				// Returning false lets the WebView load the URL itself.
				returnVal = false;
			}

			return returnVal;
		}
	}
