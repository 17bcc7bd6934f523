/*
 * Gives the game one singleton facade over setup, account, payment, tracking, permission, review
 * and language calls, plus the activity and application lifecycle callbacks it must forward.
 * Almost every method passes its arguments unchanged to the InterfaceImpl singleton and keeps no
 * state of its own. Two methods differ: getUserToken reads the token UserHelper saved, and
 * appOnCreate also starts MicaAdSDK after InterfaceImpl has handled the application context.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;

/**
 * The SDK's entry for the game and its activity/application: each call goes to InterfaceImpl.
 */
public class MicaSDK {

    /**
     * The holder class is only initialised on the first getInstance call, so the JVM creates
     * INSTANCE lazily, once, and without explicit locking.
     */
    private static class SingleHolder {
        private static final MicaSDK INSTANCE = new MicaSDK();
    }

    public static MicaSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * A private constructor leaves getInstance as the only way to reach the instance.
     */
    private MicaSDK() {
    }

    /**
     * The parameter map and callback are handed on as given; whatever results reach the game
     * arrive through mtsCallback, not through a return value.
     */
    public void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        InterfaceImpl.getInstance().init(activity, initParams, mtsCallback);
    }

    public void getCollectRes(String country) {
        InterfaceImpl.getInstance().getCollectRes(country);
    }

    public void getGameResUrls(String clientIP) {
        InterfaceImpl.getInstance().getGameResUrls(clientIP);
    }

    public void login() {
        InterfaceImpl.getInstance().login();
    }

    public void logout() {
        InterfaceImpl.getInstance().logout();
    }

    public void userCenter() {
        InterfaceImpl.getInstance().userCenter();
    }

    public void accountSwitch() {
        InterfaceImpl.getInstance().accountSwitch();
    }

    public void exitGame() {
        InterfaceImpl.getInstance().exitGame();
    }

    public void pay(ArrayMap<MTSPayParamKey, String> payParams) {
        InterfaceImpl.getInstance().pay(payParams);
    }

    public void track(String eventName, ArrayMap<String, String> customData) {
        InterfaceImpl.getInstance().track(eventName, customData);
    }

    public void requestPermissions(String[] permissionArr, boolean isNecessary) {
        InterfaceImpl.getInstance().requestPermissions(permissionArr, isNecessary);
    }

    /**
     * Reads the saved token straight from UserHelper without going through InterfaceImpl. It
     * returns an empty string when nothing was saved, when the saved user had a null token, or
     * after clearUser removed it.
     */
    public String getUserToken(Activity activity) {
        return UserHelper.getInstance().getToken(activity);
    }

    public void appReview(IOnAppReviewChoice onAppReviewChoice) {
        InterfaceImpl.getInstance().appReview(onAppReviewChoice);
    }

    public void changeSDKLanguage(String languageCode) {
        InterfaceImpl.getInstance().changeSDKLanguage(languageCode);
    }

    /*******************************
     *          生命周期
     *******************************/
    public void appAttachBaseContext(Context base) {
        // Forwarded from the host Application's attachBaseContext, before appOnCreate.
        InterfaceImpl.getInstance().appAttachBaseContext(base);
    }

    /**
     * InterfaceImpl sets up crash handling, log and Twitter; stats start here.
     */
    public void appOnCreate(Context appContext) {
        // InterfaceImpl runs first; if it throws, MicaAdSDK.init on the next line is never
        // reached.
        InterfaceImpl.getInstance().appOnCreate(appContext);
        MicaAdSDK.getInstance().init(appContext);
    }

    public void onCreate(Activity activity) {
        InterfaceImpl.getInstance().onCreate(activity);
    }

    public void onRestart() {
        InterfaceImpl.getInstance().onRestart();
    }

    public void onResume() {
        InterfaceImpl.getInstance().onResume();
    }

    public void onPause() {
        InterfaceImpl.getInstance().onPause();
    }

    public void onDestroy() {
        InterfaceImpl.getInstance().onDestroy();
    }

    /**
     * The host activity must forward its own results here for the SDK to receive them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InterfaceImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The grant results line up by index with permissions, as in the framework callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InterfaceImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        InterfaceImpl.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        InterfaceImpl.getInstance().onConfigurationChanged(newConfig);
    }
}
