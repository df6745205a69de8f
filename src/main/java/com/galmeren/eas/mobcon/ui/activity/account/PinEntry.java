/*
 * Asks for the account PIN on the entry screen. When the shared static map is empty, buildPinMap
 * fills it with each account's stored PIN mapped to its email. onCreate then loads the current
 * account's PIN and effective policy, with changed values from CHANGEDPOLICIES taking precedence,
 * limits input to digits for a numeric PIN and gives PinEntrySubmitListener the stored PIN. Nested
 * requests 1 and 25 end the screen with RESULT_OK unless EASSync.pinRequired is still set. Back
 * ends it with RESULT_CANCELED, and a remote-wipe receiver listens between onResume and onStop.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.HashMap;
import java.util.Vector;

public class PinEntry extends Activity {
  BroadcastReceiver wipeReceiver;

  Handler handler;

  Context context;

  boolean pinChecked = false;

  /**
   * isFinishing() as seen in the last onPause; onDestroy clears AppState.reminderActive only when
   * it was false.
   */
  private boolean finishing;

  final int requestCode = 1;

  private Vector accounts = null;

  int hasNewPolicy = -1;

  /**
   * Maps each stored PIN value to its account email and is shared by all instances; onCreate
   * builds it only while it is null.
   */
  static HashMap pinToEmail = null;

  public PinEntry() {
    handler = new PinEntryHandler(this);
    wipeReceiver = new PinEntryReceiver(this);
  }

  public static void logDebug() {
  }

  final void buildPinMap() {
    // Rebuilt from scratch: each email listed in DB_EAS_ACCOUNTSLIST is looked up in its own
    // table, DB_EAS_ACCOUNT plus the hash of the email.
    pinToEmail = null;
    AccountDatabase adb = new AccountDatabase(this
        .getApplicationContext());
    pinToEmail = new HashMap();
    AccountsListDatabase adb1 = new AccountsListDatabase(this.getApplicationContext());
    Cursor c = null;
    String[] args = new String[1];
    args[0] = "EMAIL";
    try {
      c = adb1.queryWithArgs("DB_EAS_ACCOUNTSLIST", args);
      if (c.moveToFirst()) {
        do {
          String accountEmail = c.getString(c.getColumnIndex("EMAIL"));
          // Emails containing control character 31 are skipped; continue inside a do-while still
          // evaluates moveToNext, so the loop goes on to the next row.
          if (accountEmail.indexOf((char) 31) >= 0) continue;
          Cursor c1 = adb
              .getAccounts("DB_EAS_ACCOUNT"
              + HashUtil.hashOf(c.getString(c
              .getColumnIndex("EMAIL"))));
          if (c1.moveToFirst()) {
            String hashedPin = c1.getString(c1
                .getColumnIndexOrThrow("PIN"));
            // Keyed by PIN, so when two accounts store the same PIN only the later email is kept.
            pinToEmail.put(hashedPin, c.getString(c
                .getColumnIndex("EMAIL")));
          }
          c1.close();
        } while (c.moveToNext());
      }
      if (c != null) {
        c.close();
      }
    } catch (Exception e) {
    } finally {
      adb.close();
      adb1.close();
    }
  }

  final void showSecurityAlert(String warnMsg) {
    new AlertDialog.Builder(this).setTitle(R.string.security_label)
        .setMessage(warnMsg).setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, new PinEntryDismissListener(this))
        .create().show();
  }

  final void showLocalizedAlert(String warnMsg) {
    new AlertDialog.Builder(this)
        .setTitle(getString(R.string.security_label)).setMessage(warnMsg)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, new PinEntryPasswordListener(this))
        .create().show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (PolicyManager.deviceWiped) {
      finish();
      return;
    }
    switch (requestCode) {
    case 1:
      break;
    // A nested request with PROCESS_ERROR forwards its data with RESULT_OK; otherwise the screen
    // stays open while EASSync.pinRequired is set and closes with RESULT_OK once it is clear.
    case 25:
      if (data != null) {
        boolean pinError = data.getBooleanExtra("PROCESS_ERROR", false);
        if (pinError) {
          setResult(Activity.RESULT_OK, data);
          finish();
          return;
        }
      }
      if (EASSync.pinRequired) {
        return;
      }
      break;
    // Unknown request codes are ignored.
    default:
      return;
    }
    setResult(Activity.RESULT_OK);
    finish();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    EASSync.paused = false;
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.pinentry);
    // Only the first entry screen with an empty map builds it; later screens reuse the static map.
    if (pinToEmail == null) {
      buildPinMap();
    }
    AccountDatabase adb = new AccountDatabase(context);
    String pinValue = null;
    int minPassLength = 0;
    int passComplex = 0;
    Cursor c = null;
    // There is no catch: a missing account row or column propagates out of onCreate after the
    // cursor and database are closed.
    try {
      c = adb
          .getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
      c.moveToFirst();
      pinValue = c.getString(c.getColumnIndexOrThrow("PIN"));
      passComplex = c.getInt(c.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
      minPassLength = c.getInt(c.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
      hasNewPolicy = c.getInt(c.getColumnIndexOrThrow("HAS_NEW_POLICY"));
      c.close();
    } finally {
      if (c != null) {
        c.close();
      }
      adb.close();
    }
    int newminPassLength = -1;
    int newpassComplex = -1;
    // Policy values saved under CHANGEDPOLICIES override the account's. The account values are
    // used only when both are missing (-1), so a single saved value leaves the other at -1.
    if (hasNewPolicy == 1) {
      SharedPreferences prefs = context
          .getSharedPreferences(
          "CHANGEDPOLICIES" + HashUtil.currentKeyHash(), 0);
      newpassComplex = prefs.getInt("PASS_COMPLEXCITY", -1);
      newminPassLength = prefs.getInt("MIN_PASS_LENGTH", -1);
    }
    if (newpassComplex == -1 && newminPassLength == -1) {
      newpassComplex = passComplex;
      newminPassLength = minPassLength;
    }
    passComplex = newpassComplex;
    minPassLength = newminPassLength;
    String passCompxText = getString(R.string.pin_dialog_label);
    // Complexity 0, 1 and 2 choose the alphanumeric, numeric and numeric-alpha requirement text,
    // e.g. 0 with length 6 reads msg_1 + "6" + the alphanumeric text; any other value keeps the
    // generic label.
    if (passComplex == 0) {
      passCompxText = getString(R.string.pin_minimum_msg_1) + minPassLength
          + getString(R.string.pin_minimum_msg_alphanumeric);
    } else if (passComplex == 1) {
      passCompxText = getString(R.string.pin_minimum_msg_1) + minPassLength
          + getString(R.string.pin_minimum_msg_numeric);
    } else if (passComplex == 2) {
      passCompxText = getString(R.string.pin_minimum_msg_1) + minPassLength
          + getString(R.string.pin_minimum_msg_numeric_alpha);
    }
    TextView lblError = (TextView) findViewById(R.id.txtPinLabel);
    lblError.setText(passCompxText);
    // The requirement text is built, but the label is hidden on this screen.
    lblError.setVisibility(View.GONE);
    EditText txtPin = (EditText) findViewById(R.id.editTxtPin);
    if (AppState.isNumeric(pinValue)) {
      // if the PIN is numeric, limit the input to digits
      txtPin.setKeyListener(new DigitsKeyListener());
    }
    final String defaultPin = pinValue;
    final EditText pinEditview = txtPin;
    Button BtnPinDlg = (Button) findViewById(R.id.BtnPinDlg);
    BtnPinDlg
        .setOnClickListener(new PinEntrySubmitListener(this, pinEditview, defaultPin));
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog dlg = null;
    switch (id) {
    // Dialog 2 reports a PIN mismatch under a fixed English title, and PinEntryResetListener
    // handles its OK button. Any other id returns null, so no dialog is created.
    case 2:
      dlg = new AlertDialog.Builder(this).setTitle("Security").setIcon(
          android.R.drawable.ic_dialog_alert).setMessage(R.string.pin_mismatch)
          .setPositiveButton(android.R.string.ok, new PinEntryResetListener(this)).create();
      break;

    default:
      break;
    }
    return dlg;
  }

  @Override
  protected void onDestroy() {
    if (!finishing) {
      AppState.reminderActive = false;
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back cancels and closes the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(Activity.RESULT_CANCELED);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    // Saved here because onDestroy needs the finishing state later.
    finishing = this.isFinishing();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered on every resume and removed in onStop, which ignores the exception thrown when
    // the receiver is not registered.
    registerReceiver(wipeReceiver,
        new IntentFilter("com.galmeren.eas.remotewipe"));
  }

  @Override
  protected void onStop() {
    super.onStop();
    try {
      unregisterReceiver(wipeReceiver);
    } catch (Exception e) {
    }
  }
}
