/*
 * Implements the SDK's public interface as one process-wide instance that the game calls for init,
 * login, payment, tracking and activity lifecycle forwarding. Init keeps the game activity in a
 * weak reference along with the init params and game callback. It then applies the language,
 * validates and normalizes the params, fetches init configs, waits for privacy agreement and
 * finally reports INIT_SUCCESS or INIT_FAIL. Every SDK event goes through one internal
 * MTSCallback, which updates pay and login state before forwarding to the game's callback. Actions
 * such as login, logout and pay check that the activity is alive, move to the UI thread, drop
 * repeat calls within one second and retry init when it has not succeeded.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.velvibex.baselib.base.app.CrashHandler;
import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.cs.custom.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.ApiClientVersion;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.base.IOverseasBaseMicaSDK;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.TwitterLoginHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.micasdk.ui.pay.PayHelper;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolAct;

import java.lang.ref.WeakReference;

public class InterfaceImpl implements IOverseasBaseMicaSDK {
    /**
     * Window for checkIsRepeatClick: a second guarded call less than 1000 ms after the last
     * accepted one is dropped.
     */
    private static final int LIMIT_TIME_MS = 1000;
    /**
     * Only changed through setInitSuccess. checkInitFail and onResume read it to decide whether
     * actions and pay resume may proceed.
     */
    private boolean initSuccess = false;
    /**
     * Created lazily by getSdkCallback. It is the single router for SDK events before they reach
     * mMtsGameCallback.
     */
    private MTSCallback sdkCallback;
    /**
     * Held weakly so this singleton does not keep a destroyed game activity alive. It is set by
     * both init and onCreate, and cleared only by the garbage collector.
     */
    private WeakReference<Activity> wrActivity;
    /**
     * After init this is the same map object the game passed in, so the URL normalization done in
     * checkInitParamsFail changes the game's map as well.
     */
    private ArrayMap<MTSInitParamKey, String> mInitParams;
    protected MTSCallback mMtsGameCallback;
    /**
     * Ensures INIT_SUCCESS reaches the game at most once. While it is true, any later INIT_SUCCESS
     * or INIT_FAIL is swallowed. Only the two exit events reset it.
     */
    private boolean isInitSuccHadReturnedToGame;
    /**
     * Set once the privacy screen has been requested. From then on, onNewIntent reopens that
     * screen until agreement is stored.
     */
    private boolean isInOnNewIntentUserProtocolUICanShow = false;
    /**
     * Stored by appReview just before the review page opens, and read back through
     * getmOnAppReviewChoice.
     */
    private IOnAppReviewChoice mOnAppReviewChoice;

    /**
     * Created once, bound to the activity present at the first init. It is enabled in init and
     * onResume and disabled in onPause.
     */
    private LocaleLanguageTool.MyOrientationDetectorForResetLanguage myOrientationDetector;

    public IOnAppReviewChoice getmOnAppReviewChoice() {
        return mOnAppReviewChoice;
    }

    /**
     * Never returns null. If init has not stored a map yet, it caches and returns a map of default
     * values (empty game name, channel "-1") and logs an error. A later init replaces this cached
     * map.
     */
    @NonNull
    public ArrayMap<MTSInitParamKey, String> getmInitParams() {
        if (mInitParams == null) {
            mInitParams = new ArrayMap<>();
            mInitParams.put(MTSInitParamKey.GAME_NAME, "");
            mInitParams.put(MTSInitParamKey.GAME_CHANNEL_ID, "-1");
            mInitParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_OTHER_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, "https://www/");
            LogU.e("initParams == null , init(...) params are error!!!");
        }
        return mInitParams;
    }

    /**
     * Routes events by type. Init results pass the once-only gate. Login-type successes mark the
     * user as logged in and notify PayHelper. Exit events reopen the gate so a later init can
     * report again. Every other type is forwarded unchanged.
     */
    public MTSCallback getSdkCallback() {
        if (sdkCallback == null) {
            sdkCallback = new MTSCallback() {
                @Override
                public void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data) {
                    LogU.d("SDK 内部的sdkCallback ：type = %s, data = %s", type, data.toString());
                    if (type == MTSCallBackEventType.INIT_SUCCESS) {
                        // Example: the game calls login before init succeeds, so checkInitFail
                        // runs realInit(true). If that retry succeeds after the first success was
                        // already reported, the duplicate is dropped here and pay is not
                        // initialized twice.
                        if (isInitSuccHadReturnedToGame)
                            return;
                        // 初始化支付
                        PayHelper.getInstance().initPay(getGameActivity());
                        // Pay is started here rather than in init, so it only comes up once
                        // configs were fetched and privacy was agreed.
                        PayHelper.getInstance().onActivityCreate();
                        callbackToGame(type, data);
                        // Set after forwarding, so the game's handler for this event still runs as
                        // the first report.
                        isInitSuccHadReturnedToGame = true;
                    } else if (type == MTSCallBackEventType.INIT_FAIL) {
                        // A failure that arrives after success was reported, such as a failed
                        // retry, is hidden from the game.
                        if (isInitSuccHadReturnedToGame)
                            return;
                        callbackToGame(type, data);
                    } else if (type == MTSCallBackEventType.LOGIN_SUCCESS
                            || type == MTSCallBackEventType.REGISTER_SUCCESS
                            || type == MTSCallBackEventType.ACCOUNT_SWITCH_SUCCESS
                            || type == MTSCallBackEventType.ACCOUNT_INFO_REFRESH
                            || type == MTSCallBackEventType.GUEST_BIND_PHONE_SUCCESS) {
                        // All five of these event types count as being logged in for pay and user
                        // state.
                        UserHelper.getInstance().setIsOnLoginState(true);
                        // 登陆成功
                        PayHelper.getInstance().onUserLogin();
                        callbackToGame(type, data);

                    } else if (type == MTSCallBackEventType.PERMISSION_ALL_SUCCESS
                            || type == MTSCallBackEventType.PERMISSION_PART_FAIL) {
                        // 权限回调也要回调给游戏
                        callbackToGame(type, data);

                    } else {
                        if (type == MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG
                                || type == MTSCallBackEventType.EXIT_CHANNEL_HAD_DIALOG_OK) {
                            // Reopens the init gate so a fresh init after exit reports its result
                            // to the game again.
                            isInitSuccHadReturnedToGame = false;
                        }
                        callbackToGame(type, data);
                    }
                }
            };
        }
        return sdkCallback;
    }

    /**
     * When init received no game callback, events are logged and lost rather than queued.
     */
    private void callbackToGame(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data) {
        if (mMtsGameCallback != null) {
            mMtsGameCallback.onBack(type, data);
        } else {
            LogU.e("init(...) params are error, mtsCallback is null!!!");
        }
    }

    /**
     * Private constructor; the instance comes only from getInstance.
     */
    private InterfaceImpl() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches SingleHolder, and JVM class
     * initialization runs that only once.
     */
    private static class SingleHolder {
        private static final InterfaceImpl INSTANCE = new InterfaceImpl();
    }

    public static InterfaceImpl getInstance() {
        return SingleHolder.INSTANCE;
    }

    // 判断GameActivity是否有效
    public boolean isGameActivityValid() {
        // False before init or onCreate has run, and also after the activity has been garbage
        // collected.
        return wrActivity != null && wrActivity.get() != null;
    }

    /**
     * 获取GameActivity实例
     *
     * @return GameActivity实例
     */
    protected Activity getGameActivity() {
        // Precondition: callers must pass checkGameActivityFail first. Before any activity is set
        // wrActivity is null and this throws, and after collection it returns null.
        return wrActivity.get();
    }

    private void setGameActivity(Activity activity) {
        this.wrActivity = new WeakReference<>(activity);
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    // 按钮防重复点击
    long lastMS = 0;

    /**
     * lastMS is shared by every guarded entry point, so a pay within one second of a login is
     * dropped too. Example: lastMS=10000; a call at 10500 gives a difference of 500, which is
     * blocked and leaves lastMS unchanged. A call at 11200 gives 1200, which is accepted and sets
     * lastMS=11200. A zero or negative difference counts as not repeated.
     */
    private boolean checkIsRepeatClick() {
        long currMS = System.currentTimeMillis();
        if (currMS - lastMS > 0 && currMS - lastMS < LIMIT_TIME_MS) {
            return true;
        }
        lastMS = currMS;
        return false;
    }

    /*******************************
     *          主动调用
     *******************************/
    @Override
    public void init(final Activity activity, final ArrayMap<MTSInitParamKey, String> initParams, final MTSCallback mtsCallback) {
        // Everything runs on the UI thread. The first getInitConfigs result, whether success,
        // failure or no network, always leads to checkPrivacyAndRealInit, which fetches configs
        // again through realInit(false).
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 先赋值成功，才能执行下面的回调
                setGameActivity(activity);
                mInitParams = initParams;
                mMtsGameCallback = mtsCallback;
                // The activity was just stored, so this only fails when the game passed a null
                // activity.
                if (checkGameActivityFail()) {
                    return;
                }

                String languageTypeFromInit = "";
                // A missing LANGUAGE_TYPE becomes "", and changeSDKLanguage then falls back to the
                // stored language code.
                if (mInitParams != null && mInitParams.get(MTSInitParamKey.LANGUAGE_TYPE) != null) {
                    languageTypeFromInit = mInitParams.get(MTSInitParamKey.LANGUAGE_TYPE);
                }
                LogU.d("init to changeSDKLanguage, languageTypeFromInit = " + languageTypeFromInit);
                changeSDKLanguage(languageTypeFromInit);

                if (myOrientationDetector == null)
                    myOrientationDetector = new LocaleLanguageTool.MyOrientationDetectorForResetLanguage(getGameActivity());
                myOrientationDetector.enable();

                // Runs after the language change so failure dialogs appear in the chosen language.
                // It also normalizes the base URLs in the same map that lines below read.
                if (checkInitParamsFail(getGameActivity(), initParams, mMtsGameCallback)) {
                    return;
                }

                // 多语言处理完毕再执行其他操作
                mInitParams.put(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL, initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL));
                // Stores the normalized account URL that checkInitParamsFail wrote back into
                // initParams.
                SharedPfBase.getInstance().setAccountBaseUrl(getGameActivity(), initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL));

                InterfaceImplHelper.getInstance().getInitConfigs(getGameActivity(), false, new InterfaceImplHelper.OnGetInitConfigsListener() {
                    @Override
                    public void onGetSuccess(String uuid, String mac) {
                        checkPrivacyAndRealInit();
                    }

                    @Override
                    public void onGetFailed() {
                        checkPrivacyAndRealInit();
                    }

                    @Override
                    public void onNoNetFailed() {
                        checkPrivacyAndRealInit();
                    }
                });
            }
        });
    }

    // 仅存在隐私协议同意，不存在用户协议
    private void checkPrivacyAndRealInit() {
        // Gate between the config fetch and the real init. Without stored agreement it opens the
        // privacy screen, and init then resumes from onActivityResult.
        if (checkGameActivityFail()) {
            return;
        }
        if (ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
            // The flag isRetry=false marks the first attempt after agreement.
            realInit(false);
        } else {
            isInOnNewIntentUserProtocolUICanShow = true;
            showUserPrivacyProtocolAct();
        }
    }

    private void showUserPrivacyProtocolAct() {
        // Launched with request code 101. onActivityResult resumes init when the result code is
        // RESULT_AGREED and agreement is now stored.
        getGameActivity().startActivityForResult(
                new Intent(getGameActivity(), UserPrivacyProtocolAct.class), 101);
        // Uses fades instead of the default activity transition.
        getGameActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * isRetry is passed through to getInitConfigs. It is true on retries and false on
     * the first attempt.
     */
    private void realInit(boolean isRetry) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs on the UI thread because the failure path shows a dialog and reads string
                // resources from the activity.
                InterfaceImplHelper.getInstance().getInitConfigs(getGameActivity(), isRetry, new InterfaceImplHelper.OnGetInitConfigsListener() {
                    @Override
                    public void onGetSuccess(String uuid, String mac) {
                        onGetInitConfigsSuccess(uuid, mac);
                    }

                    @Override
                    public void onGetFailed() {
                        // Both failure paths end in onGetInitConfigsFailed and differ only in the
                        // message: a general init failure or a request to check the network.
                        onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_sdk_init_fail));
                    }

                    @Override
                    public void onNoNetFailed() {
                        onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_need_check_net_setting));
                    }
                });

            }
        });

    }

    private void onGetInitConfigsSuccess(String uuid, String mac) {
        // Rebuilds all four API clients before INIT_SUCCESS is sent, so requests the game makes
        // from its success handler already go through the rebuilt clients.
        ApiClientAccount.getInstance().reInit();
        ApiClientOther.getInstance().reInit();
        ApiClientPay.getInstance().reInit();
        ApiClientVersion.getInstance().reInit();

        // 初始化成功，回调
        if (getSdkCallback() != null) {
            getSdkCallback().onBack(MTSCallBackEventType.INIT_SUCCESS,
                    CallbackDataCreateU.initData(uuid, mac));
        }
    }

    private void onGetInitConfigsFailed(String errorTip) {
        // Each failure shows a dialog whose button calls realInit(true). Repeated failures
        // therefore lead to repeated dialogs until a fetch succeeds.
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(getGameActivity(), errorTip, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
            @Override
            public void onBtnClick() {
                realInit(true);
            }
        });
        // Sent at the same time as the dialog. The game is told only if success has not already
        // been reported.
        getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
    }

    /**
     * Returns true on the first failed check, after reporting it. A null game callback only shows
     * the retry dialog, because INIT_FAIL would have nowhere to go. An invalid activity only sends
     * INIT_FAIL, because there is no activity to show a dialog on. Every later failure does both.
     */
    private boolean checkInitParamsFail(final Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        // 参数检查
        if (mtsCallback == null) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            LogU.e("init(...) params are error, mtsCallback is null!!!");
            return true;
        } else if (!ActivityU.isActivityValid(activity)) {
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, GameActivity instance is null!!!");
            return true;
        } else if (initParams == null || initParams.isEmpty()) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, initParams is null!!!");
            return true;
        } else {
            // Mutates the caller's map in place, and the lines after the return read these
            // normalized values. The CS and static URLs are normalized but never required.
            initParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_OTHER_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_CS_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CS_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_CS_OSS_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CS_OSS_URL)));
            initParams.put(MTSInitParamKey.SDK_STATIC_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_STATIC_BASE_URL)));

            // gameName字段必须传递且不能为空
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.GAME_NAME))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param gameName is necessary!!! now it is : " + null);
                return true;
            }
            // channelId必须是数字
            String channelIdStr = initParams.get(MTSInitParamKey.GAME_CHANNEL_ID);
            // The channel id must be present and numeric, so a missing id fails here. The
            // getmInitParams default of "-1" is not produced by this path.
            if (StringU.isNullOrEmpty(channelIdStr) || !StringU.checkStrIsNum(channelIdStr)) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param game_channel_id must be a number!!! now it is : " + channelIdStr);
                return true;
            }
            // sdkAccountBaseUrl字段必须传递且不能为空
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkAccountBaseUrl is necessary!!! now it is : " + null);
                return true;
            }
            // sdkOtherBaseUrl字段必须传递且不能为空
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkOtherBaseUrl is necessary!!! now it is : " + null);
                return true;
            }
            // sdkPayBaseUrl字段必须传递且不能为空
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkPayBaseUrl is necessary!!! now it is : " + null);
                return true;
            }
            // sdkConfigBaseUrl字段必须传递且不能为空
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkConfigBaseUrl is necessary!!! now it is : " + null);
                return true;
            }
            // Reached only when the game name, numeric channel id and the four account, other, pay
            // and config base URLs are all present.
            return false;
        }
    }

    @Override
    public void userAgreement() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }
                if (checkInitFail()) {
                    return;
                }
            }
        });
    }

    @Override
    public void login() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }
                if (checkInitFail()) {
                    return;
                }
                // Goes through the announcement check first. The login page opens only when no new
                // announcement needs showing.
                toStartAnnounceOrLogin(getGameActivity());
            }
        });
    }

    public void toStartAnnounceOrLogin(final Activity activity) {
        // 公告检测/下载
        InterfaceImplHelper.getInstance().checkNewAnnounceIsNeedShow(activity, new InterfaceImplHelper.OnCheckedNewAnnounce() {
            @Override
            public void onChecked(boolean hasNewAnnounce) {
                // Re-checked here because the announcement check reports back later, and the
                // activity may be gone by then.
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                if (hasNewAnnounce) {
                    FoundationActivity.startShow(activity, FragPageEnum.ANNOUNCE);

                } else {
                    startLoginOrAutoLogin(activity);
                }
            }
        });

    }

    // 启动登录或者一键登录
    public void startLoginOrAutoLogin(final Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stored token selects the one-tap auto-login page; otherwise the pre-login page
                // opens.
                if (!StringU.isNullOrEmpty(UserHelper.getInstance().getToken(activity))) {
                    FoundationActivity.startShow(activity, FragPageEnum.AUTO_LOGIN);
                } else {
                    FoundationActivity.startShow(activity, FragPageEnum.LOGIN_PRE);
                }
            }
        });
    }

    @Override
    public void realNameAuth() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }
                if (checkInitFail()) {
                    return;
                }
            }
        });
    }

    @Override
    public void logout() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }
                if (checkInitFail()) {
                    return;
                }
                // 退出登录
                InterfaceImplHelper.getInstance().normalLogout(getGameActivity());
            }
        });
    }

    @Override
    public void userCenter() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }
                if (checkInitFail()) {
                    return;
                }
                // 用户中心
                FoundationActivity.startShow(getGameActivity(), FragPageEnum.USER_CENTER);
            }
        });
    }

    @Override
    public void accountSwitch() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }
                if (checkInitFail()) {
                    return;
                }
                // 先退出登录
                InterfaceImplHelper.getInstance().normalLogout(getGameActivity());
                // 然后延时重新走公告/登录流程
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toStartAnnounceOrLogin(getGameActivity());
                    }
                }, 700);
            }
        });
    }

    @Override
    public void exitGame() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The private overload posts once more to the UI thread, then sends
                // EXIT_SELF_SHOW_DIALOG through the router. That event reopens the init gate and
                // reaches the game.
                exitGame(getGameActivity());
            }
        });
    }

    private void exitGame(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 退出游戏
                getSdkCallback().onBack(MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG, CallbackDataCreateU.emptyData());

            }
        });
    }

    @Override
    public void pay(ArrayMap<MTSPayParamKey, String> payParams) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }
                if (checkInitFail()) {
                    return;
                }
                // Pay was initialized when INIT_SUCCESS was routed, and checkInitFail has just
                // confirmed that init succeeded.
                PayHelper.getInstance().startPay(getGameActivity(), payParams);
            }
        });
    }

    @Override
    public void track(final String eventName, final ArrayMap<String, String> customData) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the role_create event is dropped. Null or empty names, like every other
                // name, still go to trackRequest.
                if (StringU.isNotNullOrEmpty(eventName)) {
                    // role_create 事件不上报
                    if (eventName.equals("role_create")) {
                        return;
                    }
                }
                InterfaceImplHelper.getInstance().trackRequest(getGameActivity(), eventName, customData);
            }
        });
    }

    /**
     * languageCode是null或为空字符串时，使用本地保存的语言
     *
     * @param languageCode
     */
    @Override
    public void changeSDKLanguage(String languageCode) {
        if (checkGameActivityFail()) {
            return;
        }
        // Falls back to the stored code. It then applies the code to both the activity and the
        // application context, and saves it, so onRestart, onNewIntent and onConfigurationChanged
        // reapply the same language.
        if (!StringU.isNotNullOrEmpty(languageCode)) {
            languageCode = ConfigsHelper.getInstance().getLanguageCode(getGameActivity());
        }
        LogU.d("changeSDKLanguage newLanguageCode = " + languageCode);
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), languageCode);
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity().getApplicationContext(), languageCode);
        ConfigsHelper.getInstance().setLanguageCode(getGameActivity(), languageCode);
    }

    @Override
    public void appReview(final IOnAppReviewChoice onAppReviewChoice) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }
                if (checkInitFail()) {
                    return;
                }
                // Saved before the page starts so that page can read it through
                // getmOnAppReviewChoice.
                mOnAppReviewChoice = onAppReviewChoice;
                FoundationActivity.startShow(getGameActivity(), FragPageEnum.APP_REVIEW);
            }
        });
    }

    /*******************************
     *          生命周期
     *******************************/
    @Override
    public void appAttachBaseContext(Context base) {
        LogU.d("appAttachBaseContext");

    }

    @Override
    public void appOnCreate(Context appContext) {
        // 替换Thread的UncaughtException异常捕获策略
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(appContext));

        // log开启
        LogU.init("mica_team_sdk");

        // twitter初始化
        TwitterLoginHelper.getInstance().initialize(appContext);

        LogU.d("appOnCreate");
    }

    @Override
    public void onCreate(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets the game activity before init, so lifecycle calls that arrive before init
                // still pass checkGameActivityFail.
                setGameActivity(activity);
                // 添加当前实例，管理所有SDK的Activity实例
                SDKActivityCache.getInstance().addActivity(activity);
            }
        });
    }

    @Override
    public void onRestart() {
        if (checkGameActivityFail()) {
            return;
        }
        // Reapplies the stored language, in case the activity came back with a different locale.
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(),
                ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
    }

    @Override
    public void onStart() {

    }

    /**
     * True means the caller's action is dropped, not queued. Example: the game calls login before
     * init has succeeded. This starts realInit(true) and returns true, and the login does not
     * happen until the game calls it again.
     */
    private boolean checkInitFail() {
        if (checkGameActivityFail()) {
            return true;
        }
        if (!isInitSuccess()) {
            getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realInit(true);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // Pay resume and the orientation detector run here only once init has succeeded.
        if (!isInitSuccess()) {
            return;
        }
        // Runs only after init succeeded, since pay is only started when INIT_SUCCESS is routed.
        PayHelper.getInstance().onActivityResume();

        if (myOrientationDetector != null) {
            myOrientationDetector.enable();
        }
    }

    @Override
    public void onPause() {
        // Runs whether or not init succeeded, and pairs with the enable calls in init and
        // onResume.
        if (myOrientationDetector != null) {
            myOrientationDetector.disable();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (checkGameActivityFail()) {
            return;
        }
        // The helper is torn down before pay. This instance and its flags survive, because the
        // singleton lives as long as the process.
        InterfaceImplHelper.getInstance().onDestroy(getGameActivity());
        PayHelper.getInstance().onActivityDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isShowDialog) {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 若是同意隐私协议的返回值，才重新初始化
                if (resultCode == UserPrivacyProtocolAct.RESULT_AGREED) {
                    if (ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
                        realInit(false);
                    }
                }
                InterfaceImplHelper.getInstance().onActivityResult(getGameActivity(), requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onNewIntent(final Intent intent) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("onNewIntent getGameActivity() = " + getGameActivity().getLocalClassName());
                LocaleLanguageTool.changeLocaleLanguage(getGameActivity(),
                        ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));

                // Reopens the privacy screen when the game activity is relaunched with a new
                // intent while agreement is still pending. The flag keeps this from happening
                // before init ever asked for agreement.
                if (!ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())
                        && isInOnNewIntentUserProtocolUICanShow) {
                    showUserPrivacyProtocolAct();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterfaceImplHelper.getInstance().onRequestPermissionsResult(getGameActivity(), requestCode, permissions, grantResults);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A configuration change such as rotation can reset the locale, so the stored
                // language is applied again.
                LocaleLanguageTool.changeLocaleLanguage(getGameActivity(),
                        ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
            }
        });
    }

    /*******************************
     *        为了适配需实现的方法
     *******************************/
    public Context adaptAttachBaseContextBeforeSupper(Context context) {
        // Returns a context wrapped with the stored language. It reads the language directly from
        // the given context, since no game activity may exist yet.
        return LocaleLanguageTool.attachBaseContextAdaptByChangeLanguage(context,
                ConfigsHelper.getInstance().getLanguageCode(context));
    }

    /*******************************
     *         运行时权限相关
     *******************************/
    @Override
    public void requestPermissions(final String[] permissionArr, final boolean isNecessary) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isNecessary is passed to the helper unchanged. Permission results come back
                // through getSdkCallback as PERMISSION_ALL_SUCCESS or PERMISSION_PART_FAIL.
                InterfaceImplHelper.getInstance().requestPermissions(getGameActivity(), permissionArr, isNecessary);

            }
        });
    }

    /*******************************
     *          资源管理相关
     *******************************/
    // 请求游戏资源地址
    @Override
    public void getGameResUrls(final String reqStr) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only forwards the request string to the helper on the UI thread. No result is
                // returned from this method.
                InterfaceImplHelper.getInstance().getGameResUrls(getGameActivity(), reqStr);
            }
        });
    }

    // 请求collect资源地址
    @Override
    public void getCollectRes(final String reqStr) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterfaceImplHelper.getInstance().getCollectRes(getGameActivity(), reqStr);
            }
        });
    }

    @Override
    public void openLogcat() {
        // Sets a static flag on LogU, so logging switches on for all of its callers in the
        // process.
        LogU.isOpenLog = true;
    }


    /*******************************
     *        一些公共方法
     *******************************/
    private boolean checkGameActivityFail() {
        // Shared guard: logs and returns true when no activity has been set or it has been
        // collected. Callers then return without doing anything.
        if (!isGameActivityValid()) {
            LogU.e("GameActivity instance == null , GameActivity instance had been recycled!!!");
            return true;
        }
        return false;
    }
}
