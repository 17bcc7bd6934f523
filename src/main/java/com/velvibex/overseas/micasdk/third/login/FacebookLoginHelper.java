/*
 * Runs Facebook login for the SDK through one shared instance and reports the outcome through
 * OnFacebookResultListener. startFacebookLogin first reuses a cached, unexpired access token and
 * returns at once. Otherwise it registers a callback on the shared CallbackManager and opens the
 * Facebook login with the public_profile permission. That callback only runs after the host
 * activity forwards its onActivityResult to onActivityResultWhenFacebookLoginResult.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook 登录相关
 */
public class FacebookLoginHelper {

    private FacebookLoginHelper() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class SingleHolder {
        private static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();
    }

    public static FacebookLoginHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Shared by the callback registration and the activity-result forwarding; both must use this
     * same instance for a login result to be delivered.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * facebook登录
     *
     * @param onFacebookResultListener 登录成功之后的回调
     */
    public void startFacebookLogin(Activity activity,
                                   @NonNull OnFacebookResultListener onFacebookResultListener) {
        //先使用缓存的登录判断是否认证
        AccessToken cacheToken = AccessToken.getCurrentAccessToken();
        // A token that is present and not expired counts as already signed in, so the listener
        // gets success without any login screen.
        if (cacheToken != null
                && cacheToken.getToken() != null
                && !cacheToken.isExpired()) {
            String openid = cacheToken.getUserId();
            String token = cacheToken.getToken();
            // Expiry is reported as epoch milliseconds from Date.getTime.
            long tokenEndTime = cacheToken.getExpires().getTime();
            if (onFacebookResultListener != null) {
                onFacebookResultListener.onSuccess(openid, token, tokenEndTime);
            }
            return;
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // The callback captures this call's listener and runs when the forwarded activity result
        // is processed.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A missing result or missing token is reported as a failure, not as a
                        // cancel.
                        if (loginResult == null) {
                            Log.d("MT-Facebook",
                                    "facebook-login-failed: loginResult is null");
                            if (onFacebookResultListener != null) {
                                onFacebookResultListener.onFailed();
                            }
                            return;
                        }
                        AccessToken accessToken = loginResult.getAccessToken();
                        if (accessToken == null) {
                            Log.d("MT-Facebook",
                                    "facebook-login-failed: accessToken is null");
                            if (onFacebookResultListener != null) {
                                onFacebookResultListener.onFailed();
                            }
                            return;
                        }
                        String openid = accessToken.getUserId();
                        String token = accessToken.getToken();
                        long tokenEndTime = accessToken.getExpires().getTime();
                        if (onFacebookResultListener != null) {
                            onFacebookResultListener.onSuccess(openid, token, tokenEndTime);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.i("MT-Facebook", "facebook-login-cancel");
                        if (onFacebookResultListener != null) {
                            onFacebookResultListener.onCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("MT-Facebook",
                                "facebook-login-api-exception:" + exception.getMessage());
                        if (onFacebookResultListener != null) {
                            onFacebookResultListener.onFailed();
                        }
                    }
                });
        // Opens the Facebook login screen; the outcome returns through the activity's
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile"));
    }


    public void logout(Activity activity) {
        // Clears the current Facebook login, so the next startFacebookLogin finds no cached token
        // and shows the login screen again.
        LoginManager.getInstance().logOut();
    }


    /**
     * Must be called from the host activity's onActivityResult; without it the registered callback
     * never fires.
     */
    public void onActivityResultWhenFacebookLoginResult(int requestCode, int resultCode,
                                                        Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface OnFacebookResultListener {

        void onSuccess(String openid, String token, long tokenEndTime);

        void onCancel();

        void onFailed();
    }

}
