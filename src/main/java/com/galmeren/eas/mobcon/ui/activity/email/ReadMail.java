package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.SyncHelper;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows one mail of the list (request 1; FOLDER, FOLDER_PATH and MAILID, the row index), of a
 * server folder (FOLDER tab_server) or of the search results (SEARCH_MAIL): its header and its
 * body, fetching the rest of a truncated body. Opening marks the mail read. From here the mail is
 * flagged, deleted, replied to or forwarded in ComposeEmail, an invitation is accepted, its
 * attachments are listed and the addresses of a mailto link are saved to the contacts.
 */
public class ReadMail extends Activity {

	/** The action the screen is left for: 1 reply all (accept for an invitation), 2 reply, 3 forward. */
	static int resultCode = 0;

	/** Mails marked read since the list last looked; the list resets them. */
	static int changeCount = 0;

	static boolean changed = false;

	/** Fetched bodies of mails that were already read, less those of the others. */
	static int fetchCounter = 0;

	/** Fetches asked for on this screen; from the second on, the fetch state is read from the mail. */
	static int viewCount = 0;

	/** Longest body (70 KB) that is fetched in full. */
	final int maxSize = 70 * 1024;

	Context context;

	Account account;

	MailItem mail;

	/** The mail as opened; a failed reload falls back to it. */
	MailItem originalMail;

	/** Row index of the mail in its list. */
	int position;

	/** "1" while the body is truncated on the device. */
	String sizeStatus = "";

	boolean hasAttachments = false;

	/** Attachments as name\x1Dsize\x1Dreference entries, each ended by \x1E. */
	String attachmentInfo = "";

	boolean meetingInvite = false;

	/** Minutes left until the invitation's meeting starts, and the start itself (0). */
	int now = 0;

	int deadline = 0;

	/** Set after a provisioning or sync-not-enabled error: the next request provisions first. */
	boolean syncDisabled = false;

	String errorTitle = "";

	String errorMessage = "";

	/** Contacts group new contacts join. */
	String groupId = Contacts.Groups.GROUP_MY_CONTACTS;

	AlertDialog dialog;

	ImageView flagView;

	BroadcastReceiver receiver = new ReadMailWipeReceiver(this);

	Handler uiHandler = new ReadMailHandler(this);

	Handler progressHandler = new ReadProgressHandler(this);

	private WebView bodyView;

