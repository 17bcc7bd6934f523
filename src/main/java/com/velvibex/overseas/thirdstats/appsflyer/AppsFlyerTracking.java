/*
 * Wraps the AppsFlyer SDK: turning on debug logs, starting the SDK and sending events. init does
 * nothing unless a key is configured, and logEvent likewise returns early without AppsFlyer
 * parameters, so both are no-ops in builds that lack them. logEvent renames common parameter keys
 * to AppsFlyer's predefined ones, can rename the event itself, then sends it with a listener that
 * only logs the outcome.
 */
package com.velvibex.overseas.thirdstats.appsflyer;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.thirdstats.tools.ThirdStatCheckU;

import java.util.Map;

public class AppsFlyerTracking {
    //appsflyer调试开关
    public static void openDebugMode() {
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    //初始化
    public static void init(Context context) {
        String appsFlyerKey = ThirdStatCheckU.getAppsFlyerTrackParams(context);
        // A null key means AppsFlyer is not configured, and the SDK is left untouched.
        if (appsFlyerKey == null) return;

        //设置上报域名
        AppsFlyerLib.getInstance().setHost("", "appsflyersdk.com");

        // init registers the key and start sends the launch event with the same key, using the
        // application context.
        AppsFlyerLib.getInstance().init(appsFlyerKey, null, context);
        AppsFlyerLib.getInstance().start(context.getApplicationContext(), appsFlyerKey,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LogU.d("AppsFlyer Launch sent successfully, got 200 response code from server");
                    }

                    @Override
                    public void onError(int code, @NonNull String description) {
                        LogU.d("AppsFlyer Launch failed to be sent:\n" +
                                "Error code: " + code + "\n"
                                + "Error description: " + description);
                    }
                });
    }

    //上报事件
    public static void logEvent(Context context, String eventName, boolean isAdaptEventName, ArrayMap<String, String> additionalParameters) {
        if (!ThirdStatCheckU.isHadAppsFlyerTrackParams(context)) return;
        if (StringU.isNullOrEmpty(eventName)) {
            LogU.e("eventName isNullOrEmpty");
            return;
        }
        // Declared final so the anonymous listener can capture it and log the values that were
        // sent.
        final ArrayMap<String, Object> newEventValues = new ArrayMap<>();
        if (additionalParameters != null) {
            //相对统一事件对参数进行映射
            for (Map.Entry<String, String> entry : additionalParameters.entrySet()) {
                // Entries with an empty key or an empty value are dropped entirely.
                if (StringU.isNullOrEmpty(entry.getKey()) || StringU.isNullOrEmpty(entry.getValue())) {
                    continue;
                }
                if ("uid".equals(entry.getKey())) {
                    // uid is not sent as an event value; it sets the customer user id on the SDK
                    // instance instead.
                    AppsFlyerLib.getInstance().setCustomerUserId(entry.getValue());
                } else if ("amount".equals(entry.getKey()) && StringU.checkStrIsNum(entry.getValue())) {
                    newEventValues.put("af_revenue", Double.parseDouble(entry.getValue()));
                } else if ("currency".equals(entry.getKey())) {
                    newEventValues.put("af_currency", entry.getValue());
                } else if ("product_id".equals(entry.getKey())) {
                    newEventValues.put("af_content_id", entry.getValue());
                } else if ("product_name".equals(entry.getKey())) {
                    newEventValues.put("af_content", entry.getValue());
                } else if ("transaction_id".equals(entry.getKey())) {
                    // One transaction id fills both the order key and the receipt key.
                    newEventValues.put("af_order_id", entry.getValue());
                    newEventValues.put("af_receipt_id", entry.getValue());
                } else {
                    // Keys with no mapping pass through unchanged.
                    newEventValues.put(entry.getKey(), entry.getValue());
                }
            }
        }

        if (isAdaptEventName) {
            eventName = adaptEventName(eventName);
        }
        LogU.d("AppsFlyer logEvent start: " + eventName + "; newEventValues:" + newEventValues);
        // A separate final copy is needed because eventName is reassigned above and so cannot be
        // captured by the listener.
        final String eventNameAdapted = eventName;
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), eventName, newEventValues,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LogU.d("AppsFlyer logEvent：" + eventNameAdapted + " successfully:" + newEventValues);
                    }

                    @Override
                    public void onError(int code, @NonNull String description) {
                        LogU.d("AppsFlyer logEvent：" + eventNameAdapted + " error:" + description);
                    }
                });
    }

    /**
     * login and purchase map to AppsFlyer's standard names; every other name gets an A_ prefix, so
     * level_up becomes A_level_up.
     */
    private static String adaptEventName(String eventName) {
        if ("login".equals(eventName)) {
            eventName = "af_login";
        } else if ("purchase".equals(eventName)) {
            eventName = "af_purchase";
        } else {
            eventName = "A_" + eventName;
        }
        return eventName;
    }
}
