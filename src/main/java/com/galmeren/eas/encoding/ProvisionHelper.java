/*
 * Converts ActiveSync requests between XML text and WBXML bytes, using per-page tag tables built
 * from PAGES. prepare fills two shared static tables once, and encode, decode and toXml each call
 * it first. encode parses the XML with namespaces, writes a fixed header and recurses through
 * writeElement, which tracks the stream's current code page in a one-element array so that
 * SWITCH_PAGE is written only when a tag's page differs. decode and toXml share walk, which reads
 * the same token set back either into a flat name and text list or into namespaced XML that encode
 * accepts again.
 */
package com.galmeren.eas.encoding;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * WBXML codec of Exchange ActiveSync (WBXML 1.3, UTF-8, code pages 0-24 of the protocol): encodes the XML text of
 * a request and decodes a reply into the flat list of element names and texts that the parsers index.
 */
public class ProvisionHelper {

	/** Namespace (without the trailing colon) of each code page. */
	private static final String[] NAMESPACES = { "AirSync", "Contacts", "Email", "AirNotify", "Calendar", "Move",
			"GetItemEstimate", "FolderHierarchy", "MeetingResponse", "Tasks", "ResolveRecipients", "ValidateCert",
			"Contacts2", "Ping", "Provision", "Search", "GAL", "AirSyncBase", "Settings", "DocumentLibrary",
			"ItemOperations", "ComposeMail", "Email2", "Notes", "RightsManagement" };

	/** Other namespace names in use for some pages, as name:page. */
	private static final String ALIASES = "POOMCONTACTS:1 POOMMAIL:2 Cal:4 POOMCAL:4 ItemEstimate:6 POOMTASKS:9";

