/*
 * Wraps one private SharedPreferences file named by fileBaseName. Typed reads fall back to 0,
 * false or an empty string, and each single write is committed on its own. Transaction instead
 * collects several writes on one editor and stores them together when end() is called.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LocalStorage {

    private static final String TAG = "LocalStorage";

    private final Context context;
    private final String fileBaseName;

    private final SharedPreferences preferences;

    public LocalStorage(Context context, String fileBaseName) {
        this.context = context;
        this.fileBaseName = fileBaseName;
        this.preferences = this.context.getSharedPreferences(this.fileBaseName, Context.MODE_PRIVATE);
    }

    public boolean keyExists(String key) {
        return this.preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return this.preferences.getAll();
    }

    public Integer readInt(String key) {
        // A missing key gives 0, the same as a stored 0; use keyExists to tell the two apart.
        return this.preferences.getInt(key, 0);
    }

    public void writeInt(String key, Integer value) {
        // Each write opens its own editor and calls commit(), which writes to disk synchronously
        // on the calling thread; its success flag is dropped.
        this.preferences.edit().putInt(key, value).commit();
    }

    public void writeLong(String key, Long value) {
        this.preferences.edit().putLong(key, value).commit();
    }

    public Long readLong(String key) {
        return this.preferences.getLong(key, 0);
    }

    public boolean readBoolean(String key) {
        return this.preferences.getBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        this.preferences.edit().putBoolean(key, value).commit();
    }

    public void writeString(String key, String value) {
        this.preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        this.preferences.edit().remove(key).commit();
    }

    public String readString(String key) {
        return this.preferences.getString(key, "");
    }

    public Transaction getTransaction() {
        // Each call gets a fresh editor, so separate transactions do not share pending writes.
        return new Transaction(this.preferences.edit());
    }

    /**
     * Puts on the editor stay invisible to readers until end() commits them; start() does nothing,
     * and a Transaction that is never ended leaves the file unchanged.
     */
    static public class Transaction {

        private SharedPreferences.Editor editor;

        private Transaction(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void writeInt(String key, Integer value) {
            this.editor.putInt(key, value);
        }

        public void writeLong(String key, Long value) {
            this.editor.putLong(key, value);
        }

        public void writeBoolean(String key, boolean value) {
            this.editor.putBoolean(key, value);
        }

        public void writeString(String key, String value) {
            this.editor.putString(key, value);
        }

        public void start() {
        }

        public void end() {
            this.editor.commit();
        }
    }
}
