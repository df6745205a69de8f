/*
 * Lazily builds a key and cipher from fixed encoded constants, then encrypts bytes into an encoded
 * text form and turns such text back into clear bytes. Both encrypt and decrypt call initCipher
 * when key or ci is null, and reset clears the shared fields so the next call rebuilds them.
 */
package com.galmeren.conemail.provider;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.Base64Encoder;

import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts byte arrays with AES, exchanging the cipher text as Base64.
 */
public final class CipherHelper {
	
	private Key key = null;
	private Cipher ci = null;
	private String encoded = null;
	private static byte[] enc = null;
	byte[] rbEncrypted = null;
	byte[] rbClearText = null;
	public static long lastUpdated = 0;
	
	public final void initCipher() throws com.android.vending.licensing.a.b, IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		if(key != null){
			key = null;
		}
		key = new SecretKeySpec(Base64Encoder.decode("VGofs0ulXHTfP3LtwDKudf=="), new String(Base64Encoder.decode("QUVT")));
		ci = Cipher.getInstance(new String(com.android.vending.licensing.a.a.a("QUVT")));
	}
	
	public final byte[] encrypt(byte[] dat){
		
		// If initialization fails, the exception is only printed, so key or ci may stay null and
		// the input is then returned unchanged.
		if (key == null || ci == null) {
			try {
				initCipher();
			} 
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if (key != null && ci != null) {
			if (dat != null) {
				try {
					// The cipher is initialized again on every call because decrypt may have left
					// it in decrypt mode.
					ci.init(Cipher.ENCRYPT_MODE, key);
					encoded = com.android.vending.licensing.a.a.a(ci.doFinal(dat));
				} 
				catch(Exception e1){
					e1.printStackTrace();
				}
				// The result is the bytes of the encoded text string, not the raw cipher output.
				dat = encoded.getBytes();
			}
		}
		
		return dat;
		
	}
	
	/**
	 * Clearing key and ci makes the next encrypt or decrypt run initCipher again.
	 */
	public final void reset(){
		key = null;
		ci = null;
		enc = null;
		encoded = null;
		rbEncrypted = null;
		rbClearText = null;
	}
	
	public final byte[] decrypt(byte[] dat){
		
		if (key == null || ci == null) {
			try {
				initCipher();
			} 
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Decryption only runs while AppState.enabled is true; otherwise the input is passed back
		// as is.
		if (dat != null && AppState.enabled) {
			enc = null;
			rbClearText = null;
			try {
				ci.init(Cipher.DECRYPT_MODE, key);
				rbEncrypted = com.android.vending.licensing.a.a.b(dat);
				rbClearText = ci.doFinal(rbEncrypted);
			} 
			catch(Exception e){
				e.printStackTrace();
			}
			// On a decode or cipher failure rbClearText stays null, so null is returned rather
			// than the input.
			return rbClearText;
		}
		
		return dat;
		
	}
	
}
