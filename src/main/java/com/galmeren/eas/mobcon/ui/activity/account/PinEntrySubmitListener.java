/*
 * Looks up the typed PIN in the shared PinEntry.pinToEmail map when PinEntry's submit button is
 * pressed, building the map first if it is null. An unknown PIN counts as a failed attempt in
 * EASSync.pendingCount: dialog 2 is shown until the count reaches EASSync.deviceWipeState, and
 * after that PasswordEntry is started. A known PIN makes its mapped value HashUtil.defaultKey,
 * resets the counter and records the day of month as LAST_LOGIN. It then either starts PinPrompt
 * for a pending policy or finishes with RESULT_OK.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;

final class PinEntrySubmitListener implements View.OnClickListener
{

	PinEntrySubmitListener (final PinEntry activity, final EditText editTxtPin, final String entry)
	{

		this.activity = activity;
		this.editTxtPin = editTxtPin;
		this.mDBOldPin = entry;

	}

	@Override
	public final void onClick (final View v)
	{

		PinEntry.logDebug ();

		final String mPin = this.editTxtPin.getText ().toString ();

		String strDebug = "mPin: " + mPin.trim ();
		PinEntry.logDebug ();
		strDebug = "mDBOldPin: " + this.mDBOldPin;
		PinEntry.logDebug ();

		// The map is built lazily and then reused. PinPromptDoneListener sets it back to null
		// after saving a PIN, so the next submit rebuilds it.
		if (PinEntry.pinToEmail == null)
		{
			this.activity.buildPinMap ();
		}

		// The trimmed text is the key, so surrounding spaces are ignored. A key that is missing or
		// mapped to null is handled as a wrong PIN.
		if (PinEntry.pinToEmail.get (mPin.trim ()) == null)
		{

			EASSync.pendingCount = EASSync.pendingCount + 1;

			strDebug = "EASSync.iDeviceWipe: " + EASSync.deviceWipeState;
			PinEntry.logDebug ();

			strDebug = "EASSync.iDeviceWipeCount: " + EASSync.pendingCount;
			PinEntry.logDebug ();

			// With deviceWipeState 3, the first two wrong PINs show dialog 2 (3 > 1, 3 > 2), and
			// the third opens PasswordEntry.
			if (EASSync.deviceWipeState > EASSync.pendingCount)
			{

				// Sets the flag that PinEntryDismissListener checks before it empties the PIN
				// field.
				this.activity.pinChecked = true;

				if (EASSync.deviceWipeState > EASSync.pendingCount)
				{

					this.activity.showDialog (2);
				}
				else
				{

					this.activity.showLocalizedAlert (this.activity.getString (R.string.pin_mismatch_first) + " " + EASSync.pendingCount + " " + this.activity.getString (R.string.pin_mismatch_second));
				}
			}
			else
			{

		    	final Intent pwd = new Intent (this.activity.context, PasswordEntry.class);
           		this.activity.startActivityForResult (pwd, 1);
			}

			final EditText edittxtpin = (EditText) this.activity.findViewById (R.id.editTxtPin);
			edittxtpin.requestFocus ();

		}
		else
		{

			// The value mapped to the matched PIN becomes the default key before the LAST_LOGIN
			// write below.
			HashUtil.defaultKey = (String) PinEntry.pinToEmail.get (mPin.trim ());

			AppState.reminderActive = true;

			EASSync.sessionEnded = true;

			EASSync.pendingCount = 0;

			strDebug = "EASSync.iPass_Exp: " + EASSync.devicePasswordExpiration;
			PinEntry.logDebug ();

			// Stores only the day of month, such as "15", as LAST_LOGIN.
			final String currentDateandTime = String.valueOf (Calendar.getInstance ().get (Calendar.DAY_OF_MONTH));

			final String [] pDatafields = {"LAST_LOGIN"};
			final String [] pDatavalues = {currentDateandTime};
			final AccountDatabase eBatDb = new AccountDatabase (this.activity.context);

			try
			{
				final Context context = this.activity.context;
				// The finally block closes the database even when the update throws.
				eBatDb.updateRows ("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash (), pDatafields, pDatavalues);
			}
			finally
			{
				eBatDb.close ();
			}

			// The pause is cleared after a match and, unlike in PausePinSubmitListener, is not set
			// again when a new policy is pending.
			if (EASSync.paused)
			{
				EASSync.paused = false;
			}

			// A pending new policy resets sync to step 0 and demands a new PIN through PinPrompt
			// before this screen returns.
			if (this.activity.hasNewPolicy == 1)
			{

				EASSync.syncStep = 0;
				EASSync.pendingCount = 0;

				EASSync.pinRequired = true;

				final Intent pinPrompt = new Intent (this.activity.context, PinPrompt.class);
				pinPrompt.putExtra ("IS_PIN", true);
				this.activity.startActivityForResult (pinPrompt, 1);

			}
			else
			{

				this.activity.setResult (Activity.RESULT_OK);
				this.activity.finish ();

			}

		}

	}

	private final PinEntry activity;
	private final EditText editTxtPin;
	private final String mDBOldPin;

}
