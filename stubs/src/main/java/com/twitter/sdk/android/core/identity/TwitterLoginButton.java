// Stand-in for Twitter Kit's TwitterLoginButton (the sign-in service cannot be had here). A click signs in at once with
// an identity made on this device: the user id is kept in SharedPreferences (same id on this device), the token and
// secret are new each login. The session becomes the active one and the callback gets it on the main looper.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Random;
import java.util.UUID;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback == null) return handled;
        SharedPreferences sp = getContext().getSharedPreferences("signin_stub", Context.MODE_PRIVATE);
        long userId = sp.getLong("twitter_user_id", 0);
        if (userId == 0) {
            userId = 1000000000L + new Random().nextInt(Integer.MAX_VALUE);
            sp.edit().putLong("twitter_user_id", userId).apply();
        }
        TwitterSession session = new TwitterSession(new TwitterAuthToken(userId + "-" + UUID.randomUUID(),
                UUID.randomUUID().toString()), userId);
        Log.i("TwitterStub", "login user " + userId);
        Callback<TwitterSession> cb = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            cb.success(new Result<>(session));
        });
        return true;
    }

    /** The stand-in's login finishes without an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
