package com.galmeren.eas.mobcon.ui.activity.email;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A spinner selection as on a device: the listener gets the selected row's view (Robolectric's own
 * shadow passes null, which the account spinner of EmailExpList reads the account from).
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAbsSpinner {

	@RealObject
	AbsSpinner spinner;

	@Implementation
	protected void setSelection(final int position) {
		reflector(Original.class, spinner).setSelection(position);
		if (spinner.getOnItemSelectedListener() != null && spinner.getAdapter() != null)
			spinner.getOnItemSelectedListener().onItemSelected(spinner,
					spinner.getAdapter().getView(position, null, spinner), position, spinner.getAdapter().getItemId(position));
	}

	@ForType(AbsSpinner.class)
	interface Original {
		@Direct
		void setSelection(int position);
	}
}
