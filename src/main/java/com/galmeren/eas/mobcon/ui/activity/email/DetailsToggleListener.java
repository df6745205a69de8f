/*
 * Toggles the extra header rows of the mail view. The button's Integer tag holds the state, 0 for
 * collapsed and 1 for expanded. Each click flips the visibility of the three detail rows, swaps
 * the button label and re-anchors the header layout to match.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmeren.eas.mobcon.ui.activity.R;

	/**
	 * Manages actions for toggle header button
	 */
	final class DetailsToggleListener implements
			android.view.View.OnClickListener {
		final ReadMail readMail;
		private final LinearLayout headerLayout;
		private final Button toggleButton;

		private final LinearLayout detailRowOne;
		private final LinearLayout detailRowTwo;
		private final LinearLayout detailRowThree;

		DetailsToggleListener(final ReadMail readMail, final LinearLayout headerLayout,
				final Button toggleButton, final LinearLayout detailRowOne,
				final LinearLayout detailRowTwo,
				final LinearLayout detailRowThree) {
			this.readMail = readMail;
			this.headerLayout = headerLayout;
			this.toggleButton = toggleButton;

			this.detailRowOne = detailRowOne;
			this.detailRowTwo = detailRowTwo;
			this.detailRowThree = detailRowThree;
		}

		@Override
		public final void onClick(final View v) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout
					.getLayoutParams();
			// The tag must already hold an Integer before the first click, because a missing tag
			// cannot be unboxed and the cast fails.
			if ((Integer) toggleButton.getTag() == 0) {
				detailRowOne.setVisibility(View.VISIBLE);
				detailRowTwo.setVisibility(View.VISIBLE);
				detailRowThree.setVisibility(View.VISIBLE);
				toggleButton.setText(R.string.hide_details_label);
				toggleButton.setTag(1);
				// addRule replaces the earlier BELOW anchor for the same verb, so the header sits
				// under the date row while expanded and under the from row while collapsed.
				layoutParams.addRule(RelativeLayout.BELOW, R.id.lnrLayoutDate);
			} else {
				detailRowOne.setVisibility(View.GONE);
				detailRowTwo.setVisibility(View.GONE);
				detailRowThree.setVisibility(View.GONE);
				toggleButton.setText(R.string.show_details_label);
				toggleButton.setTag(0);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.lnrLayoutFrom);
			}

		}

	}
