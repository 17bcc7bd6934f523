package com.velvibex.overseas.micasdk.repository.http;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observable;

import java.util.Map;

/**
 * Requests of the "other" server (SDK_OTHER_BASE_URL): closing an account, tracking events.
 */
public class ApiClientOther extends ApiClientBase {

    private static class SingleHolder {
        private static final ApiClientOther INSTANCE = new ApiClientOther();
    }

    public static ApiClientOther getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientOther() {
        reInit();
    }

    @Override
    protected MTSInitParamKey baseUrlKey() {
        return MTSInitParamKey.SDK_OTHER_BASE_URL;
    }

    /**
     * Refused when the account asked to be closed too recently.
     */
    public Observable<Response<JsonObject>> closeAccountTimeCheck(Fragment fragment, String email, long userId) {
        return post(baseUrl + "account/close/time-check", params("email", email, "user_id", userId), token(fragment), JsonObject.class);
    }

    /**
     * Mails the code the security step asks for; imgVerify is the picture check's answer, -1 for none.
     */
    public Observable<Response<JsonObject>> sendDeleteVerifyMail(Fragment fragment, String email, int imgVerify) {
        return post(baseUrl + "account/close/mail", params("email", email, "img_verify", imgVerify), token(fragment), JsonObject.class);
    }

    // The requests that freeze the account for deletion
    /**
     * Confirms the deletion with the code of the deletion mail; the answer is the frozen account.
     */
    public Observable<Response<User>> closeAccountConfirm(Fragment fragment, String code) {
        return post(baseUrl + "account/close/confirm", params("code", code), token(fragment), User.class);
    }

    /**
     * An unbound third-party account has no email to verify: it leaves a contact email instead.
     */
    public Observable<Response<User>> closeAccountContactEmail(Fragment fragment, String contactEmail) {
        return post(baseUrl + "account/close/contact", params("contact_email", contactEmail), token(fragment), User.class);
    }

    /**
     * One tracking event of the player; data holds the game's own values of the event.
     */
    public Observable<Response<JsonObject>> track(String token, String eventName, String openId, String gameName,
                                                  int gameChannelId, String gameUserId, Map<String, String> data) {
        return post(baseUrl + "track", params("event_name", eventName, "openid", openId, "game_name", gameName,
                "game_channel_id", gameChannelId, "game_user_id", gameUserId, "data", data), token, JsonObject.class);
    }
}
