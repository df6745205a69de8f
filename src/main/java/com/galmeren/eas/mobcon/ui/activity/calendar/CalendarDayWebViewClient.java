package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.eas.mobcon.ui.activity.email.ComposeEmail;
import com.galmeren.eas.mobcon.ui.activity.email.WebViewDisplay;

/**
 * Sends links clicked in the day event WebView to app screens. Schemes not matched here load in
 * the WebView itself.
 */
final class CalendarDayWebViewClient extends WebViewClient {
	final CalendarDayEventView view;

	CalendarDayWebViewClient(CalendarDayEventView c) {
		view = c;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean retVal = true;
		String logMessage = "url::" + url;
		CalendarDayEventView.doLog();
		// substring(7) drops the 7-character "mailto:" prefix, so "mailto:x" passes "x".
		if (url.startsWith("mailto:")) {
			Intent i = new Intent(this.view, ComposeEmail.class);
			Bundle extras = new Bundle();
			extras.putInt("COMPOSE_TYPE", 3);
			extras.putString("GAL_ADDRESS", url.substring(7));
			i.putExtras(extras);
			i.putExtra("EMAIL", this.view.emailAccount);
			this.view.startActivityForResult(i, 5);
		} else if (url.startsWith("http:")) {
			Intent i = new Intent(this.view, WebViewDisplay.class);
			i.putExtra("URL", url);
			i.putExtra("EMAIL", this.view.emailAccount);
			this.view.startActivityForResult(i, 5);
		} else if (url.startsWith("tel:")) {
			// ACTION_CALL dials at once and needs the CALL_PHONE permission.
			this.view.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
		} else if (url.startsWith("email:")) {
			// replace changes every "email:" in the string, not only the prefix.
			url = url.replace("email:", "http:");
			Intent i = new Intent(this.view, WebViewDisplay.class);
			i.putExtra("URL", url);
			i.putExtra("EMAIL", this.view.emailAccount);
			this.view.startActivityForResult(i, 5);
		} else {
			retVal = false;
		}
		// true tells the WebView the link was handled and must not be loaded.
		return retVal;
	}

}
