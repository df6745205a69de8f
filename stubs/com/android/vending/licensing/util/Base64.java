/*
 * Stand-in for a third-party licensing library's Base64 helper, which no registry serves. It
 * hands on to java.util.Base64.
 */
package com.android.vending.licensing.util;

public final class Base64 {

	private Base64() {
	}

	/** Decodes Base64 text; line breaks and other non-alphabet characters are skipped. */
	public static byte[] decode(final String text) throws Base64DecoderException {
		try {
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
