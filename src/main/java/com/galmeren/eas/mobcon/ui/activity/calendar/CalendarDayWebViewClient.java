/*
 * Routes link taps in a calendar event's web view to app screens instead of letting the WebView
 * load them. Mailto links open the compose screen, http and email links open the in-app web
 * viewer, and tel links open the dialer. Any other scheme returns false, so the WebView loads it
 * itself.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.eas.mobcon.ui.activity.email.ComposeEmail;
import com.galmeren.eas.mobcon.ui.activity.email.WebViewDisplay;

final class CalendarDayWebViewClient extends WebViewClient {
	final CalendarDayEventView view;

	CalendarDayWebViewClient(CalendarDayEventView c) {
		view = c;
	}

	/**
	 * Returning true tells the WebView that the URL was handled here; only the final else branch
	 * sets false.
	 */
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean retVal = true;
		CalendarDayEventView.doLog();
		if (url.startsWith("mailto:")) {
			Intent i = new Intent(this.view, ComposeEmail.class);
			Bundle extras = new Bundle();
			extras.putInt("COMPOSE_TYPE", 3);
			extras.putString("GAL_ADDRESS", url.substring(7).split("\\?")[0]);
			i.putExtras(extras);
			i.putExtra("EMAIL", this.view.emailAccount);
			this.view.startActivityForResult(i, 5);
		} else if (url.startsWith("http:")) {
			Intent i = new Intent(this.view, WebViewDisplay.class);
			i.putExtra("URL", url);
			i.putExtra("EMAIL", this.view.emailAccount);
			this.view.startActivityForResult(i, 5);
		} else if (url.startsWith("tel:")) {
			// ACTION_DIAL opens the dialer with the number; the user places the call.
			this.view.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} else if (url.startsWith("email:")) {
			// Only the leading "email:" prefix is changed to "http:".
			url = "http:" + url.substring(6);
			Intent i = new Intent(this.view, WebViewDisplay.class);
			i.putExtra("URL", url);
			i.putExtra("EMAIL", this.view.emailAccount);
			this.view.startActivityForResult(i, 5);
		} else {
			retVal = false;
		}
		return retVal;
	}

}
