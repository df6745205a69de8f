/*
 * Dialog handler that leaves the compose screen: it restores the mail's original sender,
 * unregisters the screen receiver, and for compose type 4 sets a RESULT_OK result with
 * MAIL_SEND_ACTION 0 before finishing.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

final class ComposeExitListener implements OnClickListener {

	final ComposeEmail email;

	ComposeExitListener(ComposeEmail email) {
		this.email = email;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (email.originalFrom != null && email.mailBean!=null) {
			email.mailBean.setFrom(email.originalFrom);
		}
		try {
			// A failed unregister, such as for a receiver that was never registered, is ignored so
			// finish still runs.
			email.unregisterReceiver(email.screenReceiver);
		} catch (Exception e) {

		}
		if(email.composeType==4){
			Intent intent=new Intent();
			intent.putExtra("MAIL_SEND_ACTION", 0);
			email.setResult(Activity.RESULT_OK, intent);	
		}
		
		email.finish();
	}
}
