/*
 * Declares the contract an SDK implementation gives the game. It has calls the game starts, such
 * as init, login, pay and track, and Application and Activity lifecycle methods the game passes
 * on.
 */
package com.velvibex.baselib.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;

/**
 * What every SDK offers the game: the calls it makes and the lifecycle it forwards.
 */
public interface IBaseMicaSDK {
    /**
     * Init params are keyed by MTSInitParamKey; MTSCallback is the receiver through which results
     * reach the game.
     */
    void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback);

    void userAgreement();

    void login();

    void realNameAuth();

    void logout();

    void userCenter();

    void accountSwitch();

    void exitGame();

    /**
     * Pay params are keyed by MTSPayParamKey, which so far defines only PRODUCT_ID.
     */
    void pay(ArrayMap<MTSPayParamKey, String> payParams);

    void track(String eventName, ArrayMap<String, String> customData);

    /**
     * This method and appOnCreate are Application-level and take a Context; onCreate takes the
     * Activity, while the later lifecycle methods take no activity.
     */
    void appAttachBaseContext(Context base);

    void appOnCreate(Context appContext);

    void onCreate(Activity activity);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onWindowFocusChanged(boolean hasFocus, boolean isShowDialog);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void requestPermissions(String[] permissionArr, boolean isNecessary);

    void getGameResUrls(String reqStr);

    void getCollectRes(String reqStr);

    void openLogcat();
}
