/*
 * Handles the results of an attachment fetch for WebViewDisplay. Code 0 carries an error text in
 * the "errMsg" bundle entry. That text is either shown, or for the provisioning and
 * sync-not-enabled cases it turns ping off, calls access$400 and restarts the fetch. Code 1 means
 * the fetch ended. It closes on resultFlag, reports failures or unsupported extensions, and
 * otherwise looks up the stored attachment. The stored attachment is copied through
 * Account.wrapStream into the app's external "rs" directory, and a viewer is opened on the copy.
 * EASSync.suppressAlerts skips all of this; for code 1 it is cleared and the display closes.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galmeren.conemail.provider.Account;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.storage.PingManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

final class WebViewDisplayAttachmentHandler extends Handler {
   final WebViewDisplay display;

   WebViewDisplayAttachmentHandler(WebViewDisplay d) {
      super();
      this.display = d;
   }

   /**
    * Resolves name under dir and rejects any result outside it. With dir /a/rs, "../x.pdf" becomes
    * /a/x.pdf and "../rs2/f" becomes /a/rs2/f. Both throw, because the prefix checked is "/a/rs/"
    * with the separator added.
    */
   private static File attachmentFile(File dir, String name) throws IOException {
      File file = new File(dir, name);
      String base = dir.getCanonicalPath() + File.separator;
      if(!file.getCanonicalPath().startsWith(base)) {
         throw new IOException("Invalid attachment name: " + name);
      }
      return file;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(message.what) {
      case 0:
         if(!EASSync.suppressAlerts) {
            // Both error texts must match exactly; any other text is just shown to the user.
            if(!message.getData().getString("errMsg").equals("Device Provisioning required") && !message.getData().getString("errMsg").equals("Synchronization not enabled")) {
               this.display.showErrorDialog(message.getData().getString("errMsg"), WebViewDisplay.errorTitle);
            } else {
               PingManager.accountPingEnabled.put(EmailExpList.account.getAccountId(), Boolean.valueOf(false));
               WebViewDisplay.access$400(this.display);
               // Only the provisioning error empties the policy key before the fetch restarts; the
               // other case restarts with the key unchanged.
               if(message.getData().getString("errMsg").equals("Device Provisioning required")) {
                  EmailExpList.account.setPolicyKey("");
               }

               this.display.startAttachmentFetch();
            }
         }
         break;
      case 1:
         File rootPath;
         if(!EASSync.suppressAlerts) {
            // resultFlag wins over the download outcome and simply closes the display.
            if(WebViewDisplay.resultFlag) {
               this.display.finish();
            } else if(!this.display.downloadSucceeded) {
               WebViewDisplay.access$1200(this.display);
               this.display.showErrorDialog(this.display.getString(R.string.attachment_failure_msg), WebViewDisplay.errorTitle);
            } else if(!WebViewDisplay.attachmentName.toLowerCase().endsWith(".png") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".jpg") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".jpeg") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".bmp") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".bmp") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".gif") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".gif") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".doc") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".docx") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".xml") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".docm") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".dotm") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".txt") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".xls") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".xlsx") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".xslm") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".pdf") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".pdfx") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".ppt") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".pptx") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".pptm") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".ics")) {
               WebViewDisplay.access$1200(this.display);
               this.display.showErrorDialog(this.display.getString(R.string.error_attachment_format), WebViewDisplay.errorTitle);
            } else {
               // The display is finished first; the viewer is then started from this same activity
               // with request code 2.
               this.display.finish();

               try {
                  // The lookup key is the text after the first dot, trimmed. "report.final.pdf"
                  // gives "final.pdf". A name with no dot gives indexOf -1, so the substring
                  // starts at 0 and the whole name is used.
                  Cursor e = AttachmentProvider.queryByMailAndName(this.display.mailId, WebViewDisplay.attachmentName.substring(WebViewDisplay.attachmentName.indexOf(".") + 1, WebViewDisplay.attachmentName.length()).trim());
                  e.moveToFirst();
                  this.display.attachmentUri = AttachmentProvider.buildMailUri(e.getString(e.getColumnIndex("ID")));
                  e.close();
                  Account account = new Account();

                  try {
                     // A failure in prepare is only printed, and the copy below still uses this
                     // account.
                     account.prepare();
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }

                  // The target directory is "<external files dir>/rs/"; when it is missing it is
                  // created here.
                  rootPath = new File(this.display.getExternalFilesDir((String)null) + "/rs/");
                  if(!rootPath.exists()) {
                     String x = new StringBuilder("is directory created ").append(rootPath.mkdirs()).toString();
                     WebViewDisplay.access$1100();
                     try {
                        attachmentFile(new File(this.display.getExternalFilesDir((String)null) + "/rs"), WebViewDisplay.attachmentName).delete();
                     } catch (Exception ex) {
                     }
                  }

                  // copy the attachment to external storage so a viewer app can open it
                  File f = attachmentFile(new File(this.display.getExternalFilesDir((String)null) + "/rs"), WebViewDisplay.attachmentName);
                  Log.d("Legacyconversio ", "attachingment is string " + this.display.attachmentUri.toString());
                  Log.d("Legacyconversio ", "attachingment is string " + f.getName());

                  try {
                     // Copy errors are printed but not rethrown, so the viewer is still launched
                     // on whatever the file holds.
                     InputStream stream = this.display.getContentResolver().openInputStream(this.display.attachmentUri);
                     FileOutputStream t = new FileOutputStream(f);
                     IOUtils.copy(account.wrapStream(stream), t);
                  } catch (FileNotFoundException ex) {
                     ex.printStackTrace();
                  } catch (IOException ex) {
                     ex.printStackTrace();
                  }

                  // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, and the MIME type comes from
                  // the attachment name.
                  Uri path = Uri.fromFile(f);
                  Intent intent1 = new Intent();
                  intent1.setAction("android.intent.action.VIEW");
                  intent1.setDataAndType(path, MailOps.getMimeType(WebViewDisplay.attachmentName));
                  intent1.addFlags(1);
                  this.display.startActivityForResult(intent1, 2);
               } catch (ActivityNotFoundException ex) {
                  ex.printStackTrace();
                  String x = new StringBuilder("ActivityNotFoundException: ").append(String.valueOf(this.display.attachmentUri)).toString();
                  WebViewDisplay.access$1100();
                  WebViewDisplay.viewerMissing = true;
               } catch (Exception ex) {
                  ex.printStackTrace();
                  String x = new StringBuilder(" Exception: ").append(String.valueOf(this.display.attachmentUri)).toString();
                  WebViewDisplay.access$1100();
                  WebViewDisplay.viewerMissing = true;
               }
            }
         } else {
            // Clearing suppressAlerts here means it suppresses only this one completion.
            EASSync.suppressAlerts = false;
            this.display.finish();
         }
      }

   }
}
