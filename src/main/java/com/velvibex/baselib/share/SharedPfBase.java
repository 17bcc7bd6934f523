/*
 * Stores base library settings through one lazily created instance, in the private preferences
 * file that NetU also uses for its app UUID, so keys in that file must not clash. For now it only
 * writes the account base URL.
 */
package com.velvibex.baselib.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base library settings in one private preferences file.
 */
public class SharedPfBase {
    private static final String FILE_NAME = "file_mts_base_save";
    private static final String KEY_ACCOUNT_BASE_URL = "key_account_base_url";

    private static class Singleton {
        private static final SharedPfBase INSTANCE = new SharedPfBase();
    }

    public static SharedPfBase getInstance() {
        return Singleton.INSTANCE;
    }

    private SharedPfBase() {
    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates memory at once and writes to disk in the background; a null url removes the
     * key.
     */
    public synchronized void setAccountBaseUrl(Context context, String url) {
        getSP(context).edit().putString(KEY_ACCOUNT_BASE_URL, url).apply();
    }
}
