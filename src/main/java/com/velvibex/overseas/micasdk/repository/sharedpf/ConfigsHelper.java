package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;

/**
 * The remote configs of the last successful configs request (in memory, fetched again at every
 * init) and the settings kept on the device: privacy consent, language, the last notice seen.
 */
public class ConfigsHelper {
    private static final String FILE_NAME = "file_mts_configs_save";
    private static final String KEY_HAD_AGREE_PRIVACY = "key_had_agree_privacy";
    private static final String KEY_LANGUAGE_CODE = "key_language_code";
    private static final String KEY_ANNOUNCE_UPDATE_TIME = "key_announce_update_time";

    private String notice = "";
    private long noticeUpdateTime;
    private JsonArray gameResJa = new JsonArray();
    private String deleteProtocol = "";
    private String deleteNotice = "";
    // The picture check page (ImgVerifyHelper)
    private String graphicVerifyHtmlUrl = "";

    private static class SingleHolder {
        private static final ConfigsHelper INSTANCE = new ConfigsHelper();
    }

    public static ConfigsHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ConfigsHelper() {
    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Parameters in the order the configs parser passes them. Only the values something reads are
     * kept.
     */
    public synchronized void initRemoteConfigs(String notice, int real_switch, String user_agreement,
                                               long notice_update_time, long user_agreement_update_time,
                                               String pay_qq, int anti_addiction_switch, JsonArray gameRes,
                                               String graphic_verify_html_url, String agreement_version,
                                               String delete_protocol, String delete_notice_title) {
        this.notice = notice == null ? "" : notice;
        this.noticeUpdateTime = notice_update_time;
        this.gameResJa = gameRes == null ? new JsonArray() : gameRes;
        this.deleteProtocol = delete_protocol == null ? "" : delete_protocol;
        this.deleteNotice = delete_notice_title == null ? "" : delete_notice_title;
        this.graphicVerifyHtmlUrl = graphic_verify_html_url == null ? "" : graphic_verify_html_url;
    }

    public synchronized String getNotice() {
        return notice;
    }

    public synchronized JsonArray getGameResJa() {
        return gameResJa;
    }

    public synchronized String getDeleteProtocol() {
        return deleteProtocol;
    }

    public synchronized String getDeleteNotice() {
        return deleteNotice;
    }

    public synchronized String getGraphicVerifyHtmlUrl() {
        return graphicVerifyHtmlUrl;
    }

    /**
     * True only for a non-empty notice newer than the one marked seen by saveAnnounceUpdateTime.
     */
    public synchronized boolean isNeedShowAnnounce(Context context) {
        if (context == null || StringU.isNullOrEmpty(notice))
            return false;
        return noticeUpdateTime > getSP(context).getLong(KEY_ANNOUNCE_UPDATE_TIME, 0L);
    }

    public synchronized void saveAnnounceUpdateTime(Context context) {
        getSP(context).edit().putLong(KEY_ANNOUNCE_UPDATE_TIME, noticeUpdateTime).apply();
    }

    public boolean isHadAgreePrivacyProtocol(Context context) {
        return getSP(context).getBoolean(KEY_HAD_AGREE_PRIVACY, false);
    }

    public void setHadAgreePrivacyProtocol(Context context, boolean isAgree) {
        getSP(context).edit().putBoolean(KEY_HAD_AGREE_PRIVACY, isAgree).apply();
    }

    /**
     * Device data (uuid, mac) may be read only once the privacy protocol has been agreed to.
     */
    public boolean isCanGetUserPrivacyInfo(Context context) {
        return isHadAgreePrivacyProtocol(context);
    }

    /**
     * Never null: the saved code, else the adapted system language, else English.
     */
    public String getLanguageCode(Context context) {
        String code = getSP(context).getString(KEY_LANGUAGE_CODE, "");
        if (StringU.isNotNullOrEmpty(code))
            return code;
        code = LocaleLanguageTool.getAppSystemLocaleLanguageCodeAdapted(context);
        return StringU.isNotNullOrEmpty(code) ? code : LocaleLanguageTool.LANGUAGE_EN;
    }

    /**
     * Null or empty codes are ignored and the saved code is kept.
     */
    public void setLanguageCode(Context context, String languageCode) {
        if (StringU.isNullOrEmpty(languageCode))
            return;
        getSP(context).edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }
}
