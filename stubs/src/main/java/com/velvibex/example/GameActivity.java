// Example host (stands for the Unity game's activity): forwards its lifecycle to MicaSDK; the C# side's calls go
// through MTSDKHelper with initParams(), whose base URLs point at the backend stand-in (setting backend.url).
package com.velvibex.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;

public class GameActivity extends Activity {

    /**
     * The init JSON the C# side passes to MTSDKHelper.init, keyed by MTSInitParamKey names.
     */
    public static JsonObject initParams() {
        String base = System.getProperty("backend.url", "http://127.0.0.1:8090/");
        JsonObject params = new JsonObject();
        params.addProperty("GAME_NAME", "example");
        params.addProperty("GAME_CHANNEL_ID", "1");
        params.addProperty("LANGUAGE_TYPE", "en");
        params.addProperty("EXTEND", "{\"google_client_id\":\"example-google-client\"}");
        for (String key : new String[]{"SDK_ACCOUNT_BASE_URL", "SDK_OTHER_BASE_URL", "SDK_PAY_BASE_URL",
                "SDK_CONFIG_BASE_URL", "SDK_CS_BASE_URL", "SDK_CS_OSS_URL", "SDK_STATIC_BASE_URL"})
            params.addProperty(key, base);
        return params;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(InterfaceImpl.getInstance().adaptAttachBaseContextBeforeSupper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MicaSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MicaSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MicaSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MicaSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        MicaSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MicaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MicaSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MicaSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MicaSDK.getInstance().onConfigurationChanged(newConfig);
    }
}
