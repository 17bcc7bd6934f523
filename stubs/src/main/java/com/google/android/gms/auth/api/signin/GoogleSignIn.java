// Stand-in for Google Sign-In's GoogleSignIn entry points. The signed-in account is kept in SharedPreferences until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("signin_stub", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.load(prefs(context));
    }

    /** Reads the account from the result of the sign-in screen (SignInStubActivity). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.from(data);
        if (account == null) return new Task<>(null, new ApiException("sign-in cancelled"));
        return new Task<>(account, null);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
