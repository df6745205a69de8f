/*
 * Asks for the account PIN again when the app returns from the background. Other screens call
 * askIfDue with the time they were paused. When the REMEMBER_PIN rule says the PIN is due, it sets
 * the PIN and wipe flags in EASSync and starts this activity for request 25. onCreate loads the
 * current account's PIN and password policy, preferring changed values saved under
 * CHANGEDPOLICIES, shows the requirement text and passes the input field and stored PIN to
 * PausePinSubmitListener. onActivityResult closes the screen with RESULT_OK once
 * EASSync.pinRequired is clear, and a remote-wipe receiver listens between onResume and onStop.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;

public class PausePinEntry extends Activity {
  BroadcastReceiver wipeReceiver;

  Handler handler;

  Context context;

  boolean pinChecked = false;

  /**
   * Whether the activity was already finishing at its last onPause; onDestroy reads it to decide
   * whether to clear AppState.reminderActive.
   */
  private boolean pausedFinishing;

  final int requestCode = 1;

  /**
   * HAS_NEW_POLICY of the current account, read in onCreate; it stays -1 if loading fails before
   * that read.
   */
  int hasNewPolicy = -1;

  /**
   * Both helpers get this activity at construction, so they exist before onCreate and the receiver
   * can be registered in every onResume.
   */
  public PausePinEntry() {
    handler = new PausePinEntryHandler(this);
    wipeReceiver = new PausePinReceiver(this);
  }

  public static void logDebug() {
  }

  /**
   * The resume-time PIN check of a screen paused at pausedAt, as the other screens do it: the PIN
   * is asked (request 25) when REMEMBER_PIN is 0 (always), 24 and the last login was on another
   * day, or 1, 3 or 5 and that many minutes (the policy's INACTIVE_TIME when set) have passed.
   */
  static void askIfDue(final Activity screen, final long pausedAt) {
    // Cleared first, even when no account row is found or the check fails.
    EASSync.paused = false;
    final AccountDatabase db = new AccountDatabase(screen);
    try {
      // The table name is DB_EAS_ACCOUNT plus the current key hash; an empty table means there is
      // no account, so nothing is asked.
      final Cursor c = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
      if (!c.moveToFirst()) {
        c.close();
        return;
      }
      final String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
      final int rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
      final int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
      final String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
      c.close();
      final boolean minutes = rememberPin == 1 || rememberPin == 3 || rememberPin == 5;
      long timeout = 0;
      // A positive INACTIVE_TIME replaces the REMEMBER_PIN minutes: server type 2.5 counts it in
      // minutes and any other server type in seconds, e.g. 300 from a non-2.5 server gives 300000
      // ms, five minutes. The timeout is only checked when REMEMBER_PIN is 1, 3 or 5.
      if (inactiveTime > 0) {
        timeout = "2.5".equals(serverType) ? inactiveTime * 60000L : inactiveTime * 1000L;
      } else if (minutes) {
        timeout = rememberPin * 60000L;
      }
      final Calendar now = Calendar.getInstance();
      // LAST_LOGIN is compared with today's day of month as text, e.g. "7" on the 7th, so a login
      // on the 7th of an earlier month also counts as today.
      if (rememberPin == 0 || (rememberPin == 24 && !String.valueOf(now.get(Calendar.DATE)).equals(lastLogin))
          || (minutes && now.getTimeInMillis() - pausedAt >= timeout)) {
        // pinRequired stays set until the PIN is accepted, and an unset wipe state (-1) becomes 3
        // before the screen opens.
        EASSync.pinRequired = true;
        if (EASSync.deviceWipeState == -1) {
          EASSync.deviceWipeState = 3;
        }
        EASSync.devicePasswordExpiration = 1;
        screen.startActivityForResult(new Intent(screen, PausePinEntry.class), 25);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.close();
    }
  }

  final void showSecurityAlert(String warnMsg) {
    new AlertDialog.Builder(this).setTitle(R.string.security_label)
        .setMessage(warnMsg).setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, new PausePinResetListener(this))
        .create().show();
  }

  final void showLocalizedAlert(String warnMsg) {
    new AlertDialog.Builder(this)
        .setTitle(getString(R.string.security_label)).setMessage(warnMsg)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, new PausePinPasswordListener(this))
        .create().show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // After a remote wipe the screen just closes, with no result set.
    if (PolicyManager.deviceWiped) {
      finish();
      return;
    }
    switch (requestCode) {
    case 1:
      break;
    // A nested PIN request that reports PROCESS_ERROR passes its data up with RESULT_OK; one that
    // ends while EASSync.pinRequired is still set leaves this screen open.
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
    // Other request codes leave the screen open.
    default:
      return;
    }
    // Reached for request 1, or for request 25 once the PIN is no longer required.
    setResult(Activity.RESULT_OK);
    finish();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    AccountDatabase adb = new AccountDatabase(context);
    String pinValue = null;
    int minPassLength = 0;
    int passComplex = 0;
    int newminPassLength = -1;
    int newpassComplex = -1;
    Cursor c = null;
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    try {
      // skipPinEntry works once: it is reset here and the screen reports RESULT_OK.
      if (AppState.skipPinEntry) {
        AppState.skipPinEntry = false;
        setResult(Activity.RESULT_OK);
        finish();
      }
      setContentView(R.layout.pinentry);
      c = adb
          .getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
      c.moveToFirst();
      pinValue = c.getString(c.getColumnIndexOrThrow("PIN"));
      int deviceWipe = c.getInt(c.getColumnIndexOrThrow("DEVICE_WIPE"));
      passComplex = c.getInt(c.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
      minPassLength = c.getInt(c.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
      hasNewPolicy = c.getInt(c.getColumnIndexOrThrow("HAS_NEW_POLICY"));
      c.close();
      if (deviceWipe == -1) {
        EASSync.deviceWipeState = 3;
      }
      // Changed values saved under CHANGEDPOLICIES plus the key hash replace the account's own
      // values. The account values are used only when both preferences are missing (-1); if just
      // one is present, the other keeps -1.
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
      // Complexity 0, 1 and 2 pick the alphanumeric, numeric and numeric-alpha wording around the
      // minimum length, e.g. 1 with length 4 gives msg_1 + "4" + the numeric text; any other value
      // keeps the generic PIN label.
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
      EditText txtPin = (EditText) findViewById(R.id.editTxtPin);
      if (AppState.isNumeric(pinValue)) {
        // if the PIN is numeric, limit the input to digits
        txtPin.setKeyListener(new DigitsKeyListener());
      }
      final String defaultPin = pinValue;
      final EditText pinEditview = txtPin;
      Button BtnPinDlg = (Button) findViewById(R.id.BtnPinDlg);
      // The listener receives the input field together with the stored PIN value and runs on each
      // button press.
      BtnPinDlg.setOnClickListener(new PausePinSubmitListener(this, pinEditview,
          defaultPin));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (c != null) {
        c.close();
      }
      adb.close();
    }
  }

  protected void onDestroy() {
    if (!pausedFinishing) {
      AppState.reminderActive = false;
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed: the result becomes RESULT_CANCELED, but the screen stays open.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(Activity.RESULT_CANCELED);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    // Captured here because onDestroy needs the finishing state later.
    pausedFinishing = this.isFinishing();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Listens for the remote-wipe broadcast while the screen is in front.
    registerReceiver(wipeReceiver,
        new IntentFilter("com.galmeren.eas.remotewipe"));
  }

  @Override
  protected void onStop() {
    super.onStop();
    try {
      // unregisterReceiver throws if the receiver is not registered; that exception is ignored.
      unregisterReceiver(wipeReceiver);
    } catch (Exception e) {
    }
  }
}
