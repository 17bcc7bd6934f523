// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent opens SignInStubActivity; signOut forgets the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInStubActivity.class)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("idTokenClientId", options.idTokenClientId);
    }

    /**
     * Only clears stored account keys and returns a finished task; Play services completes
     * sign-out asynchronously.
     */
    public Task<Void> signOut() {
        GoogleSignIn.prefs(activity).edit().remove("google_signed_in").remove("google_email")
                .remove("google_id_token").remove("google_expires_at").apply();
        return new Task<>(null, null);
    }
}
