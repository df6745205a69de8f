/*
 * Shows one mail account's messages in an expandable list of five folder groups: 0 inbox, paged
 * 100 at a time from the PingService.inboxMails cache, 1 drafts, 2 outbox, 3 deleted items and 4
 * archive. Much of the state is static, so helper classes, loader threads and later instances
 * share it until the back key clears it. Expanding a group sets expandedGroup and starts a loader,
 * and selectedIndex and checkedPositions index into mailItems for each mail action. Menus dispatch
 * literal item ids to compose, read, search and folder screens, and onActivityResult reloads by
 * request code. Lifecycle callbacks add PIN re-entry, receivers, sync wake locks, account
 * switching and trial checks.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.conemail.activity.MessageList;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.PurchaseDao;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.BillingManager;
import com.galmeren.eas.mobcon.ui.activity.BillingRequest;
import com.galmeren.eas.mobcon.ui.activity.BillingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync.FolderEntry;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync.MailSyncParser;
import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as its own click, touch and spinner listener: the bottom buttons go through onTouch, the
 * refresh and compose image buttons through onClick, and the account spinner through
 * onItemSelected.
 */
public class EmailExpList extends ExpandableListActivity implements
	View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener {

    /**
     * Layout inflater set in onCreate and cleared by the back key.
     */
    LayoutInflater inflater;
 

    /**
     * Account of HashUtil.defaultKey, shared by all instances and helpers; setting it to null
     * makes loadFolderMails, onPrepareOptionsMenu and onResume read it again through loadAccount.
     */
    static Account account = null;

    /**
     * Created in onCreate only when null, so one adapter outlives a recreated activity; the back
     * key nulls it so the next launch builds a fresh one.
     */
    static FolderListAdapter folderAdapter = null;

    /**
     * Position of the open group, or -1 when none is open; onGroupExpand sets it and
     * onGroupCollapse resets it, and reloadGroup does nothing while it is -1.
     */
    static int expandedGroup = -1;

    /**
     * Key of the folder shown, such as tab_inbox or tab_personal_drafts; it becomes tab_server
     * while a server-folder screen is open and decides which actions the menus offer.
     */
    public static String currentFolder = "";
    /**
     * Group last emptied for a reload; the delete key and the options menu read its child count to
     * see whether the open folder has mails.
     */
    public static FolderGroup currentGroup = null;
    
    /**
     * Child position of the last tapped row; the draft and outbox edit results use it to index
     * mailItems.
     */
    private static int selectedPosition = -1;

    /**
     * Id from the context-menu info of the last long-pressed row; the delete-all context item maps
     * 1, 2 and 4 to the drafts, outbox and archive folders.
     */
    private static int contextGroupId = -1;

    /**
     * Mails of the open group in display order; for the inbox only the current page of
     * PingService.inboxMails, so row positions, selectedIndex and checked positions all index this
     * array rather than the whole cache.
     */
    static MailItem mailItems[] = null;

    /**
     * Folder entries handed to the server-folder screen; filled just before that screen is
     * started.
     */
    static FolderEntry[] serverFolders = null;

   
    public static boolean loaded = false;

    /**
     * Display size in pixels, read in onCreate.
     */
    public static int screenWidth = 0;

    public static int screenHeight = 0;

    /**
     * Inbox page, starting at 1; each page holds 100 mails, loadFolderMails slices pages 1 to 5,
     * and any other value shows the whole list.
     */
    public static int pageNumber = 1;

    /**
     * Set when the activity was started with ACTION PING; the back key then also drops the inbox
     * cache, and onStart registers billing again.
     */
    private static boolean launchedFromPing = false;

    /**
     * EMAIL_THEME setting; 1 selects the drawable background, any other value a plain colour.
     */
    static short emailTheme = 0;

    /**
     * Server ids of the checked mails gathered for a move; any exception in onActivityResult
     * clears them.
     */
    static String[] selectedServerIds = null;

    /**
     * Set when a PING intent names an account other than the current default, so the next onResume
     * rebuilds the spinner and reloads the account.
     */
    private static boolean accountChanged = false;

    /**
     * Set to 1 when loadPurchases finds the con_2012 product.
     */
    static short purchasedLevel = -1;

    /**
     * Checked row positions stored as decimal strings, e.g. "3" for mailItems[3]; while non-empty
     * the options menu switches to the bulk apply, cancel and move items.
     */
    static HashSet<String> checkedPositions = new HashSet<String>();

    private static String pendingKey = null;

    /**
     * Set by checkTrialPeriod when the trial record was just created or its day count changed;
     * showLicenseWarnings reads it.
     */
    static boolean purchaseCheckNeeded = false;

    /**
     * Billing callback handler, created only for PING launches and registered with BillingManager.
     */
    private BillingResultHandler billingHandler;

    BillingService billingService;

    /**
     * Opened on demand by loadPurchases and closed again there before it returns.
     */
    BillingRequest billingRequest;

    /**
     * isFinishing() as recorded in onPause; onDestroy marks the session inactive only when this
     * was false.
     */
    private boolean wasFinishing;

    /**
     * Set by checkTrialPeriod once 13 or more whole days have passed since the trial start.
     */
    static boolean trialWarning = false;

    /**
     * Main-thread handler created only for PING launches; loadPurchases posts its result only when
     * this is set.
     */
    Handler uiHandler;

    /**
     * Context passed to refresh, kept for the static update handler that receives its message.
     */
    private static Context pendingContext = null;

    /**
     * Static so the static refresh method can reach it without an instance.
     */
    private static Handler pingUpdateHandler = new PingUpdateHandler();

    /**
     * Created in onCreate; loadFolderMails sends it 101 before loading and 0 after, and the sync
     * starters send 100 when a sync cannot run.
     */
    SyncMessageHandler syncMessageHandler;

    private Intent launchIntent;

    /**
     * Partial wake lock held while a sync request is queued; released on pause and when a sync
     * cannot start.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Menu.FIRST is 1, so this equals the literal item id 1 that both menus use for reply.
     */
    private final int menuReply = Menu.FIRST;

    private final int menuReplyAll = Menu.FIRST + 1;

    private final int menuForward = Menu.FIRST + 2;

    private final int menuDelete = Menu.FIRST + 3;

    private final int menuMarkUnread = Menu.FIRST + 4;

    private final int menuCopyArchive = Menu.FIRST + 5;

    private final int menuAction8 = Menu.FIRST + 7;

    private final int menuAction9 = Menu.FIRST + 8;

    private final int menuSend = Menu.FIRST + 9;

    private final int menuAction11 = Menu.FIRST + 10;

    private final int menuResend = Menu.FIRST + 11;

    private final int menuUndelete = Menu.FIRST + 12;

    private final int menuAction14 = Menu.FIRST + 13;

    private final int menuDeleteAll = Menu.FIRST + 14;

    private final int menuFlag = Menu.FIRST + 15;

    private final int menuAction17 = Menu.FIRST + 16;

    private final int menuRefresh = Menu.FIRST + 17;

    private final int menuSort = Menu.FIRST + 18;

    private final int menuServerFolder = Menu.FIRST + 19;

    private final int menuCompose = Menu.FIRST + 20;

    private final int menuUndeleteAll = Menu.FIRST + 21;

    /**
     * Equals 27, the item id the menus use for searching subfolders of the inbox.
     */
    private final int menuSearchSubfolder = Menu.FIRST + 26;
    
    /**
     * Values 31 to 34 are the option ids for drafts, outbox, archive and deleted; 33 opens group 4
     * and 34 opens group 3.
     */
    private final int menuDrafts = Menu.FIRST + 30;
    private final int menuOutbox = Menu.FIRST + 31;    
    private final int menuArchive = Menu.FIRST + 32;   
    private final int menuDeleted = Menu.FIRST + 33;   
    
    /**
     * Values 41 to 43 are the bulk items: apply to checked rows, cancel the checks, and move the
     * checked mails.
     */
    private final int menuBulkDelete = Menu.FIRST + 40; 
    private final int menuBulkCancel = Menu.FIRST + 41;
    private final int menuBulkMove = Menu.FIRST + 42;
    
    /**
     * List view of this activity; the back key sets it to null.
     */
    ExpandableListView expandableList = null;

    /**
     * True while code expands the inbox itself, which tells onGroupExpand not to start a loader
     * thread; the caller then loads or refreshes as it needs.
     */
    private boolean expanding = false;

    /**
     * Request codes 2 to 7 match the literals passed to startActivityForResult for reply, reply
     * all, forward, draft edit, outbox edit and compose; onActivityResult switches on the same
     * numbers.
     */
    private final int requestReply = 2;

    private final int requestReplyAll = 3;

    private final int requestForward = 4;

    private final int requestDraftEdit = 5;

    private final int requestOutboxEdit = 6;

    private final int requestCompose = 7;

    /**
     * Request code of the server-folder screen; its result reloads the open group.
     */
    private final int requestServerFolder = 8;

    /**
     * Request code of the search screen; its result reloads the open group.
     */
    private final int requestSearch = 23;

    /**
     * Values 24 to 26 are the menu ids for next page, previous page and go to page.
     */
    private final int pageNext = 24;

    private final int pagePrevious = 25;

    private final int pageGoto = 26;
    
    private final int requestSend = 10;

    // constants
    private final int timeoutMillis = 10000;

    /**
     * Extra key under which the row position of a mail is passed to read and compose screens.
     */
    private final String mailIdKey = "MAILID";

    /**
     * The activity itself, kept for dialog builders and helpers that need a context.
     */
    final Context context = this;

    private Context fallbackContext = null;

    /**
     * Index into mailItems of the mail an action applies to; set from a tapped row, a long-pressed
     * child or the list selection.
     */
    long selectedIndex = 0;

    /**
     * Set after a sync result reports provisioning required or synchronization not enabled; the
     * next sync start then initializes and provisions once and clears it.
     */
    boolean needsSetup = false;

    /**
     * Error text of the last sync attempt; onActivityResult compares it with exact strings to
     * choose between an error dialog and a retry.
     */
    String statusMessage = "";

    /**
     * Set when a sync could not start; the sync result clears it and then shows the error or
     * retries.
     */
    boolean syncFailed = false;

    private final String openParen = " (";

    private final String closeParen = ")";

    private final String slash = "/";

    /**
     * Set after a failed send moved the mail to the outbox; the error dialog's OK then reloads the
     * list.
     */
    boolean reloadRequested = false;

    boolean syncRunning = false;

    /**
     * Count of the folder group whose title was drawn last.
     */
    int itemCount = 0;

    /**
     * Makes the next inbox load read mails from the database instead of the cache; loadFolderMails
     * clears it.
     */
    boolean refreshRequested = false;

    /**
     * True while the spinner switches accounts so the next inbox load reads mails afresh; pause,
     * resume and restart clear it.
     */
    boolean accountSwitching = false;

    /**
     * Exclusive end index, in PingService.inboxMails, of the inbox page shown.
     */
    private int pageEnd = 0;

    /**
     * Number of mails in the whole inbox cache; the menus offer Next only while mails remain past
     * the current page.
     */
    int totalMails = 0;

    /**
     * Row after the mail just acted on, or -1; set before reloads and cleared when a group
     * expands.
     */
    long nextPosition = -1L;

    /**
     * Time of the last pause in milliseconds; onResume measures inactivity from it.
     */
    private long pausedAtMillis = 0;

    private long lastTimeMillis = 0;

    /**
     * Read and cleared by onResume to apply only the inactivity rules after the screen went off;
     * checkPinTimeout also clears it.
     */
    boolean screenOff = false;

    private String productId = "con_2012";

    private SyncController syncController = null;

    /**
     * 0 lets the next touch on a bottom button act; reset on pause, resume and when the window
     * regains focus.
     */
    private int touchCount = 0;

    private final String actionMove = "ACTION.MOVE";

    private long lastSelectedId = 0;

    Set productIds = new HashSet();

    /**
     * Receives sync results; each sync request built here carries it.
     */
    SyncRestartHandler syncRestartHandler = new SyncRestartHandler(this);

    /**
     * Whole days since the trial start date, or -1 before checkTrialPeriod has read one.
     */
    int daysSinceStart = -1;

    /**
     * Spinner listing the stored accounts; accountIndex is the row of the default account and
     * selectedEmail the stored string of the chosen row.
     */
    Spinner accountSpinner = null;

    protected int accountIndex;

    protected String selectedEmail;

    private ViewItemAdapter viewAdapter;

    /**
     * Listens for screen off and on; registered again on each resume.
     */
    BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    /**
     * Listens for the remote wipe broadcast; registered on each resume.
     */
    BroadcastReceiver wipeReceiver = new ExpListReceiver(this);

    /**
     * Receives message 13 or 14 from showLicenseWarnings.
     */
    Handler licenseHandler = new EmailExpHandler(this);

    public Handler refreshHandler = new SyncResultHandler(this);

    /**
     * Given to SyncHelper.provision for its progress messages.
     */
    Handler progressForwardHandler = new ProgressForwardHandler(this);

    /**
     * Number of 100-mail pages needed, rounded up: 250 mails give 2 full pages plus a remainder of
     * 50, so 3; exactly 200 gives 2, and 0 gives 0.
     */
    public static int pageCountFor(int totalItems) {
	int pages = totalItems / 100;
	int remainder = totalItems % 100;
	if (remainder > 0) {
	    pages++;
	}
	return pages;
    }

    /**
     * Builds a warning dialog with OK and a learn-more button that opens the help address; it
     * cannot be cancelled and its key events go to BlockKeyListener3.
     */
    private Dialog buildHelpDialog(int titleResId, int messageResId) {
	String helpUrl = this.getString(R.string.help_url);
	// Placeholders take the lower-case language and country of the default locale, so a locale
	// with language en and country US gives en and us.
	if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
	    Locale locale = Locale.getDefault();
	    String lang = locale.getLanguage().toLowerCase();
	    String region = locale.getCountry().toLowerCase();
	    helpUrl = helpUrl.replace("%lang%", lang).replace("%region%", region);
	}

	Uri helpUri = Uri.parse(helpUrl);

	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
	dialogBuilder.setTitle(titleResId).setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(messageResId).setCancelable(false)
		.setPositiveButton(android.R.string.ok, null)
		.setNegativeButton(R.string.learn_more, new ViewUriListener(this, helpUri));

	dialogBuilder.setOnKeyListener(new BlockKeyListener3(this));

	return dialogBuilder.create();
    }

    /**
     * Starts the list at the inbox with an empty cache; expandedGroup -1 makes onCreate expand the
     * inbox, which loads mails afresh.
     */
    public static void launch(Context context) {
	currentFolder = "tab_inbox";
	Intent i = new Intent(context, EmailExpList.class);
	PingService.inboxMails = null;
	EmailExpList.expandedGroup = -1;
	context.startActivity(i);
    }

    /**
     * Empties the open group and starts InboxLoadThread with the given value, which the move
     * result passes as a server id. An out-of-range group index, as when no group is open, skips
     * only the emptying; a null adapter skips the load too.
     */
    private synchronized void loadInbox(String time) {
	try {
	   
	    try {
		FolderGroup group = ((FolderGroup) EmailExpList.folderAdapter.groups.get(expandedGroup));
		group.showEmptyMessage = false;
		currentGroup = group;
		group.children.clear();
		EmailExpList.folderAdapter.notifyDataSetChanged();
	    } catch (IndexOutOfBoundsException e) {
	    }

	    // Lets the coming load show its alerts.
	    EASSync.suppressAlerts = false;
	    (new InboxLoadThread(this,time)).start();

	} catch (NullPointerException ne) {
	}
    }

    /**
     * Checks To, Cc and Bcc in turn. Entries are split on commas and passed untrimmed, and the
     * first invalid one shows the address warning and returns false. split drops trailing empty
     * parts, so "A," checks one entry while ",A" checks an empty first entry. When all three
     * fields are empty a no-recipient alert is shown and false returned; otherwise the result is
     * true.
     */
    private boolean validateRecipients(MailItem mailItem) {
	boolean isValid = false;
	boolean hasRecipients = false;

	String toAddress = mailItem.getTo().trim();
	String[] toAddresses = toAddress.split(",");

	if (toAddress.length() > 0) {
	    for (int i = 0; i < toAddresses.length; i++) {
		if (MailOps.isValidEmail(toAddresses[i]) == false) {
		    showAddressWarning();
		    return isValid;
		}
		hasRecipients = true;
	    }
	}

	String ccAddress = mailItem.getCc().trim();
	String[] ccAddresses = ccAddress.split(",");

	if (ccAddress.length() > 0) {
	    for (int i = 0; i < ccAddresses.length; i++) {
		if (!MailOps.isValidEmail(ccAddresses[i])) {
		    showAddressWarning();
		    return isValid;
		}
		hasRecipients = true;
	    }
	}

	String bccAddress = mailItem.getBcc().trim();
	String[] bccAddresses = bccAddress.split(",");

	if (bccAddress.length() > 0) {
	    for (int i = 0; i < bccAddresses.length; i++) {
		if (MailOps.isValidEmail(bccAddresses[i]) == false) {
		    showAddressWarning();
		    return isValid;
		}
		hasRecipients = true;
	    }
	}

	if (!hasRecipients) {
	    AlertDialog.Builder recipientAlert = new AlertDialog.Builder(context);
	    recipientAlert.setTitle(R.string.comp_mail).setIcon(android.R.drawable.ic_dialog_alert)
		    .setMessage(R.string.address_warning).setPositiveButton(android.R.string.ok, null);
	    recipientAlert.create().show();
	} else {
	    isValid = true;
	}

	return isValid;
    }

    /**
     * Static access to the recipient check for helper classes.
     */
    static boolean checkRecipients(EmailExpList list, MailItem mailItem) {
	return list.validateRecipients(mailItem);
    }

    /**
     * Goes back to inbox page 1 and asks the static handler, through message 0, to update the
     * list; the context is left for that handler.
     */
    public static void refresh(Context context) {
	pageNumber = 1;

	pendingContext = context;

	pingUpdateHandler.sendEmptyMessage(0);
    }

    /**
     * Flips the check of one row and returns true when the row became checked, false when it was
     * unchecked: toggling 3 twice gives true, then false. A null set, as the back key leaves it,
     * is created first.
     */
    static final boolean toggleChecked(int position) {

	boolean reload = false;

	if (checkedPositions == null) {
	    checkedPositions = new HashSet<String>();
	}

	String checkIndex = position + "";

	if (!checkedPositions.add(checkIndex)) {
	    checkedPositions.remove(checkIndex);
	} else {
	    reload = true;
	}

	return reload;
    }

    static final boolean hasCheckedItems() {
	return (checkedPositions != null && checkedPositions.size() > 0);
    }

    /**
     * With rows checked, a mail counts as selected only when its row is checked; otherwise every
     * mail of the open folder does.
     */
    final boolean isMailSelected(MailItem mail) {
	if (!hasCheckedItems()) {
	    return true;
	}
	// Compares by reference, so only objects taken from mailItems match; a mail missing from it
	// counts as unselected.
	for (int i = 0; i < mailItems.length; i++) {
	    if (mailItems[i] == mail) {
		return checkedPositions.contains(String.valueOf(i));
	    }
	}
	return false;
    }

    static void onListUpdated() {
    }

    static void clearSelectedServerIds() {
	selectedServerIds = null;
    }

    /**
     * Fills the account spinner from the accounts list. Each row view keeps the full stored string
     * as its tag and shows only the part before char 31; accountIndex becomes the row whose string
     * equals HashUtil.defaultKey, case ignored. Read errors are logged and keep the rows read so
     * far.
     */
    private void loadAccountSpinner() {
	Cursor result = null;
	accountSpinner = (Spinner) findViewById(R.id.Spinner01);
	accountSpinner.setVisibility(View.VISIBLE);
	// Spinner width is the screen width minus 160 pixels.
	accountSpinner.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - 160;

	ArrayList<View> viewsArray = new ArrayList<View>();
	AccountsListDatabase accountsListDB = new AccountsListDatabase(getApplicationContext());
	String col[] = { "EMAIL", "ISDEFAULT" };
	try {
	    result = accountsListDB.queryWithArgs("DB_EAS_ACCOUNTSLIST", col);
	    LayoutInflater inflater = getLayoutInflater();
	    if (result.moveToFirst()) {
		int count = 0;
		do {
		    View v1 = new View(this);
		    v1 = inflater.inflate(R.layout.spinnerentry, null);
		    final TextView tv = (TextView) v1.findViewById(R.id.accnameTv);
		    String email = result.getString(result.getColumnIndex("EMAIL"));
		    // char 31 separates the shown address from the id of an account of the other mail client
		    int pos = email.indexOf(31);
		    v1.setTag(email);

		    if (email.equalsIgnoreCase(HashUtil.defaultKey)) {
			this.accountIndex = count;
		    }

		    // A separator at position 0 leaves the text whole; only a positive position cuts it.
		    if (pos > 0) {
			email = email.substring(0, pos);
		    }
		    tv.setText(email);
		    viewsArray.add(v1);
		    count++;
		} while (result.moveToNext());
	    }
	} catch (Exception exception) {
	    exception.printStackTrace();
	} finally {
	    if (result != null) {
		result.close();
	    }
	    accountsListDB.close();
	}

	AccountsSpinAdapter accountsAdapter = new AccountsSpinAdapter(this, this, viewsArray);
	accountsAdapter.setDropDownViewResource(R.layout.spinnerentry);
	accountSpinner.setAdapter(accountsAdapter);
	new AccountSpinnerListener(this, this, viewAdapter);
	// Selection changes go to onItemSelected, which ignores the row matching HashUtil.defaultKey,
	// so selecting accountIndex here does not switch accounts.
	accountSpinner.setOnItemSelectedListener(this);
	this.selectedEmail = HashUtil.defaultKey;
	accountSpinner.setSelection(this.accountIndex);

    }

    static void resetNextPosition(EmailExpList list) {
	list.nextPosition = -1L;
    }

    /**
     * Replaces account with a new object filled from the first row of the account table of the
     * current key hash. The field is replaced before the read, so on any failure the error is
     * logged and account keeps whatever fields were set before it.
     */
    final void loadAccount() {
	AccountDatabase accountDB = new AccountDatabase(getApplicationContext());
	try {
	    account = new Account();
	    Context context = this.context;
	    Cursor rs = accountDB.selectAll("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
	    rs.moveToFirst();
	    account.setServerName(rs.getString(rs.getColumnIndexOrThrow("SERVER_NAME")));
	    account.setSsl(rs.getInt(rs.getColumnIndexOrThrow("SSL")));
	    account.setUsername(rs.getString(rs.getColumnIndexOrThrow("USERNAME")));
	    account.setPassword(rs.getString(rs.getColumnIndexOrThrow("PASSWORD")));
	    account.setDomain(rs.getString(rs.getColumnIndexOrThrow("DOMAIN")));
	    account.setServerType(rs.getString(rs.getColumnIndexOrThrow("SERVER_TYPE")));
	    account.setEmail(rs.getString(rs.getColumnIndexOrThrow("EMAIL")));
	    account.setPolicy(rs.getString(rs.getColumnIndexOrThrow("POLICY")));
	    account.setSignature(rs.getString(rs.getColumnIndexOrThrow("SIGNATURE")));
	    account.setIgnoreSsl(rs.getInt(rs.getColumnIndexOrThrow("IGNORE_SSL")));
	    account.setAttachmentsEnabled(rs.getInt(rs.getColumnIndexOrThrow("ATT_ENABLED")));
	    account.setPin(rs.getString(rs.getColumnIndexOrThrow("PIN")));
	    account.setConfirmPin(rs.getString(rs.getColumnIndexOrThrow("CONFIRM_PIN")));
	    account.setAccountType(rs.getShort(rs.getColumnIndexOrThrow("ACCOUNT_TYPE")));

	    rs.close();
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    accountDB.close();
	}
    }

    /**
     * Asks before deleting the mail at selectedIndex. The mail and folder are captured now, so the
     * OK handler acts on them even if the selection changes while the dialog is open.
     */
    private void confirmDelete() {

	String currFolder = EmailExpList.currentFolder;

	long selectedIndex = this.selectedIndex;
	// Remembers the row after the deleted one, e.g. index 2 of 5 gives 3; when selectedIndex
	// already equals the array length it stays there.
	if (mailItems.length == this.selectedIndex) {
	    this.nextPosition = this.selectedIndex;
	} else {
	    this.nextPosition = this.selectedIndex + 1;
	}
	final MailItem mail = mailItems[(int) selectedIndex];

	AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
	confirmDialog.setTitle(R.string.menu_delete).setMessage(R.string.delete_warning)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new TabActionListener(this, currFolder, mail))
		.setNegativeButton(R.string.cancel_button, null).create().show();
    }

    /**
     * Shows the progress screen first, with request code 9 and its button disabled, then sends in
     * a background thread.
     */
    private void sendAllMail() {

	Intent progress = new Intent(this, ProgressView.class);
	progress.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.msg_sending_mail));
	progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	this.startActivityForResult(progress, 9);

	(new SendMailThread(this)).start();
    }

    static void clearAccountSwitching(EmailExpList list) {
	list.accountSwitching = false;
    }

    /**
     * Sends the selected mail only when its recipients pass validateRecipients; otherwise the
     * warning shown there is all that happens.
     */
    private void validateAndSendMail() {
	MailItem mailItem = mailItems[(int) selectedIndex];

	boolean valid = validateRecipients(mailItem);

	if (valid) {
	    sendSingleMail();
	}
    }

    /**
     * The thread gets the row index, so it finds the mail by position in mailItems.
     */
    final void sendSingleMail() {

	Intent progress = new Intent(this, ProgressView.class);
	progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	progress.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.msg_sending_mail));
	this.startActivityForResult(progress, 9);
	(new SendSingleMailThread(this, (int) this.selectedIndex)).start();
    }

    /**
     * Restores billing transactions only while the db_initialized preference of this activity is
     * false or missing.
     */
    static void restoreTransactionsIfNeeded(EmailExpList list) {
	if (!list.getPreferences(0).getBoolean("db_initialized", false)) {
	    list.billingService.restoreTransactions();
	}
    }

    private void showAddressWarning() {
	new AlertDialog.Builder(this.context).setTitle(R.string.comp_mail)
		.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok_button, null)
		.setMessage(R.string.email_address_warning).create().show();
    }

    /**
     * Queues an inbox sync for the current account while a partial wake lock keeps the CPU
     * running. A pending setup runs SyncHelper.initialize and provision first; a device wipe
     * instead posts status 100 with the wipe text. Otherwise a SyncRequest with command 106 for
     * the inbox goes to the account's dispatcher, with syncRestartHandler for results and
     * syncMessageHandler for progress. Other exceptions are only logged.
     */
    final synchronized void startEmailSync() {
	try {

	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

	    // Releases any earlier lock before replacing the field, so a held lock is not lost when a
	    // new one is made.
	    releaseWakeLock();
	    wakeLock = null;

	    // Keep the CPU running while the sync request is queued
	    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
	    wakeLock.acquire();
            
	    try {

		statusMessage = "";
		if (needsSetup) {
		    needsSetup = false;
		    SyncHelper.initialize(this.getApplication(), account.getEmail());
		    SyncHelper.provision(account, progressForwardHandler);
		}

		if (PolicyManager.deviceWiped) {
		    statusMessage = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
		    releaseWakeLock();
		    // Message 100 reports that the sync could not run; statusMessage carries the reason.
		    syncMessageHandler.sendEmptyMessage(100);
		} else {
		    statusMessage = "";
		    FolderEntry inbox = new FolderEntry();
		    inbox.setDisplayName("Inbox");
		    MailSyncParser.progressCount = 0;
		    // Marks the default key as syncing in the shared cache and clears the scheduler flag
		    // of the account before the request is queued.
		    HashUtil.cache.put(HashUtil.defaultKey, Boolean.TRUE);
		    SyncScheduler.syncFlags.put(account.getEmail(), Boolean.FALSE);
		    SyncRequest syncRequest = new SyncRequest();
		    syncRequest.account = account;
		    syncRequest.handler = syncRestartHandler;
		    syncRequest.context = context;
		    syncRequest.application = this.getApplication();
		    syncRequest.command = 106;
		    syncRequest.folderName = "Inbox";
		    syncRequest.folderId = inbox.getServerId();
		    syncRequest.progressHandler = syncMessageHandler;
		    SyncDispatcher syncDispatcher = SyncDispatcher.forAccount(account.getEmail());
		    syncDispatcher.submit(syncRequest);
		}
	    } catch (SyncException se) {

		// A failed start records the failure and its message, posts 100, and asks PingService to
		// start a sync for the default key.
		releaseWakeLock();
		syncFailed = true;
		HashUtil.cache.put(HashUtil.defaultKey, Boolean.FALSE);
		statusMessage = se.getMessage();
		syncMessageHandler.sendEmptyMessage(100);
		Intent intent = new Intent(context, PingService.class);
		intent.setAction("START_SYNC");
		intent.putExtra("EMAIL", HashUtil.defaultKey);
		context.startService(intent);

	    }

	} catch (Exception e) {

	    e.printStackTrace();
	}
    }

    /**
     * Keeps the trial record in DB_PURCHASE. With no row, the table is recreated with start time
     * now and day count 0, and a purchase check is requested. Otherwise days = (now - start) /
     * 86400000; 13 or more sets trialWarning, and any change from the stored count requests a
     * check, after which the new count is stored. Errors are logged and the DAO is closed in
     * finally.
     */
    static void checkTrialPeriod(EmailExpList list) {
	int savedDays = 0;
	purchaseCheckNeeded = false;
	trialWarning = false;
	PurchaseDao purchaseDao = new PurchaseDao(list.getApplicationContext());
	try {
	    long now = Calendar.getInstance().getTimeInMillis();
	    if (purchaseDao.countPurchases("DB_PURCHASE") <= 0) {
		purchaseCheckNeeded = true;
		trialWarning = false;
		purchaseDao.dropPurchaseTable();
		purchaseDao.open();
		String[] columns = new String[2];
		String[] values = new String[2];
		columns[0] = "S_DATE";
		values[0] = String.valueOf(now);
		columns[1] = "NOOFDAYS";
		values[1] = "0";
		purchaseDao.insertValues("DB_PURCHASE", columns, values);
	    } else {
		Cursor cursor = purchaseDao.queryPurchases("DB_PURCHASE");
		long startDate = 0L;
		if (cursor.moveToFirst()) {
		    startDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
		    savedDays = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
		}
		cursor.close();
		// Integer division drops partial days: 10 days and 5 hours give 10, and a trial started
		// under 24 hours ago is on day 0.
		list.daysSinceStart = (int) ((now - startDate) / 86400000L);
		if (list.daysSinceStart >= 13) {
		    trialWarning = true;
		    purchaseCheckNeeded = true;
		} else if (list.daysSinceStart != savedDays) {
		    purchaseCheckNeeded = true;
		}
		if (purchaseCheckNeeded || trialWarning) {
		    String[] columns = new String[1];
		    String[] values = new String[1];
		    columns[0] = "NOOFDAYS";
		    values[0] = String.valueOf(list.daysSinceStart);
		    purchaseDao.updateAllRows("DB_PURCHASE", columns, values);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    purchaseDao.close();
	}
    }

    /**
     * Opens a single-choice flag dialog for the selected mail. Status 0, 1 and 2 preselect choices
     * 2, 1 and 0, so the choices run in reverse order of the status values; any other status
     * preselects nothing.
     */
    private void showFlagDialog() {
	int selectedVal = -1;
	MailItem mail = mailItems[(int) selectedIndex];
	switch (mail.getFlagStatus()) {

	case 0:

	    selectedVal = 2;
	    break;
	case 1:

	    selectedVal = 1;
	    break;
	case 2:

	    selectedVal = 0;
	    break;
	}
	AlertDialog.Builder flagSelect = new AlertDialog.Builder(this);
	flagSelect.setTitle(R.string.menu_flag)
		.setSingleChoiceItems(R.array.flag, selectedVal, new ListSelectListener(this, mail))
		.setPositiveButton(R.string.ok_button, new SendConfirmListener(this, mail))
		.setNegativeButton(R.string.cancel_button, new NoOpClickListener(this)).create().show();
    }

    /**
     * Applies the open folder's bulk action to each checked row. Inbox mails move to deleted
     * items, lowering the unread count for those whose read flag is "0"; deleted items are
     * restored, raising it; archive, outbox and drafts call updateEmailFolder with their own
     * folder, by server id for archive and local id for the others. Each mail's failure is logged
     * and the rest continue. The inbox cache is then read again, the group reloaded and the checks
     * cleared.
     */
    private void applyBulkAction(){

	String currentFolder = EmailExpList.currentFolder;
	int folderNameTVRow = -1;
	
	if (currentFolder.equalsIgnoreCase("tab_inbox")) {
	    folderNameTVRow = 0;
	} else if (currentFolder.equalsIgnoreCase("tab_personal_archive")) {
	    folderNameTVRow = 1;
	} else if (currentFolder.equalsIgnoreCase("tab_personal_outbox")) {
	    folderNameTVRow = 2;
	} else if (currentFolder.equalsIgnoreCase("tab_personal_drafts")) {
	    folderNameTVRow = 3;
	} else if (currentFolder.equalsIgnoreCase("tab_personal_deleted")) {
	    folderNameTVRow = 4;
	}

	// A folder key outside the five, such as tab_server, skips the per-mail loop but still reloads
	// and clears.
	if(checkedPositions != null){
	    Iterator iterator = checkedPositions.iterator();
	    if(folderNameTVRow != -1){
		while(iterator.hasNext()){
		    MailItem[] targetMails = EmailExpList.mailItems;
		    // Checked positions are strings of indexes into mailItems, that is the current page.
		    MailItem mail = targetMails[Integer.parseInt((String)iterator.next())];
		    try {
			switch(folderNameTVRow){
			case 0 :
			    
			    try {
				MailOps.moveEmailToDeleted(context, mail);
				if (mail.getReadFlag().trim().equals("0")) {
				    PingService.unreadCount--;
				}
			    } catch (Exception em0) {
				em0.printStackTrace();
			    }
			    break;
			case 1:
			    try {
				MailOps.updateEmailFolder(context, mail.getServerId(), "tab_personal_archive", account.getEmail());
			    } catch (Exception em1) {
				em1.printStackTrace();
			    }
			    break;
			case 2:
			    try {
				MailOps.updateEmailFolder(context, mail.getLocalId(), "tab_personal_outbox", account.getEmail());
			    } catch (Exception em2) {
				em2.printStackTrace();
			    }
			    break;
			case 3:
			    try {
				MailOps.updateEmailFolder(context, mail.getLocalId(), "tab_personal_drafts", account.getEmail());
			    } catch (Exception em3) {
				em3.printStackTrace();
			    }
			    break;
			case 4:
			    try {
				MailOps.restoreDeletedEmail(context, mail.getServerId(), "tab_personal_deleted", account.getEmail());
				if (mail.getReadFlag().trim().equals("0")) {
				    PingService.unreadCount++;
				}
			    } catch (Exception em4) {
				em4.printStackTrace();
			    }
			    break;
			}
		    } catch (Exception bexec) {
			bexec.printStackTrace();
		    }
		}
	    }
	    PingService.inboxMails = null;
	    PingService.inboxMails = MailOps.loadEmails(EmailExpList.this, EASSync.dateField, "tab_inbox",account.getEmail());
	    reloadGroup();
	    checkedPositions.clear();
	}
    }
    
    private static void clearChecked() {
	if (checkedPositions != null) {
	    checkedPositions.clear();
	}
    }

    /**
     * Release failures, such as releasing a lock that is not held, are logged; the field keeps its
     * value.
     */
    final void releaseWakeLock() {
	if (wakeLock != null) {
	    try {
		wakeLock.release();
            } catch (Exception en) {
		en.printStackTrace();
	    }
	}
    }

    /**
     * Same flow as startEmailSync, except that the sync cache is keyed by the account's own
     * address and the PingService restart carries no EMAIL extra.
     */
    final synchronized void startAccountSync() {
	try {

	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

	    releaseWakeLock();
	    wakeLock = null;

	    // Keep the CPU running while the sync request is queued
	    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
	    wakeLock.acquire();

	    try {

		statusMessage = "";
		if (needsSetup) {
		    needsSetup = false;
		    SyncHelper.initialize(this.getApplication(), account.getEmail());
		    SyncHelper.provision(account, progressForwardHandler);
		}

		if (PolicyManager.deviceWiped) {
		    statusMessage = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
		    releaseWakeLock();
		    syncMessageHandler.sendEmptyMessage(100);
		} else {
		    statusMessage = "";
		    FolderEntry inbox = new FolderEntry();
		    inbox.setDisplayName("Inbox");
		    MailSyncParser.progressCount = 0;
		    HashUtil.cache.put(account.getEmail(), Boolean.TRUE);
		    SyncScheduler.syncFlags.put(account.getEmail(), Boolean.FALSE);
		    SyncRequest syncRequest = new SyncRequest();
		    syncRequest.account = account;
		    syncRequest.handler = syncRestartHandler;
		    syncRequest.context = context;
		    syncRequest.application = this.getApplication();
		    syncRequest.command = 106;
		    syncRequest.folderName = "Inbox";
		    syncRequest.folderId = inbox.getServerId();
		    syncRequest.progressHandler = syncMessageHandler;
		    SyncDispatcher syncDispatcher = SyncDispatcher.forAccount(account.getEmail());
		    syncDispatcher.submit(syncRequest);
		}
	    } catch (SyncException se) {

		releaseWakeLock();
		syncFailed = true;
		HashUtil.cache.put(account.getEmail(), Boolean.FALSE);
		statusMessage = se.getMessage();
		syncMessageHandler.sendEmptyMessage(100);
		Intent intent = new Intent(context, PingService.class);
		intent.setAction("START_SYNC");
		context.startService(intent);

	    }

	} catch (Exception e) {

	    e.printStackTrace();
	}
    }

    static void markRefreshRequested(EmailExpList list) {
	list.refreshRequested = true;
    }

    /**
     * Asks for the PIN again when too long has passed since AppState.initTime. The timeout comes
     * from INACTIVE_TIME when positive, in minutes for server type 2.5 and seconds otherwise (5
     * gives 300000 or 5000 ms), else from REMEMBER_PIN in hours (3 gives 10800000 ms). PIN entry
     * starts with request 25 when that inactivity passed, when REMEMBER_PIN is 0, when it is 24
     * and LAST_LOGIN differs from today's day of month, or when it is 1, 3 or 5 and the timeout
     * was reached.
     */
    final void checkPinTimeout() {
	AccountDatabase accountDB = new AccountDatabase(this);
	try {
	    Context context = this.context;
	    Cursor rs = accountDB.selectAll("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
	    rs.moveToFirst();
	    String lastLogin = rs.getString(rs.getColumnIndexOrThrow("LAST_LOGIN"));
	    int promptPin = rs.getInt(rs.getColumnIndexOrThrow("REMEMBER_PIN"));
	    int inactiveTime = rs.getInt(rs.getColumnIndexOrThrow("INACTIVE_TIME"));
	    String serverType = rs.getString(rs.getColumnIndexOrThrow("SERVER_TYPE"));
	    long pinTimeout = promptPin * 60 * 60 * 1000;
	    rs.close();
	    Calendar now = Calendar.getInstance();
	    long elapsed = now.getTimeInMillis() - AppState.initTime;
	    long timeout;
	    if (inactiveTime > 0) {
		if (serverType.equals("2.5")) {
		    timeout = inactiveTime * 60 * 1000;
		} else {
		    timeout = inactiveTime * 1000;
		}
	    } else {
		timeout = pinTimeout;
	    }
	    screenOff = false;
	    if (inactiveTime > 0 && elapsed >= timeout
		    || inactiveTime == -1 && elapsed >= pinTimeout && (promptPin == 1 || promptPin == 3 || promptPin == 5)) {
		EASSync.pinRequired = true;
		if (EASSync.pinMode == -1) {
		    EASSync.pinMode = 3;
		}
		EASSync.pinCaller = 1;
		startActivityForResult(new Intent(this, PausePinEntry.class), 25);
	    } else if (promptPin == 0 || promptPin == 24 && !lastLogin.equals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)))
		    || elapsed >= timeout && (promptPin == 1 || promptPin == 3 || promptPin == 5)) {
		EASSync.pinRequired = true;
		if (EASSync.pinMode == -1) {
		    EASSync.pinMode = 3;
		}
		EASSync.pinCaller = 1;
		startActivityForResult(new Intent(this, PausePinEntry.class), 25);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    accountDB.close();
	}
    }

    /**
     * Drops the inbox cache and empties group 0; mailItems is cleared and the adapter invalidated
     * only when the inbox is the open group, since otherwise mailItems holds another folder.
     */
    private static void clearInboxGroup() {
	PingService.inboxMails = null;
	((FolderGroup) folderAdapter.getGroup(0)).children.clear();
	if (expandedGroup == 0) {
	    mailItems = null;
	    folderAdapter.notifyDataSetInvalidated();
	}
    }

    /**
     * Rebuilds the purchase state from the billing database. The purchased flag is cleared first,
     * so it stays false unless a row with id con_2012, case ignored, is found. A fresh cursor sits
     * before its first row, so moveToNext visits every row. The request is closed on both paths.
     */
    static void loadPurchases(EmailExpList list) {
	EASSync.purchased = false;
	if (list.billingRequest == null) {
	    list.billingRequest = new BillingRequest(list.getApplicationContext());
	}
	Cursor cursor = list.billingRequest.queryPurchases();
	// A null cursor only closes the request; the purchased flags stay cleared.
	if (cursor == null) {
	    if (list.billingRequest != null) {
		list.billingRequest.close();
		list.billingRequest = null;
	    }
	} else {
	    Set ownedProducts = new HashSet();
	    try {
		int idColumn = cursor.getColumnIndexOrThrow("_id");
		while (cursor.moveToNext()) {
		    String ownedProductId = cursor.getString(idColumn);
		    String productLog = " from db productId" + ownedProductId;
		    ownedProducts.add(ownedProductId);
		    if (ownedProductId.equalsIgnoreCase("con_2012")) {
			purchasedLevel = 1;
			EASSync.purchased = true;
			AppState.purchased = true;
		    }
		}
	    } finally {
		cursor.close();
		if (list.billingRequest != null) {
		    list.billingRequest.close();
		    list.billingRequest = null;
		}
	    }
	    // The owned ids reach the UI through SetUpdateRunnable; without a UI handler, as on
	    // launches not from PING, they are dropped.
	    if (list.uiHandler != null) {
		list.uiHandler.post(new SetUpdateRunnable(list, ownedProducts));
	    }
	}
    }

    /**
     * Empties the open group and starts a loader thread; with no open group nothing happens.
     * Unlike refreshMail it does not notify the adapter first, and null or illegal-state failures
     * are ignored.
     */
    public final void reloadGroup() {
	try {
	    if (expandedGroup != -1) {
		FolderGroup group = (FolderGroup) folderAdapter.groups.get(expandedGroup);
		group.showEmptyMessage = false;
		currentGroup = group;
		group.children.clear();
		new ExpListGroupLoadThread(this).start();
	    }
	} catch (NullPointerException | IllegalStateException e) {
	}
    }

    /**
     * Shows an error dialog whose OK goes to ExpListOkListener.
     */
    final void showError(int titleResId, String message) {
	new AlertDialog.Builder(context).setTitle(titleResId).setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(message).setPositiveButton(android.R.string.ok, new ExpListOkListener(this)).create()
		.show();
    }

    /**
     * Fills mailItems and the open group's rows from the database. The account is loaded if
     * missing, the group emptied, and syncMessageHandler sent 101 before and 0 after. The inbox
     * reads its cache again only when empty or forced, stops the alert sound and cancels
     * notification 1, then copies the current page; the other groups load tab_personal while
     * currentFolder names their own key. Rows are replaced only when mails exist, and
     * showEmptyMessage is set so an empty folder shows its message.
     */
    public final synchronized void loadFolderMails() {
	try {
	    if (account == null) {
		loadAccount();
	    }
	    FolderGroup group = (FolderGroup) folderAdapter.groups.get(expandedGroup);
	    group.showEmptyMessage = false;
	    currentGroup = group;
	    group.children.clear();
	    syncMessageHandler.sendEmptyMessage(101);
	    switch (expandedGroup) {
	    case 0: {
		try {
		    PingService.player.stop();
		} catch (Exception e) {
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		currentFolder = "tab_inbox";
		// refreshRequested and accountSwitching force a fresh read, and the unread count is
		// recomputed with it.
		if (PingService.inboxMails == null || refreshRequested || accountSwitching) {
		    refreshRequested = false;
		    PingService.inboxMails = null;
		    PingService.inboxMails = MailOps.loadEmails(this, EASSync.dateField, "tab_inbox", account.getEmail());
		    PingService.unreadCount = MailOps.countUnread(context, account.getEmail());
		}
		totalMails = PingService.inboxMails.length;
		pageEnd = totalMails;
		// When the current page has become empty, step back: on page 3 with exactly 200 mails,
		// pageNumber becomes 2.
		if (pageNumber > 1 && pageEnd == (pageNumber - 1) * 100) {
		    pageNumber--;
		}
		// pages hold 100 mails each, five pages at most
		int start;
		// Example: 250 mails on page 3 give start 200 and pageEnd 250, so 50 mails; exactly 100 on
		// page 1 give 0 to 100. Page 5 runs to the end, so 600 mails would show 200 there. Fewer
		// than 100 mails always show from 0 whatever the page, and a page above 5 falls to the
		// default, start 0 with pageEnd still the total, so the whole list.
		if (totalMails > 99) {
		    switch (pageNumber) {
		    case 1:
			if (totalMails > 100) {
			    pageEnd = 100;
			    start = 0;
			    break;
			}
			pageEnd = totalMails;
			start = 0;
			break;
		    case 2:
			start = 100;
			if (totalMails > 200) {
			    pageEnd = 200;
			    break;
			}
			pageEnd = totalMails;
			break;
		    case 3:
			start = 200;
			if (totalMails > 300) {
			    pageEnd = 300;
			    break;
			}
			pageEnd = totalMails;
			break;
		    case 4:
			start = 300;
			if (totalMails > 400) {
			    pageEnd = 400;
			    break;
			}
			pageEnd = totalMails;
			break;
		    case 5:
			start = 400;
			pageEnd = totalMails;
			break;
		    default:
			start = 0;
			break;
		    }
		} else {
		    start = 0;
		}
		// Copies the slice; its length is pageEnd - start.
		mailItems = new MailItem[pageEnd - start];
		int index = 0;
		for (; start < pageEnd; start++) {
		    mailItems[index] = PingService.inboxMails[start];
		    index++;
		}
		break;
	    }
	    case 1:
		currentFolder = "tab_personal_drafts";
		mailItems = MailOps.loadEmails(this, EASSync.dateField, "tab_personal", account.getEmail());
		break;
	    case 2:
		currentFolder = "tab_personal_outbox";
		mailItems = MailOps.loadEmails(this, EASSync.dateField, "tab_personal", account.getEmail());
		break;
	    case 3:
		currentFolder = "tab_personal_deleted";
		mailItems = MailOps.loadEmails(this, EASSync.dateField, "tab_personal", account.getEmail());
		break;
	    case 4:
		currentFolder = "tab_personal_archive";
		mailItems = MailOps.loadEmails(this, EASSync.dateField, "tab_personal", account.getEmail());
		break;
	    default:
		break;
	    }
	    // Rows are a copy of mailItems, so later changes to the array do not reach the adapter.
	    if (mailItems.length > 0) {
		group.children = null;
		group.children = new ArrayList<MailItem>(Arrays.asList(mailItems));
	    }
	    group.showEmptyMessage = true;
	    syncMessageHandler.sendEmptyMessage(0);
	} catch (NullPointerException e) {
	    e.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * The page count covers the whole inbox cache, e.g. 250 mails give 3; it is appended to the
     * dialog message and handed to GotoPageListener.
     */
    final void showGotoPageDialog() {
	int pageCount = pageCountFor(PingService.inboxMails.length);
	View gotoView = LayoutInflater.from(this).inflate(R.layout.goto_page, null);
	gotoView.setMinimumHeight(80);
	String message = getString(R.string.goto_string) + pageCount;
	new AlertDialog.Builder(this).setTitle(R.string.goto_label).setMessage(message).setView(gotoView)
		.setPositiveButton(android.R.string.ok, new GotoPageListener(this, pageCount))
		.setNegativeButton(android.R.string.cancel, new DismissListener(this)).create().show();
    }

    /**
     * Empties the open group and shows the emptied list at once, then starts ExpListLoadThread
     * with alerts enabled. An out-of-range group index skips only the emptying; a null adapter
     * skips the load too.
     */
    public final synchronized void refreshMail() {
	try {
	    try {
		FolderGroup group = (FolderGroup) folderAdapter.groups.get(expandedGroup);
		group.showEmptyMessage = false;
		currentGroup = group;
		group.children.clear();
		folderAdapter.notifyDataSetChanged();
	    } catch (IndexOutOfBoundsException e) {
	    }
	    EASSync.suppressAlerts = false;
	    new ExpListLoadThread(this).start();
	} catch (NullPointerException ne) {
	}
    }

    /**
     * Sends message 13 when the trial warning is due and the license was not checked, else message
     * 14 when a check is needed, billing is supported and the license was not checked; a purchased
     * app gets neither.
     */
    public final void showLicenseWarnings() {
	if (!EASSync.purchased && (trialWarning || purchaseCheckNeeded)) {
	    if (!EASSync.purchased && trialWarning) {
		if (!EASSync.licenseChecked) {
		    Message message = new Message();
		    message.what = 13;
		    licenseHandler.sendMessage(message);
		}
	    } else if (!EASSync.purchased && EASSync.billingSupported && !EASSync.licenseChecked) {
		Message message = new Message();
		message.what = 14;
		licenseHandler.sendMessage(message);
	    }
	}
    }

    /**
     * Handles the return of each screen by request code. A device wipe first unregisters the
     * screen receiver and finishes. Read (1), reply, reply all and forward (2 to 4), compose (7),
     * server folder (8) and search (23) reload the list; draft (5) and outbox (6) edits may move
     * the mail and reload that group; 10 reports a sync, 25 follows PIN entry and 43 loads the
     * folder picked for a move. Any exception clears selectedServerIds, and the database is closed
     * in finally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	AccountDatabase accountDB = new AccountDatabase(this);
	try {
	    EASSync.wasPaused = false;
	    if (PolicyManager.deviceWiped) {
		unregisterReceiver(screenReceiver);
		finish();
		return;
	    }
	    switch (requestCode) {
	    case 1:
		if (PolicyManager.deviceWiped) {
		    finish();
		    break;
		}
		// Only for accounts of this app, whose key has no char 31.
		if (HashUtil.defaultKey != null && HashUtil.defaultKey.indexOf(31) < 0) {
		    // nextPosition is worked out as in confirmDelete.
		    if (mailItems.length == selectedIndex) {
			nextPosition = selectedIndex;
		    } else {
			nextPosition = selectedIndex + 1L;
		    }
		    // Resets either the change counter or, when it is zero, the changed flag.
		    if (ReadMail.changeCount > 0) {
			ReadMail.changeCount = 0;
		    } else if (ReadMail.changed) {
			ReadMail.changed = false;
		    }
		    try {
			// The inbox goes through the loader thread; returning inside try still runs finally,
			// which closes the database.
			if (currentFolder.trim().equals("tab_inbox")) {
			    reloadGroup();
			    return;
			}
			MailItem[] mails = MailOps.loadEmails(this.context, EASSync.dateField, currentFolder,
				account.getEmail());
			if (mails != null) {
			    mailItems = null;
			    mailItems = mails;
			}
			if (expandedGroup == -1) {
			    return;
			}
			((FolderGroup) folderAdapter.groups.get(expandedGroup)).children = new ArrayList<MailItem>(
				Arrays.asList(mails));
			folderAdapter.notifyDataSetChanged();
			// With the inbox open, the alert tone named in settings is stopped and notification 1
			// cancelled.
			if (expandedGroup == 0) {
			    Cursor cursor = accountDB.selectAll("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			    cursor.moveToFirst();
			    String alertTone = cursor.getString(cursor.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
			    cursor.close();
			    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
			    try {
				Uri toneUri = Uri.parse(alertTone);
				RingtoneManager.getRingtone(this.context, toneUri).stop();
			    } catch (Exception e) {
			    }
			}
		    } catch (NullPointerException e) {
		    }
		}
		break;
	    case 2:
	    case 3:
	    case 4:
		if (PolicyManager.deviceWiped) {
		    finish();
		    break;
		}
		if (mailItems.length == selectedIndex) {
		    nextPosition = selectedIndex;
		} else {
		    nextPosition = selectedIndex + 1L;
		}
		reloadGroup();
		break;
	    case 5:
		if (PolicyManager.deviceWiped) {
		    finish();
		    break;
		}
		// MAIL_SEND_ACTION 1 from the compose screen moves the edited mail, found at
		// selectedPosition, with updateEmailFolder to drafts; the drafts folder is then read by
		// date into mailItems and group 1.
		if (data != null && data.getIntExtra("MAIL_SEND_ACTION", 0) == 1) {
		    MailOps.updateEmailFolder(this, mailItems[selectedPosition].getLocalId(), "tab_personal_drafts",
			    account.getEmail());
		}
		try {
		    MailItem[] drafts = mailItems = MailOps.loadEmails(this.context, "DATE", "tab_personal_drafts",
			    account.getEmail());
		    ((FolderGroup) folderAdapter.groups.get(1)).children = new ArrayList<MailItem>(Arrays.asList(drafts));
		    folderAdapter.notifyDataSetChanged();
		} catch (NullPointerException e) {
		}
		break;
	    case 6:
		if (PolicyManager.deviceWiped) {
		    finish();
		    break;
		}
		// Same as the draft case, with value 2, the outbox folder and group 2.
		if (data != null && data.getIntExtra("MAIL_SEND_ACTION", 0) == 2) {
		    MailOps.updateEmailFolder(this, mailItems[selectedPosition].getLocalId(), "tab_personal_outbox",
			    account.getEmail());
		}
		try {
		    MailItem[] outbox = mailItems = MailOps.loadEmails(this.context, "DATE", "tab_personal_outbox",
			    account.getEmail());
		    ((FolderGroup) folderAdapter.groups.get(2)).children = new ArrayList<MailItem>(Arrays.asList(outbox));
		    folderAdapter.notifyDataSetChanged();
		} catch (NullPointerException e) {
		    String errorLog = "Ignorable ERR(pingHandler):" + e.getMessage();
		}
		break;
	    case 7: {
		if (PolicyManager.deviceWiped) {
		    finish();
		    break;
		}
		if (mailItems.length == selectedIndex) {
		    nextPosition = selectedIndex;
		} else {
		    nextPosition = selectedIndex + 1L;
		}
		if (HashUtil.defaultKey != null && HashUtil.defaultKey.indexOf(31) < 0) {
		    reloadGroup();
		}
		break;
	    }
	    case 8:
		if (PolicyManager.deviceWiped) {
		    finish();
		    break;
		}
		reloadGroup();
		break;
	    case 10:
		// A failed sync whose status is exactly Device Provisioning required or Synchronization
		// not enabled sets up provisioning for the next start unless the device was wiped, clears
		// the policy for the first, and retries with refreshMail; other failures show the status
		// text, and success shows a toast.
		if (!EASSync.suppressAlerts) {
		    if (syncFailed) {
			syncFailed = false;
			if (!statusMessage.equals("Device Provisioning required")
				&& !statusMessage.equals("Synchronization not enabled")) {
			    showError(R.string.error_label, statusMessage);
			} else {
			    if (!PolicyManager.deviceWiped) {
				needsSetup = true;
			    }
			    if (statusMessage.equals("Device Provisioning required")) {
				account.setPolicy("");
			    }
			    refreshMail();
			}
		    } else {
			Toast toast = Toast.makeText(getBaseContext(), "Email Synchronization completed successfully",
				Toast.LENGTH_LONG);
			toast.setGravity(1, 0, 0);
			toast.show();
		    }
		}
		break;
	    case 23:
		if (PolicyManager.deviceWiped) {
		    finish();
		    break;
		}
		reloadGroup();
		break;
	    case 25:
		if (PolicyManager.deviceWiped) {
		    unregisterReceiver(screenReceiver);
		    finish();
		}
		break;
	    case 43: {
		String moveLog = data + " MOVE: " + resultCode;
		if (PolicyManager.deviceWiped) {
		    unregisterReceiver(screenReceiver);
		    finish();
		} else {
		    // Expands the inbox without starting a loader, since loadInbox below does the loading.
		    if (expandedGroup == -1 || expandedGroup > 0) {
			expanding = true;
			expandableList.expandGroup(0);
			expanding = false;
		    }
		    if (resultCode == RESULT_OK) {
			String sidLog = data + "---------------->SID--->" + data.getStringExtra("SID");
			String serverId = data.getStringExtra("SID");
			AccountDatabase settingsDB = new AccountDatabase(this);
			try {
			    Context context = this.context;
			    Cursor cursor = settingsDB.selectAll("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			    cursor.moveToFirst();
			    String collection = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
			    cursor.close();
			    // Only when the first comma-separated COLLECTION entry is EMAIL does the inbox
			    // load with the chosen server id; EMAIL,CONTACTS loads, CONTACTS,EMAIL shows the
			    // error.
			    String[] collections = collection.split(",");
			    String collectionLog = "aCollection[0] " + collections[0];
			    if (collections[0].equalsIgnoreCase("EMAIL")) {
				loadInbox(serverId);
			    } else {
				showError(R.string.menu_refresh,
					"Collection not enabled. Check the required collection from the 'What to Sync' option.");
			    }
			} finally {
			    settingsDB.close();
			}
		    }
		}
		// The inbox is the current folder after a move whatever the result.
		currentFolder = "tab_inbox";
		break;
	    }
	    default:
		break;
	    }
	} catch (Exception e) {
	    selectedServerIds = null;
	    e.printStackTrace();
	} finally {
	    accountDB.close();
	}
    }

    /**
     * Opens the tapped mail. Rows of group 2 return false and do nothing. Inbox, archive and
     * deleted rows open ReadMail with request 1 and the folder key, label and row position; draft
     * rows open ComposeEmail type 4 with the local id and request 5; the outbox branch opens type
     * 5 with request 6.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	boolean handled = true;
	if (id >= 0L) {
	    EmailExpList.selectedPosition = childPosition;
	    selectedIndex = EmailExpList.selectedPosition;
	    if (groupPosition != 2) {
		// Loads the stored Inbox collection state for the account before
		// ServerFolder.currentFolderId is taken from AccountManager.
		SyncKeyDao syncKeyDao = new SyncKeyDao(context);
		try {
		    syncKeyDao.loadCollectionState("Inbox", account.getEmail());
		    ServerFolder.currentFolderId = AccountManager.getInstance().getCollectionId();
		    if (currentFolder.equals("tab_inbox")) {
			Intent intent = new Intent(this, ReadMail.class);
			Bundle bundle = new Bundle();
			bundle.putString("FOLDER", "tab_inbox");
			bundle.putString("FOLDER_PATH", getString(R.string.label_inbox));
			bundle.putString("MAILID", String.valueOf(EmailExpList.selectedPosition));
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		    } else if (currentFolder.equals("tab_personal_archive")) {
			Intent intent = new Intent(this, ReadMail.class);
			Bundle bundle = new Bundle();
			bundle.putString("FOLDER", "tab_personal_archive");
			bundle.putString("FOLDER_PATH", getString(R.string.label_archive));
			bundle.putString("MAILID", String.valueOf(EmailExpList.selectedPosition));
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		    } else if (currentFolder.equals("tab_personal_deleted")) {
			Intent intent = new Intent(this, ReadMail.class);
			Bundle bundle = new Bundle();
			bundle.putString("FOLDER", "tab_personal_deleted");
			bundle.putString("FOLDER_PATH", getString(R.string.label_deleted_item));
			bundle.putString("MAILID", String.valueOf(EmailExpList.selectedPosition));
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		    } else if (currentFolder.equals("tab_personal_drafts")) {
			MailItem draft = mailItems[EmailExpList.selectedPosition];
			Intent intent = new Intent(this, ComposeEmail.class);
			Bundle bundle = new Bundle();
			intent.putExtra("COMPOSE_TYPE", 4);
			bundle.putString("MAILID", String.valueOf(EmailExpList.selectedPosition));
			bundle.putString("LOCALDB_ID", draft.getLocalId());
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		    } else if (currentFolder.equals("tab_personal_outbox")) {
			Intent intent = new Intent(this, ComposeEmail.class);
			Bundle bundle = new Bundle();
			intent.putExtra("COMPOSE_TYPE", 5);
			bundle.putString("MAILID", String.valueOf(EmailExpList.selectedPosition));
			intent.putExtras(bundle);
			startActivityForResult(intent, 6);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    syncKeyDao.close();
		}
	    } else {
		handled = false;
	    }
	} else {
	    handled = false;
	}
	return handled;
    }

    /**
     * Handles the refresh and compose image buttons.
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btnRef: {
	    AccountDatabase settingsDB = new AccountDatabase(this);
	    String collection = "";
	    try {
		// Opens the inbox without a loader thread, since refreshMail loads it.
		if (expandedGroup == -1 || expandedGroup > 0) {
		    expanding = true;
		    expandableList.expandGroup(0);
		    expanding = false;
		}
		Cursor cursor = settingsDB.selectAll("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
		cursor.moveToFirst();
		collection = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
		cursor.close();
	    } catch (Exception e) {
	    } finally {
		settingsDB.close();
	    }
	    // A failed settings read leaves collection empty; splitting it gives one empty entry, so
	    // the not-enabled error is shown.
	    if (collection.split(",")[0].equalsIgnoreCase("EMAIL")) {
		refreshMail();
		break;
	    }
	    showError(R.string.menu_refresh,
		    "Collection not enabled. Check the required collection from the 'What to Sync' option.");
	    break;
	}
	case R.id.btnCom:
	    startActivityForResult(new Intent(this, ComposeEmail.class), 7);
	    break;
	default:
	    break;
	}
    }

    /**
     * Runs a context-menu action on selectedIndex or on the long-pressed group. Reply, reply all
     * and forward open ComposeEmail with types 0, 1 and 2 and requests 2, 3 and 4. Actions that
     * return inside the switch report true; those that break reach the final return of false.
     * Errors are logged, and the database, opened only by refresh, is closed if it was opened.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
	boolean handled = true;
	AccountDatabase accountDB = null;
	try {
	    switch (item.getItemId()) {
	    case 1: {
		Intent intent = new Intent(this, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("COMPOSE_TYPE", 0);
		bundle.putString("MAILID", String.valueOf(selectedIndex));
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
		return handled;
	    }
	    case 2: {
		Intent intent = new Intent(this, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("COMPOSE_TYPE", 1);
		bundle.putString("MAILID", String.valueOf(selectedIndex));
		intent.putExtras(bundle);
		startActivityForResult(intent, 3);
		return handled;
	    }
	    case 3: {
		Intent intent = new Intent(this, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("COMPOSE_TYPE", 2);
		bundle.putString("MAILID", String.valueOf(selectedIndex));
		intent.putExtras(bundle);
		startActivityForResult(intent, 4);
		return handled;
	    }
	    case 4:
		confirmDelete();
		return handled;
	    case 5:
		// Toggles the read state and moves the unread count by the new flag: "0" after the toggle
		// means now unread, so +1, else -1.
		if (mailItems.length == selectedIndex) {
		    nextPosition = selectedIndex;
		} else {
		    nextPosition = selectedIndex + 1L;
		}
		MailOps.toggleReadStatus(this.context, mailItems[(int) selectedIndex]);
		if (mailItems[(int) selectedIndex].getReadFlag().trim().equals("0")) {
		    PingService.unreadCount++;
		} else {
		    PingService.unreadCount--;
		}
		reloadGroup();
		return handled;
	    case 6:
		// Meeting requests, cancellations and responses are not copied to the archive; a notice is
		// shown instead.
		if (!mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Request")
			&& !mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Canceled")
			&& !mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Neg")
			&& !mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Pos")
			&& !mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Tent")) {
		    if (!MailOps.saveLocalEmail(this.context, mailItems[(int) selectedIndex], "tab_personal_archive", "",
			    account.getEmail())) {
			MailOps.showAlertDialog(this.context, getString(R.string.menu_copy_archive),
				getString(R.string.warning_copy_archive));
			return handled;
		    }
		    // Clears accountSwitching so the reload does not force a fresh inbox read.
		    accountSwitching = false;
		    loadFolderMails();
		    MailOps.showAlertDialog(this.context, getString(R.string.menu_copy_archive),
			    getString(R.string.success_copy_archive));
		    return handled;
		}
		MailOps.showAlertDialog(this.context, getString(R.string.menu_copy_archive),
			getString(R.string.meeting_copy_archive));
		return handled;
	    case 10:
		validateAndSendMail();
		break;
	    case 12:
		sendAllMail();
		break;
	    case 13:
		// Restores the mail, raises the unread count if it is unread, and reads the inbox cache
		// again before reloading.
		MailOps.restoreDeletedEmail(this.context, mailItems[(int) selectedIndex].getServerId(), "tab_personal_deleted",
			account.getEmail());
		if (mailItems[(int) selectedIndex].getReadFlag().trim().equals("0")) {
		    PingService.unreadCount++;
		}
		PingService.inboxMails = MailOps.loadEmails(this, EASSync.dateField, "tab_inbox", account.getEmail());
		reloadGroup();
		break;
	    case 15: {
		// Group ids 1, 2 and 4 pick drafts, outbox and archive; any other id keeps the current
		// folder.
		switch (contextGroupId) {
		case 1:
		    EmailExpList.currentFolder = "tab_personal_drafts";
		    break;
		case 2:
		    EmailExpList.currentFolder = "tab_personal_outbox";
		    break;
		case 4:
		    EmailExpList.currentFolder = "tab_personal_archive";
		    break;
		default:
		    break;
		}
		String currFolder = EmailExpList.currentFolder;
		new AlertDialog.Builder(this.context).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.menu_delete_all).setMessage(R.string.delete_all_warning)
			.setPositiveButton(android.R.string.ok, new ExpListRefreshListener(this, currFolder))
			.setNegativeButton(R.string.cancel_button, null).create().show();
		break;
	    }
	    case 16:
		showFlagDialog();
		break;
	    case 18: {
		if (expandedGroup == -1 || expandedGroup > 0) {
		    expanding = true;
		    expandableList.expandGroup(0);
		    expanding = false;
		}
		accountDB = new AccountDatabase(this);
		Cursor cursor = accountDB.selectAll("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
		cursor.moveToFirst();
		String collection = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
		cursor.close();
		if (collection.split(",")[0].equalsIgnoreCase("EMAIL")) {
		    refreshMail();
		    break;
		}
		showError(R.string.menu_refresh,
			"Collection not enabled. Check the required collection from the 'What to Sync' option.");
		break;
	    }
	    // Opens the inbox quietly, then the sort dialog with id 0.
	    case 19:
		if (expandedGroup == -1 || expandedGroup > 0) {
		    expanding = true;
		    expandableList.expandGroup(0);
		    expanding = false;
		}
		showDialog(0);
		break;
	    case 20: {
		// Opens the server-folder screen at the root, marked by parent id "0".
		EmailExpList.currentFolder = "tab_server";
		EmailExpList.serverFolders = MailOps.loadSubFolders(this, account.getEmail());
		Intent intent = new Intent(this, ServerFolder.class);
		intent.putExtra("DISPLAY_FOLDER", true);
		intent.putExtra("DISPLAY_PARENT_SID", "0");
		startActivityForResult(intent, 8);
		break;
	    }
	    case 21:
		startActivityForResult(new Intent(this, ComposeEmail.class), 7);
		break;
	    case 22: {
		MailOps.removeFolderEmails(this.context, "tab_personal_deleted", account.getEmail());
		PingService.inboxMails = MailOps.loadEmails(this, EASSync.dateField, "tab_inbox", account.getEmail());
		PingService.unreadCount = MailOps.countUnread(this.context, account.getEmail());
		reloadGroup();
		break;
	    }
	    case 23:
		startActivityForResult(new Intent(this.context, SearchMail.class), 23);
		return handled;
	    // Page moves change pageNumber and reload; loadFolderMails slices the new page.
	    case 24:
		pageNumber++;
		reloadGroup();
		break;
	    case 25:
		pageNumber--;
		reloadGroup();
		break;
	    case 26:
		showGotoPageDialog();
		break;
	    // Opens the subfolders under the inbox; the inbox group is emptied first, and the folder
	    // index is parsed from text.
	    case 27: {
		EmailExpList.currentFolder = "tab_server";
		EmailExpList.serverFolders = MailOps.loadSubFolders(this, account.getEmail());
		FolderEntry inboxFolder = MailOps.loadInboxFolder(this, account.getEmail());
		Intent intent = new Intent(this, ServerFolder.class);
		intent.putExtra("DISPLAY_FOLDER", true);
		intent.putExtra("DISPLAY_PARENT_SID", inboxFolder.getServerId());
		intent.putExtra("DISPLAY_FOLDER_INDEX", Integer.parseInt(inboxFolder.getIndex()));
		intent.putExtra("FOLDER_PATH", inboxFolder.getDisplayName());
		clearInboxGroup();
		startActivityForResult(intent, 8);
		break;
	    }
	    default:
		break;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (accountDB != null) {
		accountDB.close();
	    }
	}
	return false;
    }

    /**
     * Sets up the screen. A pending SyncController task is cancelled. A PING launch may switch the
     * default account, starts the purchase check and billing, and opens the inbox. Buttons get
     * their listeners, the tasks button only for account types 13 and 17, and the theme comes from
     * settings. Errors are logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	EASSync.wasPaused = false;
	launchedFromPing = false;
	// Feature 1 is FEATURE_NO_TITLE of Window, which must be requested before setContentView.
	getWindow().requestFeature(1);
	setContentView(R.layout.email_expandablelist);
	if (SyncController.pendingTask != null) {
	    SyncController.pendingTask.cancel();
	    SyncController.pendingTask = null;
	}
	accountSwitching = false;
	launchIntent = null;
	launchIntent = getIntent();
	if (launchIntent != null && launchIntent.getStringExtra("ACTION") != null
		&& launchIntent.getStringExtra("ACTION").equalsIgnoreCase("PING")) {
	    String email = launchIntent.getStringExtra("EMAIL");
	    launchedFromPing = true;
	    if (email != null) {
		// A different address sets accountChanged so onResume rebuilds the spinner for it.
		if (!email.equals(HashUtil.defaultKey)) {
		    accountChanged = true;
		}
		HashUtil.defaultKey = email;
		account = null;
		loadAccount();
	    }
	    EmailExpList.expandedGroup = -1;
	}
	((LinearLayout) findViewById(R.id.titlelay)).setVisibility(View.VISIBLE);
	RelativeLayout layout = (RelativeLayout) findViewById(R.id.exprellayout);
	// Loads the account again in every case, since the steps below read its type.
	loadAccount();
	Button contactsButton = (Button) findViewById(R.id.con1);
	contactsButton.setVisibility(View.VISIBLE);
	contactsButton.setClickable(true);
	contactsButton.setFocusable(true);
	contactsButton.setEnabled(true);
	if (syncController == null) {
	    syncController = new SyncController(this, account);
	}
	contactsButton.setOnTouchListener(this);
	Button settingsButton = (Button) findViewById(R.id.rs1);
	settingsButton.setVisibility(View.VISIBLE);
	settingsButton.setClickable(true);
	settingsButton.setFocusable(true);
	settingsButton.setEnabled(true);
	settingsButton.setOnTouchListener(this);
	Button calendarButton = (Button) findViewById(R.id.cal1);
	calendarButton.setVisibility(View.VISIBLE);
	calendarButton.setClickable(true);
	calendarButton.setFocusable(true);
	calendarButton.setEnabled(true);
	calendarButton.setOnTouchListener(this);
	switch (account.getAccountType()) {
	case 13:
	case 17: {
	    Button tasksButton = (Button) findViewById(R.id.ts1);
	    tasksButton.setVisibility(View.VISIBLE);
	    tasksButton.setClickable(true);
	    tasksButton.setFocusable(true);
	    tasksButton.setEnabled(true);
	    tasksButton.setOnTouchListener(this);
	    break;
	}
	default:
	    break;
	}
	((ImageButton) findViewById(R.id.btnRef)).setVisibility(View.VISIBLE);
	((ImageButton) findViewById(R.id.btnCom)).setVisibility(View.VISIBLE);
	((ImageButton) findViewById(R.id.btnRef)).setOnClickListener(this);
	((ImageButton) findViewById(R.id.btnCom)).setOnClickListener(this);
	try {
	    syncMessageHandler = new SyncMessageHandler(this);
	    if (getIntent() != null && getIntent().getStringExtra("ACTION") != null
		    && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
		new Thread(new PurchaseCheckTask(this)).start();
		launchedFromPing = true;
		uiHandler = new Handler();
		billingHandler = new BillingResultHandler(this, uiHandler);
		billingService = new BillingService();
		billingService.setContext(this);
		BillingManager.register(billingHandler);
		// Without in-app billing dialog 7 is shown; otherwise billing is marked supported and
		// subscriptions are checked.
		if (!billingService.checkBillingSupported("inapp")) {
		    showDialog(7);
		} else {
		    EASSync.billingSupported = true;
		    if (billingService.checkBillingSupported("subs")) {
			AppState.subscriptionsSupported = true;
		    }
		}
	    }
	    try {
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// The shared adapter is kept if an earlier instance made it.
		if (folderAdapter == null) {
		    folderAdapter = new FolderListAdapter(this);
		}
		inflater = null;
		inflater = getLayoutInflater();
		expandableList = null;
		expandableList = getExpandableListView();
		AccountDatabase settingsDB = new AccountDatabase(this.context);
		emailTheme = 0;
		Cursor cursor = settingsDB.selectAll("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
		try {
		    cursor.moveToFirst();
		    emailTheme = (short) cursor.getInt(cursor.getColumnIndexOrThrow("EMAIL_THEME"));
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		} finally {
		    if (cursor != null) {
			cursor.close();
		    }
		    settingsDB.close();
		}
		expandableList.setBackgroundColor(0);
		if (emailTheme == 1) {
		    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
		} else {
		    layout.setBackgroundColor(-3355444);
		}
		loadAccountSpinner();
		getExpandableListView().setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
		setListAdapter(folderAdapter);
		expandableList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		expandableList.setLongClickable(true);
		expandableList.setCacheColorHint(0);
		registerForContextMenu(expandableList);
		// PING launches open the inbox from a clean state. A slide return reopens the remembered
		// group after setting expandedGroup to -1, so onGroupExpand collapses nothing and loads
		// it. Otherwise the inbox opens when no group is open.
		if (getIntent() != null && getIntent().getStringExtra("ACTION") != null
			&& getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
		    EmailExpList.expandedGroup = -1;
		    currentFolder = "tab_inbox";
		    expandableList.expandGroup(0);
		} else if (getIntent() != null && getIntent().getBooleanExtra("ACTION_SLIDE", false)) {
		    if (EmailExpList.expandedGroup >= 0) {
			int group = EmailExpList.expandedGroup;
			EmailExpList.expandedGroup = -1;
			expandableList.expandGroup(group);
		    }
		} else if (EmailExpList.expandedGroup == -1) {
		    expandableList.expandGroup(0);
		}
	    } catch (IllegalStateException e) {
		e.printStackTrace();
	    } catch (NullPointerException e) {
		e.printStackTrace();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Builds the long-press menu. A group row gets its group's menu, chosen by group id 0 to 4,
     * with paging entries for the inbox as in the options menu. A child row of a group with mails
     * replaces it with the folder's mail actions and sets selectedIndex. Any error, even running
     * out of memory, leaves the menu as built so far.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	try {
	    ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
	    String serverTypeLog = "------------------ EmailExpList.mAccount.getServerType() " + account.getProtocolVersion();
	    contextGroupId = (int) info.id;
	    if (info.id == 0L) {
		menu.setHeaderTitle("Inbox Options");
		menu.add(0, 21, 0, R.string.menu_compose_mail);
		menu.add(0, 18, 0, R.string.menu_refresh);
		// Search entries need a protocol version other than 2.5.
		if (!account.getProtocolVersion().equals("2.5")) {
		    menu.add(0, 23, 0, R.string.search_string);
		}
		menu.add(0, 20, 0, R.string.server_folder);
		menu.add(0, 19, 0, R.string.menu_sort);
		// Next appears while mails remain after the page, e.g. page 2 shows it for 250 mails but
		// not for 200; Previous appears from page 2 on.
		if (totalMails > 100 && pageNumber == 1) {
		    menu.add(0, 24, 0, "Next");
		    menu.add(0, 26, 0, "Go to Page");
		} else if (pageNumber == 2) {
		    menu.add(0, 25, 0, "Previous");
		    if (totalMails > 200) {
			menu.add(0, 24, 0, "Next");
		    }
		    menu.add(0, 26, 0, "Go to Page");
		} else if (pageNumber == 3) {
		    menu.add(0, 25, 0, "Previous");
		    if (totalMails > 300) {
			menu.add(0, 24, 0, "Next");
		    }
		    menu.add(0, 26, 0, "Go to Page");
		} else if (pageNumber == 4) {
		    menu.add(0, 25, 0, "Previous");
		    if (totalMails > 400) {
			menu.add(0, 24, 0, "Next");
		    }
		    menu.add(0, 26, 0, "Go to Page");
		} else if (pageNumber == 5) {
		    menu.add(0, 25, 0, "Previous");
		    menu.add(0, 26, 0, "Go to Page");
		}
		if (!account.getProtocolVersion().equals("2.5")) {
		    menu.add(0, 27, 0, R.string.search_subfolder_dailog_label);
		}
	    } else if (info.id == 1L) {
		menu.setHeaderTitle("Draft Options");
		menu.add(0, 21, 0, R.string.menu_compose_mail);
		menu.add(0, 20, 0, R.string.server_folder);
		menu.add(0, 15, 0, R.string.menu_delete_all);
	    } else if (info.id == 2L) {
		menu.setHeaderTitle("Outbox Options");
		menu.add(0, 21, 0, R.string.menu_compose_mail);
		menu.add(0, 20, 0, R.string.server_folder);
		menu.add(0, 15, 0, R.string.menu_delete_all);
	    } else if (info.id == 3L) {
		menu.setHeaderTitle("Deleted Items Options");
		menu.add(0, 21, 0, R.string.menu_compose_mail);
		menu.add(0, 20, 0, R.string.server_folder);
		menu.add(0, 22, 0, R.string.menu_undelete_all);
	    } else if (info.id == 4L) {
		menu.setHeaderTitle("Archive Options");
		menu.add(0, 21, 0, R.string.menu_compose_mail);
		menu.add(0, 20, 0, R.string.server_folder);
		menu.add(0, 15, 0, R.string.menu_delete_all);
	    }
	    if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
		getExpandableListView();
		long packedPosition = info.packedPosition;
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
		FolderGroup group = (FolderGroup) folderAdapter.getGroup(groupPosition);
		// A group without rows keeps the group menu built above.
		if (group.children != null && group.children.size() != 0) {
		    selectedIndex = childPosition;
		    menu.clear();
		    menu.clearHeader();
		    if (currentFolder.equalsIgnoreCase("tab_inbox")) {
			menu.add(0, 1, 0, R.string.menu_reply);
			menu.add(0, 2, 0, R.string.meu_reply_all);
			menu.add(0, 3, 0, R.string.menu_forward);
			String accountTypeLog = "getAccount_Type  " + (int) account.getAccountType();
			menu.add(0, 4, 0, R.string.menu_delete);
			menu.add(0, 5, 0, R.string.menu_mark_unread);
			if (!account.getProtocolVersion().equals("2.5")) {
			    menu.add(0, 16, 0, R.string.menu_flag);
			}
			menu.add(0, 6, 0, R.string.menu_copy_archive);
		    } else if (currentFolder.equalsIgnoreCase("tab_personal_drafts")) {
			menu.add(0, 10, 0, R.string.menu_send);
			menu.add(0, 4, 0, R.string.menu_delete);
		    } else if (currentFolder.equalsIgnoreCase("tab_personal_outbox")) {
			menu.add(0, 12, 0, R.string.menu_resend);
			menu.add(0, 4, 0, R.string.menu_delete);
		    } else if (currentFolder.equalsIgnoreCase("tab_personal_deleted")) {
			menu.add(0, 13, 0, R.string.menu_undelete);
		    } else if (currentFolder.equalsIgnoreCase("tab_personal_archive")) {
			menu.add(0, 1, 0, R.string.menu_reply);
			menu.add(0, 2, 0, R.string.meu_reply_all);
			menu.add(0, 3, 0, R.string.menu_forward);
			menu.add(0, 4, 0, R.string.menu_delete);
		    }
		}
	    }
	} catch (OutOfMemoryError | Exception e) {
	}
    }

    /**
     * Creates dialogs by id: 0 the sort choice preselected from EASSync.errorCode, 4, 7 and 8 help
     * warnings, 5 a license dialog that cannot be dismissed, 6 a license offer that can be put
     * off, and 19 a loading spinner. Dialogs 5 and 6 offer a product list when subscriptions are
     * supported, else a plain message. Other ids and errors return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
	try {
	    switch (id) {
	    case 0:
		return new AlertDialog.Builder(context).setTitle(R.string.sort_by_dialog)
			.setSingleChoiceItems(R.array.sort_mails, EASSync.errorCode, new NoOpDialogListener(this))
			.setPositiveButton(R.string.ok_button, new SortChoiceListener(this))
			.setNegativeButton(R.string.cancel_button, new NoOpClickListener(this)).create();
	    case 4:
		return buildHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
	    case 5:
		return AppState.subscriptionsSupported
			? new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
				.setSingleChoiceItems(R.array.licensing_values, 0, null)
				.setPositiveButton(R.string.buylic_button, new PurchaseChoiceListener(this))
				.setNegativeButton(R.string.quit_button, new ExitAfterSyncListener(this)).setCancelable(false)
				.setOnKeyListener(new BlockKeyListener(this)).create()
			: new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_billingbody)
				.setPositiveButton(R.string.buylic_button, new PurchaseCheckListener(this))
				.setNegativeButton(R.string.quit_button, new ExitAfterSyncListener2(this))
				.setCancelable(false).setOnKeyListener(new BlockKeyListener2(this)).create();
	    case 6:
		return AppState.subscriptionsSupported
			? new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
				.setSingleChoiceItems(R.array.licensing_values, 0, null)
				.setPositiveButton(R.string.buylic_button, new PurchaseChoiceListener2(this))
				.setNegativeButton(R.string.buylater_button, null).setCancelable(true).create()
			: new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_billingbody)
				.setPositiveButton(R.string.buylic_button, new PurchaseCheckListener2(this))
				.setNegativeButton(R.string.buylater_button, null).setCancelable(true).create();
	    case 7:
		return buildHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
	    case 8:
		return buildHelpDialog(R.string.subscriptions_not_supported_title,
			R.string.subscriptions_not_supported_message);
	    case 19: {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait while loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	    }
	    default:
		break;
	    }
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * Marks the session inactive unless the last pause was part of finishing; each unregister is
     * wrapped because the back key or a wipe may already have removed the receiver.
     */
    @Override
    protected void onDestroy() {
	if (!wasFinishing) {
	    AppState.sessionActive = false;
	}
	super.onDestroy();
	BillingManager.unregister();
	if (billingService != null) {
	    billingService.unbind();
	}
	try {
	    unregisterReceiver(wipeReceiver);
	} catch (Exception e) {
	}
	try {
	    unregisterReceiver(screenReceiver);
	} catch (Exception e) {
	}
	try {
	    unregisterReceiver(wipeReceiver);
	} catch (Exception e) {
	}
    }

    /**
     * Clears checks, since positions refer to the closed group's rows, lets pinging resume and
     * marks no group open.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
	super.onGroupCollapse(groupPosition);
	clearChecked();
	PingManager.pingPaused = false;
	expandedGroup = -1;
    }

    /**
     * Keeps one group open. The previous group is collapsed before expandedGroup is set, because
     * its collapse callback resets expandedGroup to -1. Pinging pauses while the inbox is open. A
     * loader thread starts unless the code expanding the group loads by itself.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
	super.onGroupExpand(groupPosition);
	try {
	    nextPosition = -1L;
	    if (EmailExpList.expandedGroup != -1 && EmailExpList.expandedGroup != groupPosition && expandableList != null) {
		expandableList.collapseGroup(EmailExpList.expandedGroup);
	    }
	    EmailExpList.expandedGroup = groupPosition;
	    if (groupPosition == 0) {
		PingManager.pingPaused = true;
	    } else {
		PingManager.pingPaused = false;
	    }
	    if (!expanding) {
		new ExpListGroupLoadThread(this).start();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Switches to the account of the chosen row, whose tag holds the stored string. Picking the
     * current default only clears accountSwitching. For an account of this app the cached state is
     * dropped, the PIN checked, the group reloaded with accountSwitching left true so the inbox is
     * read afresh, the account loaded and the tasks button shown only for types 13 and 17. An
     * account of the other mail client opens MessageList with the id after char 31, e.g. 42 for a
     * string ending in char 31 then 42, and finishes.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	String accountLog = " account " + view.getTag();
	String email = view.getTag().toString();
	this.accountIndex = position;
	selectedEmail = email;
	if (!HashUtil.defaultKey.equalsIgnoreCase(email)) {
	    HashUtil.defaultKey = email;
	    // indexOf <= 0 treats a string without char 31, or starting with it, as an account of this
	    // app.
	    if (email.indexOf(31) <= 0) {
		account = null;
		PingService.inboxMails = null;
		checkPinTimeout();
		accountSwitching = true;
		reloadGroup();
		loadAccount();
		Button tasksButton = (Button) findViewById(R.id.ts1);
		switch (account.getAccountType()) {
		case 13:
		case 17:
		    if (tasksButton.getVisibility() != View.VISIBLE) {
			tasksButton.setVisibility(View.VISIBLE);
		    }
		    return;
		default:
		    if (tasksButton.getVisibility() != View.GONE) {
			tasksButton.setVisibility(View.GONE);
		    }
		    return;
		}
	    }
	    // the part after char 31 is the id of an account of the other mail client
	    MessageList.openAccount(this, Long.parseLong(HashUtil.defaultKey.substring(HashUtil.defaultKey.indexOf(31) + 1)));
	    finish();
	}
	accountSwitching = false;
    }

    /**
     * Back with checked rows only clears them and returns false without calling super, so the
     * activity stays. Otherwise the shared static state is cleared so the next launch starts
     * fresh, the inbox cache goes too for PING launches, the receivers are removed and super
     * handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean handled = false;
	SyncHelper.exitRequested = false;
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK: {
	    if (checkedPositions != null && checkedPositions.size() > 0) {
		if (folderAdapter != null) {
		    folderAdapter.notifyDataSetChanged();
		}
		checkedPositions.clear();
		return handled;
	    }
	    // Null rather than empty; toggleChecked recreates it and the methods here test for null
	    // before use.
	    checkedPositions = null;
	    currentFolder = null;
	    account = null;
	    folderAdapter = null;
	    inflater = null;
	    expandableList = null;
	    mailItems = null;
	    EmailExpList.serverFolders = null;
	    expandedGroup = -1;
	    if (launchedFromPing) {
		PingService.inboxMails = null;
	    }
	    SyncHelper.exitRequested = true;
	    PingManager.pingPaused = false;
	    // Sets the ACTION_SLIDE extra on this intent, which onCreate reads to reopen a remembered
	    // group.
	    getIntent().putExtra("ACTION_SLIDE", true);
	    try {
		unregisterReceiver(screenReceiver);
	    } catch (Exception e) {
	    }
	    try {
		unregisterReceiver(wipeReceiver);
	    } catch (Exception e) {
	    }
	    break;
	}
	default:
	    break;
	}
	handled = super.onKeyDown(keyCode, event);
	return handled;
    }

    /**
     * The delete key on a focused mail row asks to delete it, taking the row's view id as the
     * index; rows in deleted items and empty groups are ignored. Other keys, and errors, go to
     * super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean handled = true;
	switch (keyCode) {
	case KeyEvent.KEYCODE_DEL:
	    try {
		if (getExpandableListView() != null && getExpandableListView().getSelectedView() != null) {
		    long viewId = getExpandableListView().getSelectedView().getId();
		    if (getExpandableListView().getSelectedItemId() < 0L && viewId >= 0L) {
			if (!currentFolder.equalsIgnoreCase("tab_personal_deleted") && currentGroup.children.size() != 0) {
			    selectedIndex = (int) viewId;
			    confirmDelete();
			}
			return handled;
		    }
		    return false;
		}
		return false;
	    } catch (Exception e) {
	    }
	    break;
	default:
	    break;
	}
	handled = super.onKeyUp(keyCode, event);
	return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Runs an options-menu action. A mail counts as selected when the list's selected id is 0 or
     * more and its selected item id is negative; mail actions otherwise warn and stop. Ids 31 to
     * 34 open the drafts, outbox, archive and deleted groups and 41 to 43 run the bulk actions.
     * Every path returns true, and the database is closed in finally.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	ExpandableListView expandableListView = getExpandableListView();
	selectedIndex = expandableListView.getSelectedId();
	AccountDatabase accountDB = new AccountDatabase(this);
	try {
	    boolean mailSelected;
	    if (expandableListView.getSelectedId() >= 0L && expandableListView.getSelectedItemId() < 0L) {
		mailSelected = true;
	    } else {
		mailSelected = false;
	    }
	    switch (item.getItemId()) {
	    case 1: {
		if (!mailSelected) {
		    MailOps.showAlertDialog(this, getString(R.string.menu_reply), getString(R.string.select_one_mail));
		    return true;
		}
		Intent intent = new Intent(this, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("COMPOSE_TYPE", 0);
		bundle.putString("MAILID", String.valueOf(selectedIndex));
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
		return true;
	    }
	    case 2: {
		if (!mailSelected) {
		    MailOps.showAlertDialog(this, getString(R.string.meu_reply_all), getString(R.string.select_one_mail));
		    return true;
		}
		Intent intent = new Intent(this, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("COMPOSE_TYPE", 1);
		bundle.putString("MAILID", String.valueOf(selectedIndex));
		intent.putExtras(bundle);
		startActivityForResult(intent, 3);
		return true;
	    }
	    case 3: {
		if (!mailSelected) {
		    MailOps.showAlertDialog(this, getString(R.string.menu_forward), getString(R.string.select_one_mail));
		    return true;
		}
		Intent intent = new Intent(this, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("COMPOSE_TYPE", 2);
		bundle.putString("MAILID", String.valueOf(selectedIndex));
		intent.putExtras(bundle);
		startActivityForResult(intent, 4);
		return true;
	    }
	    case 4:
		if (!mailSelected) {
		    MailOps.showAlertDialog(this, getString(R.string.menu_delete), getString(R.string.select_one_mail));
		    return true;
		}
		confirmDelete();
		return true;
	    case 5:
		if (!mailSelected) {
		    MailOps.showAlertDialog(this, getString(R.string.menu_mark_unread), getString(R.string.select_one_mail));
		    return true;
		}
		MailOps.toggleReadStatus(this.context, mailItems[(int) selectedIndex]);
		if (mailItems[(int) selectedIndex].getReadFlag().trim().equals("0")) {
		    PingService.unreadCount++;
		} else {
		    PingService.unreadCount--;
		}
		reloadGroup();
		return true;
	    case 6:
		if (!mailSelected) {
		    MailOps.showAlertDialog(this, getString(R.string.menu_copy_archive), getString(R.string.select_one_mail));
		    return true;
		}
		if (!mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Request")
			&& !mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Canceled")
			&& !mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Neg")
			&& !mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Pos")
			&& !mailItems[(int) selectedIndex].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Tent")) {
		    if (!MailOps.saveLocalEmail(this.context, mailItems[(int) selectedIndex], "tab_personal_archive", "",
			    account.getEmail())) {
			MailOps.showAlertDialog(this.context, getString(R.string.menu_copy_archive),
				getString(R.string.warning_copy_archive));
			return true;
		    }
		    accountSwitching = false;
		    loadFolderMails();
		    MailOps.showAlertDialog(this.context, getString(R.string.menu_copy_archive),
			    getString(R.string.success_copy_archive));
		    return true;
		}
		MailOps.showAlertDialog(this.context, getString(R.string.menu_copy_archive),
			getString(R.string.meeting_copy_archive));
		return true;
	    case 10:
		if (!mailSelected) {
		    MailOps.showAlertDialog(this, getString(R.string.title_send_mail), getString(R.string.select_one_mail));
		    return true;
		}
		validateAndSendMail();
		return true;
	    case 12:
		if (!mailSelected) {
		    MailOps.showAlertDialog(this, getString(R.string.title_send_mail), getString(R.string.select_one_mail));
		    return true;
		}
		sendAllMail();
		return true;
	    case 13:
		MailOps.restoreDeletedEmail(this.context, mailItems[(int) selectedIndex].getServerId(), "tab_personal_deleted",
			account.getEmail());
		PingService.inboxMails = MailOps.loadEmails(this, EASSync.dateField, "tab_inbox", account.getEmail());
		// Here the unread count is recounted from the database rather than adjusted.
		PingService.unreadCount = MailOps.countUnread(this.context, account.getEmail());
		reloadGroup();
		return true;
	    case 15: {
		String currFolder = EmailExpList.currentFolder;
		new AlertDialog.Builder(this.context).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.menu_delete_all).setMessage(R.string.delete_all_warning)
			.setPositiveButton(android.R.string.ok, new RefreshDialogListener(this, currFolder))
			.setNegativeButton(R.string.cancel_button, null).create().show();
		return true;
	    }
	    case 16:
		showFlagDialog();
		return true;
	    case 18: {
		if (expandedGroup == -1 || expandedGroup > 0) {
		    expanding = true;
		    expandableList.expandGroup(0);
		    expanding = false;
		}
		Cursor cursor = accountDB.selectAll("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
		cursor.moveToFirst();
		String collection = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
		cursor.close();
		if (collection.split(",")[0].equalsIgnoreCase("EMAIL")) {
		    refreshMail();
		    return true;
		}
		showError(R.string.menu_refresh,
			"Collection not enabled. Check the required collection from the 'What to Sync' option.");
		return true;
	    }
	    case 19:
		if (expandedGroup == -1 || expandedGroup > 0) {
		    expanding = true;
		    expandableList.expandGroup(0);
		    expanding = false;
		}
		showDialog(0);
		return true;
	    case 20: {
		EmailExpList.currentFolder = "tab_server";
		EmailExpList.serverFolders = MailOps.loadSubFolders(this, account.getEmail());
		Intent intent = new Intent(this, ServerFolder.class);
		intent.putExtra("DISPLAY_FOLDER", true);
		intent.putExtra("DISPLAY_PARENT_SID", "0");
		clearInboxGroup();
		startActivityForResult(intent, 8);
		return true;
	    }
	    case 21:
		startActivityForResult(new Intent(this, ComposeEmail.class), 7);
		return true;
	    case 22:
		MailOps.removeFolderEmails(this.context, "tab_personal_deleted", account.getEmail());
		PingService.inboxMails = MailOps.loadEmails(this, EASSync.dateField, "tab_inbox", account.getEmail());
		PingService.unreadCount = MailOps.countUnread(this.context, account.getEmail());
		reloadGroup();
		return true;
	    case 23:
		startActivityForResult(new Intent(this.context, SearchMail.class), 23);
		break;
	    case 24:
		pageNumber++;
		reloadGroup();
		return true;
	    case 25:
		pageNumber--;
		reloadGroup();
		return true;
	    case 26:
		showGotoPageDialog();
		return true;
	    case 27: {
		EmailExpList.currentFolder = "tab_server";
		EmailExpList.serverFolders = MailOps.loadSubFolders(this, account.getEmail());
		FolderEntry inboxFolder = MailOps.loadInboxFolder(this, account.getEmail());
		Intent intent = new Intent(this, ServerFolder.class);
		intent.putExtra("DISPLAY_FOLDER", true);
		intent.putExtra("DISPLAY_PARENT_SID", inboxFolder.getServerId());
		intent.putExtra("DISPLAY_FOLDER_INDEX", Integer.parseInt(inboxFolder.getIndex()));
		intent.putExtra("FOLDER_PATH", inboxFolder.getDisplayName());
		startActivityForResult(intent, 8);
		return true;
	    }
	    case 31:
		// Collapses the open group first, then opens the target; nothing happens when it is
		// already open.
		if (expandedGroup != 1) {
		    if (expandedGroup != -1) {
			expandableList.collapseGroup(expandedGroup);
		    }
		    expandableList.expandGroup(1);
		}
		return true;
	    case 32:
		if (expandedGroup != 2) {
		    if (expandedGroup != -1) {
			expandableList.collapseGroup(expandedGroup);
		    }
		    expandableList.expandGroup(2);
		}
		return true;
	    case 33:
		if (expandedGroup != 4) {
		    if (expandedGroup != -1) {
			expandableList.collapseGroup(expandedGroup);
		    }
		    expandableList.expandGroup(4);
		}
		return true;
	    case 34:
		if (expandedGroup != 3) {
		    if (expandedGroup != -1) {
			expandableList.collapseGroup(expandedGroup);
		    }
		    expandableList.expandGroup(3);
		}
		return true;
	    case 41:
		applyBulkAction();
		return true;
	    case 42:
		folderAdapter.notifyDataSetChanged();
		clearChecked();
		return true;
	    case 43:
		// Collects the server ids of the checked rows in set order, loads all folders and opens
		// the folder picker with action ACTION.MOVE; its result arrives under request 43.
		if (checkedPositions != null && checkedPositions.size() > 0) {
		    selectedServerIds = null;
		    selectedServerIds = new String[checkedPositions.size()];
		    Iterator iterator = checkedPositions.iterator();
		    int index = 0;
		    while (iterator.hasNext()) {
			selectedServerIds[index] = mailItems[Integer.parseInt((String) iterator.next())].getServerId();
			String itemLog = "Items[in ]" + selectedServerIds[index];
			index++;
		    }
		    EmailExpList.currentFolder = "tab_server";
		    EmailExpList.serverFolders = null;
		    EmailExpList.serverFolders = MailOps.loadAllFolders(this, account.getEmail());
		    Intent intent = new Intent(this, ServerFolder.class);
		    intent.putExtra("DISPLAY_FOLDER", true);
		    intent.putExtra("DISPLAY_PARENT_SID", "0");
		    intent.setAction("ACTION.MOVE");
		    startActivityForResult(intent, 43);
		}
		return true;
	    default:
		return true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return true;
	} finally {
	    accountDB.close();
	}
	return true;
    }

    /**
     * Drops the checks, records the pause time for the PIN check in onResume and releases the wake
     * lock. wasFinishing is taken here for onDestroy, and the adapter is refreshed only when the
     * activity stays and the account belongs to this app. Dismissing dialog 19 throws when it was
     * never shown, which is ignored.
     */
    @Override
    protected void onPause() {
	super.onPause();
	try {
	    accountSwitching = false;
	    touchCount = 0;
	    dismissDialog(19);
	} catch (Exception e) {
	}
	wasFinishing = isFinishing();
	if (checkedPositions != null) {
	    checkedPositions.clear();
	    if (!wasFinishing && HashUtil.defaultKey != null && HashUtil.defaultKey.indexOf(31) < 0) {
		folderAdapter.notifyDataSetChanged();
	    }
	}
	EASSync.wasPaused = true;
	Calendar now = Calendar.getInstance();
	now.setTime(now.getTime());
	pausedAtMillis = now.getTimeInMillis();
	releaseWakeLock();
    }

    /**
     * Rebuilds the options menu on each opening. Checked rows give the bulk items, labelled with
     * the count, e.g. Delete(3), or Undelete in deleted items, plus Move for the inbox. Otherwise
     * count is how many folders have the inbox as parent, so the subfolder search appears only
     * when there is one, and the items depend on the selection: none, a group row, or a mail row
     * whose folder decides its actions.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	menu.clear();
	if (account == null) {
	    loadAccount();
	}
	new StringBuilder(String.valueOf(currentFolder)).append(" mChecked ").append(checkedPositions).toString();
	if (checkedPositions != null && checkedPositions.size() > 0) {
	    if (currentFolder.equalsIgnoreCase("tab_personal_deleted")) {
		menu.add(0, 41, 0, getString(R.string.menu_undelete) + "(" + checkedPositions.size() + ")")
			.setIcon(R.drawable.ic_menu_delete);
	    } else {
		menu.add(0, 41, 0, getString(R.string.delete_action) + "(" + checkedPositions.size() + ")")
			.setIcon(R.drawable.ic_menu_delete);
	    }
	    menu.add(0, 42, 0, R.string.cancel_button).setIcon(R.drawable.ic_menu_delete);
	    if (currentFolder.equalsIgnoreCase("tab_inbox")) {
		menu.add(0, 43, 0, getString(R.string.move_action) + "(" + checkedPositions.size() + ")")
			.setIcon(R.drawable.ic_menu_copy_to_archives);
	    }
	} else {
	    EmailDatabase folderDB = new EmailDatabase(this);
	    try {
		FolderEntry inboxFolder = MailOps.loadInboxFolder(this, account.getEmail());
		Cursor cursor = folderDB.selectByEquals("DB_EAS_FOLDERS" + HashUtil.currentKeyHash(), "PARENTID",
			inboxFolder.getServerId());
		int count = cursor.getCount();
		cursor.close();
		menu.add(0, 21, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
		menu.add(0, 20, 0, R.string.server_folder).setIcon(R.drawable.ic_menu_sub_folder);
		menu.add(0, 31, 0, R.string.label_drafts).setIcon(R.drawable.ic_menu_sub_folder);
		menu.add(0, 32, 0, R.string.label_outbox).setIcon(R.drawable.ic_menu_sub_folder);
		menu.add(0, 34, 0, R.string.label_deleted_item).setIcon(R.drawable.ic_menu_sub_folder);
		menu.add(0, 33, 0, R.string.label_archive).setIcon(R.drawable.ic_menu_sub_folder);
		ExpandableListView expandableListView = getExpandableListView();
		// Nothing selected: refresh, search unless protocol 2.5, subfolder search and sort.
		if (expandableListView.getSelectedId() < 0L && expandableListView.getSelectedItemId() < 0L) {
		    menu.add(0, 18, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
		    if (!account.getProtocolVersion().equals("2.5")) {
			menu.add(0, 23, 0, R.string.search_string).setIcon(android.R.drawable.ic_menu_search);
		    }
		    if (count > 0) {
			menu.add(0, 27, 0, R.string.search_subfolder_dailog_label).setIcon(android.R.drawable.ic_menu_delete);
		    }
		    menu.add(0, 19, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort);
		    return true;
		}
		// A group row is selected; only group 0 gets inbox and paging items.
		if (expandableListView.getSelectedId() >= 0L && expandableListView.getSelectedItemId() >= 0L) {
		    if (expandableListView.getSelectedId() == 0L) {
			if (count > 0) {
			    menu.add(0, 27, 0, R.string.search_subfolder_dailog_label).setIcon(R.drawable.root_folder);
			}
			menu.add(0, 18, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
			if (!account.getProtocolVersion().equals("2.5")) {
			    menu.add(0, 23, 0, R.string.search_string).setIcon(android.R.drawable.ic_menu_search);
			}
			menu.add(0, 19, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort);
			if (totalMails > 100 && pageNumber == 1) {
			    menu.add(0, 24, 0, "Next");
			    menu.add(0, 26, 0, "Go to Page");
			    return true;
			}
			if (pageNumber == 2) {
			    menu.add(0, 25, 0, "Previous");
			    if (totalMails > 200) {
				menu.add(0, 24, 0, "Next");
			    }
			    menu.add(0, 26, 0, "Go to Page");
			    return true;
			}
			if (pageNumber == 3) {
			    menu.add(0, 25, 0, "Previous");
			    if (totalMails > 300) {
				menu.add(0, 24, 0, "Next");
			    }
			    menu.add(0, 26, 0, "Go to Page");
			    return true;
			}
			if (pageNumber == 4) {
			    menu.add(0, 25, 0, "Previous");
			    if (totalMails > 400) {
				menu.add(0, 24, 0, "Next");
			    }
			    menu.add(0, 26, 0, "Go to Page");
			    return true;
			}
			if (pageNumber == 5) {
			    menu.add(0, 25, 0, "Previous");
			    menu.add(0, 26, 0, "Go to Page");
			}
		    }
		    return true;
		}
		// Otherwise a mail row is selected; drafts, outbox and deleted get actions only when the
		// open group has rows.
		if (currentFolder.equalsIgnoreCase("tab_inbox")) {
		    if (count > 0) {
			menu.add(0, 27, 0, R.string.search_subfolder_dailog_label).setIcon(android.R.drawable.ic_menu_delete);
		    }
		    menu.add(0, 18, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
		    menu.add(0, 19, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort);
		    menu.add(0, 1, 0, R.string.menu_reply).setIcon(R.drawable.ic_menu_reply);
		    menu.add(0, 2, 0, R.string.meu_reply_all).setIcon(R.drawable.ic_menu_replyall);
		    menu.add(0, 3, 0, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward);
		    menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
		    menu.add(0, 5, 0, R.string.menu_mark_unread).setIcon(R.drawable.ic_menu_unmark);
		    if (!account.getProtocolVersion().equals("2.5")) {
			menu.add(0, 16, 0, R.string.menu_flag).setIcon(R.drawable.ic_menu_set_flag);
		    }
		    menu.add(0, 6, 0, R.string.menu_copy_archive).setIcon(R.drawable.ic_menu_copy_to_archives);
		} else if (currentFolder.equalsIgnoreCase("tab_personal_drafts")) {
		    if (currentGroup.children.size() > 0) {
			menu.add(0, 10, 0, R.string.menu_send).setIcon(android.R.drawable.ic_menu_send);
			menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, 15, 0, R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all);
		    }
		} else if (currentFolder.equalsIgnoreCase("tab_personal_outbox")) {
		    if (currentGroup.children.size() > 0) {
			menu.add(0, 12, 0, R.string.menu_resend).setIcon(R.drawable.ic_menu_resend);
			menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, 15, 0, R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all);
		    }
		} else if (currentFolder.equalsIgnoreCase("tab_personal_deleted")) {
		    if (currentGroup.children.size() > 0) {
			menu.add(0, 13, 0, R.string.menu_undelete).setIcon(R.drawable.ic_menu_undelete);
			menu.add(0, 22, 0, R.string.menu_undelete_all).setIcon(R.drawable.ic_menu_undelete_all);
		    }
		} else if (currentFolder.equalsIgnoreCase("tab_personal_archive") && currentGroup.children.size() > 0) {
		    menu.add(0, 1, 0, R.string.menu_reply).setIcon(R.drawable.ic_menu_reply);
		    menu.add(0, 2, 0, R.string.meu_reply_all).setIcon(R.drawable.ic_menu_replyall);
		    menu.add(0, 3, 0, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward);
		    menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
		    menu.add(0, 15, 0, R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		folderDB.close();
	    }
	}
	return true;
    }

    /**
     * Shows the list hidden by onStop and pauses pinging again if the inbox is open, since onStop
     * let it resume.
     */
    @Override
    protected void onRestart() {
	super.onRestart();
	accountSwitching = false;
	getExpandableListView().setVisibility(View.VISIBLE);
	if (expandedGroup == 0) {
	    PingManager.pingPaused = true;
	}
    }

    /**
     * Cancels a pending SyncController task, registers the receivers again, reloads the spinner,
     * account and inbox when the default account changed, and after a pause checks whether the PIN
     * must be entered.
     */
    @Override
    protected void onResume() {
	super.onResume();
	accountSwitching = false;
	if (SyncController.pendingTask != null) {
	    SyncController.pendingTask.cancel();
	    SyncController.pendingTask = null;
	}
	try {
	    touchCount = 0;
	    dismissDialog(19);
	} catch (Exception e) {
	}
	// Receivers are registered again on every resume, replacing any earlier registration.
	// onDestroy, the back key and the wipe paths remove them.
	try {
	    unregisterReceiver(wipeReceiver);
	} catch (Exception e) {
	}
	try {
	    unregisterReceiver(screenReceiver);
	} catch (Exception e) {
	}
	registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
	registerReceiver(screenReceiver, screenOffFilter);
	IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
	registerReceiver(screenReceiver, screenOnFilter);
	// Runs only for this app's accounts, when accountChanged is set or the spinner's choice
	// differs from HashUtil.defaultKey.
	if (HashUtil.defaultKey != null && HashUtil.defaultKey.indexOf(31) < 0
		&& (accountChanged || selectedEmail == null || !selectedEmail.equalsIgnoreCase(HashUtil.defaultKey))) {
	    accountChanged = false;
	    selectedEmail = HashUtil.defaultKey;
	    loadAccountSpinner();
	    if (account == null) {
		loadAccount();
	    } else if (!account.getEmail().equalsIgnoreCase(HashUtil.defaultKey)) {
		account = null;
		loadAccount();
	    }
	    PingService.inboxMails = null;
	    reloadGroup();
	    Button tasksButton = (Button) findViewById(R.id.ts1);
	    switch (account.getAccountType()) {
	    case 13:
	    case 17:
		tasksButton.setVisibility(View.VISIBLE);
		break;
	    default:
		tasksButton.setVisibility(View.GONE);
		break;
	    }
	}
	if (EASSync.wasPaused) {
	    EASSync.wasPaused = false;
	    if (HashUtil.defaultKey != null && HashUtil.defaultKey.indexOf(31) < 0) {
		AccountDatabase accountDB = new AccountDatabase(this);
		try {
		    Cursor rs = accountDB.selectAll("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
		    rs.moveToFirst();
		    String lastLogin = rs.getString(rs.getColumnIndexOrThrow("LAST_LOGIN"));
		    int promptPin = rs.getInt(rs.getColumnIndexOrThrow("REMEMBER_PIN"));
		    int inactiveTime = rs.getInt(rs.getColumnIndexOrThrow("INACTIVE_TIME"));
		    String serverType = rs.getString(rs.getColumnIndexOrThrow("SERVER_TYPE"));
		    long timeout = 0L;
		    // Timeout: INACTIVE_TIME as in checkPinTimeout, else REMEMBER_PIN 1, 3 or 5 counted in
		    // minutes here, e.g. 3 gives 180000 ms, else 0. Elapsed time runs from the last pause.
		    if (inactiveTime > 0) {
			if (serverType.equals("2.5")) {
			    timeout = inactiveTime * 60 * 1000;
			} else {
			    timeout = inactiveTime * 1000;
			}
		    } else if (promptPin == 1 || promptPin == 3 || promptPin == 5) {
			timeout = promptPin * 60 * 1000;
		    }
		    rs.close();
		    Calendar now = Calendar.getInstance();
		    long elapsed = now.getTimeInMillis() - pausedAtMillis;
		    // After the screen went off only the inactivity rules apply; otherwise REMEMBER_PIN 0
		    // always asks, 24 asks on a new day of month, and 1, 3 or 5 ask once the timeout has
		    // passed.
		    if (screenOff) {
			screenOff = false;
			if (inactiveTime > 0 && elapsed >= timeout
				|| inactiveTime == -1 && elapsed >= timeout && (promptPin == 1 || promptPin == 3 || promptPin == 5)) {
			    EASSync.pinRequired = true;
			    if (EASSync.pinMode == -1) {
				EASSync.pinMode = 3;
			    }
			    EASSync.pinCaller = 1;
			    startActivityForResult(new Intent(this, PausePinEntry.class), 25);
			}
		    } else if (promptPin == 0 || promptPin == 24 && !lastLogin.equals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)))
			    || elapsed >= timeout && (promptPin == 1 || promptPin == 3 || promptPin == 5)) {
			EASSync.pinRequired = true;
			if (EASSync.pinMode == -1) {
			    EASSync.pinMode = 3;
			}
			EASSync.pinCaller = 1;
			startActivityForResult(new Intent(this, PausePinEntry.class), 25);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    accountDB.close();
		}
	    }
	}
    }

    /**
     * Registers the billing handler and starts the purchase restore in a thread when the license
     * is unchecked or the launch came from PING.
     */
    @Override
    protected void onStart() {
	super.onStart();
	if (!EASSync.licenseChecked || launchedFromPing) {
	    BillingManager.register(billingHandler);
	    new Thread(new PurchaseRestoreTask(this)).start();
	}
    }

    /**
     * Hides the list while stopped and lets pinging resume.
     */
    @Override
    protected void onStop() {
	super.onStop();
	getExpandableListView().setVisibility(View.GONE);
	PingManager.pingPaused = false;
    }

    /**
     * Opens settings, contacts, tasks or calendar through SyncController with the loading dialog
     * shown. The controller is created on first use if onCreate did not make one. Touches after
     * the first return false until touchCount is reset.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	boolean handled = true;
	new StringBuilder(String.valueOf(v.getId())).append("R.id.eml12131558685").toString();
	if (syncController == null) {
	    syncController = new SyncController(this, account);
	}
	// only the first touch of a gesture opens the target
	if (touchCount == 0) {
	    touchCount++;
	    if (!isFinishing()) {
		switch (v.getId()) {
		case R.id.rs1:
		    showDialog(19);
		    syncController.openSettings();
		    return handled;
		case R.id.con1:
		    showDialog(19);
		    syncController.openContacts();
		    return handled;
		case R.id.ts1:
		    showDialog(19);
		    syncController.openTasks();
		    return handled;
		case R.id.cal1:
		    showDialog(19);
		    syncController.openCalendar();
		    return handled;
		default:
		    break;
		}
	    }
	}
	return false;
    }

    @Override
    public void onUserInteraction() {
	super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
	super.onUserLeaveHint();
    }

    /**
     * Regaining focus, as when dialog 19 or an opened screen closes, lets the next touch act
     * again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	if (hasFocus) {
	    touchCount = 0;
	}
    }
}
