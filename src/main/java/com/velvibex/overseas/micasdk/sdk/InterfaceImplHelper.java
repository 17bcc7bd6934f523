/*
 * Backs the SDK's main interface with helpers that load and store remote configs, log out, send
 * tracking requests, route permission requests and build game resource URLs. Many results go to
 * the game through InterfaceImpl's SDK callback. Most flows read the shared init params held by
 * InterfaceImpl (game name, channel id, base URLs, extend JSON). They start RxJava requests whose
 * Disposables are grouped per activity in disposableMap, so onDestroy can dispose them.
 * getInitConfigs is the hub: it loads the config array, hands it to analysisAndSaveConfigsJson and
 * sets the init-success flag. Announcement checks, init retries and the server switch in
 * getCollectRes all reuse it.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.config.enums.ThirdPartParamsKey;
import com.velvibex.cs.custom.notify.LoadingDialog;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.cs.custom.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.ApiClientVersion;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginHelper;
import com.velvibex.overseas.micasdk.third.login.TwitterLoginHelper;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton through SingleHolder and a private constructor, so every caller shares the same retry
 * dialog, disposable map and permission request object.
 */
public class InterfaceImplHelper {

    /**
     * Shared Gson, used here to turn permission arrays into JSON text and to parse the extend
     * JSON; it is public, so other classes can use it too.
     */
    public static final Gson GSON = new Gson();

    /**
     * Bound to the main looper, so runnables posted from network callbacks, such as the delayed
     * loading dialog, run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the single AndroidPermissionRequest that requestPermissions and the result
     * forwarding methods share; the field has no initializer, so the value set here stands.
     */
    private InterfaceImplHelper() {
        if (permissionRequest == null) {
            permissionRequest = new AndroidPermissionRequest();
        }
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches SingleHolder, and JVM class
     * initialisation makes that happen once, even across threads.
     */
    private static class SingleHolder{
        private static final InterfaceImplHelper INSTANCE = new InterfaceImplHelper();
    }

    public static InterfaceImplHelper getInstance(){
        return SingleHolder.INSTANCE;
    }



    /**
     * Created on first use and then reused, so it stays tied to the context of the first call
     * until onDestroy drops it.
     */
    private OneBtnNoticeSmallBtnDialog initFailDialog;
    /**
     * Each call resets the button label and content before showing, so a reused dialog always
     * shows the latest message with the retry text.
     */
    public void showInitFailBtnDialog(Context context, String content,
                                      @NonNull OneBtnNoticeSmallBtnDialog.OnDialogClick oneBtnDialogClick){
        if(initFailDialog == null)
            initFailDialog = new OneBtnNoticeSmallBtnDialog(context, R.style.CommonTransHalfDialog);

        initFailDialog.setBtnText(context.getString(R.string.mts_retry_it));
        initFailDialog.setContent(content);
        initFailDialog.show(oneBtnDialogClick);
    }
    /**
     * Offers a retry after platform init fails; the button re-runs InterfaceImpl.init with the
     * game activity, params and callback it already holds. The work is posted with runOnUiThread,
     * so callers on background threads can use it.
     */
    protected void showInitFailMsgDialogAndRetryPlatInit(Activity activity){
        if(!ActivityU.isActivityValid(activity))
            return;
        activity.runOnUiThread(() -> showInitFailBtnDialog(activity,
                activity.getString(R.string.mts_sdk_init_fail),
                new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                    @Override
                    public void onBtnClick() {
                        InterfaceImpl.getInstance().init(InterfaceImpl.getInstance().getGameActivity(),
                                InterfaceImpl.getInstance().getmInitParams(), InterfaceImpl.getInstance().mMtsGameCallback);
                    }
                }));
    }

    /**
     * Both factories build a new dialog on each call with the shared translucent style; nothing is
     * cached.
     */
    public MsgDialog newMsgDialog(Context context){
        return new MsgDialog(context, R.style.CommonTransHalfDialog);
    }
    public LoadingDialog newLoadingDialog(Context context){
        return new LoadingDialog(context, R.style.CommonTransHalfDialog);
    }



    /**
     * Maps an activity's hashCode to the Disposables of requests started for it; addDisposable
     * fills it, and clearDisposable, called from onDestroy, disposes them.
     */
    private ArrayMap<Integer, HashSet<Disposable>> disposableMap = new ArrayMap<>();

