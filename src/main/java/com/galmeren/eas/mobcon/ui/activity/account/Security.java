package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.mobcon.ui.activity.DeviceLock;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Device security: the action button applies the server's security policy to the device lock
 * (DeviceLock.Controller, request 1); OK closes with RESULT_OK.
 */
public class Security extends Activity {

	static void performAction(final Security security) {
		security.startActivityForResult(new Intent(security, DeviceLock.Controller.class), 1);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security);
		findViewById(R.id.btnSecurityApply).setOnClickListener(new SecurityActionListener(this));
		findViewById(R.id.btnSecurityOk).setOnClickListener(new SecurityOkListener(this));
	}
}
