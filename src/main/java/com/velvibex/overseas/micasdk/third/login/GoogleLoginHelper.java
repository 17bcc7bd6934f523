/*
 * Runs Google sign-in for the SDK through one shared instance. startGoogleLogin stores the request
 * code and listener, returns a cached unexpired account at once, and otherwise builds a sign-in
 * client and starts Google's sign-in activity. The host activity must forward onActivityResult to
 * onActivityResultWhenGoogleLoginResult. That method matches the stored request code and reports
 * success or failure to the stored listener.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velvibex.baselib.utils.StringU;

/**
 * Google 登录相关
 */
public class GoogleLoginHelper {

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Holds the code from the latest startGoogleLogin; results with any other code are ignored.
     */
    private int requestCodeForOnActivityResult = -12345;
    /**
     * Shared state: a later startGoogleLogin replaces this listener, so only the newest caller
     * hears a pending result.
     */
    private GoogleLoginHelper.OnGoogleLoginResultListener onGoogleLoginResultListener;

    private GoogleLoginHelper() {
    }

    private static class SingleHolder {
        private static final GoogleLoginHelper INSTANCE = new GoogleLoginHelper();
    }

    public static GoogleLoginHelper getInstance() {
        return GoogleLoginHelper.SingleHolder.INSTANCE;
    }

    /**
     * googleLogin 拉起google登录
     *
     * @param activity                    调用此方法的activity
     * @param googleWebClientId           谷歌 web client id
     * @param requestCodeOnActivityResult 在activity的 onActivityResult 中获取result所用的 requestCode
     * @param onGoogleLoginResultListener 登录结果回调
     */
    public void startGoogleLogin(Activity activity,
                                 @NonNull String googleWebClientId,
                                 int requestCodeOnActivityResult,
                                 @NonNull OnGoogleLoginResultListener onGoogleLoginResultListener) {
        requestCodeForOnActivityResult = requestCodeOnActivityResult;
        this.onGoogleLoginResultListener = onGoogleLoginResultListener;
        //先判断默认的账户是否需要登录
        GoogleSignInAccount signedAccount = GoogleSignIn.getLastSignedInAccount(activity);
        // An account with an ID token that has not expired is returned directly, skipping the
        // sign-in screen.
        if (signedAccount != null
                && signedAccount.getIdToken() != null
                && !signedAccount.isExpired()) {
            if (onGoogleLoginResultListener != null) {
                onGoogleLoginResultListener.onSuccess(signedAccount.getId(),
                        signedAccount.getEmail(), signedAccount.getIdToken());
            }
            return;
        }

        //唤醒授权页面
        createGoogleClient(activity, googleWebClientId);
        // The client must be built first, since mGoogleSignInClient is null until
        // createGoogleClient runs.
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(),
                requestCodeOnActivityResult);
    }

    public void onActivityResultWhenGoogleLoginResult(int requestCode, int resultCode, Intent data) {
        // Unrelated request codes pass through untouched, so this can be called for every activity
        // result.
        if (requestCode == requestCodeForOnActivityResult) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task == null) {
                Log.e("MT-Google",
                        "google-login-error: task is null");
                if (onGoogleLoginResultListener != null) {
                    onGoogleLoginResultListener.onFailed();
                }
                return;
            }
            try {
                // getResult throws ApiException when sign-in did not succeed, including a
                // cancelled sign-in. Cancel and error therefore both end in onFailed, since this
                // listener has no separate cancel callback.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (onGoogleLoginResultListener != null) {
                    onGoogleLoginResultListener.onSuccess(account.getId()
                            , account.getEmail(), account.getIdToken());
                }
            } catch (ApiException e) {
                e.printStackTrace();
                Log.e("MT-Google",
                        "google-login-api-exception:" + e.getMessage());
                if (onGoogleLoginResultListener != null) {
                    onGoogleLoginResultListener.onFailed();
                }
            }

        }
    }

    /**
     * 谷歌登出
     *
     * @param activity 调用此方法的activity
     */
    public void logout(Activity activity, @NonNull String googleWebClientId) {
        // With an empty client id no sign-out is attempted and the call returns silently.
        if (StringU.isNullOrEmpty(googleWebClientId)) {
            return;
        }
        // A client is built here because mGoogleSignInClient is still null if no login has started
        // in this process.
        createGoogleClient(activity, googleWebClientId);
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    public void createGoogleClient(Activity activity, @NonNull String googleWebClientId) {
        // Requests the email and an ID token issued for the given web client id; both are passed
        // to the listener on success.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                // 申请 ID 令牌
                .requestIdToken(googleWebClientId)
                .build();
        // 创建用于登录的客户端
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }


    public interface OnGoogleLoginResultListener {
        void onSuccess(String openid, String email, String idToken);

        void onFailed();
    }
}
