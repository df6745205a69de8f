package com.galmeren.conemail.mail;

/**
 * The mail server refused the user name or password; the message is the server's answer.
 */
public class AuthenticationException extends MessagingException {

	public AuthenticationException(String message) {
		super(message);
	}
}
