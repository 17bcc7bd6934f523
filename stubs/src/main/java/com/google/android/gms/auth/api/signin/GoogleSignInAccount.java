// Stand-in for Google Sign-In's GoogleSignInAccount: the identity the sign-in stand-in made (id, email, id token).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.content.SharedPreferences;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;
    private final long expiresAt;

    GoogleSignInAccount(String id, String email, String idToken, long expiresAt) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
        this.expiresAt = expiresAt;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    void putInto(Intent intent) {
        intent.putExtra("id", id).putExtra("email", email).putExtra("idToken", idToken).putExtra("expiresAt", expiresAt);
    }

    static GoogleSignInAccount from(Intent intent) {
        if (intent == null || intent.getStringExtra("id") == null) return null;
        return new GoogleSignInAccount(intent.getStringExtra("id"), intent.getStringExtra("email"),
                intent.getStringExtra("idToken"), intent.getLongExtra("expiresAt", 0));
    }

    void save(SharedPreferences sp) {
        sp.edit().putString("google_signed_in", id).putString("google_email", email)
                .putString("google_id_token", idToken).putLong("google_expires_at", expiresAt).apply();
    }

    static GoogleSignInAccount load(SharedPreferences sp) {
        String signedIn = sp.getString("google_signed_in", null);
        if (signedIn == null) return null;
        return new GoogleSignInAccount(signedIn, sp.getString("google_email", null),
                sp.getString("google_id_token", null), sp.getLong("google_expires_at", 0));
    }
}