	static void debug(final String message) {
		Log.d("ReadMail", String.valueOf(message));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readmail);
		context = this;
		resultCode = 0;
		viewCount = 0;
		Bundle extras = getIntent().getExtras();
		String folder = extras.getString("FOLDER");
		position = Integer.parseInt(extras.getString("MAILID"));
		((TextView) findViewById(R.id.lblReadFolder)).setText(extras.getString("FOLDER_PATH"));
		if ("tab_server".equals(folder)) {
			account = ServerFolder.account;
			mail = ServerFolder.cachedMails[position];
		} else if ("SEARCH_MAIL".equals(folder)) {
			account = EmailExpList.account;
			mail = SearchMailList.results[position];
		} else {
			account = EmailExpList.account;
			mail = EmailExpList.mailItems[position];
		}
		originalMail = mail;
		flagView = (ImageView) findViewById(R.id.imgReadFlag);
		bodyView = (WebView) findViewById(R.id.webReadBody);
		bodyView.setWebViewClient(new MailtoWebViewClient(this));
		Button details = (Button) findViewById(R.id.btnReadDetails);
		details.setTag(0);
		details.setOnClickListener(new DetailsToggleListener(this, (LinearLayout) findViewById(R.id.lnrLayoutSubject),
				details, (LinearLayout) findViewById(R.id.lnrLayoutTo), (LinearLayout) findViewById(R.id.lnrLayoutCc),
				(LinearLayout) findViewById(R.id.lnrLayoutDate)));
		findViewById(R.id.btnReadReply).setOnClickListener(new ReplyClickListener(this));
		findViewById(R.id.btnReadReplyAll).setOnClickListener(new ReplyAllClickListener(this));
		findViewById(R.id.btnReadForward).setOnClickListener(new ForwardClickListener(this));
		findViewById(R.id.bfetchmore).setOnClickListener(new SizeCheckClickListener(this));
		meetingInvite = "IPM.Schedule.Meeting.Request".equals(mail.getMessageClass());
		if (meetingInvite) {
			((Button) findViewById(R.id.btnReadReplyAll)).setText(R.string.accept_label);
			try {
				now = (int) ((MailOps.parseTimestamp(mail.getStartTime()) - System.currentTimeMillis()) / 60000L);
			} catch (Exception e) {
				now = 1;
			}
		}
		attachmentInfo = mail.getAttachmentDetails() == null ? "" : mail.getAttachmentDetails();
		hasAttachments = attachmentInfo.trim().length() > 0;
		sizeStatus = String.valueOf(mail.getTruncated()).trim();
		readStoredBody();
		if ("0".equals(String.valueOf(mail.getReadFlag()).trim())) {
			MailOps.toggleReadStatus(this, mail);
			if ("tab_inbox".equals(folder)) {
				PingService.unreadCount--;
			}
			changeCount++;
			changed = true;
		}
		loadMail(mail.getMailId());
	}

	/** Takes a body fetched earlier (BODY_MORE) from the store. */
	private void readStoredBody() {
		EmailDatabase emailDb = new EmailDatabase(this);
		try {
			Cursor cursor = emailDb.selectByEquals("DB_EAS_EMAIL" + HashUtil.hashOf(account.getEmail()), "MAILID",
					mail.getMailId());
			if (cursor.moveToFirst()) {
				String more = cursor.getString(cursor.getColumnIndexOrThrow("BODY_MORE"));
				if (more != null && more.length() > 0) {
					mail.setFetchedBody(more);
					sizeStatus = "0";
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
	}

	/** Shows the mail with this id: its header, flag and body (the fetched one when there is one). */
	void loadMail(final String mailId) {
		if (mail == null || !String.valueOf(mail.getMailId()).equals(mailId)) {
			return;
		}
		((TextView) findViewById(R.id.txtReadFrom)).setText(mail.getFrom());
		((TextView) findViewById(R.id.txtReadTo)).setText(getString(R.string.mail_to) + ": " + mail.getTo());
		((TextView) findViewById(R.id.txtReadCc)).setText("Cc: " + mail.getCc());
		((TextView) findViewById(R.id.txtReadDate)).setText(
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(mail.getDate())));
		((TextView) findViewById(R.id.txtReadSubject)).setText(mail.getSubject());
		if (mail.getFlag() == 2 || mail.getFlag() == 1) {
			flagView.setImageResource(mail.getFlag() == 2 ? R.drawable.flag : R.drawable.flag_complete);
			flagView.setVisibility(View.VISIBLE);
		} else {
			flagView.setVisibility(View.GONE);
		}
		String body = mail.getFetchedBody() != null && mail.getFetchedBody().length() > 0 ? mail.getFetchedBody()
				: mail.getBody();
		bodyView.loadDataWithBaseURL(null, body == null ? "" : body, "text/html", "utf-8", null);
		findViewById(R.id.bfetchmore).setVisibility("1".equals(sizeStatus) ? View.VISIBLE : View.GONE);
	}

	/** Fetches the rest of the body behind the progress screen (the fetch more button). */
	void sendMail() {
		viewCount++;
		Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_more_body));
		startActivityForResult(progress, 9);
		new AttachmentSizeThread(this).start();
	}

	/** Fetches the body again behind the progress screen after an error that asked for provisioning. */
	void reloadMail() {
		new FetchMoreTask(this).execute();
	}

	void fetchBody() {
		new LoadMailThread(this).start();
	}

	void fetchBodyInBackground() {
		loadMail(this);
	}

	/**
	 * Fetches the whole body (ItemOperations, or Sync on 2.5), keeps it as the mail's BODY_MORE
	 * and posts 2 to the screen, or 3 with errMsg.
	 */
	static void loadMail(final ReadMail r) {
		Message message = new Message();
		try {
			SyncHelper.initialize(r.getApplication(), r.account.getEmail());
			if (r.syncDisabled) {
				r.syncDisabled = false;
				SyncHelper.provision(r.account, r.progressHandler);
			}
			String collectionId = r.mail.getCollectionId();
			if (collectionId == null || collectionId.length() == 0) {
				collectionId = ServerFolder.currentFolderId;
			}
			MailItem fetched = SyncManager.fetchItem(r.context, r.account, collectionId, r.mail.getServerId(),
					String.valueOf(r.mail.getType()), "2");
			if (fetched != null) {
				r.mail.setFetchedBody(fetched.getBody());
				r.mail.setStatus("0");
				r.mail.setTruncated("0");
				r.sizeStatus = "0";
				EmailDatabase emailDb = new EmailDatabase(r.context);
				try {
					emailDb.updateWhereInTransaction("MAILID", r.mail.getMailId(),
							"DB_EAS_EMAIL" + HashUtil.hashOf(r.account.getEmail()),
							new String[] { "BODY_MORE", "TRUNCATED" }, new String[] { fetched.getBody(), "0" });
				} finally {
					emailDb.close();
				}
			}
			message.what = 2;
		} catch (Exception e) {
			r.finishActivity(9);
			Bundle data = new Bundle();
			data.putString("errMsg", String.valueOf(e.getMessage()));
			message.setData(data);
			message.what = 3;
		}
		r.uiHandler.sendMessage(message);
	}

	/** Goes on with the chosen action: answers an invitation, otherwise opens the reply. */
	void continueAfterError() {
		if (meetingInvite) {
			Intent progress = new Intent(this, ProgressView.class);
			progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.replying_metting_inv));
			startActivityForResult(progress, 9);
			new BackgroundThread(this).start();
		} else {
			finishWithResult(this);
		}
	}

	/** Sends the meeting response of resultCode; posts 119 when done, or 0 with errMsg. */
	static void backgroundWork(final ReadMail r) {
		Message message = new Message();
		try {
			SyncHelper.initialize(r.getApplication(), r.account.getEmail());
			if (r.syncDisabled) {
				r.syncDisabled = false;
				SyncHelper.provision(r.account, r.progressHandler);
			}
			SyncManager.respondMeeting(r.context, r.account, resultCode, r.mail,
					MailOps.getSaveSentMessages(r.context, r.account.getEmail()));
			message.what = 119;
		} catch (Exception e) {
			r.finishActivity(9);
			Bundle data = new Bundle();
			data.putString("errMsg", String.valueOf(e.getMessage()));
			message.setData(data);
			message.what = 0;
		}
		r.uiHandler.sendMessage(message);
	}

	/**
	 * Opens ComposeEmail for resultCode (reply, reply all or forward of this row) in place of this
	 * screen; its result goes to the list.
	 */
	static void finishWithResult(final ReadMail r) {
		Intent compose = new Intent(r, ComposeEmail.class);
		compose.putExtra("COMPOSE_TYPE", resultCode == 2 ? 0 : resultCode == 3 ? 2 : 1);
		compose.putExtra("MAILID", String.valueOf(r.position));
		compose.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		r.startActivity(compose);
		r.finish();
	}

	void showAlert(final String message, final String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok_button, new MailNoOpClickListener(this)).create().show();
	}

	void showErrorDialog(final String message, final String title) {
		errorMessage = message;
		errorTitle = title;
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok_button, new ExitDialogListener(this)).create().show();
	}

	void closeDialogs() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	void saveNewContact(final String url) {
		askContactName(true, url);
	}

	void updateExistingContact(final String url) {
		askContactName(false, url);
	}

	/** Asks the name under which the address of the mailto url is saved. */
	private void askContactName(final boolean newContact, final String url) {
		EditText name = new EditText(this);
		name.setId(R.id.password_edit);
		new AlertDialog.Builder(this).setTitle(R.string.menu_save_email_ids).setMessage(R.string.contact_name)
				.setView(name).setPositiveButton(R.string.ok_button, new SaveContactListener(this, newContact,
						url.substring(7).split("\\?")[0]))
				.setNegativeButton(R.string.cancel_button, new DismissClickListener(this)).create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, 1, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
		if (!"2.5".equals(account.getProtocolVersion())) {
			menu.add(0, 2, 0, R.string.menu_flag).setIcon(R.drawable.ic_menu_set_flag);
		}
		if (hasAttachments) {
			menu.add(0, 3, 0, R.string.mail_attachments).setIcon(R.drawable.ic_menu_attachments);
		}
		menu.add(0, 4, 0, R.string.menu_save_email_ids);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			new AlertDialog.Builder(this).setTitle(R.string.menu_delete).setMessage(R.string.delete_warning)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok_button, new ReadMailFinishListener(this))
					.setNegativeButton(R.string.cancel_button, new CancelClickListener(this)).create().show();
			return true;
		case 2:
			int checked = mail.getFlag() == 2 ? 0 : mail.getFlag() == 1 ? 1 : 2;
			new AlertDialog.Builder(this).setTitle(R.string.menu_flag)
					.setSingleChoiceItems(R.array.flag, checked, new FlagChoiceListener(this))
					.setPositiveButton(R.string.ok_button, new FlagUpdateListener(this))
					.setNegativeButton(R.string.cancel_button, new CancelClickListener(this)).create().show();
			return true;
		case 3:
			Intent attachments = new Intent(this, EmailAttachments.class);
			attachments.putExtra("MAILID", mail.getMailId());
			attachments.putExtra("ATT_DETAILS", attachmentInfo);
			startActivity(attachments);
			return true;
		case 4:
			String from = String.valueOf(mail.getFrom());
			if (from.indexOf('<') >= 0 && from.indexOf('>') > from.indexOf('<')) {
				from = from.substring(from.indexOf('<') + 1, from.indexOf('>'));
			}
			new MailtoWebViewClient(this).shouldOverrideUrlLoading(bodyView, "mailto:" + from.trim());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
