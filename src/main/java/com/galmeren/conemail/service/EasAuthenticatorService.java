/*
 * Gives the account manager an authenticator binder only for the authenticator intent action; any
 * other action gets null.
 */
package com.galmeren.conemail.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EasAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if (android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
            ret = new AccountAuthenticator(this, this).getIBinder();
        return ret;
    }
}
