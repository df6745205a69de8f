/*
 * Validates the PIN and confirmation typed on PinPrompt when its done button is pressed, then
 * stores them together with the chosen remember option. PinPrompt.validatePin sets the shared
 * validationFailed flag and returns the alert text. If both fields are left empty and both length
 * settings are positive, the stored PIN pair is kept. A failed check shows that text in an alert
 * whose OK button puts focus back on the PIN field. On success the values are written to the
 * account table and the cached PIN map is dropped. The screen then either finishes with RESULT_OK
 * or saves and opens AccountSaveSuccess.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;

final class PinPromptDoneListener implements View.OnClickListener
{

	PinPromptDoneListener (final PinPrompt activity, final EditText editTxtPin, final EditText editTxtPinConfirm, final int idConfirmTextChanged, final int passwordMinLength, final int passwordLength, final String entry, final String entryConfirm)
	{

		this.activity = activity;
		this.editTxtPin = editTxtPin;
		this.editTxtPinConfirm = editTxtPinConfirm;
		this.idConfirmTextChanged = idConfirmTextChanged;
		this.passwordMinLength = passwordMinLength;
		this.passwordLength = passwordLength;
		this.mDBPin = entry;
		this.mDBPinConfirm = entryConfirm;

	}

	@Override
	public final void onClick (final View v)
	{

		try
		{
			PinPrompt.logDebug ();

			// Reset before validation so a failure left over from an earlier press cannot block
			// this one.
			PinPrompt.validationFailed = false;

			String mAlertSting = "";

			String mPin = this.editTxtPin.getText ().toString ();
			String mPinConfirm = this.editTxtPinConfirm.getText ().toString ();

			// Validation runs on the typed values before the empty-field case below may replace
			// them.
			mAlertSting = PinPrompt.validatePin (this.activity, this.idConfirmTextChanged, mPin.trim (), mPinConfirm.trim ());

			// both fields left empty: keep the stored PIN
			if ((mPin.trim ().length () == 0) && (mPinConfirm.trim ().length () == 0))
			{
				// Empty fields are accepted only when both lengths are above 0; if either is 0,
				// the result of validatePin stands.
				if ((this.passwordLength > 0) && (this.passwordMinLength > 0))
				{
					PinPrompt.validationFailed = false;
					mPin = this.mDBPin;
					mPinConfirm = this.mDBPinConfirm;
				}
			}

			if (PinPrompt.validationFailed)
			{

				new AlertDialog.Builder (this.activity.context).setTitle (R.string.pin_security_label).setIcon (android.R.drawable.ic_dialog_alert).setMessage (mAlertSting).setPositiveButton (android.R.string.ok, new PinPromptFocusListener (this, this.editTxtPin)).create ().show ();
			}
			else
			{

				EASSync.pinResultPending = false;

				this.activity.saveRequested = true;

				// Radio buttons are tested in order and the first checked one sets rememberPin to
				// 0, 1, 3, 5 or 24. If none is checked, rememberPin keeps its earlier value. Only
				// the PIN option also sets passwordMode to 1.
				if (this.activity.radioNone.isChecked ())
				{

					this.activity.rememberPin = 0;
				}
				else if (this.activity.radioPin.isChecked ())
				{

					this.activity.rememberPin = 1;

					this.activity.passwordMode = 1;
				}
				else if (this.activity.radioLocked.isChecked ())
				{
					this.activity.rememberPin = 3;
				}
				else if (this.activity.radioStrong.isChecked ())
				{
					this.activity.rememberPin = 5;
				}
				else if (this.activity.radioAlways.isChecked ())
				{

					this.activity.rememberPin = 24;
				}

				final String currentDateandTime = String.valueOf (Calendar.getInstance ().get (Calendar.DAY_OF_MONTH));

		        // update database
				final String [] pDatafields = {"PIN", "CONFIRM_PIN", "LAST_LOGIN", "REMEMBER_PIN", "HAS_NEW_POLICY"};
				// HAS_NEW_POLICY is cleared to "0" in the same update that stores the new PIN.
				final String [] pDatavalues = {mPin, mPinConfirm, currentDateandTime, String.valueOf (this.activity.rememberPin), "0"};
				final AccountDatabase eBatDb = new AccountDatabase (this.activity.context);

				try
				{
					final Context context = this.activity.context;
					eBatDb.updateRows ("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash (), pDatafields, pDatavalues);
					// PinEntry builds its PIN map anew, with this PIN
					PinEntry.pinToEmail = null;
				}
				finally
				{
					// The finally block closes the database even if the update throws; the catch
					// below then reports the failure.
					eBatDb.close ();
				}

                // When EASSync demands a PIN, the PIN is not empty and the request id is not 31,
                // the screen returns straight to its caller. Otherwise the account is saved and
                // the success screen follows.
                if (EASSync.pinRequired && !EASSync.pinEmpty && this.activity.requestId != 31)
                {
                	// Cleared so that the demand is met only once.
                	EASSync.pinRequired = false;
                	this.activity.setResult (Activity.RESULT_OK);
                    this.activity.finish ();
                }
                else
                {
					this.activity.save ();

					final Intent intentSuccessSave = new Intent (this.activity.context, AccountSaveSuccess.class);
					intentSuccessSave.putExtras (this.activity.buildExtras ());
					this.activity.startActivityForResult (intentSuccessSave, 1);
				}

			}

			return;

		}
		catch (Exception e)
		{

			String strDebug = "Excception on selecting done buttion" + e.toString ();

			PinPrompt.logDebug ();

			e.printStackTrace ();

			// Any exception in the handler, including one from the database, is logged and
			// reported through PinPrompt.reportFailure and is not thrown on.
			PinPrompt.reportFailure ();

		}

	}

	private final PinPrompt activity;

	private final EditText editTxtPin;
	private final EditText editTxtPinConfirm;
	private final int idConfirmTextChanged;
	/**
	 * passwordMinLength and passwordLength are used here only to decide whether empty fields may
	 * keep the stored PIN.
	 */
	private final int passwordMinLength;
	private final int passwordLength;

	/**
	 * The stored PIN and confirmation that are written back when both fields are left empty.
	 */
	private final String mDBPin;
	private final String mDBPinConfirm;
}
