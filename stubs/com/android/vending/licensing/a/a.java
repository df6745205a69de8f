/*
 * Stand-in for a third-party licensing library's Base64 helper (obfuscated name a.a), which no
 * registry serves. It hands on to java.util.Base64.
 */
package com.android.vending.licensing.a;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class a {

	private a() {
	}

	/** Encodes bytes as Base64 text. */
	public static String a(final byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Decodes Base64 text. */
	public static byte[] a(final String text) throws b {
		return b(text.getBytes(StandardCharsets.US_ASCII));
	}

	/** Decodes Base64 given as bytes. */
	public static byte[] b(final byte[] data) throws b {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new b(e.getMessage());
		}
	}
}
