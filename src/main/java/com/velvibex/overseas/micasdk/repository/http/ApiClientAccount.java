package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observable;

/**
 * Requests of the account server (SDK_ACCOUNT_BASE_URL) and the remote configs (SDK_CONFIG_BASE_URL).
 */
public class ApiClientAccount extends ApiClientBase {

    private static class SingleHolder {
        private static final ApiClientAccount INSTANCE = new ApiClientAccount();
    }

    public static ApiClientAccount getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientAccount() {
        reInit();
    }

    @Override
    protected MTSInitParamKey baseUrlKey() {
        return MTSInitParamKey.SDK_ACCOUNT_BASE_URL;
    }

    /**
     * Init asks for the configs before it re-initialises the clients, so the config URL is read at
     * each call.
     */
    public Observable<Response<JsonArray>> configs(Activity activity, String gameName, int gameChannelId) {
        return get(initParamUrl(MTSInitParamKey.SDK_CONFIG_BASE_URL) + "configs",
                params("game_name", gameName, "game_channel_id", gameChannelId), null, JsonArray.class);
    }

    public Observable<Response<User>> sunbornEmailLogin(Fragment fragment, String email, String md5Pw) {
        return post(baseUrl + "login/email", params("email", email, "password", md5Pw), null, User.class);
    }

    /**
     * Logs in with the saved token (auto-login).
     */
    public Observable<Response<User>> tokenLogin(Fragment fragment) {
        return post(baseUrl + "login/token", params(), token(fragment), User.class);
    }

    /**
     * One guest account per device id.
     */
    public Observable<Response<User>> guestLogin(Fragment fragment) {
        return post(baseUrl + "login/guest", params("device_id", NetU.getAppUUID(fragment.requireContext())), null, User.class);
    }

    public Observable<Response<User>> thirdGoogleLogin(Fragment fragment, String uid, String idToken) {
        return post(baseUrl + "login/google", params("uid", uid, "id_token", idToken), null, User.class);
    }

    public Observable<Response<User>> thirdFacebookLogin(Fragment fragment, String uid, String accessToken) {
        return post(baseUrl + "login/facebook", params("uid", uid, "access_token", accessToken), null, User.class);
    }

    public Observable<Response<User>> thirdTwitterLogin(Fragment fragment, String uid, String token, String secret) {
        return post(baseUrl + "login/twitter", params("uid", uid, "token", token, "secret", secret), null, User.class);
    }

    /**
     * Cancels the pending deletion of a frozen account and logs it in.
     */
    public Observable<Response<User>> deleteCancel(Fragment fragment, String cancelToken) {
        return post(baseUrl + "account/delete/cancel", params("cancel_token", cancelToken), null, User.class);
    }

    public Observable<Response<User>> accountInfo(Fragment fragment) {
        return get(baseUrl + "account/info", params(), token(fragment), User.class);
    }

    /**
     * Binds the email whose verification mail link was followed to the given guest account.
     */
    public Observable<Response<User>> guestBindVerified(Fragment fragment, String email, String openId, long gameUserId) {
        return post(baseUrl + "account/guest/bind/verified",
                params("email", email, "open_id", openId, "game_user_id", gameUserId), token(fragment), User.class);
    }

    // Register, password and binding requests; each that succeeds mails a link to confirm it
    /**
     * The guest account of this device with a token, or no data when there is none; an email
     * already registered is refused.
     */
    public Observable<Response<User>> registerGuestExist(Fragment fragment, String email) {
        return post(baseUrl + "register/guest-exist",
                params("email", email, "device_id", NetU.getAppUUID(fragment.requireContext())), null, User.class);
    }

    public Observable<Response<Object>> register(Fragment fragment, String email, String md5Pw) {
        return post(baseUrl + "register/email", params("email", email, "password", md5Pw), null, Object.class);
    }

    public Observable<Response<Object>> registerResendEmail(Fragment fragment, String email) {
        return post(baseUrl + "register/resend", params("email", email), null, Object.class);
    }

    public Observable<Response<Object>> forgetPsw(Fragment fragment, String email, String md5Pw) {
        return post(baseUrl + "password/forget", params("email", email, "password", md5Pw), null, Object.class);
    }

    public Observable<Response<Object>> changePsw(Fragment fragment, String email, String md5Pw) {
        return post(baseUrl + "password/change", params("email", email, "password", md5Pw), token(fragment), Object.class);
    }

    /**
     * The guest is named by its token, which need not be the saved user's (the guest found at register).
     */
    public Observable<Response<Object>> guestBindNew(Fragment fragment, String guestToken, String email, String md5Pw) {
        return post(baseUrl + "bind/guest/new", params("email", email, "password", md5Pw), guestToken, Object.class);
    }

    public Observable<Response<Object>> guestBindExist(Fragment fragment, String email) {
        return post(baseUrl + "bind/guest/exist", params("email", email), token(fragment), Object.class);
    }

    public Observable<Response<Object>> thirdBind(Fragment fragment, String email, String md5Pw) {
        return post(baseUrl + "bind/third", params("email", email, "password", md5Pw), token(fragment), Object.class);
    }
}
