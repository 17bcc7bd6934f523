/*
 * Bridges a Unity game to the Mica SDK, customer-service (CSLib) and ad-stats libraries. Static
 * methods called from the game take JSON strings, parse them into ArrayMaps where needed, and
 * forward them to the matching SDK call. Results come back asynchronously through
 * GameImplMTSCallback and CSLib's OnCSCallback, which pass them to the C# listener object with
 * UnityPlayer.UnitySendMessage. init must run first: it registers the callback with MicaSDK and,
 * when a customer-service URL is configured, starts CSLib, which csEnter, csQueryUnreadMsg and
 * appReview's customer-service choice depend on.
 */
package com.velvibex.sdk.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.AndroidU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.tool.CompatThemeDialogHelper;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.sdk.OnCSCallback;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class MTSDKHelper {
    /**
     * Name of the Unity GameObject that every UnitySendMessage call targets, so the C# side needs
     * an object with this exact name that has methods such as OnInit, OnLogin and OnPayFinish.
     */
    private static final String C_SHARP_CLASS_NAME = "MicaSDKListener";



    /**
     * 初始化，并在配置了客服地址时初始化客服系统
     * @param activity
     * @param jsonInitParams     入参解析为ArrayMap<MTSInitParamKey, String>
     */
    public static void init(Activity activity, String jsonInitParams) {
        // Starts as an empty map so that a null or empty JSON string still gives initCustomService
        // a map it can query; its lookups then return null and customer service stays off.
        ArrayMap<MTSInitParamKey, String> initParams = new ArrayMap<>();
        if(StringU.isNotNullOrEmpty(jsonInitParams)) {
            initParams = InterfaceImplHelper.GSON.fromJson(jsonInitParams, new TypeToken<ArrayMap<MTSInitParamKey, String>>() {}.getType());
        }
        // MicaSDK is initialised before customer service, and its callback keeps the activity only
        // weakly.
        MicaSDK.getInstance().init(activity, initParams, new GameImplMTSCallback(activity));
        initCustomService(activity, initParams);
    }
    private static void initCustomService(Activity activity, ArrayMap<MTSInitParamKey, String> initParams) {
        // Customer service is set up only when SDK_CS_BASE_URL has a non-empty value; otherwise
        // CSLib is never initialised and the cs* methods do nothing.
        if(StringU.isNotNullOrEmpty(initParams.get(MTSInitParamKey.SDK_CS_BASE_URL))) {
            String channelIdSt = initParams.get(MTSInitParamKey.GAME_CHANNEL_ID );
            // The channel id defaults to 0 when the key is missing or the text fails the numeric
            // check, so "12" becomes 12 while "abc" stays 0.
            int gameChannelId = 0;
            if (channelIdSt != null && StringU.checkStrIsNum(channelIdSt)) {
                gameChannelId = Integer.parseInt(channelIdSt);
            }
            CSLib.getInstance().init(initParams.get(MTSInitParamKey.SDK_CS_BASE_URL), initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL), initParams.get(MTSInitParamKey.SDK_CS_OSS_URL), gameChannelId, initParams.get(MTSInitParamKey.GAME_NAME),  new OnCSCallback() {
                @Override
                public void onHaveNewMsg(boolean isHaveNewMsg) {
                    LogU.d("MTSCallback CSLib onHaveNewMsg:" + isHaveNewMsg);
                    // Unity receives the flag as the string "1" for new messages and "0" for none,
                    // because UnitySendMessage only carries strings.
                    if(isHaveNewMsg) {
                        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnHaveNewMsg", "1");
                    }
                    else {
                        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnHaveNewMsg", "0");
                    }
                }
            });
            // The language is set after init, using the same parameter map.
            CSLib.getInstance().setLanguageType(activity, initParams.get(MTSInitParamKey.LANGUAGE_TYPE));
        }
    }

    public static void getCollectRes(String country) {
        MicaSDK.getInstance().getCollectRes(country);
    }
    public static void getGameResUrls(String clientIP) {
        MicaSDK.getInstance().getGameResUrls(clientIP);
    }




    public static void login() {
        MicaSDK.getInstance().login();
    }
    public static void logout() {
        MicaSDK.getInstance().logout();
    }


    /**
     * 打开用户中心
     */
    public static void userCenter() {
        MicaSDK.getInstance().userCenter();
    }


    /**
     * 切换账号
     */
    public static void accountSwitch() {
        MicaSDK.getInstance().accountSwitch();
    }



    /**
     * 退出游戏
     */
    public static void exitGame() {
        MicaSDK.getInstance().exitGame();
    }



    /**
     * 支付
     * @param jsonPayParams          入参解析为ArrayMap<MTSPayParamKey, String>，非JSON时传入空参数
     */
    public static void pay(String jsonPayParams) {
        // The empty map is a fallback: if the text is not JSON, or parsing throws and is only
        // logged, MicaSDK.pay still gets an empty parameter map rather than failing here.
        ArrayMap<MTSPayParamKey, String> payParams = new ArrayMap<>();
        if(StringU.isJson(jsonPayParams)) {
            try {
                payParams = InterfaceImplHelper.GSON.fromJson(jsonPayParams, new TypeToken<ArrayMap<MTSPayParamKey, String>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MicaSDK.getInstance().pay(payParams);
    }

    /**
     * 追踪统计事件：创建角色
     * @param jsonData            事件所需数据
     */
    public static void trackRoleCreate(String jsonData) {
        // Unlike init and pay, the role-tracking methods parse without a null or JSON check before
        // handing the map to track under a fixed event name.
        ArrayMap<String, String> data = InterfaceImplHelper.GSON.fromJson(jsonData, new TypeToken<ArrayMap<String, String>>(){}.getType());
        MicaSDK.getInstance().track("role_create", data);

    }

    /**
     * 追踪统计事件：进入游戏
     * @param jsonData            事件所需数据
     */
    public static void trackRoleEnterGame(String jsonData) {
        ArrayMap<String, String> data = InterfaceImplHelper.GSON.fromJson(jsonData, new TypeToken<ArrayMap<String, String>>(){}.getType());
        MicaSDK.getInstance().track("role_enter_game", data);
    }

    /**
     * 追踪统计事件：升级
     * @param jsonData            事件所需数据
     */
    public static void trackRoleLevelUp(String jsonData) {
        ArrayMap<String, String> data = InterfaceImplHelper.GSON.fromJson(jsonData, new TypeToken<ArrayMap<String, String>>(){}.getType());
        MicaSDK.getInstance().track("role_level_up", data);
    }

    /**
     * 通用埋点事件
     * @param eventId
     * @param jsonData   事件所需数据
     */
    public static void track(String eventId, String jsonData) {
        // Generic form of the role trackers: the caller supplies the event id, and the data is
        // parsed the same way.
        ArrayMap<String, String> data = InterfaceImplHelper.GSON.fromJson(jsonData, new TypeToken<ArrayMap<String, String>>(){}.getType());
        MicaSDK.getInstance().track(eventId, data);
    }


    /**
     * 申请必须权限
     */
    public static void requestPermissionsNecessary() {
        // An empty permission array is passed; the boolean separates the necessary request (true)
        // from the optional one (false).
        String[] needRequestPermissions = new String[0];
        MicaSDK.getInstance().requestPermissions(needRequestPermissions, true);
    }

    /**
     * 申请可选权限
     */
    public static void requestPermissionsOptional() {
        // Same request as above with the flag false, marking these permissions as optional.
        String[] needRequestPermissions = new String[0];
        MicaSDK.getInstance().requestPermissions(needRequestPermissions, false);
    }


    public static void csEnter(Activity activity) {
        CSLib csLib = CSLib.getInstance();
        // Does nothing unless CSLib reports that it is initialised, which here depends on init
        // having found a customer-service base URL.
        if(csLib.isInit()) {
            // The user token is read from MicaSDK each time the chat is opened, so it follows the
            // currently logged-in account.
            csLib.enter(activity, MicaSDK.getInstance().getUserToken(activity));
        }
    }
    /**
     * 检查用户是否有客服未读回复消息
     */
    public static void csQueryUnreadMsg(Activity activity) {
        CSLib csLib = CSLib.getInstance();
        // Same guard as csEnter; the unread result arrives later through the OnCSCallback set up
        // in initCustomService, which sends OnHaveNewMsg to Unity.
        if(csLib.isInit()) {
            csLib.queryUnreadMsg(activity, MicaSDK.getInstance().getUserToken(activity));
        }
    }


    /**
     * 打开 logcat 日志
     */
    public static void openLogcat() {
        InterfaceImpl.getInstance().openLogcat();
    }


    /**
     * App内评分
     * @param activity 游戏运行的activity
     *
     */
    public static void appReview(Activity activity) {
        // Of the three review choices, only the customer-service option does anything here, by
        // routing to csEnter; the review-API and close choices are left empty.
        MicaSDK.getInstance().appReview(new IOnAppReviewChoice() {
            @Override
            public void onChoiceCustomServer() {
                csEnter(activity);
            }

            @Override
            public void onToGoogleReviewApi() {

            }

            @Override
            public void onClose() {

            }
        });
    }


    public static void statsEventPreSet(Activity activity, String statsEventName, String dataJson) {
        // An empty map is used when no data JSON is given, so the stats call always receives a
        // map.
        ArrayMap<String, String> data = new ArrayMap<>();
        if(StringU.isNotNullOrEmpty(dataJson)) {
            data = InterfaceImplHelper.GSON.fromJson(dataJson, new TypeToken<ArrayMap<String, String>>() {}.getType());
        }
        MicaAdSDK.getInstance().statsEventPreSet(activity, statsEventName, data);
    }

    public static void statsEventCustomSet(Activity activity, String keyJson, String valueJson) {
        // The key map and the value map are parsed independently, and each falls back to an empty
        // map when its JSON is null or empty.
        ArrayMap<String, String> key = new ArrayMap<>();
        if(StringU.isNotNullOrEmpty(keyJson)) {
            key = InterfaceImplHelper.GSON.fromJson(keyJson, new TypeToken<ArrayMap<String, String>>() {}.getType());
        }
        ArrayMap<String, String> value = new ArrayMap<>();
        if(StringU.isNotNullOrEmpty(valueJson)) {
            value = InterfaceImplHelper.GSON.fromJson(valueJson, new TypeToken<ArrayMap<String, String>>() {}.getType());
        }
        MicaAdSDK.getInstance().statsEventCustomSet(activity, key, value);
    }




    /**
     * 暂未实现
     */
    public static void realNameAuth() {
    }
    public static void userAgreement() {
    }



    /**
     * The MTSCallback registered in init; it translates SDK event types into Unity messages and
     * handles the exit dialog itself.
     */
    private static final class GameImplMTSCallback implements MTSCallback {

        /**
         * Held as a WeakReference so that this callback does not by itself keep the game activity
         * reachable after it is destroyed.
         */
        private WeakReference<Activity> wrActivity;


        public GameImplMTSCallback(Activity activity) {

            wrActivity = new WeakReference<>(activity);

        }

        @Override
        public void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data) {
            // The whole callback data map is serialised once up front and reused by the cases that
            // forward everything; the resource cases send a single field instead.
            String jsonClientData = InterfaceImplHelper.GSON.toJson(data);
            switch (type) {
                case INIT_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnInit", jsonClientData);
                    break;
                case INIT_FAIL:
                    // Failures send an empty string on the same Unity method as success, so the C#
                    // side must treat an empty payload as failure.
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnInit", "");
                    break;

                case GET_COLLECT_RES_SUCCESS:
                    // Only the COLLECT_RES value is forwarded, not the full JSON map.
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetCollectRes", data.get(MTSCallbackField.COLLECT_RES));
                    break;
                case GET_COLLECT_RES_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetCollectRes", "");
                    break;

                case GET_GAME_RES_URLS_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetGameResUrls", data.get(MTSCallbackField.GAME_RES_URLS));
                    break;
                case GET_GAME_RES_URLS_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetGameResUrls", "");
                    break;
                case LOGIN_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogin", jsonClientData);
                    break;
                case ACCOUNT_INFO_REFRESH:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountInfoRefresh", jsonClientData);
                    break;
                case REGISTER_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnRegister", jsonClientData);
                    break;

                case LOGOUT_SUCCESS:
                    // Logout success and failure both send an empty string, so Unity cannot tell
                    // them apart from this message.
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogout", "");
                    break;
                case LOGOUT_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogout", "");
                    break;
                case ACCOUNT_SWITCH_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountSwitch", jsonClientData);
                    break;
                case GUEST_BIND_PHONE_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGuestBindPhoneSwitch", jsonClientData);
                    break;



                case EXIT_SELF_SHOW_DIALOG:
                    // The dialog is shown only while the activity is still alive; if it has been
                    // collected, the exit request is ignored.
                    if (wrActivity != null && wrActivity.get() != null) {
                        // Title, message and button texts are looked up by resource name through
                        // AndroidU, so those string resources must exist in the app.
                        new CompatThemeDialogHelper(wrActivity.get())
                                .setTitle(wrActivity.get().getString(AndroidU.getResStringId(wrActivity.get(), "mts_notify_text_attention")))
                                .setMessage(wrActivity.get().getString(AndroidU.getResStringId(wrActivity.get(), "mts_exist_game_notice")))
                                .setCancelable(true)
                                .setPositiveButton(wrActivity.get().getString(AndroidU.getResStringId(wrActivity.get(), "mts_make_sure_text")), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        // Confirming closes the dialog and then finishes the
                                        // activity; cancelling only closes the dialog.
                                        wrActivity.get().finish();

                                    }
                                })
                                .setNegativeButton(wrActivity.get().getString(AndroidU.getResStringId(wrActivity.get(), "mts_cancel_text")), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                    }

                                }).show();
                    }
                    break;
                case EXIT_CHANNEL_HAD_DIALOG_OK:
                    // No dialog is built for this event type; the activity is finished straight
                    // away.
                    wrActivity.get().finish();
                    break;

                case ANTI_ADDICTION_OUT:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAntiAddictionOut",  jsonClientData);
                    break;


                case PERMISSION_ALL_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPermissionAllSuccess", jsonClientData);
                    break;
                case PERMISSION_PART_FAIL:
                    String strPermissionNecessary = data.get(MTSCallbackField.PERMISSION_IS_NECESSARY);
                    String strPermissionSuccessArr = data.get(MTSCallbackField.PERMISSION_SUCCESS_ARR);
                    String strPermissionFailedArr = data.get(MTSCallbackField.PERMISSION_FAILED_ARR);
                    // A Unity message is sent only when both permission lists are valid JSON;
                    // otherwise this event sends nothing.
                    if(StringU.isJson(strPermissionSuccessArr) && StringU.isJson(strPermissionFailedArr)) {
                        JsonArray jSucceArr = JsonParser.parseString(strPermissionSuccessArr).getAsJsonArray();
                        JsonArray jFailArr = JsonParser.parseString(strPermissionFailedArr).getAsJsonArray();
                        // The result is rebuilt so the lists are nested as real JSON arrays
                        // instead of quoted strings, keyed by enum names; for example, success
                        // "[\"a\"]" and failed "[\"b\"]" become
                        // {"PERMISSION_IS_NECESSARY":…,"PERMISSION_SUCCESS_ARR":["a"],"PERMISSION_FAILED_ARR":["b"]}.
                        JsonObject jRootObject = new JsonObject();
                        jRootObject.addProperty(MTSCallbackField.PERMISSION_IS_NECESSARY.name(), strPermissionNecessary);
                        jRootObject.add(MTSCallbackField.PERMISSION_SUCCESS_ARR.name(), jSucceArr);
                        jRootObject.add(MTSCallbackField.PERMISSION_FAILED_ARR.name(), jFailArr);
                        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPermissionPartFail", InterfaceImplHelper.GSON.toJson(jRootObject));
                    }
                    break;




                case PAY_SUCCESS:
                    // Payment results reach Unity as a code: "0" for success and "-1" for both
                    // failure and cancellation, so the game cannot tell a cancel from a failure.
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "0");
                    break;

                case PAY_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "-1");
                    break;

                case PAY_CANCEL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "-1");
                    break;

                // Event types with no case here are dropped without any message to Unity.
                default:
                    break;
            }
        }
    }
}
