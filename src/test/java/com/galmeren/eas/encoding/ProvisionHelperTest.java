/*
 * Checks the WBXML codec through its static calls. bytes encodes XML after
 * ProvisionHelper.prepare, and hex prints the result for comparison with expected byte strings.
 * The tests compare encoder output byte for byte, decode it into a flat list of element names and
 * text values in document order, and re-encode the XML that toXml rebuilds from the bytes.
 */
package com.galmeren.eas.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** WBXML codec of ActiveSync requests and replies. */
public class ProvisionHelperTest {

	private static byte[] bytes(final String xml) {
		// prepare runs before every encode, as EasTraffic does before each request; encode returns
		// a list whose first element is the byte array.
		ProvisionHelper.prepare();
		return (byte[]) ProvisionHelper.encode(xml).get(0);
	}

	@Test
	public void provisionRequestHasHeaderPageAndTokens() {
		final byte[] wbxml = bytes("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Provision xmlns=\"Provision:\">\n"
				+ "  <Policies>\n    <Policy><PolicyType>MS-EAS-Provisioning-WBXML</PolicyType></Policy>\n"
				+ "  </Policies>\n</Provision>");
		final String expected = "03 01 6a 00 00 0e 45 46 47 48 03 " + hex("MS-EAS-Provisioning-WBXML".getBytes(
				StandardCharsets.US_ASCII)) + "00 01 01 01 01 ";
		assertEquals(expected, hex(wbxml));
	}

	private static String hex(final byte[] data) {
		final StringBuilder text = new StringBuilder();
		for (final byte b : data) {
			// Each byte becomes two lowercase hex digits and a space, so expected strings end in a
			// space too; a negative byte prints as its unsigned value, so (byte) 0xC3 gives c3.
			text.append(String.format("%02x ", b));
		}
		return text.toString();
	}

	@Test
	public void syncRequestRoundTripsAcrossPages() {
		final byte[] wbxml = bytes("<Sync xmlns=\"AirSync:\" xmlns:E=\"Email:\" xmlns:B=\"AirSyncBase:\">"
				+ "<Collections><Collection><SyncKey>0</SyncKey><CollectionId>5</CollectionId><GetChanges/>"
				+ "<Options><B:BodyPreference><B:Type>1</B:Type></B:BodyPreference></Options><Commands><Change>"
				+ "<ServerId>5:1</ServerId><ApplicationData><E:Read>1</E:Read><E:Subject>Grüße &amp; &lt;x&gt;"
				+ "</E:Subject></ApplicationData></Change></Commands></Collection></Collections></Sync>");
		// Namespace prefixes are dropped, empty elements such as GetChanges yield only their name,
		// and entities come back unescaped with the umlauts intact.
		assertEquals(Arrays.asList("Sync", "Collections", "Collection", "SyncKey", "0", "CollectionId", "5",
				"GetChanges", "Options", "BodyPreference", "Type", "1", "Commands", "Change", "ServerId", "5:1",
				"ApplicationData", "Read", "1", "Subject", "Grüße & <x>"), ProvisionHelper.decode(wbxml));
		// toXml rebuilds XML from the bytes, and encoding that XML again must give the identical
		// array.
		assertArrayEquals(wbxml, bytes(ProvisionHelper.toXml(wbxml)));
	}

	@Test
	public void opaqueAndStringTableDecodeToStrings() {
		final byte[] sent = bytes("<SendMail xmlns=\"ComposeMail:\"><ClientId>7</ClientId><SaveInSentItems/>"
				+ "<Mime>Subject: hi\n\nbody</Mime></SendMail>");
		// The Mime text travels as its raw ASCII bytes rather than being split into tokens.
		assertTrue(hex(sent).endsWith("50 c3 11 " + hex("Subject: hi\n\nbody".getBytes(StandardCharsets.US_ASCII))
				+ "01 01 "));
		assertEquals(Arrays.asList("SendMail", "ClientId", "7", "SaveInSentItems", "Mime", "Subject: hi\n\nbody"),
				ProvisionHelper.decode(sent));
		// A hand-built reply that decode must flatten like encoder output, giving the PolicyKey
		// and Data values as plain strings.
		final byte[] reply = { 0x03, 0x01, 0x6A, 0x04, '1', '2', '3', 0x00, 0x00, 0x0E, 0x45, 0x4B, 0x03, '1', 0x00,
				0x01, 0x49, (byte) 0x83, 0x00, 0x01, 0x4A, (byte) 0xC3, 0x03, 'a', 'b', 'c', 0x01, 0x01 };
		assertEquals(Arrays.asList("Provision", "Status", "1", "PolicyKey", "123", "Data", "abc"),
				ProvisionHelper.decode(reply));
	}
}