    /**
     * One method is called per finished lookup: onNoNetFailed when offline before any request,
     * onGetFailed for bad params or a failed, empty or unparsable response, and onGetSuccess with
     * identifiers that stay empty unless privacy info may be read.
     */
    public interface OnGetInitConfigsListener{

        void onGetSuccess(String uuid, String mac);
        void onGetFailed();
        void onNoNetFailed();

    }

    /**
     * Fetches the config array for the game name and numeric channel id from the init params,
     * saves it and sets the init flag. An invalid activity returns without calling the listener at
     * all. isRetry shows the loading dialog at once and adds a success toast. Otherwise the dialog
     * waits one second, so a quick response never shows it.
     */
    public void getInitConfigs(Activity activity, boolean isRetry, OnGetInitConfigsListener onGetInitConfigsListener){
        if(!ActivityU.isActivityValid(activity))
            return;

        if(!NetU.isNetOK(activity)){
            onGetInitConfigsListener.onNoNetFailed();
            return;
        }

        /**
         *  静默获取配置文件
         * */
        String gameName = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_NAME);
        // A missing game name fails before any request is sent, and the init flag is left as it
        // was.
        if(StringU.isNullOrEmpty(gameName)){
            onGetInitConfigsListener.onGetFailed();
            LogU.e("init param gameName is necessary!!! now it is : null");
            return;
        }

        String gameChannelIdStr = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        // The null check and checkStrIsNum gate parseInt below; a string they reject goes to
        // onGetFailed instead of being parsed.
        if(gameChannelIdStr == null || !StringU.checkStrIsNum(gameChannelIdStr)){
            onGetInitConfigsListener.onGetFailed();
            LogU.e("init param game_channel_id must be a number!!! now it is : "+gameChannelIdStr);
            return;
        }
        int gameChannelId = Integer.parseInt(gameChannelIdStr);

        // Created up front but shown only by the delayed runnable posted in onSubscribe.
        LoadingDialog loadingDialog = newLoadingDialog(activity);
        // A one-element array, so the anonymous observer and the posted lambda can both read and
        // clear the flag; once any callback clears it, a later delayed run shows nothing.
        boolean[] isLoadingStillNeed = new boolean[]{true};
        ApiClientAccount.getInstance().configs(activity, gameName, gameChannelId)
                .subscribe(new Observer<Response<JsonArray>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered under this activity so onDestroy can cancel the request if
                        // the screen goes away.
                        addDisposable(d, activity);

                        // The delay is 0 ms on a retry and 1000 ms otherwise. For example, a first
                        // attempt answered after 400 ms clears the flag first, and the dialog
                        // never appears.
                        mainHandler.postDelayed(()->{
                            // The activity may have gone within the delay; a dialog needs a live one.
                            if(isLoadingStillNeed[0] && ActivityU.isActivityValid(activity)) {
                                loadingDialog.show();
                                isLoadingStillNeed[0] = false;
                            }
                        }, isRetry ? 0L : 1000L);
                    }

