// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the attribution service cannot be had here). It sends nothing: each event
// is logged in one line (System.out and android.util.Log, tag "AppsFlyerStub") with its values and the customer user id,
// and kept in EVENTS for tests. Events before init with a dev key are refused through the request listener.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }
    }

    /** Every event logged in this process, in order. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private boolean debugLog;
    private String host;
    private String devKey;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setHost(String hostPrefix, String hostName) {
        host = (hostPrefix == null || hostPrefix.isEmpty() ? "" : hostPrefix + ".") + hostName;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        debug("init, host " + host);
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey != null) this.devKey = devKey;
        debug("start");
        answer(listener);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        debug("customer user id " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        if (!answer(listener)) return;
        Map<String, Object> values = new LinkedHashMap<>();
        if (eventValues != null) values.putAll(eventValues);
        EVENTS.add(new Event(eventName, values, customerUserId));
        String line = "AppsFlyer event: " + eventName + " " + values + " customerUserId=" + customerUserId;
        System.out.println(line);
        Log.i("AppsFlyerStub", line);
    }

    private boolean answer(AppsFlyerRequestListener listener) {
        boolean ok = devKey != null && !devKey.isEmpty();
        if (listener != null) {
            if (ok) listener.onSuccess();
            else listener.onError(-1, "no dev key: init was not called with one");
        }
        return ok;
    }

    private void debug(String msg) {
        if (debugLog) Log.d("AppsFlyerStub", msg);
    }
}
