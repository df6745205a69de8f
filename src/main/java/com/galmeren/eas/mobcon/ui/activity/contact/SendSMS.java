package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.ArrayList;

/**
 * Writes a text message to the numbers of the extra PHONE (one number or a comma-separated list)
 * and hands it to the phone's SMS manager, one message per number.
 */
public class SendSMS extends Activity implements View.OnClickListener {
	private EditText numbers;
	private EditText message;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sms);
		numbers = (EditText) findViewById(R.id.txtSmsNumbers);
		message = (EditText) findViewById(R.id.txtSmsMessage);
		final String phone = getIntent().getStringExtra("PHONE");
		numbers.setText(phone != null ? phone : "");
		findViewById(R.id.btnSmsSend).setOnClickListener(this);
	}

	/** Send: refused without a number or a text; a text over 160 characters goes in parts. */
	@Override
	public void onClick(final View view) {
		final ArrayList<String> to = new ArrayList<String>();
		for (final String number : numbers.getText().toString().split("[,;]")) {
			if (number.trim().length() > 0) {
				to.add(number.trim());
			}
		}
		final String text = message.getText().toString();
		if (to.isEmpty() || text.trim().length() == 0) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_sms)
					.setMessage(to.isEmpty() ? R.string.select_one_phonenumber : R.string.warning_quick_message)
					.setPositiveButton(android.R.string.ok, null).create().show();
			return;
		}
		final SmsManager sms = SmsManager.getDefault();
		for (final String number : to) {
			if (text.length() > 160) {
				sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
			} else {
				sms.sendTextMessage(number, null, text, null, null);
			}
		}
		setResult(RESULT_OK);
		finish();
	}
}
