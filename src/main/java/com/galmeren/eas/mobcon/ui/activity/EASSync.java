package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.galmeren.eas.db.AccountsListDatabase;

/**
 * Launcher activity. It holds the static state that the other screens read (alert suppression,
 * menu depth, PIN and wipe state, billing flags) and shows the first-run screen: one button
 * opens the introduction that leads to account setup, the other leaves the app.
 */
public class EASSync extends Activity {

	/** Set while an account is being set up; sync threads skip their work then. */
	public static boolean accountSetupNeeded = false;
	/** Application context, kept for background code that has no activity. */
	public static Context application;
	public static boolean billingSupported = false;
	public static boolean busy = false;
	public static boolean cancelled = false;
	public static boolean enabled = false;
	public static boolean licenseChecked = false;
	public static boolean menuPending = false;
	/** Set while the app is in the background; screens ask for the PIN on return. */
	public static boolean paused = false;
	public static boolean pinEmpty = false;
	public static boolean pinRequired = false;
	public static boolean pinResultPending = false;
	public static boolean purchased = false;
	public static boolean ready = false;
	public static boolean serviceStarted = false;
	public static boolean sessionEnded = false;
	/** True once the user cancelled a progress screen: results then show no alerts. */
	public static boolean suppressAlerts = false;
	public static boolean syncAborted = false;
	public static boolean syncInProgress = false;
	public static boolean wasPaused = false;
	public static int devicePasswordExpiration = 0;
	public static int deviceWipeState = 0;
	public static int errorCode = 0;
	/** How many menu screens are open above this one. */
	public static int menuCounter = 0;
	public static int pendingCount = 0;
	public static int pinCaller = 0;
	public static int pinMode = 0;
	public static int pinRetries = 0;
	public static int sortIndex = 0;
	public static int syncStep = 0;
	/** Column the mail lists sort by. */
	public static String dateField = "DATE";

	Context context;
	boolean firstRun = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		application = getApplicationContext();
		// No other code creates the shared accounts list table.
		final AccountsListDatabase accountsList = new AccountsListDatabase(this);
		accountsList.open();
		accountsList.close();

		setContentView(R.layout.eassync);
		final Button setup = (Button) findViewById(R.id.btnsetup);
		setup.setOnClickListener(new OpenIntroductionListener(this, this));
		final Button exit = (Button) findViewById(R.id.btnexit);
		exit.setOnClickListener(new ClearFlagAndFinishListener(this));
	}
}
