package com.velvibex.baselib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.regex.Pattern;

public class StringU {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 6 to 20 characters, none of them white space. */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    private StringU() {
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * True exactly when Integer.parseInt accepts the string.
     */
    public static boolean checkStrIsNum(String str) {
        if (str == null) {
            return false;
        }
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the string is a JSON object or array.
     */
    public static boolean isJson(String str) {
        if (isNullOrEmpty(str)) {
            return false;
        }
        try {
            return isJson(JsonParser.parseString(str));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * True when the element is a JSON object or array; false for null and JsonNull.
     */
    public static boolean isJson(JsonElement je) {
        return isJsonObject(je) || isJsonArray(je);
    }

    public static boolean isJsonObject(JsonElement je) {
        return je != null && je.isJsonObject();
    }

    public static boolean isJsonArray(JsonElement je) {
        return je != null && je.isJsonArray();
    }

    /**
     * Trims a base URL and ends it with "/", so paths can be appended. Null and empty come back as
     * they are.
     */
    public static String formatBaseUrl(String url) {
        if (isNullOrEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty() || trimmed.endsWith("/")) {
            return trimmed;
        }
        return trimmed + "/";
    }

    /**
     * The same form as formatBaseUrl, for base URLs the server sends.
     */
    public static String adaptUrl(String url) {
        return formatBaseUrl(url);
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }
}
