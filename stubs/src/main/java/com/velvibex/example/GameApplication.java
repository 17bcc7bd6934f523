// Example host (stands for the game's Unity application): forwards the application calls to MicaSDK.
package com.velvibex.example;

import android.app.Application;
import android.content.Context;

import com.velvibex.overseas.micasdk.sdk.MicaSDK;

public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MicaSDK.getInstance().appAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MicaSDK.getInstance().appOnCreate(this);
    }
}
