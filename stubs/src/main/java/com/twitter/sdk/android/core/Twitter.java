// Stand-in for Twitter Kit's Twitter entry point: initialize lets the session manager keep the session in the app's storage.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
        TwitterCore.getInstance().getSessionManager().attach(context.getApplicationContext());
    }
}
