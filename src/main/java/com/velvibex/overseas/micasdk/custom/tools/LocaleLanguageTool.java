/*
 * Switches the app's resource locale among English, Chinese and Japanese, and reports which of
 * those three the current configuration uses. changeLocaleLanguage changes the given context's
 * resources in place and may return a new configuration context.
 * attachBaseContextAdaptByChangeLanguage wraps that result so later override configurations keep
 * the chosen locale. The orientation listener reapplies the language code stored in ConfigsHelper
 * whenever the device settles into a new right-angle position.
 */
package com.velvibex.overseas.micasdk.custom.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.OrientationEventListener;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class LocaleLanguageTool {

    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH = "zh";
    public static final String LANGUAGE_JA = "ja";


    // 更改语言
    public static Context changeLocaleLanguage(Context context, String newLanguageCode) {

        Locale myLocale;
        // Matching is by substring, so "zh-TW" also maps to SIMPLIFIED_CHINESE, and any code
        // without "zh" or "ja" falls back to English. A null code throws here.
        if (newLanguageCode.contains(LANGUAGE_ZH))
            myLocale = Locale.SIMPLIFIED_CHINESE; //TODO 不同语言都需适配
        else if (newLanguageCode.contains(LANGUAGE_JA))
            myLocale = Locale.JAPANESE;
        else myLocale = Locale.ENGLISH;

        // TODO 需适配更好的 语言使用

        LogU.d("newLanguageCode = " + newLanguageCode + " ; myLocale = " + myLocale.toString());

        Configuration config = context.getResources().getConfiguration();
        config.setLocale(myLocale);
        // The context's existing Resources are updated in place, so views already holding those
        // resources see the new locale too.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // this will capture the latest change of locale before activity launching
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context = context.createConfigurationContext(config);
        }

        return context;
    }

    /**
     * 返回应用了新语言配置的 Context，供 attachBaseContext 使用
     */
    public static Context attachBaseContextAdaptByChangeLanguage(Context context, String language) {
        try {
            Context newBase = changeLocaleLanguage(context, language);
            Configuration override = newBase.getResources().getConfiguration();
            // Any override configuration passed in later is overwritten with the locale-bearing
            // configuration before it is applied, so the override cannot reset the language.
            return new ContextThemeWrapper(newBase, R.style.Theme_AppCompat_Empty) {
                @Override
                public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                    if (overrideConfiguration != null) {
                        overrideConfiguration.setTo(override);
                    }
                    super.applyOverrideConfiguration(overrideConfiguration);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the unchanged context is returned, so the activity still attaches,
            // just without the new locale.
            return context;
        }
    }

    // 获取当前的语言
    public static String getAppSystemLocaleLanguageCodeAdapted(Context context){
        String defaultLanguageCode = null;
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale != null) {

            String lang_country = "";
            // The tag is built as "language-country", for example "ja-JP", which contains "ja" and
            // yields LANGUAGE_JA.
            lang_country += locale.getLanguage() + "-" + locale.getCountry();

            if (lang_country.contains(LANGUAGE_ZH))
                return LANGUAGE_ZH;
            else if (lang_country.contains(LANGUAGE_JA))
                return LANGUAGE_JA;
            else
                return LANGUAGE_EN;
        }
        // Reached only when no locale is available, in which case the method returns null.
        return defaultLanguageCode;
    }

    // 旋转屏幕时重新设置语言，保持语言不发生变化
    public static class MyOrientationDetectorForResetLanguage extends OrientationEventListener {

        /**
         * The context is held weakly, so this listener does not keep it alive. Once it is
         * collected, readings are ignored.
         */
        WeakReference<Context> contextWR;

        public MyOrientationDetectorForResetLanguage(Context context) {
            super(context);

            contextWR = new WeakReference<>(context);
        }

        /**
         * Starts at 0, so the first reading near portrait does not trigger a reset.
         */
        private int lastOrientation = 0;

        @Override
        public void onOrientationChanged(int orientation) {
            if (contextWR == null || contextWR.get() == null)
                return;

            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }

            int sensorOrientation;
            // Angles are bucketed into windows of 10 degrees either side of each right angle,
            // bounds excluded. For example, 355 maps to 0 and 95 maps to 90, while 45 or exactly
            // 10 is dropped.
            if (orientation > 350 || orientation < 10)
                sensorOrientation = 0;
            else if (orientation > 80 && orientation < 100)
                sensorOrientation = 90;
            else if (orientation > 170 && orientation < 190)
                sensorOrientation = 180;
            else if (orientation > 260 && orientation < 280)
                sensorOrientation = 270;
            else return;

            // The language is reapplied only when the bucket changes, not on every sensor reading.
            if (lastOrientation == sensorOrientation)
                return;

            LogU.d("onSensorChanged and changeLocaleLanguage. orientation = " + sensorOrientation);

            lastOrientation = sensorOrientation;
            changeLocaleLanguage(contextWR.get(), ConfigsHelper.getInstance().getLanguageCode(contextWR.get()));
        }
    }

}