                    @Override
                    public void onNext(Response<JsonArray> data) {
                        if(!ActivityU.isActivityValid(activity))
                            return;

                        // Clearing the flag before dismiss stops a still-pending delayed show from
                        // opening the dialog after the response has arrived.
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        try {
                            if(data.isSuccess()){
                                JsonArray dataJa = data.getData();
                                // A success code with a null or empty array counts as a failure,
                                // since there are no configs to store.
                                if(dataJa != null && !dataJa.isJsonNull() && dataJa.size() != 0){
                                    // May throw on a malformed entry; the catch below then reports
                                    // onGetFailed without changing the init flag.
                                    analysisAndSaveConfigsJson(dataJa);
                                }else{
                                    InterfaceImpl.getInstance().setInitSuccess(false);
                                    onGetInitConfigsListener.onGetFailed();
                                    LogU.e("init get SDK configs request, data is null");
                                    return;
                                }
                            }else{
                                InterfaceImpl.getInstance().setInitSuccess(false);
                                onGetInitConfigsListener.onGetFailed();
                                LogU.e("init get SDK configs request, fail:\ncode:%s\nmsg:%s",
                                        data.getCode(), data.getMsg());
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onGetInitConfigsListener.onGetFailed();
                            return;
                        }

                        /**
                         * 区分是第一次获取配置 还是 之后重试获取
                         * */
                        if(isRetry){
                            // Only retries show the success toast; a first attempt stays silent.
                            newMsgDialog(activity)
                                    .setDurationMillis(MsgDialog.DURATION_LOW_MEDIUM)
                                    .show(activity.getString(R.string.mts_sdk_init_success));
                        }

                        // Set only after the configs have been stored, so isInitSuccess reflects a
                        // completed save.
                        InterfaceImpl.getInstance().setInitSuccess(true);
                        String uuid = "", mac = "";
                        // UUID and MAC are read only when the stored configs allow user privacy
                        // info; otherwise both stay empty strings.
                        if(ConfigsHelper.getInstance().isCanGetUserPrivacyInfo(activity)){
                            uuid = NetU.getAppUUID(activity);
                            mac = NetU.getMAC(activity);
                        }
                        onGetInitConfigsListener.onGetSuccess(uuid, mac);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(!ActivityU.isActivityValid(activity))
                            return;

                        // A network error marks init as failed, which getGameResUrls later checks
                        // through isInitSuccess.
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        InterfaceImpl.getInstance().setInitSuccess(false);
                        onGetInitConfigsListener.onGetFailed();
                        LogU.e("init get SDK configs request, fail:\ne:%s", e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if(!ActivityU.isActivityValid(activity))
                            return;

                        // Dismissing again here also covers a stream that completes without
                        // emitting an item.
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Reads each entry of the config array, keyed by "k", into locals that start from defaults,
     * then passes them all to ConfigsHelper in one call. Keys not matched below are ignored, and a
     * repeated key keeps its last value. A matched entry without "v" throws to the caller, as does
     * a notice or user_agreement entry without "update_time".
     */
    public void analysisAndSaveConfigsJson(JsonArray configsJa) throws Exception {
        //默认显示实名认证
        int real_switch = 1;
        String notice = "";
        long notice_update_time = 0;
        String user_agreement = "";
        long user_agreement_update_time = 0;
        //默认支付反馈QQ
        String pay_qq = "1234567890";
        //默认开启防沉迷
        int anti_addiction_switch = 1;
        // Stays an empty array unless a game_resource entry carries a JSON array value.
        JsonArray gameRes = new JsonArray();

        /**
         * 图形验证码url
         * */
        String graphic_verify_html_url = "";

        String agreement_version = "";

        String delete_protocol = "";
        String delete_notice_title = "";

        for (JsonElement configJe : configsJa) {
            // Primitives and arrays are skipped; objects without "k" also fall through every
            // branch below.
            if (!configJe.isJsonObject() || configJe.isJsonNull())
                continue;
            JsonObject configJo = configJe.getAsJsonObject();

            if (configJo.has("k") && configJo.get("k").getAsString().equals("real_switch"))
                real_switch = configJo.get("v").getAsInt();
            else if (configJo.has("k") && configJo.get("k").getAsString().equals("notice")) {
                notice = configJo.get("v").getAsString();
                notice_update_time = configJo.get("update_time").getAsLong();
            } else if (configJo.has("k") && configJo.get("k").getAsString().equals("user_agreement")) {
                user_agreement = configJo.get("v").getAsString();
                user_agreement_update_time = configJo.get("update_time").getAsLong();
            } else if (configJo.has("k") && configJo.get("k").getAsString().equals("pay_qq"))
                pay_qq = configJo.get("v").getAsString();
            else if (configJo.has("k") && configJo.get("k").getAsString().equals("anti_addiction_switch"))
                anti_addiction_switch = configJo.get("v").getAsInt();
            else if (configJo.has("k") && configJo.get("k").getAsString().equals("game_resource")) {
                JsonElement gameResJe = configJo.get("v");
                // A non-array game_resource value is ignored, and gameRes keeps its earlier value.
                if (StringU.isJsonArray(gameResJe))
                    gameRes = gameResJe.getAsJsonArray();
            } else if (configJo.has("k") && configJo.get("k").getAsString().equals("graphic_verify_html_url"))
                graphic_verify_html_url = configJo.get("v").getAsString();
            else if (configJo.has("k") && configJo.get("k").getAsString().equals("agreement_version"))
                agreement_version = configJo.get("v").getAsString();
            else if (configJo.has("k") && configJo.get("k").getAsString().equals("delete_protocol"))
                delete_protocol = configJo.get("v").getAsString();
            else if (configJo.has("k") && configJo.get("k").getAsString().equals("delete_notice"))
                delete_notice_title = configJo.get("v").getAsString();
        }

        // The argument order must match initRemoteConfigs exactly: several neighbouring arguments
        // share a type (notice and user_agreement are both strings), so a swap would still
        // compile.
        ConfigsHelper.getInstance().initRemoteConfigs(
                notice,
                real_switch,
                user_agreement,
                notice_update_time,
                user_agreement_update_time,
                pay_qq,
                anti_addiction_switch,
                gameRes,
                graphic_verify_html_url,
                agreement_version,
                delete_protocol,
                delete_notice_title
        );
    }



    /**
     * Signs out of each third-party login, clears the stored user, closes an SDK screen and
     * reports LOGOUT_SUCCESS. The token is read before clearUser so the callback can still carry
     * it. Google logout runs only when a client id is found in the extend JSON, since the call
     * needs it.
     */
    public void normalLogout(Activity activity){
        String google_server_client_id = getValueFromInitParamExtendJson(ThirdPartParamsKey.GOOGLE_CLIENT_ID.getKey());
        if(!StringU.isNullOrEmpty(google_server_client_id)){
            GoogleLoginHelper.getInstance().logout(activity, google_server_client_id);
        }
        FacebookLoginHelper.getInstance().logout(activity);
        TwitterLoginHelper.getInstance().logout();

        String token = UserHelper.getInstance().getToken(activity);

        UserHelper.getInstance().clearUser(activity);

        // Only SDK screens are finished; any other activity passed in stays open.
        if(activity instanceof BaseActivity){
            ((BaseActivity) activity).finishActNormal();
        }

        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.LOGOUT_SUCCESS,
                CallbackDataCreateU.tokenData(token)
        );
    }


    public interface OnCheckedNewAnnounce{
        void onChecked(boolean isNeedShow);
    }

    /**
     * Reloads the configs, then asks ConfigsHelper whether the announcement should show; offline,
     * failed or rejected lookups all answer false. isRetry is false, so the loading dialog appears
     * only if the request takes over a second.
     */
    public void checkNewAnnounceIsNeedShow(Activity activity, @NonNull OnCheckedNewAnnounce onCheckedNewAnnounce){
        // The success callback reads the activity through this reference, so it passes null if the
        // activity has been collected by then.
        WeakReference<Activity> wrAct = new WeakReference<>(activity);
        if(!NetU.isNetOK(wrAct.get())){
            onCheckedNewAnnounce.onChecked(false);
            return;
        }

        getInitConfigs(wrAct.get(), false, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String uuid, String mac) {
                onCheckedNewAnnounce.onChecked(ConfigsHelper.getInstance().isNeedShowAnnounce(wrAct.get()));
            }

            @Override
            public void onGetFailed() {
                onCheckedNewAnnounce.onChecked(false);
            }

            @Override
            public void onNoNetFailed() {
                onCheckedNewAnnounce.onChecked(false);
            }
        });
    }