	/** Tag names of each code page from token 0x05 on; "-" marks a token without a tag. */
	private static final String[] PAGES = {
			"Sync Responses Add Change Delete Fetch SyncKey ClientId ServerId Status Collection Class Version "
					+ "CollectionId GetChanges MoreAvailable WindowSize Commands Options FilterType Truncation "
					+ "RTFTruncation Conflict Collections ApplicationData DeletesAsMoves NotifyGUID Supported "
					+ "SoftDelete MIMESupport MIMETruncation Wait Limit Partial ConversationMode MaxItems "
					+ "HeartbeatInterval",
			"Anniversary AssistantName AssistantPhoneNumber Birthday Body BodySize BodyTruncated "
					+ "Business2PhoneNumber BusinessCity BusinessCountry BusinessPostalCode BusinessState "
					+ "BusinessStreet BusinessFaxNumber BusinessPhoneNumber CarPhoneNumber Categories Category "
					+ "Children Child CompanyName Department Email1Address Email2Address Email3Address FileAs "
					+ "FirstName Home2PhoneNumber HomeCity HomeCountry HomePostalCode HomeState HomeStreet "
					+ "HomeFaxNumber HomePhoneNumber JobTitle LastName MiddleName MobilePhoneNumber OfficeLocation "
					+ "OtherCity OtherCountry OtherPostalCode OtherState OtherStreet PagerNumber RadioPhoneNumber "
					+ "Spouse Suffix Title WebPage YomiCompanyName YomiFirstName YomiLastName CompressedRTF "
					+ "Picture Alias WeightedRank",
			"Attachment Attachments AttName AttSize AttOid AttMethod AttRemoved Body BodySize BodyTruncated "
					+ "DateReceived DisplayName DisplayTo Importance MessageClass Subject Read To Cc From ReplyTo "
					+ "AllDayEvent Categories Category DtStamp EndTime InstanceType BusyStatus Location "
					+ "MeetingRequest Organizer RecurrenceId Reminder ResponseRequested Recurrences Recurrence "
					+ "Type Until Occurrences Interval DayOfWeek DayOfMonth WeekOfMonth MonthOfYear StartTime "
					+ "Sensitivity TimeZone GlobalObjId ThreadTopic MIMEData MIMETruncated MIMESize InternetCPID "
					+ "Flag FlagStatus ContentClass FlagType CompleteTime DisallowNewTimeProposal",
			"Notify Notification Version Lifetime DeviceInfo Enable Folder ServerId DeviceAddress "
					+ "ValidCarrierProfiles CarrierProfile Status Responses Devices Device Id Expiry NotifyGUID "
					+ "DeviceFriendlyName",
			"TimeZone AllDayEvent Attendees Attendee Email Name Body BodyTruncated BusyStatus Categories Category "
					+ "CompressedRTF DtStamp EndTime Exception Exceptions Deleted ExceptionStartTime Location "
					+ "MeetingStatus OrganizerEmail OrganizerName Recurrence Type Until Occurrences Interval "
					+ "DayOfWeek DayOfMonth WeekOfMonth MonthOfYear Reminder Sensitivity Subject StartTime UID "
					+ "AttendeeStatus AttendeeType Attachment Attachments AttName AttSize AttOid AttMethod "
					+ "AttRemoved DisplayName DisallowNewTimeProposal ResponseRequested AppointmentReplyTime "
					+ "ResponseType CalendarType IsLeapMonth FirstDayOfWeek OnlineMeetingConfLink "
					+ "OnlineMeetingExternalLink",
			"MoveItems Move SrcMsgId SrcFldId DstFldId Response Status DstMsgId",
			"GetItemEstimate Version Collections Collection Class CollectionId DateTime Estimate Response Status",
			"Folders Folder DisplayName ServerId ParentId Type Response Status ContentClass Changes Add Delete "
					+ "Update SyncKey FolderCreate FolderDelete FolderUpdate FolderSync Count Version",
			"CalendarId CollectionId MeetingResponse RequestId Request Result Status UserResponse Version "
					+ "InstanceId",
			"Body BodySize BodyTruncated Categories Category Complete DateCompleted DueDate UtcDueDate Importance "
					+ "Recurrence Type Start Until Occurrences Interval DayOfMonth DayOfWeek WeekOfMonth "
					+ "MonthOfYear Regenerate DeadOccur ReminderSet ReminderTime Sensitivity StartDate "
					+ "UtcStartDate Subject CompressedRTF OrdinalDate SubOrdinalDate CalendarType IsLeapMonth "
					+ "FirstDayOfWeek",
			"ResolveRecipients Response Status Type Recipient DisplayName EmailAddress Certificates Certificate "
					+ "MiniCertificate Options To CertificateRetrieval RecipientCount MaxCertificates "
					+ "MaxAmbiguousRecipients CertificateCount Availability StartTime EndTime MergedFreeBusy "
					+ "Picture MaxSize Data MaxPictures",
			"ValidateCert Certificates Certificate CertificateChain CheckCRL Status",
			"CustomerId GovernmentId IMAddress IMAddress2 IMAddress3 ManagerName CompanyMainPhone AccountName "
					+ "NickName MMS",
			"Ping AutdState Status HeartbeatInterval Folders Folder Id Class MaxFolders",
			"Provision Policies Policy PolicyType PolicyKey Data Status RemoteWipe EASProvisionDoc "
					+ "DevicePasswordEnabled AlphanumericDevicePasswordRequired DeviceEncryptionEnabled "
					+ "PasswordRecoveryEnabled - AttachmentsEnabled MinDevicePasswordLength "
					+ "MaxInactivityTimeDeviceLock MaxDevicePasswordFailedAttempts MaxAttachmentSize "
					+ "AllowSimpleDevicePassword DevicePasswordExpiration DevicePasswordHistory AllowStorageCard "
					+ "AllowCamera RequireDeviceEncryption AllowUnsignedApplications "
					+ "AllowUnsignedInstallationPackages MinDevicePasswordComplexCharacters AllowWiFi "
					+ "AllowTextMessaging AllowPOPIMAPEmail AllowBluetooth AllowIrDA RequireManualSyncWhenRoaming "
					+ "AllowDesktopSync MaxCalendarAgeFilter AllowHTMLEmail MaxEmailAgeFilter "
					+ "MaxEmailBodyTruncationSize MaxEmailHTMLBodyTruncationSize RequireSignedSMIMEMessages "
					+ "RequireEncryptedSMIMEMessages RequireSignedSMIMEAlgorithm RequireEncryptionSMIMEAlgorithm "
					+ "AllowSMIMEEncryptionAlgorithmNegotiation AllowSMIMESoftCerts AllowBrowser "
					+ "AllowConsumerEmail AllowRemoteDesktop AllowInternetSharing UnapprovedInROMApplicationList "
					+ "ApplicationName ApprovedApplicationList Hash AccountOnlyRemoteWipe",
			"Search Stores Store Name Query Options Range Status Response Result Properties Total EqualTo Value "
					+ "And Or FreeText SubstringOp DeepTraversal LongId RebuildResults LessThan GreaterThan Schema "
					+ "Supported UserName Password ConversationId Picture MaxSize MaxPictures",
			"DisplayName Phone Office Title Company Alias FirstName LastName HomePhone MobilePhone EmailAddress "
					+ "Picture Status Data",
			"BodyPreference Type TruncationSize AllOrNone - Body Data EstimatedDataSize Truncated Attachments "
					+ "Attachment DisplayName FileReference Method ContentId ContentLocation IsInline "
					+ "NativeBodyType ContentType Preview BodyPartPreference BodyPart Status",
			"Settings Status Get Set Oof OofState StartTime EndTime OofMessage AppliesToInternal "
					+ "AppliesToExternalKnown AppliesToExternalUnknown Enabled ReplyMessage BodyType "
					+ "DevicePassword Password DeviceInformation Model IMEI FriendlyName OS OSLanguage PhoneNumber "
					+ "UserInformation EmailAddresses SMTPAddress UserAgent EnableOutboundSMS MobileOperator "
					+ "PrimarySmtpAddress Accounts Account AccountId AccountName UserDisplayName SendDisabled - "
					+ "RightsManagementInformation",
			"LinkId DisplayName IsFolder CreationDate LastModifiedDate IsHidden ContentLength ContentType",
			"ItemOperations Fetch Store Options Range Total Properties Data Status Response Version Schema Part "
					+ "EmptyFolderContents DeleteSubFolders UserName Password Move DstFldId ConversationId "
					+ "MoveAlways",
			"SendMail SmartForward SmartReply SaveInSentItems ReplaceMime - Source FolderId ItemId LongId "
					+ "InstanceId Mime ClientId Status AccountId",
			"UmCallerID UmUserNotes UmAttDuration UmAttOrder ConversationId ConversationIndex LastVerbExecuted "
					+ "LastVerbExecutionTime ReceivedAsBcc Sender CalendarType IsLeapMonth AccountId "
					+ "FirstDayOfWeek MeetingMessageType",
			"Subject MessageClass LastModifiedDate Categories Category",
			"RightsManagementSupport RightsManagementTemplates RightsManagementTemplate RightsManagementLicense "
					+ "EditAllowed ReplyAllowed ReplyAllAllowed ForwardAllowed ModifyRecipientsAllowed "
					+ "ExtractAllowed PrintAllowed ExportAllowed ProgrammaticAccessAllowed Owner ContentExpiryDate "
					+ "TemplateID TemplateName TemplateDescription ContentOwner RemoveRightsManagementDistribution" };

