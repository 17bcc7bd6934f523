// Stand-in for Google Sign-In's sign-in screen: it signs in at once with an identity made on this device and returns it
// as the activity result. The account id is kept in SharedPreferences (same id on this device); the id token is new
// each sign-in, lasts one hour, and is only made when an id token was asked (requestIdToken).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class SignInStubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = GoogleSignIn.prefs(this);
        String id = sp.getString("google_id", null);
        if (id == null) {
            id = String.valueOf(100000000000L + new Random().nextInt(Integer.MAX_VALUE));
            sp.edit().putString("google_id", id).apply();
        }
        Intent request = getIntent();
        String clientId = request.getStringExtra("idTokenClientId");
        String email = request.getBooleanExtra("requestEmail", false) ? "player" + id + "@gmail.example" : null;
        String idToken = clientId == null ? null : clientId + "." + id + "." + UUID.randomUUID();
        GoogleSignInAccount account = new GoogleSignInAccount(id, email, idToken, System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
        account.save(sp);
        Log.i("GoogleSignInStub", "signed in " + id);
        Intent result = new Intent();
        account.putInto(result);
        setResult(RESULT_OK, result);
        finish();
    }
}