    /**
     * 质量跟踪：
     * */

    public void trackRequest(@NonNull Activity activity,
                             String tag,
                             ArrayMap<String, String> paramsMap){
        // Sends a tracking event for the logged-in user. Each missing prerequisite stops it:
        // network, token, openid, game name, channel id, game_user_id. Only the network check
        // shows a message; the rest just log. The request's result is only logged.
        if(!NetU.isNetOK(activity)){
            newMsgDialog(activity)
                    .setDurationMillis(MsgDialog.DURATION_LOW_MEDIUM)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        String token = UserHelper.getInstance().getToken(activity);
        if(StringU.isNullOrEmpty(token)){
            LogU.e("trackRequest cant submit, user token is null");
            return;
        }
        String openId = "";
        // The token is split on dots, and its first segment is Base64-decoded as JSON holding
        // "openid". A token without a dot, or JSON that fails to parse or lacks openid, leaves
        // openId empty and ends the method below.
        String[] tokenArr = token.split("\\.");
        if(tokenArr.length > 1){
            String base64Decode = new String(Base64.decode(tokenArr[0], Base64.DEFAULT));
            try{
                openId = JsonParser.parseString(base64Decode).getAsJsonObject().get("openid").getAsString();
            }catch (Exception e){
                e.printStackTrace();
                openId = "";
            }
        }
        if(StringU.isNullOrEmpty(openId)){
            LogU.e("trackRequest cant submit, token info openId is necessary!!! now it is : null");
            return;
        }

        String gameName = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_NAME);
        if(StringU.isNullOrEmpty(gameName)){
            LogU.e("trackRequest cant submit, init param gameName is necessary!!! now it is : null");
            return;
        }

        String gameChannelIdStr = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if(gameChannelIdStr == null || !StringU.checkStrIsNum(gameChannelIdStr)){
            LogU.e("trackRequest cant submit, init param game_channel_id must be a number!!! now it is : "+gameChannelIdStr);
            return;
        }
        int gameChannelId = Integer.parseInt(gameChannelIdStr);

        // game_user_id has to come from the caller's map; the whole map is passed on to track as
        // well.
        String game_user_id = paramsMap.get("game_user_id");
        if(StringU.isNullOrEmpty(game_user_id)){
            LogU.e("trackRequest cant submit, param game_user_id is necessary!!! now it is : null");
            return;
        }
        // What was gathered goes to the other server
        ApiClientOther.getInstance().track(token, tag, openId, gameName, gameChannelId, game_user_id, paramsMap)
                .subscribe(res -> LogU.d("trackRequest " + tag + " -> code " + res.getCode() + " " + res.getMsg()),
                        e -> LogU.e("trackRequest " + tag + " error: " + e.getMessage()));
    }




