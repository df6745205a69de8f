/*
 * Stand-in for a third-party licensing library's Base64 helper exception, which no registry
 * serves. Thrown by the Base64 stand-in when java.util.Base64 refuses the input.
 */
package com.android.vending.licensing.util;

public final class Base64DecoderException extends Exception {

	public Base64DecoderException(final String message) {
		super(message);
	}
}
