/*
 * Gson maps the server JSON onto the fields through their SerializedName keys. refreshLocalUser
 * then copies a newer server copy into the instance held on the device, field by field. md5Pw is
 * transient, so Gson, by default, and Java serialization both skip it, and refreshLocalUser never
 * copies it, which keeps the value given to setMd5Pw. isThirdAndNotBind and
 * getAccountNameMaybeEmpty derive their values from the plain fields.
 */
package com.velvibex.overseas.micasdk.repository.bean;

import com.google.gson.annotations.SerializedName;
import com.velvibex.baselib.utils.StringU;

import java.io.Serializable;

/**
 * The account as the server sends it and as it is stored on the device.
 * JSON keys sent by the server: open_id, token, is_activation, is_guest, is_third, is_third_binding,
 * third_platform, unfreeze_time, account_name, email, game_user_id, sunborn_id,
 * delete_time_client_show, cancel_token. md5_pw is local and kept in memory only, never stored.
 */
public class User implements Serializable {

    /**
     * Third-party platforms; getName() is the string the server puts in third_platform.
     */
    public enum ThirdPlatformEnum {
        /**
         * Match the server's third_platform against getName(), not against the constant's name(),
         * which differs in case.
         */
        Twitter("twitter"), FACEBOOK("facebook"), GOOGLE("google");

        private final String name;

        ThirdPlatformEnum(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @SerializedName("open_id")
    private String openId;
    @SerializedName("token")
    private String token;
    @SerializedName("is_activation")
    private boolean isActivation;
    @SerializedName("is_guest")
    private boolean isGuest;
    @SerializedName("is_third")
    private boolean isThird;
    @SerializedName("is_third_binding")
    private boolean isThirdBinding;
    @SerializedName("third_platform")
    private String thirdPlatform;
    @SerializedName("unfreeze_time")
    private long unfreezeTime;
    @SerializedName("account_name")
    private String accountName;
    @SerializedName("email")
    private String email;
    @SerializedName("game_user_id")
    private long gameUserId;
    @SerializedName("sunborn_id")
    private long sunbornId;
    @SerializedName("delete_time_client_show")
    private String deleteTimeClientShow;
    @SerializedName("cancel_token")
    private String cancelToken;
    /**
     * Gson skips transient fields by default, so this key is read or written only by a Gson built
     * without that exclusion.
     */
    @SerializedName("md5_pw")
    private transient String md5Pw;

    /**
     * Takes everything the server sent, keeping the local password and, when the server sends
     * none, the local email.
     */
    public void refreshLocalUser(User serverUser) {
        // A null server user leaves every local field as it was.
        if (serverUser == null)
            return;
        // Every copied field is overwritten even when the server sends null or 0; only email is
        // guarded.
        openId = serverUser.openId;
        token = serverUser.token;
        isActivation = serverUser.isActivation;
        isGuest = serverUser.isGuest;
        isThird = serverUser.isThird;
        isThirdBinding = serverUser.isThirdBinding;
        thirdPlatform = serverUser.thirdPlatform;
        unfreezeTime = serverUser.unfreezeTime;
        accountName = serverUser.accountName;
        // A null or empty server email keeps the local one. If the server sends "", the email
        // typed at login stays.
        if (StringU.isNotNullOrEmpty(serverUser.email))
            email = serverUser.email;
        gameUserId = serverUser.gameUserId;
        sunbornId = serverUser.sunbornId;
        deleteTimeClientShow = serverUser.deleteTimeClientShow;
        // md5Pw is deliberately left out, so the password survives a refresh.
        cancelToken = serverUser.cancelToken;
    }

    /**
     * Same value as getIsGuest.
     */
    public boolean isGuest() {
        return isGuest;
    }

    public boolean isThirdAndNotBind() {
        // A guest or email account gives false; only a third-party account with no binding gives
        // true.
        return isThird && !isThirdBinding;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public boolean getIsActivation() {
        return isActivation;
    }

    public boolean getIsGuest() {
        return isGuest;
    }

    public boolean getIsThird() {
        return isThird;
    }

    public boolean getIsThirdBinding() {
        return isThirdBinding;
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNameMaybeEmpty() {
        // Never null, for callers that show or concatenate the name.
        return accountName == null ? "" : accountName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMd5Pw(String md5Pw) {
        this.md5Pw = md5Pw;
    }

    public long getGameUserId() {
        return gameUserId;
    }

    public long getSunbornId() {
        return sunbornId;
    }

    public String getDeleteTimeClientShow() {
        return deleteTimeClientShow;
    }

    public String getCancelToken() {
        return cancelToken;
    }
}
