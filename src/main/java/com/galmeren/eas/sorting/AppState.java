package com.galmeren.eas.sorting;

/**
 * State and helpers shared by the screens and the sync code.
 */
public final class AppState {

	/** Set while a reminder screen is in front; leaving the app clears it. */
	public static boolean reminderActive = false;
}
