// Stand-in for Twitter Kit's SessionManager: the active session, also kept in SharedPreferences once Twitter.initialize
// gave the app context, so it survives a restart until cleared.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager<T> {
    private T activeSession;
    private SharedPreferences prefs;

    @SuppressWarnings("unchecked")
    synchronized void attach(Context appContext) {
        prefs = appContext.getSharedPreferences("signin_stub", Context.MODE_PRIVATE);
        String token = prefs.getString("twitter_session_token", null);
        if (activeSession == null && token != null) {
            activeSession = (T) new TwitterSession(new TwitterAuthToken(token,
                    prefs.getString("twitter_session_secret", null)), prefs.getLong("twitter_session_user", 0));
        }
    }

    public synchronized T getActiveSession() {
        return activeSession;
    }

    /**
     * Null is taken, clearing only the session in memory while stored keys stay; Twitter Kit's
     * persisted manager throws on a null session.
     */
    public synchronized void setActiveSession(T session) {
        activeSession = session;
        if (prefs != null && session instanceof TwitterSession) {
            TwitterSession s = (TwitterSession) session;
            prefs.edit().putString("twitter_session_token", s.getAuthToken().token)
                    .putString("twitter_session_secret", s.getAuthToken().secret)
                    .putLong("twitter_session_user", s.getUserId()).apply();
        }
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
        if (prefs != null) {
            prefs.edit().remove("twitter_session_token").remove("twitter_session_secret")
                    .remove("twitter_session_user").apply();
        }
    }
}
