// Stand-in for the Facebook SDK's LoginManager (the sign-in service cannot be had here). A login completes at once
// with an identity made on this device: the user id is kept in SharedPreferences, so it stays the same on the device;
// the token is new each login and lasts 60 days. The result reaches the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long TOKEN_LIFE_MS = 60L * 24 * 3600 * 1000;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences sp = activity.getSharedPreferences("signin_stub", Context.MODE_PRIVATE);
        String userId = sp.getString("facebook_user_id", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
            sp.edit().putString("facebook_user_id", userId).apply();
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId,
                new Date(System.currentTimeMillis() + TOKEN_LIFE_MS));
        Log.i("FacebookStub", "login user " + userId + " permissions " + permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) callback.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
