package com.velvibex.overseas.thirdstats.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import com.velvibex.overseas.thirdstats.appsflyer.AppsFlyerTracking;

/**
 * Stats events of the game, handed to AppsFlyer. Preset events get AppsFlyer's names
 * ("login" -> "af_login"); custom events keep the name the game gives for AppsFlyer.
 */
public class MicaAdSDK {

    /** Key of statsEventCustomSet's key map that holds the event name for AppsFlyer. */
    public static final String KEY_APPSFLYER = "appsflyer";

    private MicaAdSDK() {
    }

    private static class SingleHolder {
        private static final MicaAdSDK INSTANCE = new MicaAdSDK();
    }

    public static MicaAdSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    // 应用启动时初始化统计
    public void init(Context appContext) {
        AppsFlyerTracking.init(appContext);
    }

    public void statsEventPreSet(Activity activity, String statsEventName, ArrayMap<String, String> data) {
        AppsFlyerTracking.logEvent(activity, statsEventName, true, data);
    }

    /**
     * key: the event name for each stats platform, e.g. {"appsflyer": "my_event"}; value: the event's values.
     */
    public void statsEventCustomSet(Activity activity, ArrayMap<String, String> key, ArrayMap<String, String> value) {
        AppsFlyerTracking.logEvent(activity, key.get(KEY_APPSFLYER), false, value);
    }
}
