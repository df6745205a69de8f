package com.galmeren.eas.sorting;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 for cipher keys and mail attachments, handed on to java.util.Base64.
 */
public final class Base64Encoder {

	private Base64Encoder() {
	}

	/** Decodes Base64 text; line breaks are skipped. */
	public static byte[] decode(final String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	/** Encodes the first length bytes as MIME Base64: lines of 76 characters split by CRLF. */
	public static String encode(final byte[] data, final int length) {
		return Base64.getMimeEncoder().encodeToString(length == data.length ? data : Arrays.copyOf(data, length));
	}
}
