package com.galmeren.eas.exception;

/**
 * A failed exchange with the server or a failed sync step. The message is the text shown to the
 * user, and callers compare it, for example "Device Provisioning required". Unchecked, because the
 * transport raises it from methods that do not declare it.
 */
public class SyncException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SyncException(final String message) {
		super(message);
	}
}
