/*
 * Runs the mail compose screen. onCreate loads the stored account and, for every compose type
 * except new (-1) and GAL address (3), copies a source message chosen by the MAILID index from the
 * folder open in EmailExpList. It then fills To, Cc, Subject and body according to the
 * COMPOSE_TYPE extra. Recipients, quick-message text and picked attachments come back from child
 * activities through onActivityResult, keyed by request code. Attachments are buffered whole and
 * kept under a combined 1 MB limit. finishCompose starts ProgressView and ComposeSendThread,
 * saveDraft writes to the local drafts folder, and onPause and onResume together time the user's
 * absence to decide whether PausePinEntry must run.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.mobcon.ui.activity.AutoCompleteCommaSeparatedView;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.mobcon.ui.activity.account.QuickMessagesView;
import com.galmeren.eas.mobcon.ui.activity.contact.SearchGAL;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

public class ComposeEmail extends Activity implements View.OnFocusChangeListener{

	ArrayAdapter adapter;
	/**
	 * Read by searchGal for validation and by searchGalOnServer as the query; being static, one
	 * value is shared by every instance of the screen.
	 */
	static String searchText = "";

	AutoCompleteCommaSeparatedView toField;
	AutoCompleteCommaSeparatedView ccField;
	AutoCompleteCommaSeparatedView bccField;

	/**
	 * Filled by searchGalOnServer with the result of SyncHelper.searchGal; a SyncException leaves
	 * the previous value in place.
	 */
	ArrayList contactSuggestions;
	Dialog galDialog;
	/**
	 * Built by loadContacts as "name address" strings, each kept once; null until loadContacts has
	 * run.
	 */
	ArrayList contactList = null;

	/**
	 * Read by onPrepareDialog for dialog 1: the value 1 checks the second row, any other value the
	 * first.
	 */
	int sendOption = 0;

	/**
	 * Working slot used only inside attachFile; its finally block resets it to null on every exit.
	 */
	private ComposeAttachment currentAttachment = null;

	private String replyLabel = "Reply";
	private String replyAllLabel = "Reply All";
	private String forwardLabel = "Forward";

	Account account = null;
	/**
	 * Taken from the COMPOSE_TYPE extra: -1 new message, 0 reply, 1 reply all, 2 forward, 3 new
	 * message to a GAL address, 4 and 5 restore a stored message (5 is also set by
	 * setDraftComposeType).
	 */
	short composeType = -1;

	/**
	 * Replaced by onCreate with SmartReply or SmartForward for reply, forward and type 4 messages;
	 * other types keep SendMail.
	 */
	String mailAction = "SendMail";

	/**
	 * Stored as the draft state of every item buildMailBean makes; onCreate sets 1 or 5 from a
	 * personal-folder draft state of 2 or 0, and onPrepareDialog maps 1, 5 and anything else to
	 * rows 0, 2 and 1.
	 */
	int priority = 3;
	/**
	 * Copy of the source message for every type except -1 and 3; buildMailBean copies its identity
	 * and reply metadata into each new MailItem.
	 */
	MailItem mailBean = null;

	/**
	 * Static reference to the most recently created instance; showErrorDialog builds its alert on
	 * this context rather than on the calling instance.
	 */
	static Context activeContext = null;

	/**
	 * Original Message header block built in onCreate for types 0 to 2, or the stored quoted text
	 * for types 4 and 5; saveDraft appends it to a 2.5 forward body.
	 */
	String quotedHeader = "";

	/**
	 * Created empty in onCreate; attachFile sums the size of its ComposeAttachment entries for the
	 * total limit, and clearAttachments sets it to null.
	 */
	ArrayList attachments = null;

	/**
	 * When true, the next searchGalOnServer provisions the account before searching and clears the
	 * flag.
	 */
	boolean accountSyncPending = false;

	/**
	 * Set in onCreate to the very same views as toField, ccField and bccField, so either name
	 * reaches the same widget.
	 */
	private AutoCompleteCommaSeparatedView toView = null;
	private AutoCompleteCommaSeparatedView ccView = null;
	private AutoCompleteCommaSeparatedView bccView = null;
	/**
	 * Cleared by onCreate for types -1, 4 and 5; for type 4, saveDraft writes the item only when
	 * this is true and otherwise finishes.
	 */
	boolean draftNeedsSaving = false;
	EditText subjectField = null;
	EditText bodyField = null;
	
	/**
	 * Sender of the source message before extractAddresses reduces it to a bare address; onKeyDown
	 * puts it back into mailBean on Back.
	 */
	String originalFrom = "";
	
	/**
	 * Wall-clock milliseconds taken in onPause; onResume subtracts this from the current time to
	 * get the time away.
	 */
	private long lastPauseTime = 0; 
	/**
	 * When true, the next PIN check in onResume uses the inactive-time rule and then clears the
	 * flag.
	 */
	boolean firstResume = false;
	
	/**
	 * Captured in onPause; onDestroy clears AppState.reminderActive only when the screen was not
	 * finishing at that pause.
	 */
	private boolean wasFinishing;
	boolean discardAllowed = false;
	/**
	 * When true, saveDraft saves even with an empty subject and body instead of just finishing.
	 */
	boolean hasDraftFields = false;

	Application application;
	
	/**
	 * Last URI returned for request code 3, kept even if attachFile refuses the file; saveDraft
	 * records it as the attachment name when the list is not empty.
	 */
	Uri attachmentUri = null;

	/**
	 * Parsed from the LOCALDB_ID extra, -1 when the extra is absent or not a number; otherwise
	 * copied into a personal-folder mailBean as its local id.
	 */
	private int localDbId = -1;
	
	/**
	 * Set on Back and by markDiscardRequested.
	 */
	boolean discardRequested = false;
	/**
	 * Id of the view whose focus last changed; onFocusChange is attached only for account type 13,
	 * so other accounts leave this at -1.
	 */
	int lastFocusedViewId = -1;
	
	/**
	 * Registered for screen on and screen off in onResume, and unregistered on Back, on a wipe,
	 * and in onDestroy; each unregister call tolerates the receiver not being registered.
	 */
	BroadcastReceiver screenReceiver = new PinPolicy(ComposeEmail.this);
	
	/**
	 * Registered in onResume for the remote wipe broadcast and unregistered in onStop, so it
	 * listens only while the screen is started.
	 */
	BroadcastReceiver wipeReceiver = new FinishOnSyncReceiver(ComposeEmail.this);
	
	static MailItem pendingMail = null;

	/**
	 * Given to SyncHelper as the progress handler for provisioning and as request.progressHandler
	 * in searchGalOnServer.
	 */
	Handler syncHandler = new ComposeProgressForwardHandler(ComposeEmail.this);

	/**
	 * Target of result messages: what 0 and 2 from searchGalOnServer and what 4 from saveDraft.
	 */
	public Handler uiHandler = new SendResultHandler(ComposeEmail.this);

	/**
	 * MIME types offered when picking an attachment
	 */
	private static final String[] mimeTypes = { "image/*", "video/*" };

	// Validates the search text before starting a GAL search
	static void searchGal(ComposeEmail email) {
		// Checks run in order, so an empty string gets its own message first; account type 14
		// needs at least 4 characters and all others 3, e.g. "abc" passes for other types but
		// fails for type 14.
		if (searchText.length() == 0) {
			email.showSearchError("Enter the search string");
		} else if (email.account.getAccountType() == 14 && searchText.length() < 4) {
			email.showSearchError("Your search string must contain at least 4 characters");
		} else if (searchText.length() < 3) {
			email.showSearchError("Your search string must contain at least 3 characters");
		} else if (AppState.isInvalidSearch(searchText)) {
			email.showSearchError(email.getString(R.string.search_alert));
		} else {
			// Alerts are re-enabled before the load starts, because showErrorDialog shows nothing
			// while suppressAlerts is set.
			EASSync.suppressAlerts = false;
			new ContactLoadTask(email, (byte) 0).execute((Object[]) null);
		}
	}

	/**
	 * Buffers the picked content in memory, checks the per-file and total 1 MB limits, and on
	 * success adds a table row with the name and a remove link, then appends the item to
	 * attachments. Every failure shows an alert and leaves both the table and the list unchanged.
	 */
	private void attachFile(Uri uri) {
		String data = "URI path:::" + uri.getPath();

		ContentResolver cr = getContentResolver();
		String mime = cr.getType(uri);
		// A provider may return no type at all; the empty string keeps mimeType non-null.
		if (mime == null) {
			mime = "";
		}

		long attachmentSize = 0;

		// Sum of the sizes already attached; it stays 0 when the list is null, as after
		// clearAttachments.
		if (attachments != null) {

			int total = attachments.size();

			for (int i = 0; i < total; i++) {
				attachmentSize += ((ComposeAttachment) attachments.get(i)).size;
			}

		}

		currentAttachment = null;

		currentAttachment = new ComposeAttachment(this);
		currentAttachment.displayName = null;
		currentAttachment.uri = uri;
		currentAttachment.mimeType = mime;

		// Name and size are read from the provider's DISPLAY_NAME and SIZE columns only where
		// still unknown, with -1 standing for an unknown size; either value may still be missing
		// afterwards.
		if (currentAttachment.size == -1
				|| currentAttachment.displayName == null) {
			Cursor metaCursor = cr.query(uri, new String[] {
					MediaStore.MediaColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.SIZE }, null, null, null);

			if (metaCursor != null) {
				try {
					if (metaCursor.moveToFirst()) {
						if (currentAttachment.displayName == null) {
							currentAttachment.displayName = metaCursor.getString(0);
						}
						if (currentAttachment.size == -1) {
							currentAttachment.size = metaCursor.getInt(1);
						}
					}
				} finally {
					// Closed in finally, so the cursor is released even if reading a column
					// throws.
					metaCursor.close();
				}
			}
		}

		// Falls back to the last path segment when the provider gave no name, e.g. a URI ending in
		// /images/42 yields 42.
		if (currentAttachment.displayName == null) {
			currentAttachment.displayName = uri.getLastPathSegment();
		}

		InputStream is = null;

		try {

			is = getContentResolver().openInputStream(uri);

			// Copies in 4 KB chunks until read returns -1; the buffer grows to hold the whole
			// file, which is why OutOfMemoryError is caught below.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int count;
			while ((count = is.read(chunk)) != -1) {
				buffer.write(chunk, 0, count);
			}

			currentAttachment.content = buffer.toByteArray();

			// The whole stream is read, and the size recorded for the limit checks is the number
			// of bytes read.
			int bytes = currentAttachment.content.length;

			currentAttachment.size = bytes;

			attachmentSize = attachmentSize + currentAttachment.size;

			// Show error if attachment size is greater than 1 MB
			if ((currentAttachment.size > (1024 * 1024))) {
				Toast.makeText(ComposeEmail.this,
						R.string.warning_file_large, Toast.LENGTH_LONG)
						.show();
				// Returning skips the table row and the add to attachments; the finally block
				// still closes the stream and clears currentAttachment.
				return;
			} else if (attachmentSize > (1024 * 1024)) {
				// The running total includes this file, e.g. 700 KB already attached plus a 400 KB
				// file gives 1100 KB, over 1048576 bytes, so the file is refused even though each
				// file alone fits.
				Toast.makeText(ComposeEmail.this,
						R.string.warning_file_reachedlimit,
						Toast.LENGTH_LONG).show();
				return;
			}

			// The attachment table stays hidden until the first accepted file makes it visible.
			TableLayout tabLayout = (TableLayout) findViewById(R.id.tabLayoutAttachmentList);

			if (tabLayout.getVisibility() == View.GONE) {
				tabLayout.setVisibility(View.VISIBLE);
			}
			
			TableRow lineOne = new TableRow(ComposeEmail.this);

			TableRow.LayoutParams trparam = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);

			ImageView attachImg = new ImageView(ComposeEmail.this);
			attachImg.setImageResource(R.drawable.attach);

			TableRow.LayoutParams tvparama = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			// Fixed 200-pixel width for the name column, so long names scroll as a marquee instead
			// of pushing the remove text off the row.
			tvparama.width = 200;

			TextView textView1 = new TextView(ComposeEmail.this);
			textView1.setFocusable(true);
			textView1.setText(currentAttachment.displayName);
			textView1.setTextColor(Color.WHITE);
			textView1.setTextSize(17);
			textView1.setMaxLines(1);
			textView1.setHorizontallyScrolling(true);
			textView1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A repeat limit of -1 makes the marquee scroll without end.
			textView1.setMarqueeRepeatLimit(-1);

			TextView textView = new TextView(ComposeEmail.this);
			// Tags the remove text with the attachment URI, the only link between this row and its
			// entry in attachments.
			textView.setTag(currentAttachment.uri);
			textView.setText(R.string.attachment_remove);
			textView.setTextColor(Color.YELLOW);
			textView.setTextSize(13);
			textView.setOnClickListener(new RemoveRecipientClickListener(
					ComposeEmail.this));

			lineOne.addView(attachImg);
			lineOne.addView(textView1, tvparama);
			lineOne.addView(textView, trparam);
			tabLayout.addView(lineOne);
			tabLayout.requestLayout();

			// Added only after the row is built, so the list and the table stay in step for
			// accepted files.
			attachments.add(currentAttachment);

		} catch (FileNotFoundException fnf) {
			showSendError(getString(R.string.warning_missing_att_info));
			return;
		} catch (IOException ioe) {
			showSendError(getString(R.string.warning_error_attaching));
			return;
		} catch (OutOfMemoryError ome) {
			currentAttachment = null;
			System.gc();
			showSendError(getString(R.string.warning_file_large));
			return;
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}

			// Cleared on every path, early returns included, so no attachment carries over between
			// calls.
			currentAttachment = null;
		}
	}

	static void noOp() {
	}

	// Shows the progress screen and sends the mail on a background thread
	static void finishCompose(ComposeEmail email) {
		Intent intent = new Intent(email, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", email.getString(R.string.msg_sending_mail));
		intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		// Request code 9 is ignored by onActivityResult, so whatever the progress screen returns
		// changes nothing here.
		email.startActivityForResult(intent, 9);
		EASSync.suppressAlerts = false;
		new ComposeSendThread(email).start();
	}

	public static boolean isValidEmail(String txt) {

		txt = txt.trim();

		if (txt.length() == 0)
			return true;

		// Anchored at both ends, so find succeeds only when the whole trimmed string matches.
		Pattern p = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$");

		Matcher m = p.matcher(txt);

		if (m.find())
			return true;
		else
			return false;
	}

	/**
	 * Search-titled alert whose OK button runs ComposeSearchErrorOkListener.
	 */
	final void showSearchError(String msg) {
		new Builder(ComposeEmail.this)
				.setTitle(R.string.search_label)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,
						new ComposeSearchErrorOkListener(ComposeEmail.this)).create()
				.show();
	}

	/**
	 * Makes a new MailItem from the current To, Cc, Bcc, Subject and body fields, carries identity
	 * and reply data over from mailBean when there is one, and stores priority as the draft state.
	 * Any exception is swallowed, so the caller may get a partly filled item.
	 */
	final MailItem buildMailBean() {
		MailItem mailBean = new MailItem();

		try {
			AutoCompleteTextView tv6 = (AutoCompleteTextView) findViewById(R.id.txtComposeTo);
			EditText tv7 = (EditText) findViewById(R.id.txtComposeMail);
			EditText tv8 = (EditText) findViewById(R.id.txtComposeSubject);
			AutoCompleteTextView tv9 = (AutoCompleteTextView) findViewById(R.id.txtComposeCc);
			AutoCompleteTextView tv10 = (AutoCompleteTextView) findViewById(R.id.txtComposeBcc);

			mailBean.setTo(tv6.getText().toString());
			mailBean.setCc(tv9.getText().toString());
			mailBean.setBcc(tv10.getText().toString());
			mailBean.setSubject(tv8.getText().toString());

			if (this.mailBean != null) {
				mailBean.setFrom(this.mailBean.getFrom());
				mailBean.setAttachmentUri(this.mailBean.getAttachmentUri());
				mailBean.setMailId(this.mailBean.getMailId());
				mailBean.setSendType(this.mailBean.getSendType());
				mailBean.setLocalId(this.mailBean.getLocalId());
				mailBean.setSearchFlag(this.mailBean.getSearchFlag());
				mailBean.setFileName(this.mailBean.getFileName());
				mailBean.setAttachmentName(this.mailBean.getAttachmentName());
				mailBean.setServerId(this.mailBean.getServerId());
				mailBean.setQuotedText(this.mailBean.getQuotedText());
				
				// Applies only to account type 15 with an .ics file name and a placeholder text
				// body; the HTML body then becomes bodyMore, converted to plain text when it
				// contains an <html tag.
				if (account.getAccountType() == 15 && this.mailBean.getFileName() != null
						&& this.mailBean.getFileName().indexOf( ".ics" ) > 0 && this.mailBean.getTextBody() != null &&
						this.mailBean.getTextBody().trim().equalsIgnoreCase("{no text body}")) {
					/*
					 * Try to get some text from htmlbody when no textbody is available,
					 * taking into account html only messages
					 */
					if (this.mailBean.getHtmlBody().toLowerCase().indexOf( "<html" ) >= 0 ) {
						try {
							mailBean.setBodyMore(Html.fromHtml(this.mailBean.getHtmlBody()).toString());
						} catch (Exception e) {
							// If conversion throws, the raw HTML is kept instead.
							mailBean.setBodyMore(this.mailBean.getHtmlBody());
						}
					}
					else {
						mailBean.setBodyMore(this.mailBean.getHtmlBody());
					}
				}
				
				try {
					// An empty stored text body leaves the new item's text body unset.
					if (this.mailBean.getTextBody().length() > 0) {
						mailBean.setTextBody(this.mailBean.getTextBody());
					}
				} catch (Exception e) {
					// ignore NPE when no textbody is present
				}

			}

			try {
				// An empty body field leaves body unset rather than storing an empty string.
				if (tv7.getText().toString().length() > 0) {
					mailBean.setBody(tv7.getText().toString());
				}
			} catch (Exception e) {
				// ignore NPE when no text in body
			}
			// Priority doubles as draft state here; saveDraft then rewrites this value before
			// storing.
			mailBean.setDraftState(priority);

		} catch (Exception ex) {

		}

		return mailBean;
	}

	/**
	 * Send-titled alert whose OK button only closes it.
	 */
	private void showSendError(String msg) {
		new Builder(ComposeEmail.this)
				.setTitle(R.string.title_send_mail)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	private static String extractAddresses(String addrs) {

		String sAddr = "";

		String NAME_ADDR_REGEX_PATTERN = "\".*?\"";

		// Quoted names go first so a comma inside a name such as "Doe, J" cannot split one address
		// in two.
		addrs = addrs.replaceAll(NAME_ADDR_REGEX_PATTERN, "");

		String addrArray[] = addrs.split("[,;]");

		for (int i = 0; i < addrArray.length; i++) {

			String addrTmp = "";

			if (sAddr.length() > 0) {
				addrTmp = sAddr + ",";
			}

			String actual = "";

			if (addrArray[i].indexOf("<") >= 0) {
				actual = addrArray[i].substring(addrArray[i].indexOf("<") + 1);
			}
			if (actual.indexOf(">") >= 0) {
				actual = actual.substring(0, actual.indexOf(">"));
			}

			if (addrArray[i].indexOf("<") == -1
					&& addrArray[i].indexOf(">") == -1
					&& addrArray[i].indexOf("@") >= 0) {
				actual = addrArray[i];
			}

			sAddr = addrTmp + actual;

		}

		return sAddr;

	}

	// Collects "name address" entries from the phone contacts and the synced contacts
	static void loadContacts(ComposeEmail email) {
		// Phone contacts come from ContactMethods rows with kind=1, then each synced contact adds
		// one entry per non-empty EMAIL1 to EMAIL3; the contains checks keep each string once.
		ContactDatabase contactDb = new ContactDatabase(email);
		Cursor contacts = null;
		try {
			Cursor cursor = email.managedQuery(Contacts.ContactMethods.CONTENT_URI,
					new String[] { "person", "name", "kind", "data" }, "kind=1", null, "person ASC");
			email.contactList = new ArrayList();
			if (cursor.moveToFirst()) {
				int dataColumn = cursor.getColumnIndex("data");
				do {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String address = cursor.getString(dataColumn);
					String entry = name + " " + address;
					if (!email.contactList.contains(entry)) {
						email.contactList.add(entry);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				// The cursor is released from activity management before closing, so the activity
				// does not touch it again.
				email.stopManagingCursor(cursor);
				cursor.close();
			}

			// The synced contact table name carries the current key hash, so it follows the key in
			// use.
			contacts = contactDb.selectContactsSorted("DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash());
			if (contacts.moveToFirst()) {
				do {
					String email1 = AppState.stripHtml(contacts.getString(contacts.getColumnIndex("EMAIL1"))).trim();
					// Name parts are joined with spaces and only the ends are trimmed, so an empty
					// middle name gives "Ann  Lee" with two inner spaces.
					String fullName = contacts.getString(contacts.getColumnIndex("FNAME")).trim() + " "
							+ contacts.getString(contacts.getColumnIndex("MNAME")).trim() + " "
							+ contacts.getString(contacts.getColumnIndex("LNAME")).trim();
					String entry1 = fullName.trim() + " " + email1;
					// Entries whose address is empty after stripping HTML are skipped.
					if (email1.length() > 0 && !email.contactList.contains(entry1)) {
						email.contactList.add(entry1);
					}
					String email2 = AppState.stripHtml(contacts.getString(contacts.getColumnIndex("EMAIL2"))).trim();
					String entry2 = fullName.trim() + " " + email2;
					if (email2.length() > 0 && !email.contactList.contains(entry2)) {
						email.contactList.add(entry2);
					}
					String email3 = AppState.stripHtml(contacts.getString(contacts.getColumnIndex("EMAIL3"))).trim();
					String entry3 = fullName.trim() + " " + email3;
					if (email3.length() > 0 && !email.contactList.contains(entry3)) {
						email.contactList.add(entry3);
					}
				} while (contacts.moveToNext());
			}
			if (contacts != null) {
				contacts.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (contacts != null && !contacts.isClosed()) {
				contacts.close();
			}
			contactDb.close();
		}
	}

	// Saves the current message to the drafts folder; finishes when there is nothing to save
	static boolean saveDraft(ComposeEmail email) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		boolean saved = false;
		// With no draft flag and both subject and body empty there is nothing to save: the screen
		// finishes and false is returned.
		if (!email.hasDraftFields && email.subjectField.getText().length() <= 0
				&& email.bodyField.getText().length() <= 0) {
			if (!email.hasDraftFields || email.subjectField.getText().toString().equals("")
					|| email.bodyField.getText().toString().equals("")) {
				email.finish();
			}
		} else {
			MailItem draft = email.buildMailBean();
			Calendar now = Calendar.getInstance();
			Log.d("ComposeEmail", "draft time "
					+ ConfigManager.getInstance(email).formatTime(now.getTimeInMillis(), true));
			// The draft is stamped with the current time when it is saved.
			draft.setTimestamp(now.getTimeInMillis());
			if (email.mailBean != null && email.mailBean.getLocalId() != null) {
				String test = "saving to draft mailBean.getID()" + email.mailBean.getLocalId();
				// Carries the source message's local id onto the draft.
				draft.setLocalId(email.mailBean.getLocalId());
			}
			if (email.composeType < 3 && email.mailBean != null && email.mailBean.getBody() != null
					&& email.mailBean.getBody().trim().length() >= 0) {
				// Under protocol version 2.5 a forward stores its body as the typed text, a blank
				// line, quotedHeader, a blank line and the original body; every other case keeps
				// the typed body.
				if (email.account.getProtocolVersion().equals("2.5") && email.composeType == 2) {
					draft.setBody(draft.getBody() + "\n\n" + email.quotedHeader + "\n\n" + email.mailBean.getBody());
				} else {
					draft.setBody(draft.getBody());
				}
			}
			// Draft state 1 comes from priority 1; with a set compose type it becomes 2 here.
			if (draft.getDraftState() == 1 && email.composeType != -1) {
				draft.setDraftState(2);
			}
			email.findViewById(R.id.txtComposeMail);
			// Every type except 4 is written into the drafts folder through
			// updateLocalEmailFolder; type 4 is written through updateLocalEmail only when
			// draftNeedsSaving.
			if (email.composeType != 4) {
				if (email.attachments.size() > 0) {
					draft.setAttachmentName("" + email.attachmentUri);
				}
				// Priority 5 maps to state 0; with the branch below, state 1 always ends as 2,
				// since composeType -1 is handled there and other types were already handled
				// above.
				if (draft.getDraftState() == 5 || draft.getDraftState() == 0) {
					draft.setDraftState(0);
				}
				if (draft.getDraftState() == 1) {
					if (email.composeType == -1) {
						draft.setDraftState(2);
					} else {
						draft.setDraftState(1);
					}
				}
				MailOps.updateLocalEmailFolder(email, draft, "tab_personal_drafts", "", HashUtil.defaultKey);
				Message message = new Message();
				message.setData(new Bundle());
				message.what = 4;
				// dispatchMessage runs the handler on the calling thread at once, unlike the
				// queued sendMessage used in searchGalOnServer.
				email.uiHandler.dispatchMessage(message);
				draft.setDraftState(3);
				saved = true;
			} else {
				// For type 4, state 5 becomes 0 only when the item is about to be written.
				if (email.draftNeedsSaving && draft.getDraftState() == 5) {
					draft.setDraftState(0);
				}
				String test = "mDraftNeedsSaving:" + email.draftNeedsSaving;
				if (email.draftNeedsSaving) {
					draft.setFolderName("tab_personal_drafts");
					MailOps.updateLocalEmail(email, draft, HashUtil.defaultKey);
					Message message = new Message();
					message.setData(new Bundle());
					message.what = 4;
					email.uiHandler.dispatchMessage(message);
				} else {
					// A restored message with nothing to save just closes the screen; saved is
					// still true.
					email.finish();
				}
				saved = true;
			}
		}
		return saved;
	}

	// Runs the GAL search on the server and keeps the results
	static void searchGalOnServer(ComposeEmail email) {
		// Device wipe is checked before any server work and reported as what=0. A pending folder
		// sync runs before the search. Results land in contactSuggestions, and an SyncException is
		// reported as what=2 with its message. Messages are queued with sendMessage, so they reach
		// uiHandler on its own thread.
		try {
			SyncRequest request = new SyncRequest();
			request.account = email.account;
			request.handler = email.uiHandler;
			request.context = email.application.getApplicationContext();
			request.application = email.application;
			request.progressHandler = email.syncHandler;
			if (PolicyManager.deviceWiped) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				email.uiHandler.sendMessage(message);
			} else {
				// Provisioning runs once: the flag is cleared before the call, so a failed
				// provisioning is not retried by the next search.
				if (email.accountSyncPending) {
					email.accountSyncPending = false;
					SyncHelper.initialize(email.application, email.account.getEmail());
					SyncHelper.provision(email.account, email.syncHandler);
				}
				request.command = 161;
				request.searchText = searchText;
				// initialize runs again for each search, after any provisioning.
				SyncHelper.initialize(email.application, email.account.getEmail());
				email.contactSuggestions = SyncHelper.searchGal(email.application.getApplicationContext(),
						email.account, searchText);
			}
		} catch (SyncException ex) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 2;
			email.uiHandler.sendMessage(message);
		}
	}

	/**
	 * Search and clear start disabled; this method attaches the text watcher and click listeners
	 * and never enables them itself.
	 */
	static void showGalSearchDialog(ComposeEmail email) {
		email.galDialog = new Dialog(email);
		email.galDialog.setContentView(R.layout.gal_autoedit);
		ComposeEmailTextWatcher watcher = new ComposeEmailTextWatcher(email);
		((EditText) email.galDialog.findViewById(R.id.etgal)).addTextChangedListener(watcher);
		((Button) email.galDialog.findViewById(R.id.btn_searchgal))
				.setOnClickListener(new ComposeEmailSearchListener(email));
		((Button) email.galDialog.findViewById(R.id.btn_cleartxt))
				.setOnClickListener(new ComposeEmailClearListener(email));
		((Button) email.galDialog.findViewById(R.id.btn_searchgal)).setEnabled(false);
		((Button) email.galDialog.findViewById(R.id.btn_cleartxt)).setEnabled(false);
		email.galDialog.setTitle("Search for");
		email.galDialog.setCancelable(true);
		email.galDialog.show();
	}

	static void markDiscardRequested(ComposeEmail email) {
		email.discardRequested = true;
	}

	static void clearAttachments(ComposeEmail email) {
		email.attachments = null;
	}

	static void setDraftComposeType(ComposeEmail email) {
		email.composeType = 5;
	}

	// discard lost edits
	final void confirmDiscard() {
		// Yes runs ComposeExitListener, No only closes the alert.
		new Builder(ComposeEmail.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_send_mail)
				.setMessage(R.string.discard)
				.setPositiveButton("Yes",
						new ComposeExitListener(ComposeEmail.this))
				.setNegativeButton("No", null).create().show();
	}

	/**
	 * Built on activeContext, the latest instance; shows nothing while EASSync.suppressAlerts is
	 * set, and the OK listener receives the message text.
	 */
	final void showErrorDialog(String message) {
		if (!EASSync.suppressAlerts) {
			new Builder(activeContext)
					.setTitle(R.string.title_send_mail)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new ComposeErrorListener(ComposeEmail.this, message)).create()
					.show();

		}

	}

	/**
	 * Handles child results by request code: 0 recipients from SearchGAL, 2 quick-message text, 3
	 * an attachment pick, 25 the PIN screen; 1 and 9 leave the screen unchanged and any other code
	 * finishes it. A wiped device unregisters the screen receiver and finishes first, and every
	 * exception is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		try {
			// Clearing paused here keeps onResume, which runs after this callback, from treating
			// the return from a child screen as time away.
			EASSync.paused = false;
			if (PolicyManager.deviceWiped) {
				unregisterReceiver(screenReceiver);
				finish();
			} else {
				switch (requestCode) {

				/* add To field recipient */
				case 0:
					if (intent != null) {
						Bundle bundle = intent.getExtras();

						AutoCompleteTextView tv6 = (AutoCompleteTextView) findViewById(R.id.txtComposeTo);

						String sAddTo = bundle.getString("ADD_TO");
						if (sAddTo != null && sAddTo.trim().length() > 0) {
							String temp = tv6.getText().toString();
							if (!temp.endsWith(";") && !temp.endsWith(",")
									&& temp.length() != 0) {
								temp = temp + ",";
							}
							tv6.setText(temp + sAddTo.trim());
						}

						Spannable spn = tv6.getText();
						// Moves the cursor to the end so further typing continues the list.
						Selection.setSelection(spn, spn.length());

						if (bundle.getString("ADD_CC") != null
								&& bundle.getString("ADD_CC").trim().length() > 0) {
							AutoCompleteTextView tv9 = (AutoCompleteTextView) findViewById(R.id.txtComposeCc);

							String temp = tv9.getText().toString();

							if (!temp.endsWith(";") && !temp.endsWith(",")
									&& temp.length() != 0) {
								temp = temp + ",";
							}

							tv9.setText(temp + bundle.getString("ADD_CC"));
							// A Cc or Bcc field that receives addresses is made visible, even if
							// the user had hidden it.
							tv9.setVisibility(View.VISIBLE);

							spn = tv9.getText();
							Selection.setSelection(spn, spn.length());

						}
						
						if (bundle.getString("ADD_BCC") != null
								&& bundle.getString("ADD_BCC").trim().length() > 0) {
							AutoCompleteTextView tv10 = (AutoCompleteTextView) findViewById(R.id.txtComposeBcc);

							String temp = tv10.getText().toString();

							if (!temp.endsWith(";") && !temp.endsWith(",")
									&& temp.length() != 0) {
								temp = temp + ",";
							}

							tv10.setText(temp + bundle.getString("ADD_BCC"));
							tv10.setVisibility(View.VISIBLE);

							spn = tv10.getText();
							Selection.setSelection(spn, spn.length());

						}

					}
					break;

				case 1:
					if (resultCode == Activity.RESULT_OK) {
						Uri photoUri = intent.getData();
						if (photoUri != null) {
							String photoPath = photoUri.toString();
							if (photoPath.toLowerCase().startsWith("file://")) {
								File photoFile = new File(URI.create(photoPath));
								photoPath = photoFile.getAbsolutePath();
							}
						}
					}
					break;

				case 2:
					
					if (intent != null) {
						Bundle bundleQm = intent.getExtras();

						if (intent != null && intent.getExtras() != null) {

							EditText txtComposeSubject = (EditText) findViewById(R.id.txtComposeSubject);

							if (bundleQm.getString("ADD_QUICKMSG_SUB") != null) {
								int startSub = txtComposeSubject.getSelectionStart();
								int endSub = txtComposeSubject.getSelectionEnd();
								String origSub = txtComposeSubject.getText().toString();
								// Selection ends come reversed when text was selected backwards;
								// swapping gives start <= end for substring, e.g. 5..2 becomes
								// 2..5.
								if (endSub < startSub) {
									int swap = endSub;
									endSub = startSub;
									startSub = swap;
								}
								
								String subToAdd = bundleQm.getString("ADD_QUICKMSG_SUB");
								
								// Replaces the selection with the quick text, or inserts it at the
								// cursor when start equals end; the cursor lands just after it,
								// e.g. "Hi" inserted at 4 leaves the cursor at 6.
								txtComposeSubject.setText(origSub.substring(0, startSub)
										+ subToAdd + origSub.substring(endSub));
								
								txtComposeSubject.setSelection(startSub
										+ subToAdd.length());
								// Set focus on subject field after adding Quick Message
								// text.
								txtComposeSubject.requestFocus();
							}

							if (bundleQm.getString("ADD_QUICKMSG_BODY") != null) {
								EditText txtComposeMail = (EditText) findViewById(R.id.txtComposeMail);
								String bodyText = txtComposeMail.getText().toString();
								String quickText = bundleQm.getString("ADD_QUICKMSG_BODY");
								int start = txtComposeMail.getSelectionStart();
								int end = txtComposeMail.getSelectionEnd();
								if (end < start) {
									int swap = start;
									start = end;
									end = swap;
								}
								
								// Same replace-and-place logic for the body, so a subject and a
								// body text in one result both land.
								txtComposeMail.setText( bodyText.substring(0, start) + quickText + bodyText.substring(end));
								txtComposeMail.setSelection(start + quickText.length());
	
								// Set focus on body field to add Quick Message
								// text.
								txtComposeMail.requestFocus();
							}

						}

					}
					break;
				case 3:
					if (intent != null) {
						Uri attachmentUri = intent.getData();
						// Stored before attachFile runs, so it holds the last pick even when the
						// file is refused.
						this.attachmentUri = attachmentUri;
						attachFile(this.attachmentUri);
					}
					break;

				case 9:

					break;

				case 25:
					// After the PIN screen, a wipe that happened meanwhile closes compose.
					if (PolicyManager.deviceWiped) {
						unregisterReceiver(screenReceiver);
						finish();
					}
					break;

				default:
					// Unknown request codes close the screen.
					finish();
				}
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// A fresh compose screen starts unpaused, so the first onResume runs no PIN check.
		EASSync.paused = false;
		
		// Must come before setContentView, or the window rejects the feature request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.compose_email);
		
		attachments = new ArrayList();

		// Every new instance replaces the shared context used by showErrorDialog and the search
		// activities.
		activeContext = this;

		application = getApplication();
		
		try {
			// Paired with AppState.shutdown in onDestroy; a failure here is only logged.
			AppState.init();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		AccountDatabase accountDataBase = new AccountDatabase(this);

		Cursor c = null;

		try {
			
			account = new Account();
			
			// Only the first account row is read; the table name carries the current key hash.
			c = accountDataBase.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			c.moveToFirst();
			
			account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
			account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
			account.setSignature(c.getString(c.getColumnIndexOrThrow("SIGNATURE")));
			account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
			account.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			
			c.close();

			} 
		finally {
			accountDataBase.close();
		}
		
		toField = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtComposeTo);
		ccField = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtComposeCc);
		bccField = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtComposeBcc);
		
		Button gal = (Button) findViewById(R.id.btnGAL);
		
		gal.setOnClickListener(new ActionClickListener(ComposeEmail.this));
			
		try {
			// Started once on create and again on Back in onKeyDown.
			new AddressLoadTask(this).execute(activeContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView tvBody = (TextView) findViewById(R.id.lblComposeMail);

		toView = toField;
		toView.setHint(R.string.mail_to);
		toView.setSingleLine();
		toView.setTag("ADD_TO");
		toView.setTextColor(Color.BLACK);

		bodyField = (EditText) findViewById(R.id.txtComposeMail);
		
		bodyField.setHint(R.string.mail_body);
		

		subjectField = (EditText) findViewById(R.id.txtComposeSubject);
		subjectField.setHint(R.string.mail_subject);
		
		ccView = ccField;
		ccView.setHint(R.string.show_cc);
		ccView.setTextColor(Color.BLACK);
		ccView.setTag("ADD_CC");
		ccView.setSingleLine();
		
		bccView = bccField;
		bccView.setHint(R.string.show_bcc);
		bccView.setSingleLine();
		bccView.setTextColor(Color.BLACK);
		bccView.setTag("ADD_BCC");
		
		// Only account type 13 shows the GAL button and tracks focus, so onFocusChange can then
		// show it while a recipient field is focused; other types hide it.
		switch (account.getAccountType()) {
		
		case 13:
			
			toField.setOnFocusChangeListener(this);
			ccField.setOnFocusChangeListener(this);
			bccField.setOnFocusChangeListener(this);
			subjectField.setOnFocusChangeListener(this);
			bodyField.setOnFocusChangeListener(this);
			
			if (gal.getVisibility() == Button.GONE) {
				gal.setVisibility(Button.VISIBLE);
			}
	
			break;
			
		default:
			
			if (gal.getVisibility() == Button.VISIBLE) {
				gal.setVisibility( Button.GONE );
			}
			
			break;
		}
	
		// One watcher instance serves all five fields.
		RecipientTextWatcher f2 = new RecipientTextWatcher(ComposeEmail.this);
		toField.addTextChangedListener(f2);
		ccField.addTextChangedListener(f2);
		bccField.addTextChangedListener(f2);		
		bodyField.addTextChangedListener(f2);
		subjectField.addTextChangedListener(f2);

		Button btnSend = (Button) findViewById(R.id.btnComposeSend);
		Button btnSave = (Button) findViewById(R.id.btnComposeSaveAsDraft);
		Button btnDiscard = (Button) findViewById(R.id.btnComposeDiscard);

		composeType = (short) getIntent().getIntExtra("COMPOSE_TYPE", -1);

		String test = "------------ composeType " + composeType;

		Bundle bundle = getIntent().getExtras();
		try {
			// A missing bundle, missing extra or non-numeric text all leave -1.
			localDbId = Integer.parseInt(bundle.getString("LOCALDB_ID"));
		} catch (Exception e1) {
			localDbId = -1;
		}

		test = " composeType @@@@@@@@@@@ " + composeType;

		String isFromSearch = "false";

		String galAddr = "";

		// Every type except -1 (new) and 3 (GAL address) starts from a source message.
		if (composeType != -1 && composeType != 3) {

			String sMailId = bundle.getString("MAILID");

			int mailId = Integer.parseInt(sMailId);
			
			// MAILID indexes the list of the currently selected folder, so the source depends on
			// EmailExpList.currentFolder. Personal, server and inbox folders finish the
			// activity when the index is past the end of their list.
			if (EmailExpList.currentFolder
					.equalsIgnoreCase("SEARCH_MAIL")) {
				isFromSearch = " isFromSearch "
						+ SearchMailList.results[mailId].getSearchFlag();

				mailBean = MailOps
						.copyEmail(SearchMailList.results[mailId]);

				// Copies from search results are marked with search flag 1, which buildMailBean
				// carries on.
				mailBean.setSearchFlag(1);

			} else if (EmailExpList.currentFolder
					.startsWith("tab_personal")) {

				if ( EmailExpList.currentGroup.children == null || EmailExpList.currentGroup.children.size() <= mailId ) {
					finish( );
					return;
				}

				mailBean = MailOps.copyEmail((MailItem) EmailExpList.currentGroup.children
						.get( mailId) );
				if (localDbId != -1) {
					mailBean.setLocalId(localDbId + "");
				}

				// Draft state 2 maps to priority 1 and state 0 to priority 5; other states keep
				// the default 3.
				if (mailBean.getDraftState() == 2) {
					priority = 1;
				}
				if (mailBean.getDraftState() == 0) {
					priority = 5;
				}

				mailBean.getFileName().length();

			} else if (EmailExpList.currentFolder
					.equalsIgnoreCase("tab_server")) {
				priority = 3;
				
				if (ServerFolder.cachedMails == null || ServerFolder.cachedMails.length <= mailId) {
					finish();
					return;
				}
				else {
					mailBean = MailOps
						.copyEmail(ServerFolder.cachedMails[mailId]);	
				}
				
			} else if (EmailExpList.currentFolder.startsWith("tab_inbox")) {
				if ( EmailExpList.currentGroup.children == null || EmailExpList.currentGroup.children.size() <= mailId ) {
					finish( );
					return;
				}

				mailBean = MailOps.copyEmail((MailItem) EmailExpList.currentGroup.children
						.get( mailId) );

				// Inbox copies take bodyMore from the stored BODY_MORE column with HTML stripped;
				// a failed lookup keeps the copied value.
				EmailDatabase draftDB = new EmailDatabase(getApplicationContext());
				try {
	
					Cursor result = draftDB.selectByEquals("DB_EAS_EMAIL" + HashUtil.hashOf(account.getEmail()),
							"MAILID", mailBean.getMailId());
	
					if (result.moveToFirst()) {
						int bodyMoreColIdx = result.getColumnIndexOrThrow("BODY_MORE");
						mailBean.setBodyMore(AppState.stripHtml(result.getString(bodyMoreColIdx)));
					}
					result.close();
				} catch (Exception e) {					
				} finally {
					draftDB.close();
				}
				
				priority = 3;
				
				mailBean.getFileName().length();
				
			} else {
				mailBean = MailOps.copyEmail( (MailItem) EmailExpList.currentGroup.children
						.get( mailId) );
			}

			// Saved before the From address is reduced to a bare address below.
			originalFrom = mailBean.getFrom();
			
			// Type 4 keeps To, From, Cc and Bcc as stored; other types reduce To, From and Cc to
			// bare addresses and leave Bcc unchanged.
			if (composeType == 4) {
				mailBean
						.setTo(this.mailBean.getTo());

				mailBean
						.setFrom(this.mailBean.getFrom());

				mailBean
						.setCc(this.mailBean.getCc());
				
				mailBean
						.setBcc(this.mailBean.getBcc());
				
			}
			else {
				mailBean.setTo(extractAddresses(mailBean.getTo()));

				mailBean
						.setFrom(extractAddresses(mailBean.getFrom()));

				mailBean
						.setCc(extractAddresses(mailBean.getCc()));
			}

			String sDateReceived = "";

			String folderName = "EmailExpList.currentFolder"
					+ EmailExpList.currentFolder;

			// for going to Compose in search list we need to set the correct
			// date
			if (EmailExpList.currentFolder
					.equalsIgnoreCase("SEARCH_MAIL")) {

				// Search results take their date from the search id, others from the server id,
				// both through ConfigManager; an empty date omits the Date line.
				if (mailBean.getSearchId().trim().length() > 0) {
					sDateReceived = ConfigManager.getInstance(this.getApplication())
							.getSearchDate(mailBean.getSearchId());

				}
			} else {
				String serverId = mailBean.getServerId();
				sDateReceived = ConfigManager.getInstance(this.getApplication())
						.formatDate(serverId, true);
			}

			quotedHeader = "\n\n-----Original Message-----\nFrom: " + mailBean.getFrom() + "\nTo: " + mailBean.getTo();
			
			if (mailBean.getCc().trim().length() > 0) {
				quotedHeader = quotedHeader + "\nCc: " + mailBean.getCc();
			}
			
			quotedHeader = quotedHeader + "\nSubject: " + mailBean.getSubject();
			
			if (sDateReceived.length() > 0) {
				quotedHeader = quotedHeader +  "\nDate: " + sDateReceived;
			}
			
			// Reply, reply all and forward store the fresh header and their type as send type;
			// types 4 and 5 reuse the stored quoted text instead.
			if (composeType >= 0 && composeType < 3) {
				mailBean.setQuotedText(quotedHeader);
				mailBean.setSendType((short) composeType);
			}
			else {
				quotedHeader = mailBean.getQuotedText();
			}
			
			
		} else if (composeType == 3 ) {
			galAddr = bundle.getString("GAL_ADDRESS");
		}

		switch (composeType) {

		case 0:
			
			// Reply
			mailAction = "SmartReply";
			// Reply addresses the original sender; RE: is added unless the subject already starts
			// with re: in any case.
			toView.setText(mailBean.getFrom());
			String mSubject = mailBean.getSubject();
			if (mSubject != null && mSubject.toLowerCase().startsWith("re:")) {
				subjectField.setText(mSubject);
			} else
				subjectField.setText("RE: " + mSubject);
		
			tvBody.setText(replyLabel);
			bodyField.setText("");
			bodyField.requestFocus();
			int pos = bodyField.length();
			bodyField.setSelection(pos, pos);
			if (account.getSignature() != null
					&& account.getSignature().length() > 0) {
				// The body becomes two blank lines followed by the signature.
				bodyField.setText("\n\n" + account.getSignature());
			}
			
			break;

		case 1:
			// Reply all
			mailAction = "SmartReply";
			
			String merge = "";
			
			String to[] = mailBean.getTo().split("[,;]");
			for (int i = 0; i < to.length; i++) {
				if (to[i].equalsIgnoreCase(account.getEmail())
						|| merge.indexOf(to[i]) != -1) {
					continue;
				}
				String temp = "";
				if (merge.length() != 0) {
					temp = merge + ",";
				}
				merge = temp + to[i];
			}
			if (merge.indexOf(mailBean.getFrom()) == -1) {
				String temp = "";
				if (merge.length() != 0) {
					temp = merge + ",";
				}
				merge = temp + mailBean.getFrom();
			}
			toView.setText(merge);
			bodyField.setText("");
			bodyField.requestFocus();
			pos = bodyField.length();
			bodyField.setSelection(pos, pos);

			if (account.getSignature() != null
					&& account.getSignature().length() > 0) {
				bodyField.setText("\n\n" + account.getSignature());
			}
			String mEmailSubject = mailBean.getSubject();
			if (mEmailSubject != null
					&& mEmailSubject.toLowerCase().startsWith("re:")) {
				subjectField.setText(mEmailSubject);
			} else
				subjectField.setText("RE: " + mEmailSubject);
			
			if (mailBean.getCc().length() > 0) {
				// Cc drops the user's own address and keeps only entries that are absent both from
				// the new To list and from the Cc entries gathered so far, using the same substring test.
				String cc[] = mailBean.getCc().split("[,;]");
				String ccAddr = "";

				for (int i = 0; i < cc.length; i++) {
					if (ccAddr.indexOf(cc[i]) == -1
							&& merge.indexOf(cc[i]) == -1
							&& !cc[i].equalsIgnoreCase(account.getEmail())) {
						String temp = "";
						if (ccAddr.length() != 0) {
							temp = ccAddr + ",";
						}
						ccAddr = temp + cc[i];
					}
				}
				ccView.setText(ccAddr);
				ccView.setVisibility(View.VISIBLE);
			}

			tvBody.setText(replyAllLabel);

			break;
			
		case 2:
			// Forward
			mailAction = "SmartForward";
			bodyField.setText("");
			if (account.getSignature() != null
					&& account.getSignature().length() > 0) {
				bodyField.setText("\n\n" + account.getSignature());
			}
			String mEmailSubject2 = mailBean.getSubject();
			// Forward keeps a subject already starting with fw: or fwd: in any case; otherwise it
			// prefixes FW:.
			if (mEmailSubject2 != null
					&& (mEmailSubject2.toLowerCase().startsWith("fw:") || mEmailSubject2
							.toLowerCase().startsWith("fwd:"))) {
				subjectField.setText(mEmailSubject2);
			} else
				subjectField.setText("FW: " + mEmailSubject2);

			tvBody.setText(forwardLabel);
			break;

		case 3:

			// New message to a GAL address: To is filled from GAL_ADDRESS and focus goes to the
			// subject.
			bodyField.setText("");

			if (account.getSignature() != null
					&& account.getSignature().length() > 0) {
				bodyField.setText("\n\n" + account.getSignature());
				bodyField.requestFocus();
				bodyField.setSelection(0, 0);
			}

			subjectField.setText("");
			toField.setText(galAddr);
			subjectField.requestFocus();

			break;
			
		case -1:

			bodyField.setText("");
			
			// Focus goes to the first empty field of To and Subject, else to the end of the body.
			if (toField.length() == 0) {
				toField.requestFocus();
			} 
			else if (subjectField.length() == 0 ) {
				subjectField.requestFocus();
			} 
			else {
				bodyField.requestFocus();
				int i = bodyField.length();
				bodyField.setSelection(i, i);
			}
			
			if (account.getSignature() != null
					&&( 
					account.getSignature().length() > 0) 
					) {
				bodyField.setText("\n\n" + account.getSignature());
			}
			
			draftNeedsSaving = false;

			break;

		// Chooses the send command from the stored send type: 0 or 1 reply, 2 forward, which uses
		// SmartReply under protocol 2.5. There is no break, so control falls into case 5 to
		// restore the fields.
		case 4:
			try {
				test = "mailBean.getTypeOfSend()" + mailBean.getSendType();
				switch (mailBean.getSendType()) {
				case 0:
				case 1:
					mailAction = "SmartReply";
					break;
				case 2:
					if (!account.getProtocolVersion().equals(
							"2.5"))
						mailAction = "SmartForward";
					else
						mailAction = "SmartReply";
					break;
				default:
					break;
				}

				test = "command " + mailAction;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		case 5:
			/** For drafts **/
			toField.setText(mailBean.getTo());
			
			// Length is taken before the other fields are filled; it alone decides whether To gets
			// focus.
			int toLen = toField.length();

			if (mailBean.getCc() != null && mailBean.getCc().length() > 0) {
				// Cc and Bcc are shown only when the stored value is non-empty, though both are
				// always filled.
				ccField.setVisibility(View.VISIBLE);
			}

			if (mailBean.getBcc() != null && mailBean.getBcc().length() > 0) {
				bccField.setVisibility(View.VISIBLE);
			}

			ccField.setText(mailBean.getCc());
			bccField.setText(mailBean.getBcc());
			subjectField.setText(mailBean.getSubject());
			bodyField.setText(mailBean.getBody());
			
			if (toLen == 0) {
				toField.requestFocus();
			} 
			else if (subjectField.length() == 0 ) {
				subjectField.requestFocus();
			} 
			else {
				bodyField.requestFocus();
				int i = bodyField.length();
				bodyField.setSelection(i, i);
			}
			
			draftNeedsSaving = false;

			break;

		}
		
		toView.setVisibility(View.VISIBLE);
		
		btnSend.setOnClickListener(new SendMailClickListener(ComposeEmail.this));
		btnSave.setOnClickListener(new SaveDraftClickListener(ComposeEmail.this));
		btnDiscard.setOnClickListener(new ComposeEmailClickListener(ComposeEmail.this));
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		/**
		 * Priority dialog
		 */
		case 0:
			// Starts on row 1; onPrepareDialog resets the check from priority each time the dialog
			// is shown.
			dialog = new AlertDialog.Builder(ComposeEmail.this)
					.setTitle(R.string.mail_priority)
					.setSingleChoiceItems(R.array.priority, 1, null)
					.setPositiveButton(R.string.ok_button, new PriorityDialogListener(ComposeEmail.this))
					.setNegativeButton(R.string.cancel_button, new CancelDismissListener(ComposeEmail.this)).create();
			break;

		/**
		 * Reply/forward options
		 */
		case 1:

			int testOpt = 0;

			// For types other than reply, reply all and forward, break leaves dialog null, as for
			// any unknown id.
			if ((composeType == 0) || (composeType == 1)) {
				testOpt = R.array.send_option_reply;
			} else if ((composeType == 2)) {
				testOpt = R.array.send_option_forward;
			} else {
				break;
			}

			dialog = new AlertDialog.Builder(ComposeEmail.this)
					.setTitle(R.string.mail_send_options)
					.setSingleChoiceItems(testOpt, 0,
							new ReplyModeDialogListener(ComposeEmail.this))
					.setPositiveButton(R.string.set_button,
							new ComposeSendOptionsNoOpListener(ComposeEmail.this))
					.setNegativeButton(R.string.cancel_button, null).create();

			break;

		/**
		 * Invalid email address
		 */
		case 2:
			dialog = new AlertDialog.Builder(ComposeEmail.this)
					.setTitle(R.string.comp_mail)
					.setPositiveButton(R.string.ok_button, null)
					.setMessage(
							R.string.email_address_warning)
					.create();
			break;

		/**
		 * GAL search progress
		 */
		case 19:
			ProgressDialog dialog1 = new ProgressDialog(ComposeEmail.this);
			dialog1.setMessage("Searching the Global Address List");
			dialog1.setIndeterminate(true);
			dialog1.setCancelable(true);
			dialog = dialog1 ;
			break;

		/**
		 * GAL search dialog
		 */
		case 3:
			dialog = new AlertDialog.Builder(ComposeEmail.this)
				.setView( getLayoutInflater().inflate(
						R.layout.gal_autoedit, null) )
						.setPositiveButton(R.string.search_string,
								new ComposeGalSearchNoOpListener(ComposeEmail.this))
						.setNegativeButton(R.string.clear_label,
								new DismissOnClickListener(ComposeEmail.this))
						.setCancelable(false)
						.setOnKeyListener(
								new BackKeyDismissListener(ComposeEmail.this)
						).create();

			break;

		}

		return dialog;
	}

	@Override
	protected void onDestroy() {

		// AppState.reminderActive is cleared only when the screen was not finishing at its last
		// pause.
		if (!wasFinishing ) {
			AppState.reminderActive = false;
		}
		
		try {
			unregisterReceiver(screenReceiver);
		}
		catch (Exception e) {
			//okay if receiver was not registered
		}
		
		getIntent().putExtra("SLIDED", true);
				
		try {
			// Paired with AppState.init in onCreate; a failure is only logged.
			AppState.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean flag) {
	
		Button gal = (Button) findViewById(R.id.btnGAL);
		
		// Runs on gaining and losing focus alike; the flag is ignored, so the button follows
		// whichever field changed last.
		lastFocusedViewId = v.getId();
		
		switch (v.getId()) {

		case R.id.txtComposeTo:
		case R.id.txtComposeCc:
		case R.id.txtComposeBcc:

			if (gal.getVisibility() == Button.GONE) {
				gal.setVisibility(Button.VISIBLE);
			}

			break;
			
		default:
			
			if (gal.getVisibility() == Button.VISIBLE) {
				gal.setVisibility( Button.GONE );
			}

			break;
			
		}
			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back marks a discard, unregisters the screen receiver and restores the original From
		// before the default handling. The restore comes after the unregister, so it is skipped
		// when unregistering throws.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			discardRequested = true;
			try {
				unregisterReceiver(screenReceiver);
				
				if (originalFrom != null && mailBean != null) {
					mailBean.setFrom(originalFrom);
				}

			}
			catch (Exception e) {
				//okay if receiver was not registered
			}
			
			new AddressLoadTask(this).execute(activeContext);
		}
		
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		Intent intent;
		switch (item.getItemId()) {

		// Item 6 opens a picker for every account type except 14 and 16, but is consumed for all
		// types.
		case 6:
			short atype = account.getAccountType();
			if ((atype != 14) && (atype != 16)) {
				
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				intent.setType(mimeTypes[0]);

				startActivityForResult(Intent.createChooser(intent, null), 3);

			}
			result = true;
			break;

		case 5:
			showDialog(0);
			// Items 5 and 7 also set RESULT_OK as this screen's result.
			setResult(RESULT_OK);
			result = true;
			break;

		case 7:
			showDialog(1);
			setResult(RESULT_OK);
			result = true;
			break;

		case 4:

			EditText txtComposeCc;

			txtComposeCc = (EditText) findViewById(R.id.txtComposeCc);
			// Items 4 and 9 toggle the Cc or Bcc field, focusing it when shown;
			// onPrepareOptionsMenu relabels them to match.
			if (txtComposeCc.getVisibility() == View.VISIBLE) {
				txtComposeCc.setVisibility(View.GONE);
			} else {
				txtComposeCc.setVisibility(View.VISIBLE);
				txtComposeCc.requestFocus();
			}

			result = true;

			break;

		case 9:

			EditText txtComposeBcc;

			txtComposeBcc = (EditText) findViewById(R.id.txtComposeBcc);

			if (txtComposeBcc.getVisibility() == View.VISIBLE) {
				txtComposeBcc.setVisibility(View.GONE);
			} else {
				txtComposeBcc.setVisibility(View.VISIBLE);
				txtComposeBcc.requestFocus();
			}

			result = true;
			break;

		case 2:
			intent = new Intent(this, QuickMessagesView.class);
			intent.putExtra("ACTION", 1);

			// ACTION_FOCUS is 0 for subject, 1 for body, and absent when neither has focus.
			if (subjectField.isFocused()) {
				intent.putExtra("ACTION_FOCUS", 0);
			} else if (bodyField.isFocused()) {
				intent.putExtra("ACTION_FOCUS", 1);
			}

			startActivityForResult(intent, 2);

			result = true;
			break;

		case 8:

			intent = new Intent(activeContext, SearchGAL.class);
			intent.putExtra("ACTION", "compose_email");
			String compSubAction = "FOCUS::" + toView.isFocused() + " CC:"
					+ ccView.isFocused() + " BCC:" + bccView.isFocused();

			String SPECIFIC_GROUP = "ADD_TO";

			// The target group follows the focused field, defaulting to To, which then takes
			// focus; results return under request code 0.
			if (ccView.isFocused()) {
				SPECIFIC_GROUP = "ADD_CC";
			} else if (bccView.isFocused()) {
				SPECIFIC_GROUP = "ADD_BCC";
			} else {
				toView.requestFocus();
			}

			intent.putExtra("ACTION_SPECIFIC", SPECIFIC_GROUP);

			startActivityForResult(intent, 0);

			result = true;
			break;

		case 10:

			intent = new Intent(activeContext, SearchGAL.class);
			// Same as item 8 with CLASS set to OWA.
			intent.putExtra("CLASS", "OWA");
			intent.putExtra("ACTION", "compose_email");

			SPECIFIC_GROUP = "ADD_TO";

			if (ccView.isFocused()) {
				SPECIFIC_GROUP = "ADD_CC";
			} else if (bccView.isFocused()) {
				SPECIFIC_GROUP = "ADD_BCC";
			} else {
				toView.requestFocus();
			}

			intent.putExtra("ACTION_SPECIFIC", SPECIFIC_GROUP);

			startActivityForResult(intent, 0);

			result = true;
			break;

		default:
			// Unknown ids are passed to the superclass's onContextItemSelected.
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		wasFinishing = isFinishing();
		
		// onResume runs its PIN check only while this stays set, that is, when no child result has
		// cleared it.
		EASSync.paused = true;
		Calendar now = Calendar.getInstance();
		now.setTime( now.getTime() );
		this.lastPauseTime = now.getTimeInMillis();
		
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		
		String test;

		switch (id) {

		case 0:

			// Priority 1 checks row 0, 5 row 2, anything else row 1, and row 3 is unchecked. items
			// has four slots, so the list must have at most four rows.
			ListView lv = ((AlertDialog) dialog).getListView();
			test = " mPriority " + priority;

			boolean[] items = new boolean[4];
			int selOption = 2;

			if (priority == 5) {
				selOption = 2;
				items[selOption] = true;
			} else if (priority == 1) {
				selOption = 0;
				items[selOption] = true;
			} else {
				selOption = 1;
				items[selOption] = true;
			}

			for (int i = 0; i < lv.getCount(); i++) {
				lv.setItemChecked(i, items[i]);
			}

			lv.setItemChecked(3, false);
			lv.setItemChecked(selOption, true);
			break;

		/**
		 * send options
		 */
		case 1:

			// sendOption 1 checks row 1, otherwise row 0; row 2 is checked next. In single-choice
			// mode the last call wins, so only the selected row ends checked. items has three
			// slots, so the list must have at most three rows.
			items = new boolean[3];
			selOption = 0;

			lv = ((AlertDialog) dialog).getListView();
			lv.setClickable(true);

			if (sendOption != 1) {

				selOption = 0;
				items[selOption] = true;
			} else {
				selOption = 1;
				items[selOption] = true;
			}

			for (int i = 0; i < lv.getCount(); i++) {
				lv.setItemChecked(i, items[i]);
			}

			lv.setItemChecked(2, true);
			lv.setItemChecked(selOption, true);

		}

	}

	/**
	 * Rebuilds the menu on each open, labelling Cc and Bcc Hide or Add by visibility. Types 14 and
	 * 16 get directory search, Cc, Bcc, priority and quick messages; others get quick messages,
	 * Cc, Bcc, priority, attachments and, except 15 and 17, directory search. OWA contact search
	 * is added unless the protocol is 2.5. Each compose-type group builds this same set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		String ccLabel = "";

		EditText viewCc = (EditText) findViewById(R.id.txtComposeCc);
		
		EditText viewBcc = (EditText) findViewById(R.id.txtComposeBcc);
		
		String bccLabel = "";

		if (viewCc.getVisibility() == View.VISIBLE) {
			ccLabel = getString(R.string.mail_hide_cc);
		} else {
			ccLabel = getString(R.string.mail_add_cc);
		}
		
		if (viewBcc.getVisibility() == View.VISIBLE) {
			bccLabel = getString(R.string.mail_hide_bcc);
		} else {
			bccLabel = getString(R.string.mail_add_bcc);
		}

		short atype = account.getAccountType();
		
		switch (composeType) {

		case 0:
		case 1:
		case 2:
			if ((atype != 14) && (atype != 16)) {
				menu.add(Menu.NONE,
						2,
						Menu.NONE,
						R.string.mail_quick_msg).setIcon(
						R.drawable.ic_menu_add_quick_msg);

				menu.add(Menu.NONE,
						4,
						Menu.NONE,
						ccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE,
						9,
						Menu.NONE,
						bccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE, 5, Menu.NONE,
						R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);

				menu.add(Menu.NONE,
						6,
						Menu.NONE,
						R.string.mail_attachments)
						.setIcon(R.drawable.ic_menu_attachments);

				if ((atype != 17)
						&& (atype != 15)) {
					menu
							.add(
								Menu.NONE,
								8, 
								Menu.NONE, 
								R.string.search_corp_dir
							).setIcon(
								R.drawable.ic_menu_search
							);
				}

				if (!account.getProtocolVersion().equals(
						"2.5"))
				menu
						.add(
							Menu.NONE,
							10, 
							Menu.NONE,
							"Search OWA Contacts"
							).setIcon((android.R.drawable.ic_menu_search)
								);

			}
			else {
				menu
				.add(
					Menu.NONE,
					8, 
					Menu.NONE, 
					R.string.search_corp_dir
				).setIcon(
					R.drawable.ic_menu_search
				);

				menu.add(Menu.NONE,
						4,
						Menu.NONE,
						ccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE,
						9,
						Menu.NONE,
						bccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);
				
				menu.add(Menu.NONE,
						5,
						Menu.NONE,
						R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);

				menu.add(Menu.NONE, 2, Menu.NONE,
						R.string.mail_quick_msg).setIcon(
						R.drawable.ic_menu_add_quick_msg);

				
				if (!account.getProtocolVersion().equals(
						"2.5"))
				menu
						.add(
							Menu.NONE,
							10, 
							Menu.NONE,
							"Search OWA Contacts"
							).setIcon((android.R.drawable.ic_menu_search)
								);

		
			}
			break;

		case 3:
		case 4:
		case 5:
			if ((atype != 14) && (atype != 16)) {
				menu.add(Menu.NONE,
						2,
						Menu.NONE,
						R.string.mail_quick_msg).setIcon(
						R.drawable.ic_menu_add_quick_msg);

				menu.add(Menu.NONE,
						4,
						Menu.NONE,
						ccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE,
						9,
						Menu.NONE,
						bccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE, 5, Menu.NONE,
						R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);

				menu.add(Menu.NONE,
						6,
						Menu.NONE,
						R.string.mail_attachments)
						.setIcon(R.drawable.ic_menu_attachments);

				if ((atype != 17)
						&& (atype != 15)) {
					menu.add(Menu.NONE, 8,
							Menu.NONE, R.string.search_corp_dir)
							.setIcon(
									R.drawable.ic_menu_search);
				}

				if (!account.getProtocolVersion().equals(
						"2.5"))
				menu
						.add(
							Menu.NONE,
							10, 
							Menu.NONE,
							"Search OWA Contacts"
							).setIcon((android.R.drawable.ic_menu_search)
								);
				
				
			}
			else {
				menu
				.add(
					Menu.NONE,
					8, 
					Menu.NONE, 
					R.string.search_corp_dir
				).setIcon(
					R.drawable.ic_menu_search
				);

				menu.add(Menu.NONE,
						4,
						Menu.NONE,
						ccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE,
						9,
						Menu.NONE,
						bccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);
				
				menu.add(Menu.NONE,
						5,
						Menu.NONE,
						R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);

				menu.add(Menu.NONE, 2, Menu.NONE,
						R.string.mail_quick_msg).setIcon(
						R.drawable.ic_menu_add_quick_msg);
				
				if (!account.getProtocolVersion().equals(
						"2.5"))
				menu
						.add(
							Menu.NONE,
							10, 
							Menu.NONE,
							"Search OWA Contacts"
							).setIcon((android.R.drawable.ic_menu_search)
								);
		
			}
			
			break;
			
		case -1:
			if ((atype != 14) && (atype != 16)) {
				
				menu.add( 
						Menu.NONE,
						2, 
						Menu.NONE,
						R.string.mail_quick_msg
						).setIcon(
								R.drawable.ic_menu_add_quick_msg
				);
				
				menu.add(Menu.NONE,
						4,
						Menu.NONE,
						ccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE,
						9,
						Menu.NONE,
						bccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE,
						5,
						Menu.NONE,
						R.string.mail_priority
						).setIcon(
								R.drawable.ic_menu_priority
				);

				menu.add(Menu.NONE,
						6,
						Menu.NONE,
						R.string.mail_attachments
						).setIcon(
								R.drawable.ic_menu_attachments
				);

				if ((atype != 17)
						&& (atype != 15)) {
					menu.add(Menu.NONE, 8,
							Menu.NONE, R.string.search_corp_dir)
							.setIcon(R.drawable.ic_menu_search);
				}

				if (!account.getProtocolVersion().equals(
						"2.5"))
				menu
						.add(
							Menu.NONE,
							10, 
							Menu.NONE,
							"Search OWA Contacts"
							).setIcon((android.R.drawable.ic_menu_search)
								);
		
			}
			else {
				menu
				.add(
					Menu.NONE,
					8, 
					Menu.NONE, 
					R.string.search_corp_dir
				).setIcon(
					R.drawable.ic_menu_search
				);

				menu.add(Menu.NONE,
						4,
						Menu.NONE,
						ccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE,
						9,
						Menu.NONE,
						bccLabel).setIcon(R.drawable.ic_menu_add_cc_bcc);

				menu.add(Menu.NONE,
						5,
						Menu.NONE,
						R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);

				menu.add(Menu.NONE, 2, Menu.NONE,
						R.string.mail_quick_msg).setIcon(
						R.drawable.ic_menu_add_quick_msg);
				
				if (!account.getProtocolVersion().equals(
						"2.5"))
				menu
						.add(
							Menu.NONE,
							10, 
							Menu.NONE,
							"Search OWA Contacts"
							).setIcon((android.R.drawable.ic_menu_search)
								);
		
			}

		}

		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Receivers are registered on each resume; wipeReceiver is unregistered in onStop and
		// screenReceiver on Back, on a wipe, or in onDestroy.
		registerReceiver(wipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);

		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		// The PIN check runs only when onPause set paused and no child result cleared it since.
		if (EASSync.paused) {
			EASSync.paused = false;
			AccountDatabase accountDataBase = new AccountDatabase(this);
			Cursor qResults = null;

			try {
				
				qResults = accountDataBase.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());

				qResults.moveToFirst();

				String lastLogin = qResults.getString(qResults
						.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = qResults.getInt(qResults
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				
				int inactiveTime = qResults.getInt(qResults
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				
				String serverType = qResults.getString(qResults
						.getColumnIndexOrThrow("SERVER_TYPE"));

				long dif = 0;
				long timeCheck = 0;
				
				// A positive inactive time counts in minutes when SERVER_TYPE is 2.5 and in
				// seconds otherwise; without it, a rememberPin of 1, 3 or 5 counts minutes.
				// Example: inactiveTime 0 and rememberPin 3 give 180000 ms.
				if ( inactiveTime > 0 ) {
					if (serverType.equals( "2.5" )) {
						timeCheck = (inactiveTime * 60 * 1000);		// minutes
					}
					else {
						timeCheck = (inactiveTime * 1000);			// seconds
					}
				}
				else {
					if ( rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) {
						timeCheck = (rememberPin * 60 * 1000);		// minutes
					}
				}
				
				qResults.close();
				qResults = null;

				Calendar resumeTime = Calendar.getInstance();
				
				long currentTime = resumeTime.getTimeInMillis();
				
				dif = currentTime - lastPauseTime;

				// On a first resume the PIN is needed when a positive inactive time has elapsed,
				// or inactiveTime is -1 and a 1, 3 or 5 minute window has passed.
				if ( firstResume ) {
					
					firstResume = false;
					
					if ( 
							( inactiveTime > 0 && dif >= timeCheck ) 
							||
							( inactiveTime == -1 && dif >= timeCheck && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) ) 
					) {

						EASSync.pinRequired = true;

						// A deviceWipeState of -1 becomes 3 before the PIN screen; other states
						// are kept.
						if (EASSync.deviceWipeState == -1)
							EASSync.deviceWipeState = 3;
							
						EASSync.devicePasswordExpiration = 1;
						
						Intent pin = new Intent(this,
								PausePinEntry.class);

						// Request code 25 comes back to onActivityResult, which closes the screen
						// if a wipe happened.
						startActivityForResult(pin,
								25);

					}
				}
				else if (
						rememberPin == 0
						||
						
						(
								(rememberPin == 24) 
								&& !lastLogin.equals(
									String.valueOf( 
										resumeTime.get( Calendar.DAY_OF_MONTH )
									)
								) 
								
						)
						
						||
						
						(
								dif >= timeCheck && ( rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) 
						)
					) {

					// Reached when rememberPin is 0, when it is 24 and LAST_LOGIN differs from
					// today's day of month (e.g. "14" on the 15th), or when a 1, 3 or 5 minute
					// window has passed; inactiveTime plays no part here.
					EASSync.pinRequired = true;

					if (EASSync.deviceWipeState == -1)
						EASSync.deviceWipeState = 3;
						
					EASSync.devicePasswordExpiration = 1;
					
					Intent pin = new Intent(this,
							PausePinEntry.class);

					startActivityForResult(pin, 25 );

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed here only if reading failed before the normal close.
				if (qResults != null) {
					qResults.close();
				}
				accountDataBase.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			// Pairs with the register in onResume; the catch covers a stop without a prior
			// registration.
			unregisterReceiver(wipeReceiver);
		}
		catch (Exception e) {
			//okay if receiver was not registered
		}
		
	}

}
