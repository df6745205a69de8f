package com.galmeren.conemail.mail;

/**
 * A mail server could not be reached or answered with an error.
 */
public class MessagingException extends Exception {

	public MessagingException(String message) {
		super(message);
	}
}
