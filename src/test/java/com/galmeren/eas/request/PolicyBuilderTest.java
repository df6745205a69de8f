/*
 * Builds ActiveSync requests with PolicyBuilder from in-memory accounts, with no database
 * involved. Each XML is encoded to WBXML and decoded again, so an element the codec does not know
 * would not come back in the flat list of element names and texts that the tests compare.
 */
package com.galmeren.eas.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.encoding.ProvisionHelper;

/** Requests built without the database: their content and that the codec knows every tag of them. */
public class PolicyBuilderTest {

	private static Account account(final String version) {
		final Account account = new Account();
		account.setEmail("user@example.com");
		account.setProtocolVersion(version);
		account.setPolicy("");
		return account;
	}

	/** The flat list of element names and texts of the request after a WBXML round trip. */
	private static List<String> roundTrip(final String xml) {
		// encode returns a Vector whose first element is the WBXML bytes, which decode turns back
		// into that flat list.
		return ProvisionHelper.decode((byte[]) ProvisionHelper.encode(xml).get(0));
	}

	@Test
	public void provisionCarriesPolicyTypeOfVersionAndAcknowledgesKey() {
		final PolicyBuilder builder = PolicyBuilder.getInstance();
		// Version 2.5 asks for the MS-WAP-Provisioning-XML policy type, while 12.1 asks for
		// MS-EAS-Provisioning-WBXML.
		assertTrue(roundTrip(builder.buildPolicy(account("2.5"))).contains("MS-WAP-Provisioning-XML"));
		final Account account = account("12.1");
		assertEquals("[Provision, Policies, Policy, PolicyType, MS-EAS-Provisioning-WBXML]",
				roundTrip(builder.buildPolicy(account)).toString());
		// Once a policy key is held, the request repeats it with Status 1, acknowledging that key.
		account.setPolicy("1234");
		assertEquals("[Provision, Policies, Policy, PolicyType, MS-EAS-Provisioning-WBXML, PolicyKey, 1234, Status, 1]",
				roundTrip(builder.buildPolicy(account)).toString());
		assertEquals("[Provision, RemoteWipe, Status, 1]", roundTrip(builder.buildWipePolicy(account)).toString());
	}

	@Test
	public void initialSyncCarriesFolderAndKeyZero() {
		final PolicyBuilder builder = PolicyBuilder.getInstance();
		assertEquals("[Sync, Collections, Collection, SyncKey, 0, CollectionId, 5]",
				roundTrip(builder.buildSyncRequest(null, "Inbox", "5", account("12.0"))).toString());
		assertEquals("[Sync, Collections, Collection, Class, Email, SyncKey, 0, CollectionId, a&<b]",
				roundTrip(builder.buildSyncRequest(null, "Folder", "a&<b", account("2.5"))).toString());
	}

	@Test
	public void otherRequestsUseOnlyKnownTags() {
		final PolicyBuilder builder = PolicyBuilder.getInstance();
		final List<String> search = roundTrip(
				builder.buildSearchRequest("7", "2012-01-01T00:00:00.000Z", "2012-02-01T00:00:00.000Z", "a<b", true,
						25, account("12.1")));
		// A value of 25 becomes the range "25-49", and the query text "a<b" comes back intact.
		assertTrue(search.toString(), search.contains("a<b") && search.contains("DeepTraversal")
				&& search.contains("25-49") && search.contains("DateReceived"));
		assertTrue(roundTrip(builder.buildSettingsRequest()).contains("Oof"));
		final List<String> oof = roundTrip(builder.buildSettingsUpdate("2", "in", "out", new int[] { 1, 1, 0 },
				"2012-02-01T00:00:00.000Z", "2012-01-01T00:00:00.000Z"));
		assertTrue(oof.toString(), oof.contains("AppliesToExternalUnknown") && oof.contains("StartTime"));
		final List<String> fetch = roundTrip(builder.buildItemRequest(null, account("12.0"), "7", "7:1", "2"));
		assertTrue(fetch.toString(), fetch.contains("7:1") && fetch.contains("BodyPreference"));
		// With the extra argument the id "RgAA" goes out as LongId, and ServerId is left out.
		final List<String> found = roundTrip(builder.buildItemRequest(null, account("12.0"), "7", "RgAA", "1", "1"));
		assertTrue(found.contains("LongId"));
		assertFalse(found.contains("ServerId"));
	}
}
