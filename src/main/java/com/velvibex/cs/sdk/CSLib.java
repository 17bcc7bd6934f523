package com.velvibex.cs.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.custom.notify.LoadingDialog;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.repository.sharedpf.CSConfigsHelper;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.ui.issues.IssuesSubmitAct;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;

/**
 * Customer service entry: a player submits a problem with pictures, waits for staff to take it,
 * then chats with them.
 */
public class CSLib {
    public static final Gson GSON = new Gson();

    private boolean isInit = false;
    private String apiCSBaseUrl;
    private int gameChannelId;
    private String gameName;
    private OnCSCallback onCSCallback;

    private static class Singleton {
        private static final CSLib INSTANCE = new CSLib();
    }

    public static CSLib getInstance() {
        return Singleton.INSTANCE;
    }

    private CSLib() {
    }

    /**
     * The account and oss URLs are not needed: the player comes with a token, and pictures go to
     * the target the CS server hands out.
     */
    public void init(String csBaseUrl, String accountBaseUrl, String csOssUrl, int gameChannelId,
                     String gameName, OnCSCallback onCSCallback) {
        if (StringU.isNullOrEmpty(csBaseUrl)) {
            LogU.e("CSLib init fail, csBaseUrl is empty");
            return;
        }
        this.apiCSBaseUrl = csBaseUrl.endsWith("/") ? csBaseUrl : csBaseUrl + "/";
        this.gameChannelId = gameChannelId;
        this.gameName = gameName;
        this.onCSCallback = onCSCallback;
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Null or empty keeps the saved or system language.
     */
    public void setLanguageType(Context context, String languageType) {
        CSConfigsHelper.getInstance().setLanguageCode(context, languageType);
    }

    /**
     * Opens the submit page, or, when a problem of this device is still open, the page its state
     * asks for: the waiting panel while staff have not taken it (or to tell it was rejected), the
     * chat once they have.
     */
    public void enter(final Activity activity, String userToken) {
        if (!saveUser(activity, userToken)) {
            return;
        }
        long problemId = SharedPfCS.getInstance().getProblemId(activity);
        if (problemId == 0) {
            IssuesSubmitAct.startShow(activity);
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        ApiClientCS.getInstance().getProblemInfo(activity, problemId, new ApiClientCS.OnResult() {
            @Override
            public void onSuccess(JsonElement data) {
                loadingDialog.dismiss();
                if (ActivityU.isActivityValid(activity)) {
                    openProblem(activity, GSON.fromJson(data, ProblemInfo.class));
                }
            }

            @Override
            public void onFail(String msg) {
                loadingDialog.dismiss();
                // The server does not know the stored problem for this player, so a new one can be
                // submitted.
                SharedPfCS.getInstance().clearProblemId(activity);
                if (ActivityU.isActivityValid(activity)) {
                    IssuesSubmitAct.startShow(activity);
                }
            }

            @Override
            public void onNetConnectFail(String msg) {
                loadingDialog.dismiss();
                if (ActivityU.isActivityValid(activity)) {
                    new MsgDialog(activity).show(msg);
                }
            }
        });
    }

    private void openProblem(Activity activity, ProblemInfo problemInfo) {
        // Closed and rated: the next visit starts a new problem.
        if (problemInfo.getStatus() == 3 && problemInfo.getScore() != 0) {
            SharedPfCS.getInstance().clearProblemId(activity);
            IssuesSubmitAct.startShow(activity);
            return;
        }
        Class<?> page = problemInfo.getStatus() == 0 || problemInfo.getStatus() == 2
                ? IssuesSubmitAct.class : StaffServiceAct.class;
        activity.startActivity(new Intent(activity, page).putExtra("problem_info", problemInfo));
    }

    /**
     * 检查用户是否有客服未读回复消息. Any failure answers false.
     */
    public void queryUnreadMsg(Activity activity, String userToken) {
        if (!saveUser(activity, userToken)) {
            notifyHaveNewMsg(false);
            return;
        }
        ApiClientCS.getInstance().getUnreadCount(activity, new ApiClientCS.OnResult() {
            @Override
            public void onSuccess(JsonElement data) {
                notifyHaveNewMsg(data != null && data.isJsonObject()
                        && data.getAsJsonObject().get("count").getAsInt() > 0);
            }

            @Override
            public void onFail(String msg) {
                notifyHaveNewMsg(false);
            }
        });
    }

    private void notifyHaveNewMsg(boolean isHaveNewMsg) {
        if (onCSCallback != null) {
            onCSCallback.onHaveNewMsg(isHaveNewMsg);
        }
    }

    /**
     * Keeps the player's token and uid and the channel for the requests. False without a token.
     */
    private boolean saveUser(Context context, String userToken) {
        if (StringU.isNullOrEmpty(userToken)) {
            LogU.e("CSLib needs a logged-in user, token is empty");
            return false;
        }
        SharedPfCS.getInstance().setUsersParams(context, readUId(userToken), userToken);
        SharedPfCS.getInstance().setGameChanelId(context, gameChannelId);
        return true;
    }

    /**
     * The first dot-separated part of the token is Base64 JSON; its "uid" is the player's id, 0
     * when absent.
     */
    private static long readUId(String token) {
        String[] tokenArr = token.split("\\.");
        if (tokenArr.length < 2) {
            return 0L;
        }
        try {
            JsonObject info = JsonParser.parseString(new String(Base64.decode(tokenArr[0], Base64.DEFAULT))).getAsJsonObject();
            return info.has("uid") ? info.get("uid").getAsLong() : 0L;
        } catch (Exception e) {
            LogU.e("CSLib read uid from token fail: " + e.getMessage());
            return 0L;
        }
    }

    public String getGameName() {
        return gameName;
    }

    public long getGameUId(Context context) {
        return SharedPfCS.getInstance().getUId(context);
    }

    public int getGameChannelId(Context context) {
        return SharedPfCS.getInstance().getGameChanelId(context);
    }

    public String getAccessToken(Context context) {
        return SharedPfCS.getInstance().getAccessToken(context);
    }

    /**
     * Ends with "/".
     */
    public String getApiCSBaseUrl() {
        return apiCSBaseUrl;
    }
}
