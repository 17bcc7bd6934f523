package com.velvibex.overseas.micasdk.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import com.android.billingclient.api.Purchase;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.pay.GooglePlayBillingHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Google Play payment: the game's pay call starts a purchase for the logged-in user; each purchase
 * Play hands in goes to the pay server, and is consumed once the server has made its order.
 */
public class PayHelper {

    private static class SingleHolder {
        private static final PayHelper INSTANCE = new PayHelper();
    }

    public static PayHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private PayHelper() {
    }

    private Context appContext;
    /**
     * Tokens of the purchases now with the pay server (all touched on the main thread): Play hands a
     * purchase in again at create, resume and login, and a second order request would be refused.
     */
    private final Set<String> tokensInHand = new HashSet<>();

    private final GooglePlayBillingHelper.OnGooglePayListener onGooglePayListener = new GooglePlayBillingHelper.OnGooglePayListener() {
        @Override
        public void onNeedUpdatePurchaseAndCreateOrder(Purchase purchase) {
            createOrderThenConsume(purchase);
        }

        @Override
        public void onConsumed(Purchase purchase, String platOrderId) {
            tokensInHand.remove(purchase.getPurchaseToken());
            callback(MTSCallBackEventType.PAY_SUCCESS, platOrderId);
        }

        @Override
        public void onSuccess() {
            // Play took the payment; the game hears of it once the order is made and consumed.
            LogU.d("google pay success, waiting for the order");
        }

        @Override
        public void onFailed() {
            callback(MTSCallBackEventType.PAY_FAIL, null);
        }

        @Override
        public void onCancel() {
            callback(MTSCallBackEventType.PAY_CANCEL, null);
        }
    };

    public void initPay(Activity activity) {
        appContext = activity.getApplicationContext();
        GooglePlayBillingHelper.getInstance().initGooglePlayBilling(activity.getApplicationContext(), onGooglePayListener);
    }

    public void onActivityCreate() {
        GooglePlayBillingHelper.getInstance().onActivityCreate();
    }

    public void onActivityResume() {
        GooglePlayBillingHelper.getInstance().onActivityResume();
    }

    public void onActivityDestroy() {
        GooglePlayBillingHelper.getInstance().onActivityDestroy();
    }

    public void onUserLogin() {
        GooglePlayBillingHelper.getInstance().onUserLogin();
    }

    /**
     * Pays only for a logged-in user and a given product; otherwise the game hears PAY_FAIL.
     */
    public void startPay(Activity activity, ArrayMap<MTSPayParamKey, String> payParams) {
        User user = UserHelper.getInstance().getUser(activity);
        String productId = payParams == null ? null : payParams.get(MTSPayParamKey.PRODUCT_ID);
        if (!UserHelper.getInstance().isOnLoginState() || user == null || StringU.isNullOrEmpty(productId)) {
            LogU.e("pay cant start, user logged in = " + (user != null) + " ; productId = " + productId);
            callback(MTSCallBackEventType.PAY_FAIL, null);
            return;
        }
        GooglePlayBillingHelper.getInstance().startPay(activity, productId, user.getOpenId());
    }

    /**
     * The pay server makes the order for the purchase; only then is it consumed. A purchase the
     * server refuses stays unconsumed and is handed in again at the next create/resume/login.
     */
    private void createOrderThenConsume(Purchase purchase) {
        String token = purchase.getPurchaseToken();
        if (!tokensInHand.add(token)) {
            return;
        }
        ApiClientPay.getInstance().createOrder(appContext, purchase.getSkus().get(0), token)
                .subscribe(res -> {
                    if (res.isSuccess()) {
                        GooglePlayBillingHelper.getInstance().consumePurchase(purchase, res.getData().get("plat_order_id").getAsString());
                        return;
                    }
                    LogU.e("pay server refused the purchase, code = " + res.getCode() + " ; msg = " + res.getMsg());
                    tokensInHand.remove(token);
                    callback(MTSCallBackEventType.PAY_FAIL, null);
                }, e -> {
                    LogU.e("order request error, e = " + e.getMessage());
                    tokensInHand.remove(token);
                    callback(MTSCallBackEventType.PAY_FAIL, null);
                });
    }

    private void callback(MTSCallBackEventType type, String platOrderId) {
        InterfaceImpl.getInstance().getSdkCallback().onBack(type,
                type == MTSCallBackEventType.PAY_SUCCESS ? CallbackDataCreateU.payOrderIdData(platOrderId) : CallbackDataCreateU.emptyData());
    }
}
