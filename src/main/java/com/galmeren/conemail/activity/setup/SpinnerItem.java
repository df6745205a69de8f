package com.galmeren.conemail.activity.setup;

import android.widget.Spinner;

/**
 * For use with Spinner widgets.  Implements toString() in a way that is useful.
 */
public final class SpinnerItem {

	public final Object value;

	public final String label;

	/**
	 * @param embed Object to embed in the Spinner object
	 * @param label String to display in Spinner
	 */
	public SpinnerItem(Object embed, String label) {
		value = embed;
		this.label = label;
	}

	/**
	 * Selects the first item whose value equals the given one, and leaves the selection as it is
	 * when none matches. Every item must be a SpinnerItem with a non-null value.
	 */
	public static void selectValue(Spinner spinner, Object value) {

		int count = spinner.getCount();
		for (int i = 0; i < count; i++) {
			SpinnerItem item = (SpinnerItem)spinner.getItemAtPosition(i);
			if (item.value.equals(value)) {
				spinner.setSelection(i, true);
				break;
			}
		}
	}

	/**
	 * This is what shows up inside a spinner control.
	 */
	@Override
	public final String toString() {
		return label;
	}

}
