/*
 * Verifies a signed purchase payload: empty input returns false at once, a key or signature that
 * cannot be decoded or used raises IOException, and otherwise the result is the RSA verification
 * itself.
 */
package com.syvitia.sdk.payment.flow.client.google.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's Play public key (base64 X.509, SHA1withRSA).
 */
public class Security {
    private static final String TAG = "BillingSecurity";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogUtils.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // The data is encoded as UTF-8 bytes, which must match the bytes that were originally
            // signed.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Callers see only IOException here, so false means just missing data or a signature
            // that does not match.
            throw new IOException("Invalid key or signature: " + e);
        }
    }
}
