/*
 * Builds the preference screen in code, fills it from the stored account, and keeps edited values
 * only in the preference objects until onPause copies them into the account, saves it, refreshes
 * the accounts list and starts SettingsIdleRunnable on a new thread. The change and click
 * listeners are separate classes given this activity; clear and reset act on the preferences
 * alone, so their effect reaches the account only at the next pause.
 */
package com.galmeren.conemail.activity.setup;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.galmeren.conemail.AccountNotifier;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.conemail.service.MailService;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Settings of a POP/IMAP account (id in extra {@link MailService#EXTRA_ACCOUNT}): name, address,
 * signature, mail check interval and window. Leaving the screen saves them and restarts the
 * IDLE session with them.
 */
public class AccountSettings extends PreferenceActivity {

	EmailContent.Account account;
	EditTextPreference accountNamePref;
	EditTextPreference emailPref;
	EditTextPreference signaturePref;
	ListPreference intervalPref;
	ListPreference windowPref;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = EmailContent.Account.findById(this, getIntent().getLongExtra(MailService.EXTRA_ACCOUNT, -1));
		// onPause checks for the same null account, since none of the preferences exist when the
		// screen ends here.
		if (account == null) {
			finish();
			return;
		}
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);
		accountNamePref = addText(screen, R.string.account_setup_names_description_label);
		accountNamePref.setOnPreferenceChangeListener(new AccountNameChangeListener(this));
		emailPref = addText(screen, R.string.email_address_string);
		emailPref.setOnPreferenceChangeListener(new EmailChangeListener(this));
		signaturePref = addText(screen, R.string.label_signature);
		signaturePref.setOnPreferenceChangeListener(new SignatureChangeListener(this));
		intervalPref = addList(screen, R.string.account_setup_options_frequency_label,
				R.array.account_check_frequency_entries, R.array.account_check_frequency_values);
		intervalPref.setOnPreferenceChangeListener(new IntervalChangeListener(this));
		windowPref = addList(screen, R.string.account_settings_window_label,
				R.array.account_settings_window_entries, R.array.account_settings_window_values);
		windowPref.setOnPreferenceChangeListener(new WindowChangeListener(this));
		Preference clear = new Preference(this);
		clear.setTitle(R.string.clear_label);
		clear.setSummary(R.string.label_signature);
		clear.setOnPreferenceClickListener(new ClearClickListener(this));
		screen.addPreference(clear);
		Preference reset = new Preference(this);
		reset.setTitle(R.string.account_settings_reset_label);
		reset.setOnPreferenceClickListener(new ResetClickListener(this));
		screen.addPreference(reset);
		load();
	}

	private EditTextPreference addText(PreferenceScreen screen, int title) {
		EditTextPreference pref = new EditTextPreference(this);
		pref.setTitle(title);
		pref.setDialogTitle(title);
		// Not persistent, so the value is not written to shared preferences; the account holds it
		// instead.
		pref.setPersistent(false);
		screen.addPreference(pref);
		return pref;
	}

	private ListPreference addList(PreferenceScreen screen, int title, int entries, int values) {
		ListPreference pref = new ListPreference(this);
		pref.setTitle(title);
		pref.setDialogTitle(title);
		pref.setEntries(entries);
		pref.setEntryValues(values);
		pref.setPersistent(false);
		screen.addPreference(pref);
		return pref;
	}

	/** Shows the stored values of the account. */
	private void load() {
		accountNamePref.setText(account.getDisplayName());
		accountNamePref.setSummary(account.getDisplayName());
		emailPref.setText(account.getEmailAddress());
		emailPref.setSummary(account.getEmailAddress());
		String signature = account.getSignature() == null ? "" : account.getSignature();
		signaturePref.setText(signature);
		if (signature.length() == 0)
			signaturePref.setSummary(R.string.account_settings_signature_hint);
		else
			signaturePref.setSummary(signature);
		intervalPref.setValue(String.valueOf(account.syncInterval));
		// getEntry gives the label whose value matches the stored number, so a stored interval
		// that is none of the array's values leaves the summary without text.
		intervalPref.setSummary(intervalPref.getEntry());
		windowPref.setValue(String.valueOf(account.syncLookback));
		windowPref.setSummary(windowPref.getEntry());
	}

	/** Empties the signature. */
	static void onClearClicked(AccountSettings settings) {
		settings.signaturePref.setText("");
		settings.signaturePref.setSummary(R.string.account_settings_signature_hint);
	}

	/** Drops the changes not saved yet. */
	static void onResetClicked(AccountSettings settings) {
		// Reloads from the in-memory account, which onPause updates, so this restores the values
		// as of the last pause or of opening.
		settings.load();
	}

	/** Saves the settings, updates the accounts list and restarts IDLE. */
	@Override
	protected void onPause() {
		super.onPause();
		if (account == null)
			return;
		account.setDisplayName(accountNamePref.getText());
		account.setEmailAddress(emailPref.getText());
		account.setSignature(signaturePref.getText());
		// Parsed as integers, so the value arrays must hold plain numbers; a null value keeps the
		// stored setting.
		if (intervalPref.getValue() != null)
			account.setSyncInterval(Integer.parseInt(intervalPref.getValue()));
		if (windowPref.getValue() != null)
			account.syncLookback = Integer.parseInt(windowPref.getValue());
		account.save(this);
		AccountNotifier.notifyAccountsChanged(this);
		new Thread(new SettingsIdleRunnable(this)).start();
	}
}