    /**
     * 权限请求：
     * */
    private AndroidPermissionRequest permissionRequest;

    /**
     * Routes to the necessary or optional request mode of the shared AndroidPermissionRequest.
     * Both report through the same two callbacks, which differ only in the PERMISSION_IS_NECESSARY
     * flag.
     */
    public void requestPermissions(@NonNull Activity activity, String[] permissions, boolean isNecessaryPermission){
        if(isNecessaryPermission){
            permissionRequest.requestNecessaryPermissionArr(activity, permissions, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(true);
                }

                @Override
                public void onPartFailed(@NonNull String[] success, @NonNull String[] fail) {
                    callbackPartPermissionFailed(true, success, fail);
                }
            });
        }else{
            permissionRequest.requestOptionalPermissionArr(activity, permissions, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(false);
                }

                @Override
                public void onPartFailed(@NonNull String[] success, @NonNull String[] fail) {
                    callbackPartPermissionFailed(false, success, fail);
                }
            });
        }
    }
    /**
     * Sends PERMISSION_ALL_SUCCESS with PERMISSION_IS_NECESSARY as "1" or "0"; nothing is sent
     * while no SDK callback is set.
     */
    private void callbackAllPermissionSuccess(boolean isNecessaryPermission){
        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        map.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessaryPermission ? "1" : "0");
        if(InterfaceImpl.getInstance().getSdkCallback() == null)
            return;
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, map);
    }

    /**
     * The granted and denied lists go to the game as JSON array text; for example, a denied camera
     * permission gives ["android.permission.CAMERA"] under PERMISSION_FAILED_ARR.
     */
    private void callbackPartPermissionFailed(boolean isNecessaryPermission, @NonNull String[] success, @NonNull String[] fail){
        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();

        map.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessaryPermission ? "1" : "0");

        map.put(MTSCallbackField.PERMISSION_SUCCESS_ARR, GSON.toJson(success));
        map.put(MTSCallbackField.PERMISSION_FAILED_ARR, GSON.toJson(fail));

        if(InterfaceImpl.getInstance().getSdkCallback() == null)
            return;
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_PART_FAIL, map);
    }

    /**
     * Passes the host activity's permission and activity results on to the shared
     * permissionRequest that issued the requests.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data){
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }



    /**
     * 远程配置：
     * */
    public void getGameResUrls(Activity activity, String tag){
        // The resource list comes from the saved configs, so a live activity and a completed
        // config load are both required; otherwise GET_GAME_RES_URLS_FAIL is sent with empty data.
        if(!ActivityU.isActivityValid(activity)
                || !InterfaceImpl.getInstance().isInitSuccess()){
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_GAME_RES_URLS_FAIL,
                    CallbackDataCreateU.emptyData()
            );
            return;
        }

        gameResUrlsSuffixParams(activity);
    }
    private void gameResUrlsSuffixParams(Activity activity) {
        JsonArray gameRes = ConfigsHelper.getInstance().getGameResJa();
        // A missing or empty saved list is reported as a failure, not as an empty object.
        if(gameRes == null || gameRes.isJsonNull() || gameRes.size() == 0){
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_GAME_RES_URLS_FAIL,
                    CallbackDataCreateU.emptyData()
            );
            return;
        }
        User user = UserHelper.getInstance().getUser(activity);
        String accountName = "";
        // URL-encoding keeps spaces or & in the account name from breaking the query string; if
        // encoding fails, the u parameter is left out.
        if(user != null && StringU.isNotNullOrEmpty(user.getAccountNameMaybeEmpty())){
            try {
                accountName = URLEncoder.encode(user.getAccountNameMaybeEmpty(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                accountName = "";
            }
        }
        String gameChannelId = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        StringBuilder gameResMap = new StringBuilder("{");
        for (JsonElement gameResJe : gameRes) {
            // Entries that are not JSON objects are skipped; an object that is kept needs both "k"
            // and "v".
            if(!StringU.isJsonObject(gameResJe))
                continue;
            JsonObject gameResJo = gameResJe.getAsJsonObject();
            String key = gameResJo.get("k").getAsString();
            String value = gameResJo.get("v").getAsString();
            gameResMap.append("\"");
            gameResMap.append(key);
            gameResMap.append("\"");
            gameResMap.append(":");
            gameResMap.append("\"");
            gameResMap.append(value).append("?game_channel_id=" + gameChannelId).append("&type_id=" + 1);
            if(StringU.isNotNullOrEmpty(accountName))
                gameResMap.append("&u=" + accountName);
            gameResMap.append("\"");
            gameResMap.append(",");
        }
        // Drops the trailing comma left by the loop; when no entry was written, the builder is
        // just "{" and the result becomes "{}".
        StringBuilder gameResUrlsStr = gameResMap.length() > 1 ? new StringBuilder(gameResMap.substring(0, gameResMap.length() - 1)) : gameResMap;
        gameResUrlsStr.append("}");

        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        map.put(MTSCallbackField.GAME_RES_URLS, gameResUrlsStr.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS,
                map
        );
    }

    /**
     * Fetches collection resource data for the channel and tag, then returns it through
     * GET_COLLECT_RES_SUCCESS, or sends GET_COLLECT_RES_FAIL when a check or the request fails.
     * When the response has is_audit set to 1, it first points the API clients at the returned
     * URLs and reloads configs from there.
     */
    public void getCollectRes(Activity activity, String tag) {
        // When offline, the game is told and the user is shown a message, and no request is sent.
        if(!NetU.isNetOK(activity)){
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                    CallbackDataCreateU.emptyData()
            );
            newMsgDialog(activity)
                    .setDurationMillis(MsgDialog.DURATION_LOW_MEDIUM)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        String gameChannelIdStr = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if(gameChannelIdStr == null || !StringU.checkStrIsNum(gameChannelIdStr)){
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                    CallbackDataCreateU.emptyData()
            );
            LogU.e("getCollectRes cant submit, init param game_channel_id must be a number!!! now it is : "+gameChannelIdStr);
            return;
        }
        int gameChannelId = Integer.parseInt(gameChannelIdStr);

        ApiClientVersion.getInstance().getCollectRes(gameChannelId, tag).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d, activity);
            }

            @Override
            public void onNext(Response<JsonObject> data) {
                // If the activity is gone, the flow ends with no callback to the game.
                if(!ActivityU.isActivityValid(activity))
                    return;

                try {
                    if(data.isSuccess()){
                        JsonObject dataJo = data.getData();

                        if(!StringU.isJson(dataJo)){
                            InterfaceImpl.getInstance().getSdkCallback().onBack(
                                    MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                    CallbackDataCreateU.emptyData()
                            );
                            LogU.e("getCollectRes request fail, data is null");
                            return;
                        }

                        // is_audit must be present; a missing field throws, and the catch below
                        // reports failure.
                        boolean isAudit = dataJo.get("is_audit").getAsInt() == 1;
                        if(!isAudit){//看是不是审核状态？ 非审核状态 直接给游戏数据
                            returnCollectResToGame(dataJo);
                        }else{//是审核状态 切换服务器 取URL 再请求一次版本数据
                            JsonElement urlsJe = dataJo.get("urls");
                            if(!StringU.isJson(urlsJe)){
                                InterfaceImpl.getInstance().getSdkCallback().onBack(
                                        MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                        CallbackDataCreateU.emptyData()
                                );
                                return;
                            }
                            JsonObject urlsJo = urlsJe.getAsJsonObject();

                            // resetBaseUrlsAndApiClient uses login for the account and config base
                            // URLs, register for the other base URL and pay for the pay base URL.
                            String base_url = urlsJo.get("login").getAsString();
                            String other_url = urlsJo.get("register").getAsString();
                            String pay_url = urlsJo.get("pay").getAsString();

                            if(StringU.isNullOrEmpty(base_url)
                                    || StringU.isNullOrEmpty(other_url)
                                    || StringU.isNullOrEmpty(pay_url)){
                                InterfaceImpl.getInstance().getSdkCallback().onBack(
                                        MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                        CallbackDataCreateU.emptyData()
                                );
                                return;
                            }

                            // The clients are reinitialised before the config reload, so the
                            // ApiClientAccount call inside getInitConfigs uses the new state.
                            resetBaseUrlsAndApiClient(base_url, other_url, pay_url);

                            // retryGetConfigsAfterChangeServer answers failures with a retry
                            // dialog and forwards only success here, so dataJo reaches the game
                            // once configs from the new server have loaded.
                            retryGetConfigsAfterChangeServer(activity, false, new OnGetInitConfigsListener() {
                                @Override
                                public void onGetSuccess(String uuid, String mac) {
                                    returnCollectResToGame(dataJo);
                                }

                                @Override
                                public void onGetFailed() {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(
                                            MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                            CallbackDataCreateU.emptyData()
                                    );
                                }

                                @Override
                                public void onNoNetFailed() {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(
                                            MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                            CallbackDataCreateU.emptyData()
                                    );
                                }
                            });
                        }
                    }else{
                        InterfaceImpl.getInstance().getSdkCallback().onBack(
                                MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                CallbackDataCreateU.emptyData()
                        );
                        LogU.e("getCollectRes request fail, code = "+data.getCode()+" ; msg = "+data.getMsg());
                        return;
                    }
                } catch (Exception e) {
                    InterfaceImpl.getInstance().getSdkCallback().onBack(
                            MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                            CallbackDataCreateU.emptyData()
                    );
                    LogU.e("getCollectRes request fail, json analysis fail");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                InterfaceImpl.getInstance().getSdkCallback().onBack(
                        MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                        CallbackDataCreateU.emptyData()
                );
                LogU.e("getCollectRes request fail, e : " + e.getMessage());
            }

            @Override
            public void onComplete() {}
        });
    }
    /**
     * Removes the server URLs before the data goes to the game; this changes the object passed in.
     */
    private void returnCollectResToGame(JsonObject returnToGameData){
        if(returnToGameData.has("urls"))
            returnToGameData.remove("urls");

        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        map.put(MTSCallbackField.COLLECT_RES, returnToGameData.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.GET_COLLECT_RES_SUCCESS,
                map
        );
    }

    /**
     * Stores the three URLs in the shared init params, with base_url serving as both the account
     * and the config base, then calls reInit on the three API clients. The account base URL is
     * also persisted through SharedPfBase, but only while the game activity is valid.
     */
    public void resetBaseUrlsAndApiClient(String base_url, String other_url, String pay_url) {
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL,
                StringU.adaptUrl(base_url));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_OTHER_BASE_URL,
                StringU.adaptUrl(other_url));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_CONFIG_BASE_URL,
                StringU.adaptUrl(base_url));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_PAY_BASE_URL,
                StringU.adaptUrl(pay_url));
        ApiClientAccount.getInstance().reInit();
        ApiClientOther.getInstance().reInit();
        ApiClientPay.getInstance().reInit();

        if(!ActivityU.isActivityValid(InterfaceImpl.getInstance().getGameActivity()))
            return;
        SharedPfBase.getInstance().setAccountBaseUrl(InterfaceImpl.getInstance().getGameActivity(),
                StringU.adaptUrl(base_url));
    }

    /**
     * Reloads configs and keeps asking on failure: each failure shows the retry dialog, whose
     * button calls this method again with isRetry true. Only success is passed on to the given
     * listener.
     */
    private void retryGetConfigsAfterChangeServer(Activity activity,
                                                  boolean isRetry,
                                                  OnGetInitConfigsListener onGetInitConfigsListener) {
        getInitConfigs(activity, isRetry, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String uuid, String mac) {
                onGetInitConfigsListener.onGetSuccess(uuid, mac);
            }

            @Override
            public void onGetFailed() {
                // The dialog text tells a failed load apart from no network; both lead to the same
                // retry.
                onGetConfigsFailed(activity, activity.getString(R.string.mts_sdk_init_fail), onGetInitConfigsListener);
            }

            @Override
            public void onNoNetFailed() {
                onGetConfigsFailed(activity, activity.getString(R.string.mts_need_check_net_setting), onGetInitConfigsListener);
            }
        });
    }
    private void onGetConfigsFailed(Activity activity,
                                    String dialogContent,
                                    OnGetInitConfigsListener onGetInitConfigsListener){
        // Uses the shared reusable dialog, so a repeated failure updates the same dialog instead
        // of opening another.
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(
                activity,
                dialogContent,
                new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                    @Override
                    public void onBtnClick() {
                        retryGetConfigsAfterChangeServer(activity, true, onGetInitConfigsListener);
                    }
                }
        );
    }

    public void showFullScreenWebView(BaseActivity activity, ProtocolType type){
        LocaleLanguageTool.changeLocaleLanguage(activity, ConfigsHelper.getInstance().getLanguageCode(activity));
        String baseUrl = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);

        String titleName = "";
        String webViewUrl = "";

        switch (type){
            case AGREEMENT_PROTOCOL:
                titleName = activity.getString(R.string.mts_user_agreement_href);
                webViewUrl = baseUrl + "agreement/user";
                break;
            case PRIVACY_PROTOCOL:
                titleName = activity.getString(R.string.mts_user_privacy_href);
                webViewUrl = baseUrl + "agreement/privacy";
                break;
        }

        // A base URL without an http or https scheme shows an error message instead of opening the
        // page. A missing base also lands here, because concatenating null gives text starting
        // with "null".
        if(!webViewUrl.contains("https://") && !webViewUrl.contains("http://")){
            activity.getMsgDialog().show(activity.getString(R.string.mts_agreement_href_is_wrong));
            return;
        }
        if(!ActivityU.isActivityValid(activity))
            return;

        Intent toWeb = new Intent(activity, FullScreenWebViewAct.class);
        toWeb.putExtra("key_title_name", titleName);
        toWeb.putExtra("key_webview_url", webViewUrl);
        activity.startActivity(toWeb);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }



    public String getValueFromInitParamExtendJson(@NonNull String key){
        String extendJsonStr = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.EXTEND);
        boolean isJson = StringU.isJson(extendJsonStr);
        String value = "";
        if(isJson){
            try{
                JsonElement extendJe = InterfaceImplHelper.GSON.fromJson(extendJsonStr, new TypeToken<JsonElement>(){}.getType());
                if(StringU.isJsonObject(extendJe)){
                    value = extendJe.getAsJsonObject().get(key).getAsString();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Meant for the activity's teardown: it disposes that activity's pending requests, clears the
     * permission dialog and drops the cached retry dialog, so the next one is built for a live
     * context.
     */
    public void onDestroy(@Nullable Activity activity){
        clearDisposable(activity);
        if(permissionRequest != null)
            permissionRequest.clearDialog();
        if(initFailDialog != null)
            initFailDialog = null;
    }

    /**
     * Keyed by hashCode, so clearDisposable must receive the same activity object that started the
     * requests.
     */
    private void addDisposable(Disposable d, @NonNull Activity activity) {
        HashSet<Disposable> values = disposableMap.get(activity.hashCode());
        if(values == null) {
            values = new HashSet<>();
            disposableMap.put(activity.hashCode(), values);
        }
        values.add(d);
    }

    /**
     * Disposes the activity's undisposed requests and empties its set; the empty set stays in the
     * map under that key, and a null activity does nothing.
     */
    private void clearDisposable(@Nullable Activity activity) {
        if (disposableMap != null && !disposableMap.isEmpty() && activity != null) {
            HashSet<Disposable> disposableSet = disposableMap.get(activity.hashCode());
            if(disposableSet != null && !disposableSet.isEmpty()){
                for(Disposable disposable : disposableSet){
                    if(disposable != null && !disposable.isDisposed())
                        disposable.dispose();
                }
                disposableSet.clear();
            }
        }
    }


    /**
     * 用于DEBUG看各个阶段保存的用户信息
     * */
    public void testUserInfoLog(Activity activity) {
        // Runs only when LogU logging is on, and logs the token, current user and saved user list
        // as pretty-printed JSON.
        if(!LogU.isOpenLog)
            return;
        String token = UserHelper.getInstance().getToken(activity);
        User user = UserHelper.getInstance().getUser(activity);
        List<User> userList = UserHelper.getInstance().getUserList(activity);

        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();
        JsonObject savedUserInfo = new JsonObject();
        savedUserInfo.addProperty("token", token);
        // A null user is written as an empty string, so the log always has a user field.
        if(user == null)
            savedUserInfo.addProperty("user", "");
        else
            savedUserInfo.add("user", gson.toJsonTree(user, new TypeToken<User>() {}.getType()));
        savedUserInfo.add("userHistory", gson.toJsonTree(userList, new TypeToken<List<User>>() {}.getType()));
        LogU.d("[saved user info]\n"+gson.toJson(savedUserInfo));
    }
}
