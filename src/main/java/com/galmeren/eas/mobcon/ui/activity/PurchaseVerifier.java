/*
 * Checks signed purchase responses. verifyPurchases confirms an RSA signature over the JSON text,
 * requires the response nonce to be one issued by generateNonce, and turns each order into a
 * PurchaseRecord. Nonces stay in a static set shared by all callers, from generation until a fully
 * parsed response or removeNonce takes them out. Without a signature, parsing still proceeds, but
 * PURCHASED orders are left out of the result.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.text.TextUtils;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseVerifier {

    /**
     * A cryptographic generator, so issued nonces are hard to predict.
     */
    private static final SecureRandom random = new SecureRandom();
    private static HashSet nonces = new HashSet();

    public static long generateNonce() {
        final long nonce = random.nextLong();
        // Autoboxed to Long, which is how contains and remove later match it.
        nonces.add(nonce);
        return nonce;
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The key text is base64 of an X.509 encoded public key. Bad text becomes
            // IllegalArgumentException, while a missing RSA provider becomes RuntimeException.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e("Security", "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    public static ArrayList verifyPurchases(String purchaseJson, String signature) {
        if (purchaseJson == null) {
            Log.e("Security", "data is null");
            return null;
        }

        boolean verified = false;
        // A null or empty signature skips the check instead of failing. verified then stays false,
        // and PURCHASED orders are dropped later.
        if (!TextUtils.isEmpty(signature)) {
            PublicKey key = generatePublicKey("BASE64_PUBLIC_KEY_PLACEHOLDER");
            if (verifySignature(key, purchaseJson, signature)) {
                verified = true;
            } else {
                Log.w("Security", "signature does not match data.");
                return null;
            }
        }

        JSONObject jObject;
        JSONArray jTransactionsArray = null;
        int numTransactions = 0;
        // optLong also yields 0 when the field is absent, so a response without a nonce passes
        // only if 0 was issued.
        long nonce = 0L;
        try {
            jObject = new JSONObject(purchaseJson);

            nonce = jObject.optLong("nonce");
            // Without an orders array, numTransactions stays 0 and the call returns an empty list
            // once the nonce check passes.
            jTransactionsArray = jObject.optJSONArray("orders");
            if (jTransactionsArray != null) {
                numTransactions = jTransactionsArray.length();
            }
        } catch (JSONException e) {
            return null;
        }

        // An unknown nonce rejects the whole response and leaves the set untouched.
        if (!nonces.contains(nonce)) {
            Log.w("Security", "Nonce not found: " + nonce);
            return null;
        }

        ArrayList purchases = new ArrayList();
        for (int i = 0; i < numTransactions; i++) {
            try {
                JSONObject jElement = jTransactionsArray.getJSONObject(i);

                int response = jElement.getInt("purchaseState");
                PurchaseState purchaseState = PurchaseState.fromCode(response);
                String productId = jElement.getString("productId");
                String packageName = jElement.getString("packageName");
                long purchaseTime = jElement.getLong("purchaseTime");
                // orderId and developerPayload are optional, and notificationId stays null when
                // absent. A missing purchaseState, productId, packageName or purchaseTime makes
                // its getter throw, which ends the whole call with null.
                String orderId = jElement.optString("orderId", "");
                String notifyId = null;
                if (jElement.has("notificationId")) {
                    notifyId = jElement.getString("notificationId");
                }
                String developerPayload = jElement.optString("developerPayload", null);

                // If the purchase state is PURCHASED, then we require a
                // verified signature.
                if (purchaseState == PurchaseState.PURCHASED && !verified) {
                    // Skipped orders are left out of the returned list, but the nonce is still
                    // consumed below.
                    continue;
                }
                purchases.add(new PurchaseRecord(purchaseState,notifyId, productId, orderId, purchaseTime, developerPayload)); 
            } catch (JSONException e) {
                Log.e("Security", "JSON exception: ", e);
                // One malformed order discards every order and leaves the nonce in the set.
                return null;
            }
        }
        // The nonce is removed only after every order parsed. A response that failed earlier can
        // be checked again with the same nonce.
        removeNonce(nonce);
        return purchases;
    }

    public static void removeNonce(long nonce) {
        nonces.remove(nonce);
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        try {
            // SHA1withRSA runs over the platform default byte encoding of signedData, and the
            // signature text is base64-decoded before comparing.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                Log.e("Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e("Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("Security", "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e("Security", "Base64 decoding failed.");
        }
        // Every exception path returns false, so callers treat setup errors the same as a
        // mismatch.
        return false;
    }
}
