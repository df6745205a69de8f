/*
 * Stand-in for a third-party licensing library's Base64 helper exception (obfuscated name a.b),
 * which no registry serves. Thrown by the a.a stand-in when java.util.Base64 refuses the input.
 */
package com.android.vending.licensing.a;

public final class b extends Exception {

	public b(final String message) {
		super(message);
	}
}
