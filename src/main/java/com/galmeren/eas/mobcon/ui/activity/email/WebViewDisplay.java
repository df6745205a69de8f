/*
 * Shows either a web page from the "URL" extra or a mail attachment named by the "ATT_NAME" and
 * "ATT_REF" extras. A stored attachment is copied through Account.wrapStream into the app's
 * external "rs" folder and opened in an external viewer. A missing attachment with a listed
 * extension is fetched on a WebViewDisplayLoadThread while ProgressView runs under request 9.
 * access$1500 performs that download and posts the outcome to resultHandler. While resumed, the
 * screen holds receivers for remote wipe and for screen on/off, and after a pause it may require a
 * PIN through PausePinEntry. Much of its state is static or shared with EASSync and PolicyManager.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galmeren.conemail.provider.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.SyncHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

public class WebViewDisplay extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy. The download passes it to SyncHelper.initialize,
     * so it must still be set when access$1500 runs.
     */
    public static Application application;
    ImageView displayImage = null;
    /**
     * Starts as the provider's base URI and is replaced with the stored attachment's mail URI when
     * a match is found.
     */
    Uri attachmentUri;
    /**
     * Set when a URL was loaded; onRestart then closes the screen with RESULT_OK.
     */
    boolean urlLoaded = false;
    boolean formatError = false;
    /**
     * Set through access$400. The next download runs provisioning first and clears it, so
     * provisioning happens once per request.
     */
    boolean pendingDownload = false;
    /**
     * Holds what fetchAttachment returned; it is written only on the path where the device was not
     * wiped.
     */
    boolean downloadSucceeded = false;
    /**
     * These attachment fields are static so access$1500 can read them without the intent. Each
     * onCreate with attachment extras overwrites them.
     */
    static String attachmentName = "";
    static String attachmentRef = "";
    public static int attachmentSize = 0;
    public static int syncStatus = 0;
    /**
     * Set when the progress screen returns while alerts are suppressed, and reset at the start of
     * every fetch.
     */
    static boolean resultFlag = false;
    /**
     * Filled from resources in onCreate and used as the title of the format error dialog.
     */
    static String errorTitle = "";
    /**
     * Reset in each onCreate and set when no external viewer could be started.
     */
    public static boolean viewerMissing = false;

    static void access$400(WebViewDisplay display) {
        display.pendingDownload = true;
    }

    static void access$1100() {
    }

    static void access$1200(WebViewDisplay display) {
        display.formatError = true;
    }

    /**
     * Shows the progress screen and downloads the attachment on a background thread.
     */
    final void startAttachmentFetch() {
    	// Clearing the flag first stops a true value from an earlier fetch from carrying over.
    	resultFlag = false;
        Intent fetchIntent_prog = new Intent(this, ProgressView.class);
        fetchIntent_prog.putExtra("PROGRESSBAR_LABEL",
                getString(R.string.processing_msg));
        // Request 9 is the code access$1500 closes with finishActivity and the one
        // onActivityResult checks.
        startActivityForResult(fetchIntent_prog, 9);
        // startActivityForResult returns at once, so the thread starts without waiting for the
        // progress screen to appear.
        new WebViewDisplayLoadThread(this).start();
    }

    /**
     * Downloads the attachment from the server and reports the outcome to the result handler.
     */
    static void access$1500(WebViewDisplay display) {
        // A partial wake lock keeps the CPU running through the download with the screen off. The
        // wipe, success and SyncException paths each release it before posting their message.
        PowerManager.WakeLock wakeLock = ((PowerManager) display
                .getSystemService("power")).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
        wakeLock.acquire();
        try {
            EASSync.suppressAlerts = false;
            // Provisioning runs before the wipe check, so the check reads
            // PolicyManager.deviceWiped after provisioning.
            if (display.pendingDownload) {
                display.pendingDownload = false;
                SyncHelper.initialize(application,
                        EmailExpList.account.getEmail());
                SyncHelper.provision(EmailExpList.account,
                        display.progressHandler);
            }
            String wipeState = "PolicyHandler.flgWipe:"
                    + PolicyManager.deviceWiped;
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (PolicyManager.deviceWiped) {
                display.finishActivity(9);
                wakeLock.release();
                bundle.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 0;
                display.resultHandler.sendMessage(message);
            } else {
                // Sends progress code 22 through progressHandler before the download starts.
                display.progressHandler.sendEmptyMessage(22);
                SyncHelper.initialize(application,
                        EmailExpList.account.getEmail());
                // The lookup key is the text after the first dot, trimmed: "report.final.pdf"
                // gives "final.pdf". A name without a dot is used whole, because indexOf returns
                // -1. onCreate builds the same key.
                display.downloadSucceeded = SyncHelper.fetchAttachment(
                        EmailExpList.account,
                        attachmentName
                                .substring(attachmentName.indexOf(".") + 1,
                                        attachmentName.length()).trim(),
                        attachmentRef, attachmentSize, display.mailId);
                display.finishActivity(9);
                wakeLock.release();
                // The success message carries an empty bundle; the download outcome stays in
                // downloadSucceeded.
                message.setData(bundle);
                message.what = 1;
                display.resultHandler.sendMessage(message);
            }
        } catch (SyncException ex) {
            // Any SyncException, whether from provisioning or from the fetch, marks formatError
            // and closes the progress screen. It then posts what 0 with the exception text as
            // errMsg.
            display.formatError = true;
            display.finishActivity(9);
            wakeLock.release();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", ex.getMessage());
            message.setData(bundle);
            message.what = 0;
            display.resultHandler.sendMessage(message);
        }
    }

    /**
     * Shows an alert dialog with the given message and title.
     */
    final void showErrorDialog(String message, String title) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
                title).setIcon(android.R.drawable.ic_dialog_alert).setMessage(
                message).setPositiveButton(android.R.string.ok,
                new WebViewDisplayDialogClickListener(this)).setOnKeyListener(
                new WebViewDisplayDialogKeyListener(this)).create();
        // The dialog is shown only while the activity is not finishing, so an error arriving after
        // finish() does not open on a closing window.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Handles results from the progress screen and the attachment viewer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        try {
            EASSync.paused = false;
            // After a wipe, any returning request drops the screen receiver and closes this
            // screen.
            if (PolicyManager.deviceWiped) {
                unregisterReceiver(screenReceiver);
                finish();
            } else {
                switch (requestCode) {
                    case 9:
                        // When the progress screen returns, this screen closes only if alerts are
                        // suppressed, and it records that in resultFlag. Otherwise it stays open.
                        if (EASSync.suppressAlerts) {
                            resultFlag = true;
                            finish();
                        }
                        break;

                    // Request 1 and request 2 both close the screen; request 2 is the external
                    // viewer started in onCreate. Request 25 from the PIN screen matches no case
                    // and leaves the screen open.
                    case 1:
                        finish();
                        break;

                    case 2:
                        finish();
                        break;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Forwards download progress while the attachment is fetched.
     */
    Handler progressHandler = new WebViewDisplayProgressHandler(this);

    /**
     * Receives the outcome of the attachment download.
     */
    Handler resultHandler = new WebViewDisplayAttachmentHandler(this);
    /**
     * Records isFinishing() at onPause so onDestroy can tell whether the screen was finished.
     */
    private boolean finishing;


    /**
     * Registered in onResume and unregistered in onStop.
     */
    BroadcastReceiver remoteWipeReceiver = new WebViewDisplayReceiver(this);

    /**
     * Loads the given URL, or opens a stored attachment and fetches a missing one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        EASSync.paused = false;
        WebViewDisplay.viewerMissing = false;
        errorTitle = getString(R.string.error_label);
        application = this.getApplication();
        setContentView(R.layout.webviewdisplay);
        attachmentUri = AttachmentProvider.CONTENT_URI;
        String string = " on create 1  "
                + getIntent().getStringExtra("URL");
        WebView webView = (WebView) findViewById(R.id.web_display);
        displayImage = (ImageView) findViewById(R.id.img_display);
        urlLoaded = false;
        // A URL shows the web view and hides the image. If attachment extras are also present, the
        // web view is hidden again below.
        if (getIntent().getStringExtra("URL") != null) {

            webView.loadUrl(getIntent().getStringExtra("URL"));
            urlLoaded = true;
            displayImage.setVisibility(View.GONE);
        }
        // The name and the reference are both required; with only a URL, onCreate ends after
        // loading the page.
        if (getIntent().getStringExtra("ATT_NAME") != null
                && getIntent().getStringExtra("ATT_REF") != null) {
            // onCreate returns right after finish(), so the rest of it does not run.
            if (EASSync.suppressAlerts) {
                EASSync.suppressAlerts = false;
                finish();
                return;
            }
            // mailId is read only after the early return above, so an activity finished there
            // keeps the empty default.
            mailId = getIntent().getStringExtra("MAILID");
            attachmentName = getIntent().getStringExtra("ATT_NAME");
            attachmentRef = getIntent().getStringExtra("ATT_REF");
            attachmentSize = getIntent().getIntExtra("ATT_SIZE", 0);
            webView.setVisibility(View.GONE);
            // Finds stored copies by mail id and the same after-first-dot key used by the
            // download: "a.b.pdf" gives "b.pdf". The cursor is assumed non-null.
            Cursor cur = AttachmentProvider.queryByMailAndName(mailId,
                    attachmentName
                            .substring(attachmentName.indexOf(".") + 1,
                                    attachmentName.length()).trim());
            String scurser = "wv display cur.getCount():" + cur.getCount();
            // With no stored copy, only the listed extensions, compared in lower case, are
            // fetched. Any other name shows the format error dialog instead.
            if (cur.getCount() == 0) {
                if (attachmentName.toLowerCase().endsWith(".png")
                        || attachmentName.toLowerCase().endsWith(".jpg")
                        || attachmentName.toLowerCase().endsWith(".jpeg")
                        || attachmentName.toLowerCase().endsWith(".bmp")
                        || attachmentName.toLowerCase().endsWith(".bmp")
                        || attachmentName.toLowerCase().endsWith(".gif")
                        || attachmentName.toLowerCase().endsWith(".gif")
                        || attachmentName.toLowerCase().endsWith(".doc")
                        || attachmentName.toLowerCase().endsWith(".docx")
                        || attachmentName.toLowerCase().endsWith(".xml")
                        || attachmentName.toLowerCase().endsWith(".docm")
                        || attachmentName.toLowerCase().endsWith(".dotm")
                        || attachmentName.toLowerCase().endsWith(".txt")
                        || attachmentName.toLowerCase().endsWith(".xls")
                        || attachmentName.toLowerCase().endsWith(".xlsx")
                        || attachmentName.toLowerCase().endsWith(".xlsm")
                        || attachmentName.toLowerCase().endsWith(".pdf")
                        || attachmentName.toLowerCase().endsWith(".pdfx")
                        || attachmentName.toLowerCase().endsWith(".ppt")
                        || attachmentName.toLowerCase().endsWith(".pptx")
                        || attachmentName.toLowerCase().endsWith(".pptm")
                        || attachmentName.toLowerCase().endsWith(".ics")) {
                    // A failure to start the fetch is ignored, and the screen stays open with no
                    // dialog.
                    try {
                        startAttachmentFetch();
                    } catch (Exception ex) {

                    }
                } else {
                    formatError = true;
                    showErrorDialog(
                            getString(R.string.error_attachment_format),
                            errorTitle);
                }
            } else {
                cur.moveToFirst();
                // Only the first matching row's ID column is used to build the URI.
                attachmentUri = AttachmentProvider.buildMailUri(cur.getString(cur
                        .getColumnIndex("ID")));
                String kkkk = "______uri___________: "
                        + attachmentUri.toString();

                Account acc2 = new Account();
                try {
                    // If prepare fails, the error is printed and wrapStream below is still called
                    // on the same Account.
                    acc2.prepare();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                FileOutputStream fout = null;
                File rootdir = new File(
                        getExternalFilesDir(null) + "/rs/");
                // The old file is deleted only when the folder had to be created. A file already
                // in an existing folder is overwritten by the FileOutputStream below.
                if (!rootdir.exists()) {
                    String path = "is directory created " + (rootdir).mkdirs();
                    File tmpFile = new File(
                            getExternalFilesDir(null) + "/rs",
                            new File(attachmentName).getName());
                    try {
                        tmpFile.delete();
                    } catch (Exception e) {

                    }
                }
                // getName keeps only the last path segment, so "dir/a.pdf" is saved as "a.pdf".
                File myFile = new File(getExternalFilesDir(null)
                        + "/rs", new File(attachmentName).getName());
                String strng = "Legacyconversio ";
                Log.d(strng, "attachingment is string "
                        + attachmentUri.toString());
                Log.d(strng, "attachingment is string " + myFile.getName());

                InputStream input = null;
                try {
                    input = getContentResolver().openInputStream(
                            attachmentUri);
                    fout = new FileOutputStream(myFile);
                    // The provider stream passes through acc2.wrapStream before being copied to
                    // the file. Copy errors are printed, and the viewer still opens whatever was
                    // written.
                    IOUtils.copy(acc2.wrapStream(input), fout);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // closeQuietly accepts null, so both streams are closed even when opening one
                    // of them failed.
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(fout);
                }
                final Uri uri = Uri.fromFile(myFile);
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    // The MIME type comes from the attachment name. The read-grant flag lets the
                    // viewer open the file URI.
                    intent.setDataAndType(uri, MailOps
                            .getMimeType(attachmentName));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request 2 makes onActivityResult close this screen when the viewer returns.
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    String str = "ActivityNotFoundException: " + attachmentUri;
                    e.printStackTrace();
                    // Any failure to start a viewer sets the static viewerMissing flag and leaves
                    // this screen open.
                    WebViewDisplay.viewerMissing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    WebViewDisplay.viewerMissing = true;
                }

            }
            // Closed after both the fetch branch and the stored-copy branch.
            cur.close();
        }
    }

    @Override
    protected void onDestroy() {
        // reminderActive is cleared only when onPause found the activity was not finishing.
        if (!finishing) {
            AppState.reminderActive = false;
        }

        try {
            // The screen receiver may already have been unregistered by the back key or a wipe
            // result; that exception is ignored.
            unregisterReceiver(screenReceiver);
        } catch (Exception ex) {

        }
        super.onDestroy();
        // The static application is cleared here, so a download still running after this would see
        // null.
        WebViewDisplay.application = null;
        screenReceiver = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                try {
                    // Back unregisters the screen receiver early; onDestroy tries again and
                    // ignores the failure.
                    unregisterReceiver(screenReceiver);
                } catch (Exception ex) {

                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the screen on the back key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Taken from the "MAILID" extra and used for both the stored-copy lookup and the download.
     */
    String mailId = "";
    /**
     * Wall-clock time of the last onPause in milliseconds, compared against the current time in
     * onResume.
     */
    private long pausedAt = 0;

    @Override
    protected void onPause() {

        super.onPause();
        // Captured here because onDestroy reads it to decide whether to clear reminderActive.
        finishing = this.isFinishing();
        // Tells the next onResume to run the PIN check.
        EASSync.paused = true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendar.getTime());
        this.pausedAt = calendar.getTimeInMillis();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        // Once a URL page was shown, coming back to this screen closes it with RESULT_OK instead
        // of showing the page again.
        if (urlLoaded) {
            this.setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * When set, onResume applies the inactivity rule for the PIN once and clears the flag.
     */
    boolean pinCheckPending = false;

    /**
     * Handle re-auth logic
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(remoteWipeReceiver, new IntentFilter(
                "com.galmeren.eas.remotewipe"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // The same receiver is registered twice, once for screen on and once for screen off.
        registerReceiver(screenReceiver, filter);
        filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        // The check runs only after an onPause, and the flag is cleared first, so it runs once per
        // pause.
        if (EASSync.paused) {
            EASSync.paused = false;
            AccountDatabase db = new AccountDatabase(this);
            Cursor cursor = null;
            try {
                // The table name is "DB_EAS_ACCOUNT" plus the current key hash, and only the first
                // row is read.
                cursor = db.selectAll("DB_EAS_ACCOUNT"
                        + HashUtil.currentKeyHash());
                cursor.moveToFirst();
                String loginDate = cursor.getString(cursor
                        .getColumnIndexOrThrow("LAST_LOGIN"));
                int value = cursor.getInt(cursor
                        .getColumnIndexOrThrow("REMEMBER_PIN"));
                int inActiveTime = cursor.getInt(cursor
                        .getColumnIndexOrThrow("INACTIVE_TIME"));
                String serverType = cursor.getString(cursor
                        .getColumnIndexOrThrow("SERVER_TYPE"));
                long millis = 0;
                // INACTIVE_TIME 5 gives 300000 ms on server type "2.5" (minutes) and 5000 ms on
                // any other type (seconds). Without it, REMEMBER_PIN 3 gives 180000 ms. Any other
                // case leaves millis at 0.
                if (inActiveTime > 0) {
                    if (serverType.equals("2.5")) {
                        millis = inActiveTime * 60 * 1000;
                    } else {
                        millis = inActiveTime * 1000;
                    }
                } else if (value == 1 || value == 3 || value == 5) {
                    millis = value * 60 * 1000;
                }
                cursor.close();
                Calendar calendar = Calendar.getInstance();
                // Elapsed time since the last onPause.
                long diffMillis = calendar.getTimeInMillis() - pausedAt;
                if (pinCheckPending) {
                    pinCheckPending = false;
                    // In this branch a PIN is required only if a positive INACTIVE_TIME has
                    // elapsed. The other trigger is INACTIVE_TIME -1 together with REMEMBER_PIN 1,
                    // 3 or 5 and elapsed time at least millis.
                    if ((inActiveTime > 0 && diffMillis >= millis)
                            || (inActiveTime == -1
                            && diffMillis >= millis && (
                            value == 1
                                    || value == 3 || value == 5))) {
                        EASSync.pinRequired = true;
                        // A deviceWipeState of -1 becomes 3 before the PIN screen opens; any other
                        // value is kept.
                        if (EASSync.deviceWipeState == -1) {
                            EASSync.deviceWipeState = 3;
                        }
                        EASSync.devicePasswordExpiration = 1;
                        // Request 25 matches no case in onActivityResult, so this screen stays
                        // open after the PIN screen returns.
                        startActivityForResult(
                                new Intent(this, PausePinEntry.class),
                                25);
                    }
                } else if (value == 0
                        || (value == 24 && !loginDate
                        .equals(String.valueOf(calendar
                                .get(Calendar.DAY_OF_MONTH))))
                        || (diffMillis >= millis && (value == 1
                        || value == 3 || value == 5))) {
                    EASSync.pinRequired = true;
                    if (EASSync.deviceWipeState == -1) {
                        EASSync.deviceWipeState = 3;
                    }
                    EASSync.devicePasswordExpiration = 1;
                    startActivityForResult(new Intent(this,
                            PausePinEntry.class), 25);
                }
            } catch (Exception e) {
                // A missing column or an empty table ends up here; the PIN check is skipped and
                // paused stays cleared.
                e.printStackTrace();
            } finally {
                // The cursor and the database are closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
    }

    /**
     * Registered in onResume and unregistered by the back key, by a wipe result, or in onDestroy.
     */
    private BroadcastReceiver screenReceiver = new WebViewScreenReceiver(this);

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Pairs with the remote wipe registration in onResume; the exception for a receiver
            // that is not registered is ignored.
            unregisterReceiver(remoteWipeReceiver);
        } catch (Exception e) {
        }
    }
}
