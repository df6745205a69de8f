/*
 * Handles the confirm click. In radio mode 1, a non-empty trimmed password is stored in
 * UserSelection.unusedTag and provisioning checks start. An empty one sends message 7 when
 * promptOnEmpty is set and otherwise resets input; any other mode also resets input.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;
import android.widget.EditText;

final class PasswordConfirmListener implements View.OnClickListener {
	final UserSelection activity;
	private final boolean promptOnEmpty;

	PasswordConfirmListener(final UserSelection activity, final boolean prompt) {
		this.activity = activity;
		promptOnEmpty = prompt;
	}

	@Override
	public final void onClick(final View v) {
		switch (activity.radioMode) {
		case 1:
			final EditText passView = (EditText) activity
					.findViewById(R.id.password);
			final String usernameText = passView.getText().toString().trim();
			if (usernameText.length() == 0) {
				if (promptOnEmpty) {
					activity.syncHandler.sendEmptyMessage(7);
				} else {
					activity.resetUserInput();
				}
			} else {
				if (usernameText.length() > 0) {
                    UserSelection.unusedTag = usernameText;
					activity.checkForProvisionSettings();
				} else {
					activity.resetUserInput();
				}
			}
			break;
		default:
			activity.resetUserInput();
			break;
		}
	}
}
