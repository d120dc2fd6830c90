/*
 * Supplies a decryptor with the key image from the app's assets, through an anonymous subclass
 * that opens a fresh key stream on each decrypt call.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.util.IGGMetaConfigDecryptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts the metadata of an app config with the key image from the app's assets. Without the
 * image, decrypt gives "".
 */
public class IGGServerListDecryptUtil {

    static final String KEY_IMAGE_ASSET = "igg_meta_key.png";

    public String decrypt(final Context context, String cipherText) {
        return new IGGMetaConfigDecryptor(context) {
            @Override
            protected InputStream decryptKeyFile() {
                try {
                    return context.getAssets().open(KEY_IMAGE_ASSET);
                } catch (IOException e) {
                    // A missing or unreadable asset becomes a null stream here, not an exception
                    // reaching the caller.
                    return null;
                }
            }
        }.decrypt(cipherText);
    }
}
