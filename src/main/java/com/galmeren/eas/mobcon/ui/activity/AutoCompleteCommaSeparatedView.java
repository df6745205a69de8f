/*
 * Auto-complete field for a list of entries separated by commas or semicolons. Filtering uses only
 * the text after the last separator. Choosing a suggestion keeps the entries before it, replaces
 * the part being typed with the last word of the suggestion and adds a trailing comma, unless that
 * word already appears as an earlier entry.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import java.util.List;

public class AutoCompleteCommaSeparatedView extends AutoCompleteTextView {

	private List mEntries = null;
	Context ctxt = null;

	public AutoCompleteCommaSeparatedView(Context context) {
		super(context);
		ctxt = context;
	}

	public AutoCompleteCommaSeparatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctxt = context;
	}

	public AutoCompleteCommaSeparatedView(Context context, List completions) {
		super(context);
		mEntries = completions;
		ctxt = context;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The selected adapter item is cast to String, so the adapter must hold strings.
		if (keyCode == 23 || keyCode == 66) { // DPAD center or Enter
			if (getListSelection() != -1)// an item is selected
				replaceText((String) (getAdapter().getItem(getListSelection())));
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void performFiltering(CharSequence trimmedKeyword, int prevCount) {
		if (trimmedKeyword.length() == 0) {
			dismissDropDown();
		} else {
			if (trimmedKeyword.toString().lastIndexOf(", ") >= 0)
				trimmedKeyword = trimmedKeyword.subSequence(
						trimmedKeyword.toString().lastIndexOf(", ") + 2,
						trimmedKeyword.toString().length());
			if (trimmedKeyword.toString().lastIndexOf("; ") >= 0)
				trimmedKeyword = trimmedKeyword.subSequence(
						trimmedKeyword.toString().lastIndexOf("; ") + 2,
						trimmedKeyword.toString().length());
			if (trimmedKeyword.toString().lastIndexOf(",") >= 0)
				trimmedKeyword = trimmedKeyword.subSequence(
						trimmedKeyword.toString().lastIndexOf(",") + 1,
						trimmedKeyword.toString().length());
			if (trimmedKeyword.toString().lastIndexOf(";") >= 0)
				trimmedKeyword = trimmedKeyword.subSequence(
						trimmedKeyword.toString().lastIndexOf(";") + 1,
						trimmedKeyword.toString().length());
			if (trimmedKeyword.length() == 0)
				super.dismissDropDown();
			else
				super.performFiltering(trimmedKeyword, prevCount);
		}
	}

	protected void replaceText(CharSequence text) {
		boolean isRepeat = false;// No Duplicate entries
		String[] trimmedKeyword = text.toString().split(" ");
		String alteredText = null;
		String selectedText = trimmedKeyword[trimmedKeyword.length - 1];
		// Splitting on either separator gives the earlier entries plus the part still being typed.
		String[] allCompleteTexts = getText().toString().split("[;,]");
		if (allCompleteTexts.length > 1) {
			String currentlyTypedStuff = getText().toString();
			String partCurrentlyTypedStuff = allCompleteTexts[allCompleteTexts.length - 1];
			alteredText = currentlyTypedStuff.substring(0, currentlyTypedStuff
					.length()
					- partCurrentlyTypedStuff.length());
			// The comparison ignores case and surrounding spaces. On a match, the typed part is
			// removed and nothing is added.
			for (int i = 0; i < allCompleteTexts.length - 1; i++) {
				if (allCompleteTexts[i].trim().toUpperCase().equals(
						selectedText.toUpperCase())) {
					isRepeat = true;
					break;
				}
			}
			if (!isRepeat)// Add it
				alteredText = alteredText + selectedText + ",";
		} else {

			// With no separator yet, the whole text becomes the selected word and a comma.
			alteredText = selectedText + ",";
		}

		super.replaceText(alteredText);
	}

}
