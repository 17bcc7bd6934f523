/*
 * Resolves the app's language code and caches it in a process-wide singleton. The lookup goes from
 * the in-memory value to the code saved through SharedPfCS, then the adapted system locale code,
 * then the literal "zh". setLanguageCode updates both the cache and the saved preference.
 */
package com.velvibex.cs.repository.sharedpf;

import android.content.Context;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;

public class CSConfigsHelper {
    private String languageCode = "";

    private static class Singleton{
        private static final CSConfigsHelper INSTANCE = new CSConfigsHelper();
    }

    public static CSConfigsHelper getInstance() {
        return CSConfigsHelper.Singleton.INSTANCE;
    }
    /**
     * Once a code is cached, later calls never read storage or the locale again, so a locale
     * change only shows after setLanguageCode.
     */
    public String getLanguageCode(Context context) {
        if(StringU.isNotNullOrEmpty(languageCode)) {
            return languageCode;
        }
        String code = SharedPfCS.getInstance().getLanguageCode(context);
        if(StringU.isNotNullOrEmpty(code)) {
            languageCode = code;
            return languageCode;
        }
        code = LocaleLanguageTool.getAppSystemLocaleLanguageCodeAdapted(context);
        if(StringU.isNotNullOrEmpty(code)) {
            languageCode = code;
            return languageCode;
        }
        // This fallback is cached in memory but not saved, so the next process run repeats the
        // lookup.
        languageCode = "zh";
        return languageCode;
    }

    public void setLanguageCode(Context context, String languageCode) {
        // Null or empty input is ignored, leaving the cached and stored codes unchanged.
        if(StringU.isNullOrEmpty(languageCode)) {
            return;
        }
        this.languageCode = languageCode;
        SharedPfCS.getInstance().setLanguageCode(context, languageCode);
    }

}
