package com.velvibex.overseas.thirdstats.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velvibex.baselib.utils.StringU;

/**
 * Reads the stats platforms' settings that the app gives in its manifest, e.g.
 * {@code <meta-data android:name="AppsFlyerDevKey" android:value="..."/>} in {@code <application>}.
 */
public class ThirdStatCheckU {

    public static final String META_APPSFLYER_DEV_KEY = "AppsFlyerDevKey";

    /** The AppsFlyer dev key, or null when the app gives none. */
    public static String getAppsFlyerTrackParams(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String key = info.metaData == null ? null : info.metaData.getString(META_APPSFLYER_DEV_KEY);
            return StringU.isNullOrEmpty(key) ? null : key;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isHadAppsFlyerTrackParams(Context context) {
        return getAppsFlyerTrackParams(context) != null;
    }
}
