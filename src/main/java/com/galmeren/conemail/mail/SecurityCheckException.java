package com.galmeren.conemail.mail;

import android.util.Log;

/**
 * The secure connection to a mail server failed: its certificate is not trusted or the
 * handshake did not complete.
 */
public class SecurityCheckException extends Exception {

	public SecurityCheckException(String message) {
		super(message);
	}

	/** Logs the failure. */
	public void logError() {
		Log.e("Email", "Security check failed: " + getMessage());
	}
}
