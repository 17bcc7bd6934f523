package com.velvibex.baselib.utils;

public class HtmlAdaptU {
    private HtmlAdaptU() {
    }

    /**
     * Wraps an HTML fragment in a page that fits the WebView's width: device-width viewport,
     * pictures and tables no wider than the screen, long words broken.
     *
     * @param extraCss more CSS rules for the page, or null for none
     */
    public static String adapt(String html, String extraCss) {
        String css = "img,table,video,iframe{max-width:100%;height:auto;}"
                + "body{margin:8px;word-wrap:break-word;word-break:break-word;}"
                + (extraCss == null ? "" : extraCss);
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\">"
                + "<style>" + css + "</style></head><body>"
                + (html == null ? "" : html)
                + "</body></html>";
    }
}
