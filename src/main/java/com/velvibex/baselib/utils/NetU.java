package com.velvibex.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class NetU {
    private static final String FILE_NAME = "file_mts_base_save";
    private static final String KEY_APP_UUID = "key_app_uuid";
    /** What Android itself answers when an app may not read the MAC. */
    private static final String MAC_UNKNOWN = "02:00:00:00:00:00";

    private NetU() {
    }

    /**
     * True when the active network is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetOK(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A random UUID made on the first call and kept in preferences, so it is the same for this
     * install.
     */
    public static synchronized String getAppUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_APP_UUID, null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_APP_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The wlan0 MAC as "aa:bb:..", or 02:00:00:00:00:00 when it cannot be read.
     */
    public static String getMAC(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogU.e("getMAC failed: " + e.getMessage());
        }
        return MAC_UNKNOWN;
    }
}