	/** Page and token of the ComposeMail:Mime tag, whose content is sent as OPAQUE data. */
	private static final int MIME_PAGE = 21, MIME_TOKEN = 0x10;

	/**
	 * Tag names per code page as split from PAGES; names[page][i] is the tag of token i + 5,
	 * because tokens 0 to 4 are the WBXML global codes.
	 */
	private static String[][] names;
	/** "page/Name" -> token, "Name" -> page << 8 | token of its first page, "ns:namespace" -> page. */
	private static HashMap<String, Integer> tokens;

	/** Builds the code page tables once; called before requests are encoded. */
	public static synchronized void prepare() {
		// names is assigned before tokens, so a non-null tokens means both tables are ready.
		if (tokens != null) {
			return;
		}
		final String[][] pageNames = new String[PAGES.length][];
		final HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int page = 0; page < PAGES.length; page++) {
			pageNames[page] = PAGES[page].split(" ");
			map.put("ns:" + NAMESPACES[page].toLowerCase(), page);
			for (int i = 0; i < pageNames[page].length; i++) {
				// Token numbers start at 5: on page 0 "Sync" is 0x05 and "Responses" 0x06, so the
				// key "0/Sync" maps to 5.
				map.put(page + "/" + pageNames[page][i], i + 5);
				// A bare name keeps the first page listing it, with the page above the token:
				// "Status" first appears on page 0 at index 9, giving 0 << 8 | 14, and "Provision"
				// gives 14 << 8 | 5 = 3589.
				map.putIfAbsent(pageNames[page][i], page << 8 | (i + 5));
			}
		}
		// Aliases only add namespace lookups pointing at existing pages, such as "ns:poomcontacts"
		// to 1; like the primary names they are lowercased, so namespace lookups ignore case.
		for (final String alias : ALIASES.split(" ")) {
			final String[] parts = alias.split(":");
			map.put("ns:" + parts[0].toLowerCase(), Integer.valueOf(parts[1]));
		}
		names = pageNames;
		tokens = map;
	}

	/**
	 * Encodes the XML text of an ActiveSync request to WBXML.
	 *
	 * @return a Vector holding the WBXML bytes as its one byte[] element
	 */
	public static Vector<Object> encode(final Object xmlText) {
		// Makes the tables exist even if no caller ran prepare first.
		prepare();
		final Element root;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Needed so that getNamespaceURI and getLocalName in writeElement return the
			// ActiveSync namespace and the bare tag name.
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlText.toString())))
					.getDocumentElement();
		} catch (final Exception e) {
			// A null or malformed argument is reported as IllegalArgumentException with the cause
			// attached.
			throw new IllegalArgumentException("Invalid request XML", e);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// WBXML header: version 1.3 (0x03), unknown public identifier (0x01), charset UTF-8 (0x6A)
		// and an empty string table (0x00), so all text goes inline.
		out.write(new byte[] { 0x03, 0x01, 0x6A, 0x00 }, 0, 4);
		// The shared page starts at 0, the page a WBXML stream is on before any SWITCH_PAGE; the
		// root's parent page is 0 too, so a root without namespace is looked up on AirSync.
		writeElement(out, root, new int[] { 0 }, 0);
		final Vector<Object> request = new Vector<Object>();
		request.add(out.toByteArray());
		return request;
	}

	/**
	 * page[0] is the stream's current page, shared across the recursion and changed by every
	 * switch; parentPage is the page that a tag without namespace inherits.
	 */
	private static void writeElement(final ByteArrayOutputStream out, final Element element, final int[] page,
			final int parentPage) {
		final String ns = element.getNamespaceURI();
		final String name = element.getLocalName();
		int elementPage = parentPage;
		if (ns != null) {
			// A namespace such as "Provision:" loses its trailing colon and is lowercased, so
			// "Provision:" and "provision" both find page 14.
			final Integer nsPage = tokens.get("ns:" + (ns.endsWith(":") ? ns.substring(0, ns.length() - 1) : ns)
					.toLowerCase());
			if (nsPage == null) {
				throw new IllegalArgumentException("Unknown ActiveSync namespace " + ns);
			}
			elementPage = nsPage;
		}
		Integer token = tokens.get(elementPage + "/" + name);
		// Only a tag without namespace falls back to the first page listing it: a bare SyncKey
		// under a page 14 element is not on page 14, so it is sent on page 0 as token 0x0B. A
		// namespaced tag missing from its page fails below.
		if (token == null && ns == null && tokens.containsKey(name)) {
			elementPage = tokens.get(name) >> 8;
			token = tokens.get(name) & 0x3F;
		}
		if (token == null) {
			throw new IllegalArgumentException("Unknown ActiveSync tag " + ns + name);
		}
		// page[0] stays at the new page after the children return, so a following sibling on
		// another page writes its own switch back.
		if (elementPage != page[0]) {
			out.write(0x00);
			out.write(elementPage);
			page[0] = elementPage;
		}
		boolean children = false;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			children |= n.getNodeType() == Node.ELEMENT_NODE;
		}
		// Child elements alone give content; otherwise only kept text does, so <SyncKey></SyncKey>
		// has no content while <SyncKey> </SyncKey> sends one space.
		boolean content = children;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			content |= isText(n, children);
		}
		// Bit 0x40 flags content; an element without it is the bare token with no END, for example
		// an empty Provision tag is 0x05 and one with content 0x45.
		out.write(token | (content ? 0x40 : 0));
		if (!content) {
			return;
		}
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				writeElement(out, (Element) n, page, elementPage);
			} else if (isText(n, children)) {
				final byte[] bytes = n.getNodeValue().getBytes(StandardCharsets.UTF_8);
				// Only ComposeMail:Mime text goes as OPAQUE (0xC3, multi-byte length, raw bytes),
				// which needs no terminator; all other text is STR_I, UTF-8 ended by a zero byte.
				if (elementPage == MIME_PAGE && token == MIME_TOKEN) {
					out.write(0xC3);
					writeInt(out, bytes.length);
					out.write(bytes, 0, bytes.length);
				} else {
					out.write(0x03);
					out.write(bytes, 0, bytes.length);
					out.write(0x00);
				}
			}
		}
		// END closes the element whose token carried the 0x40 bit.
		out.write(0x01);
	}

	/** Whether a node is text to send: whitespace between child elements is layout and is dropped. */
	private static boolean isText(final Node n, final boolean children) {
		// CDATA counts as text as well; comments and processing instructions are never sent.
		return (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				&& (children ? n.getNodeValue().trim().length() > 0 : n.getNodeValue().length() > 0);
	}

	/**
	 * Writes a WBXML multi-byte integer: 7-bit groups, most significant first, with 0x80 set on
	 * every byte but the last.
	 */
	private static void writeInt(final ByteArrayOutputStream out, final int value) {
		int shift = 28;
		// Leading zero groups are skipped: 300 stops at shift 7 and is written as 0x82 0x2C, and 0
		// becomes the single byte 0x00.
		while (shift > 0 && (value >>> shift) == 0) {
			shift -= 7;
		}
		for (; shift > 0; shift -= 7) {
			out.write(0x80 | ((value >>> shift) & 0x7F));
		}
		out.write(value & 0x7F);
	}

	/**
	 * Decodes a WBXML reply into the flat list the parsers index: each element name in document order, followed by
	 * its text when it has any (inline, string table or opaque data as UTF-8).
	 */
	public static Vector<String> decode(final byte[] wbxml) {
		final Vector<String> flat = new Vector<String>();
		// END tokens leave no mark in the list, so nesting is lost:
		// <Provision><Status>1</Status></Provision> gives Provision, Status, 1.
		walk(wbxml, flat, null);
		return flat;
	}

	/** Decodes WBXML into XML text (with ActiveSync namespaces) that {@link #encode(Object)} encodes again. */
	public static String toXml(final byte[] wbxml) {
		final StringBuilder xml = new StringBuilder();
		walk(wbxml, null, xml);
		return xml.toString();
	}

	/** Reads the WBXML tokens into the flat list or the XML text, whichever is given. */
	private static void walk(final byte[] data, final Vector<String> flat, final StringBuilder xml) {
		prepare();
		// Empty input gives an empty list or empty XML.
		if (data.length == 0) {
			return;
		}
		// Offset 1 skips the version byte; a public identifier of 0 is followed by a string table
		// index, which is skipped. The header 03 01 6A 00 reads public id 1, charset 0x6A and
		// table length 0.
		final int[] pos = { 1 };
		if (readInt(data, pos) == 0) {
			readInt(data, pos);
		}
		// The charset is read and ignored; text is always decoded as UTF-8.
		readInt(data, pos);
		final int tableLength = readInt(data, pos);
		// The string table's start is kept for STR_T lookups and its bytes are skipped, so the
		// body begins right after it.
		final int table = pos[0];
		pos[0] += tableLength;
		// Open tag names and their pages, used only for XML, to write END tags and to decide when
		// an xmlns attribute is needed.
		final Vector<String> open = new Vector<String>();
		final Vector<Integer> openPages = new Vector<Integer>();
		int page = 0;
		// Joins consecutive text tokens into one flat entry; any tag, END or SWITCH_PAGE ends the
		// run.
		boolean lastText = false;
		while (pos[0] < data.length) {
			final int b = data[pos[0]++] & 0xFF;
			String text = null;
			if (b == 0x00) {
				page = data[pos[0]++] & 0xFF;
			} else if (b == 0x01) {
				// In flat mode END is only consumed.
				if (xml != null) {
					xml.append("</").append(open.remove(open.size() - 1)).append('>');
					openPages.remove(openPages.size() - 1);
				}
			} else if (b == 0x02) {
				// ENTITY carries a Unicode code point as a multi-byte integer; 0x26 gives "&".
				text = new String(Character.toChars(readInt(data, pos)));
			} else if (b == 0x03) {
				final int end = stringEnd(data, pos[0]);
				text = new String(data, pos[0], end - pos[0], StandardCharsets.UTF_8);
				pos[0] = end + 1;
			} else if (b == 0x83) {
				// STR_T gives an offset into the string table; only that offset is consumed from
				// the body.
				final int start = table + readInt(data, pos);
				text = new String(data, start, stringEnd(data, start) - start, StandardCharsets.UTF_8);
			} else if (b == 0xC3) {
				final int length = readInt(data, pos);
				text = new String(data, pos[0], length, StandardCharsets.UTF_8);
				pos[0] += length;
			} else if ((b & 0x80) == 0 && (b & 0x3F) >= 5 && page < names.length
					&& (b & 0x3F) - 5 < names[page].length && !"-".equals(names[page][(b & 0x3F) - 5])) {
				final String name = names[page][(b & 0x3F) - 5];
				if (flat != null) {
					flat.add(name);
				}
				if (xml != null) {
					xml.append('<').append(name);
					// xmlns goes on the outermost tag and wherever the page differs from the
					// enclosing open element's, with the trailing colon that encode strips again,
					// so toXml output re-encodes onto the same pages.
					if (openPages.isEmpty() || openPages.lastElement() != page) {
						xml.append(" xmlns=\"").append(NAMESPACES[page]).append(":\"");
					}
					// Only tags flagged with content are pushed, to be closed by a later END.
					if ((b & 0x40) != 0) {
						open.add(name);
						openPages.add(page);
						xml.append('>');
					} else {
						xml.append("/>");
					}
				}
			} else {
				throw new IllegalArgumentException("Unsupported WBXML token " + b + " on page " + page);
			}
			// An empty string, such as a STR_I holding only its terminator, adds nothing and
			// leaves the run as it is.
			if (text == null) {
				lastText = false;
			} else if (text.length() > 0) {
				if (flat != null) {
					if (lastText) {
						// STR_I "a", ENTITY 0x26 and STR_I "b" become the single entry "a&b".
						flat.set(flat.size() - 1, flat.lastElement() + text);
					} else {
						flat.add(text);
					}
				}
				if (xml != null) {
					// & is replaced first so that the & of &lt; and &gt; is not escaped a second
					// time.
					xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				}
				lastText = true;
			}
		}
	}

	/**
	 * Reads a WBXML multi-byte integer and moves pos past it; 0x82 0x2C gives 2 << 7 | 44 = 300.
	 */
	private static int readInt(final byte[] data, final int[] pos) {
		int value = 0;
		int b;
		do {
			b = data[pos[0]++] & 0xFF;
			value = (value << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return value;
	}

	/** Offset of the zero that ends the string starting at the offset. */
	private static int stringEnd(final byte[] data, final int start) {
		// Without a zero byte the scan runs past the end and throws
		// ArrayIndexOutOfBoundsException.
		int end = start;
		while (data[end] != 0) {
			end++;
		}
		return end;
	}
}
