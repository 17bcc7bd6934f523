/*
 * Runs Twitter login for the SDK through one shared instance, driven by a TwitterLoginButton that
 * the caller supplies. initialize sets up the Twitter kit and must run before login or logout
 * reach TwitterCore. startTwitterLogin returns an active, unexpired session at once. Otherwise it
 * attaches a callback to the button and clicks it in code, and the host activity must forward
 * onActivityResult to onActivityResultWhenTwitterResult so the button can finish the flow.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.lang.ref.WeakReference;

/**
 * Twitter 登录相关
 */
public class TwitterLoginHelper {

    /**
     * Weak, so the helper does not keep the button, or the screen holding it, alive.
     */
    private WeakReference<TwitterLoginButton> twitterLoginBtnWeak;

    private TwitterLoginHelper() {
    }

    private static class SingleHolder {
        private static final TwitterLoginHelper INSTANCE = new TwitterLoginHelper();
    }

    public static TwitterLoginHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    public void initialize(Context context) {
        Twitter.initialize(context);
    }

    public void startTwitterLogin(TwitterLoginButton twitterLoginBtn,
                                  @NonNull OnTwitterLoginResultListener onTwitterLoginResultListener) {

        //使用缓存的登录判断是否已认证
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // An active session with an unexpired token counts as logged in. The listener is called
        // here without a null check, relying on its non-null contract.
        if (activeSession != null && activeSession.getAuthToken() != null
                && !activeSession.getAuthToken().isExpired()) {
            TwitterAuthToken authToken = activeSession.getAuthToken();
            // The token and its secret are passed on as accessToken and openToken.
            onTwitterLoginResultListener.onSuccess(activeSession.getUserId(),
                    authToken.token, authToken.secret);
            return;
        }
        //未登录授权
        twitterLoginBtnWeak = new WeakReference<>((twitterLoginBtn));
        twitterLoginBtn.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Any missing piece of the result is reported as a failure; the listener has no
                // cancel callback, so onFailed covers every unsuccessful path.
                if (result == null || result.data == null) {
                    Log.i("MT-Twitter",
                            "twitter-login-failed: result is null, or result.data is null");
                    if (onTwitterLoginResultListener != null) {
                        onTwitterLoginResultListener.onFailed();
                    }
                    return;
                }
                TwitterAuthToken authToken = result.data.getAuthToken();
                if (authToken == null) {
                    Log.i("MT-Twitter",
                            "twitter-login-failed: authToken is null");
                    if (onTwitterLoginResultListener != null) {
                        onTwitterLoginResultListener.onFailed();
                    }
                    return;
                }
                long openid = result.data.getUserId();
                String accessToken = authToken.token;
                String openToken = authToken.secret;
                if (onTwitterLoginResultListener != null) {
                    onTwitterLoginResultListener.onSuccess(openid, accessToken, openToken);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                Log.i("MT-Twitter",
                        "twitter-login-failed: exception = " + exception.getMessage());
                if (onTwitterLoginResultListener != null) {
                    onTwitterLoginResultListener.onFailed();
                }
            }
        });
        // Simulates a tap so the button starts its own authorization flow using the callback set
        // above.
        twitterLoginBtn.performClick();
    }

    /**
     * Clears only the active session, so the next startTwitterLogin goes through the button again.
     */
    public void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }


    public void onActivityResultWhenTwitterResult(int requestCode, int resultCode, Intent data) {
        // If the button has been garbage collected, the result is dropped and the listener is
        // never called.
        if (twitterLoginBtnWeak != null && twitterLoginBtnWeak.get() != null) {
            twitterLoginBtnWeak.get().onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface OnTwitterLoginResultListener {
        void onSuccess(long openid, String accessToken, String openToken);

        void onFailed();
    }

}
