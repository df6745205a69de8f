/*
 * Stand-in for the app store's in-app billing service, which runs outside the app: billing is
 * supported and nothing is bought. Only a test's own call to setAnswers changes that; even then
 * the orders come unsigned, so the app's verifier accepts no purchase.
 */
package billing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppStore {
	private static boolean supported = true;
	private static final List<String> bought = new ArrayList<>();

	private AppStore() {
	}

	/** For tests: whether billing is supported and which products the user has bought. */
	public static synchronized void setAnswers(final boolean billingSupported, final String... products) {
		supported = billingSupported;
		bought.clear();
		bought.addAll(Arrays.asList(products));
	}

	public static synchronized boolean isBillingSupported(final String itemType) {
		return supported;
	}

	/** A purchase request: true when the user has bought the product. */
	public static synchronized boolean purchase(final String productId, final String itemType) {
		return bought.contains(productId);
	}

	/** The user's orders as { signed data (JSON with the nonce), signature (empty: unsigned) }. */
	public static synchronized String[] getPurchaseInformation(final long nonce) {
		final StringBuilder orders = new StringBuilder();
		for (final String product : bought) {
			orders.append(orders.length() == 0 ? "" : ",").append("{\"orderId\":\"").append(product)
					.append("\",\"packageName\":\"com.galmeren.eas.mobcon.ui.activity\",\"productId\":\"")
					.append(product).append("\",\"purchaseTime\":0,\"purchaseState\":0}");
		}
		return new String[] { "{\"nonce\":" + nonce + ",\"orders\":[" + orders + "]}", "" };
	}
}
