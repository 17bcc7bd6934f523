/*
 * Runs a loop between a mail reply and the picture check. CheckAndIfNeedImgVerify reads the reply.
 * When a check is needed it opens the page in a dialog and hands the request's type, fragment,
 * params and callback to a VerifyPageBridge. When the page answers, the bridge resends the request
 * and passes the new reply back into CheckAndIfNeedImgVerify, which may ask for the check again.
 * The singleton keeps no state between rounds; each round's state lives in its own bridge, and the
 * bridge's dialog is set before the page loads.
 */
package com.velvibex.overseas.micasdk.ui.imgverify;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import java.util.Map;

/**
 * Decides from a mail request's answer whether the server wants the picture check first. An
 * answer whose data holds "need_img_verify": true was not sent: the check page (config
 * graphic_verify_html_url) opens in a dialog, and the number the page hands to
 * MtsImgVerify.onVerified(int) goes with the same request again. Any other answer is a sent mail.
 */
public class ImgVerifyHelper {

    /**
     * Keys of the params map; the bridge reads EMAIL when it resends the request.
     */
    public enum ParamsKey {
        EMAIL
    }

    /**
     * Carried through each round unchanged; the bridge does not branch on it.
     */
    public enum ImgVerifyType {
        SEND_DELETE_VERIFY_MAIL
    }

    /**
     * Each CheckAndIfNeedImgVerify call ends in exactly one of onSendSuccess, onFail or
     * onNeedAndHadShowImgVerifyDialog; after the last, the dialog later brings onCancel or a
     * further round.
     */
    public interface OnSendEmailStateCallback {
        void onSendSuccess();

        void onFail(String errorMsg);

        void onCancel();

        void onNeedAndHadShowImgVerifyDialog();
    }

    private static final String KEY_NEED_IMG_VERIFY = "need_img_verify";

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class SingleHolder {
        private static final ImgVerifyHelper INSTANCE = new ImgVerifyHelper();
    }

    public static ImgVerifyHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ImgVerifyHelper() {
    }

    public void CheckAndIfNeedImgVerify(ImgVerifyType type, Fragment fragment, Map<ParamsKey, String> params,
                                        Response<JsonObject> resp, OnSendEmailStateCallback callback) {
        // Every missing piece (null reply, null data, absent key) counts as a sent mail, as does a
        // non-primitive value or one that reads false; e.g. data {"need_img_verify": false} calls
        // onSendSuccess at once.
        JsonObject data = resp == null ? null : resp.getData();
        JsonElement need = data == null ? null : data.get(KEY_NEED_IMG_VERIFY);
        if (need == null || !need.isJsonPrimitive() || !need.getAsBoolean()) {
            callback.onSendSuccess();
            return;
        }
        String url = ConfigsHelper.getInstance().getGraphicVerifyHtmlUrl();
        BaseActivity activity = fragment == null ? null : (BaseActivity) fragment.getActivity();
        // The dialog needs a live activity, and the page URL must be http or https; otherwise the
        // send fails with no message.
        if (!ActivityU.isActivityValid(activity) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            callback.onFail(null);
            return;
        }
        // The dialog is already up when the caller hears onNeedAndHadShowImgVerifyDialog.
        showImgVerifyDialog(activity, url, new VerifyPageBridge(type, fragment, params, callback));
        callback.onNeedAndHadShowImgVerifyDialog();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void showImgVerifyDialog(BaseActivity activity, String url, VerifyPageBridge bridge) {
        Dialog dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Set before the page loads so onVerified can always find the dialog it must close.
        bridge.dialog = dialog;
        // The page reaches onVerified through the name MtsImgVerify.
        webView.addJavascriptInterface(bridge, "MtsImgVerify");
        webView.loadUrl(url);
        dialog.setContentView(webView);
        // Only a real cancel (back key or outside touch) reports onCancel; the dismiss in
        // onVerified does not fire this listener.
        dialog.setOnCancelListener(d -> bridge.callback.onCancel());
        dialog.show();
    }

    /**
     * Called by the check page; sends the request again with the page's answer.
     */
    public static final class VerifyPageBridge {
        private final ImgVerifyType type;
        private final Fragment fragment;
        private final Map<ParamsKey, String> params;
        private final OnSendEmailStateCallback callback;
        /**
         * Set by showImgVerifyDialog; null until then.
         */
        private Dialog dialog;

        private VerifyPageBridge(ImgVerifyType type, Fragment fragment, Map<ParamsKey, String> params, OnSendEmailStateCallback callback) {
            this.type = type;
            this.fragment = fragment;
            this.params = params;
            this.callback = callback;
        }

        @JavascriptInterface
        public void onVerified(int answer) {
            // Page calls arrive on a WebView thread, so the dialog and the request are handled on
            // the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // A second answer, or one after the user cancelled, finds the dialog gone and is
                // dropped, so each dialog resends at most once.
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
                // SEND_DELETE_VERIFY_MAIL is the only type: its request is the deletion mail.
                ApiClientOther.getInstance().sendDeleteVerifyMail(fragment, params.get(ParamsKey.EMAIL), answer)
                        .subscribe(new ObserverImpl<Response<JsonObject>>((BaseActivity) fragment.getActivity(), true, false, false) {
                            @Override
                            protected void onResSuccess(Response<JsonObject> res) {
                                // The resent reply goes through the same check, so the server can
                                // ask for another picture and open a new dialog.
                                getInstance().CheckAndIfNeedImgVerify(type, fragment, params, res, callback);
                            }

                            @Override
                            protected void onResFail(Response<JsonObject> res) {
                                // A refused resend reports the server's message; a request error
                                // reports none.
                                callback.onFail(res.getMsg());
                            }

                            @Override
                            protected void onReqError(Throwable e) {
                                callback.onFail(null);
                            }
                        });
            });
        }
    }
}
