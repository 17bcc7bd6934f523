/*
 * Wraps the Google Play Billing client in a process-wide singleton that sells one-time (INAPP)
 * products and reports each outcome to a single OnGooglePayListener. initGooglePlayBilling stores
 * the context and listener, builds the client and starts a connection. startPay looks up the
 * product's SkuDetails, then launches the purchase sheet. Results come back through the client's
 * PurchasesUpdatedListener, which hands each purchase to the listener so the caller can create a
 * server order. After the server verifies it, the caller calls consumePurchase, which ends in
 * onConsumed. Every billing callback is reposted to the main thread. The lifecycle and login hooks
 * re-query owned purchases so unconsumed ones are reported again.
 */
package com.velvibex.overseas.micasdk.third.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velvibex.baselib.utils.LogU;

import java.util.ArrayList;
import java.util.List;

/**
 * GooglePlay 支付的初始化 ,原生对接方式
 */
public class GooglePlayBillingHelper {

    /**
     * Created lazily by initBillingClient, and only once both appContext and onGooglePayListener
     * are set. onActivityDestroy sets it back to null, and the next call that goes through
     * isBillingClientNoNull builds a fresh one.
     */
    private BillingClient billingClient;
    private Context appContext;
    private OnGooglePayListener onGooglePayListener;

    /**
     * Every billing callback in this class is reposted through this handler, so listener methods
     * and field reads run on the main thread. Delayed reconnects and purchase queries are
     * scheduled on it too.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, on the first
     * getInstance call, and JVM class initialization makes that happen exactly once.
     */
    private static class SingleHolder {
        private final static GooglePlayBillingHelper INSTANCE = new GooglePlayBillingHelper();
    }

    public static GooglePlayBillingHelper getInstance() {
        return GooglePlayBillingHelper.SingleHolder.INSTANCE;
    }

    private GooglePlayBillingHelper() {

    }


    /**
     * 初始化 BillingClient 并连接 Google Play
     */
    public void initGooglePlayBilling( Context appContext, OnGooglePayListener onGooglePayListener) {
        // Must run before the other public methods. If either value is null, initBillingClient
        // only logs and the client stays null, so payment calls then report onFailed.
        this.appContext = appContext;
        this.onGooglePayListener = onGooglePayListener;
        initBillingClient();
        // The result of this first connection is ignored. Later calls that need a ready client
        // reconnect on their own through isBillingClientNoNullAndConnectReady.
        billingConnectToGooglePlay(new OnBillingConnectedListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    private void initBillingClient() {
        // Once built, the client is kept. Calling init again with a new listener does not rebuild
        // it, but the callback below reads the field each time, so the newest listener is used.
        if (null == billingClient) {
            if (null != appContext && null != onGooglePayListener) {
                billingClient = BillingClient.newBuilder(appContext)
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogU.d("billingResult.getResponseCode() = " + billingResult.getResponseCode());
                                        // Routing: OK with a non-null list sends each purchase to
                                        // handlePurchase. USER_CANCELED calls onCancel. Every
                                        // other case, including OK with a null list, calls
                                        // onFailed.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                && purchases != null) {
                                            for (Purchase purchase : purchases) {
                                                LogU.d("purchase = " + purchase.toString());
                                                handlePurchase(purchase);
                                            }
                                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                            if (null != onGooglePayListener) {
                                                onGooglePayListener.onCancel();
                                            }
                                        } else {
                                            if (null != onGooglePayListener) {
                                                onGooglePayListener.onFailed();
                                            }

                                            // 已拥有该商品：查询历史订单，重新上报验证并消耗
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                                LogU.d("已拥有该商品，则应调用检查历史有效订单接口, 将其上报验证并销单");
                                                // The owned purchase is fed back through
                                                // handlePurchase after the query's 1500 ms delay, so
                                                // the listener sees it as if it had just been bought
                                                // and can verify and consume it.
                                                queryPurchasesAndHandleIt();
                                            }
                                        }
                                    }
                                });
                            }
                        })
                        .enablePendingPurchases()
                        .build();
            } else {
                LogU.e( "appContext ==null || onGooglePlayBillingResultListener == null");
            }
        }
    }

    // 交给监听者上报购买信息并创建订单
    private void handlePurchase(Purchase purchase) {
        // Order matters to the caller: the purchase is first handed over for server order
        // creation, then onSuccess fires. Purchases found by queryPurchasesAndHandleIt also
        // trigger onSuccess.
        if(onGooglePayListener != null) {
            onGooglePayListener.onNeedUpdatePurchaseAndCreateOrder(purchase);
            onGooglePayListener.onSuccess();
        }
    }

    // 服务器验证通过后调用，在客户端消耗该购买
    public void consumePurchase(Purchase purchase, String platOrderId) {
        LogU.d("验证成功，客户端销单......");
        // Only the purchase token identifies what is consumed. The purchase and platOrderId are
        // captured by the callback solely so they can be passed back in onConsumed.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, @NonNull String purchaseToken) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result other than OK calls no listener method, so the caller hears
                        // nothing for a failed consume.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogU.d("验证成功，客户端销单");
                            if (null != onGooglePayListener) {
                                onGooglePayListener.onConsumed(purchase, platOrderId);
                            }
                        }
                    }
                });
            }
        };
        // Consuming needs only a non-null client, not a ready one. This check may also build the
        // client if it was null.
        if(isBillingClientNoNull()) {
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Has a side effect: it first tries to build the client lazily, so it returns false only while
     * appContext or the listener is missing.
     */
    private boolean isBillingClientNoNull() {
        initBillingClient();
        return null != billingClient;
    }

    private boolean isBillingClientNoNullAndConnectReady() {
        if(!isBillingClientNoNull()) {
            LogU.d( "isBillingClientNoNullAndConnectReady() = false");
            return false;
        }
        // The reconnect runs asynchronously and the isReady read below does not wait for it. A
        // call made while disconnected therefore returns false even if the reconnect later
        // succeeds, and the caller must try again.
        if(!billingClient.isReady()) {
            // 未就绪时尝试重连一次
            billingConnectToGooglePlay(new OnBillingConnectedListener() {
                @Override
                public void onSuccess() {
                    LogU.d( "isBillingClientNoNullAndConnectReady() -- billingConnectToGooglePlay onSuccess");
                }

                @Override
                public void onFailed() {
                    LogU.d( "isBillingClientNoNullAndConnectReady() -- billingConnectToGooglePlay onFailed");
                }
            });
        }
        LogU.d( "isBillingClientNoNullAndConnectReady() = " + billingClient.isReady());
        return billingClient.isReady();
    }

    /**
     * Expected sequence per purchase: onNeedUpdatePurchaseAndCreateOrder, then onSuccess. After
     * server verification the caller calls consumePurchase, which leads to onConsumed. onFailed
     * and onCancel end a purchase attempt without a purchase.
     */
    public interface OnGooglePayListener {
        // 需要更新购买信息，然后请求服务器创建支付订单
        void onNeedUpdatePurchaseAndCreateOrder(Purchase purchase);
        // 销单完成
        void onConsumed(Purchase purchase, String platOrderId);
        // 支付完成
        void onSuccess();
        // 支付失败
        void onFailed();

        void onCancel();
    }

    /**
     * Returns at once. The outcome arrives later through the listener: onFailed, onCancel, or the
     * purchase callbacks.
     */
    public void startPay(Activity activity, String productId, String platUserId) {
        getSkuDetailsThenStartGooglePay(activity, productId, platUserId);
    }

    private void getSkuDetailsThenStartGooglePay(Activity activity, String productId, String platUserId) {
        if(!isBillingClientNoNullAndConnectReady()) {
            LogU.e( "isBillingClientNoNullAndConnectReady == false");
            if(null != onGooglePayListener) {
                onGooglePayListener.onFailed();
            }
            return;
        }


        // A one-element INAPP query for productId. Only the first returned SkuDetails is used.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogU.d("onSkuDetailsResponse");
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && skuDetailsList != null) {
                                    // An OK response with an empty list returns without calling
                                    // any listener method, so an unknown product id ends silently.
                                    if(skuDetailsList.size() > 0) {
                                        SkuDetails skuDetails = skuDetailsList.get(0);
                                        payByBilling(activity, skuDetails, platUserId);
                                    }
                                    return;
                                }
                                LogU.d( "Cant find sku by productId ");
                                if (null != onGooglePayListener) {
                                    onGooglePayListener.onFailed();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Pass-through query for callers. Not being ready is only logged and the query is still
     * issued. The caller's listener is invoked directly by the billing library, not reposted to
     * mainHandler.
     */
    public void querySkuDetailsAsync(List<String> skuList, SkuDetailsResponseListener skuDetailsResponseListener) {
        if(!isBillingClientNoNullAndConnectReady()) {
            LogU.e( "isBillingClientNoNullAndConnectReady == false");
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    public void payByBilling(Activity activity, SkuDetails skuDetails, String platUserId) {
        // The whole launch is posted to mainHandler, so it runs on the main thread even when
        // called from another thread. When reached from getSkuDetailsThenStartGooglePay it runs
        // one message later.
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        LogU.d("payByBilling, skuDetails = " + skuDetails.toString());
                        if(!isBillingClientNoNullAndConnectReady()) {
                            LogU.d( "payByBilling, isBillingClientNoNullAndConnectReady() = false");
                            if(null != onGooglePayListener) {
                                onGooglePayListener.onFailed();
                            }
                            return;
                        }

                        // 以平台用户 id 作为 obfuscatedAccountId
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(platUserId)
                                .setSkuDetails(skuDetails)
                                .build();
                        LogU.d( "billingClient.launchBillingFlow");
                        // This code is only the immediate launch result. OK means the sheet was
                        // shown, and the final purchase result arrives later in the
                        // PurchasesUpdatedListener. Any other code reports onFailed right away.
                        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                        if(responseCode != BillingClient.BillingResponseCode.OK) {
                            LogU.d( "payByBilling, responseCode = " + responseCode);
                            if(null != onGooglePayListener) {
                                onGooglePayListener.onFailed();
                            }
                        }
                    }
                });
    }


    /**
     * Internal callback for a connection attempt. Both methods are invoked on the main thread, or
     * synchronously when the client is missing or already ready.
     */
    private interface OnBillingConnectedListener {
        void onSuccess();
        void onFailed();
    }
    private void billingConnectToGooglePlay(final OnBillingConnectedListener onBillingConnectedListener) {
        if (!isBillingClientNoNull()) {
            if (null != onBillingConnectedListener) {
                onBillingConnectedListener.onFailed();
            }
            return;
        }

        // An already ready client reports onSuccess synchronously without starting a new
        // connection.
        if(billingClient.isReady()) {
            if (null != onBillingConnectedListener) {
                onBillingConnectedListener.onSuccess();
            }
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The setup result is reposted so the listener runs on the main thread. Any code
                // other than OK counts as failure.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogU.d( "onBillingSetup -- Finished, billingResult.getResponseCode() = " + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (null != onBillingConnectedListener) {
                                onBillingConnectedListener.onSuccess();
                            }
                        } else {
                            if (null != onBillingConnectedListener) {
                                onBillingConnectedListener.onFailed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogU.e( "onBillingService -- Disconnected");
                // 1.5 秒后重连
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != onBillingConnectedListener) {
                            billingConnectToGooglePlay(onBillingConnectedListener);
                        }
                    }
                }, 1500L);

                if (null != onBillingConnectedListener) {
                    onBillingConnectedListener.onFailed();
                }
            }
        });
    }

    // Activity 生命周期 和 GooglePlayBilling 关联
    public void onActivityCreate() {
        // All three hooks here and onUserLogin re-query owned purchases, so a purchase that was
        // bought but not consumed is reported to the listener again.
        queryPurchasesAndHandleIt();
    }

    public void onActivityResume() {
        queryPurchasesAndHandleIt();
    }

    public void onActivityDestroy() {
        // The connection is ended only if it is ready, but the field is cleared either way. The
        // next use builds a new client, which is disconnected until a reconnect succeeds.
        if (null != billingClient) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
        }
        billingClient = null;
    }

    // 用户登录时应当调用此函数
    public void onUserLogin() {
        queryPurchasesAndHandleIt();
    }

    // 延迟 1.5 秒查询已购买的商品，并逐个交给 handlePurchase 处理
    public void queryPurchasesAndHandleIt() {
        LogU.d("queryPurchasesAndHandleIt -- pre");

        // Runs 1500 ms later on the main thread. If the client is not ready then, the check starts
        // a reconnect and this query is skipped, and nothing reschedules it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isBillingClientNoNullAndConnectReady()) {
                    return;
                }
                LogU.d( "queryPurchasesAndHandleIt -- start");
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every owned INAPP purchase goes through handlePurchase
                                        // again, including ones already reported. For example,
                                        // onActivityCreate followed by onActivityResume can
                                        // deliver the same purchase twice, so the listener should
                                        // tolerate repeats.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                && purchasesList != null) {
                                            LogU.d("BillingClient.BillingResponseCode.OK && purchasesList != null");
                                            for (Purchase purchase : purchasesList) {
                                                LogU.d("调用 handlePurchase(purchase)");
                                                handlePurchase(purchase);
                                            }
                                        }
                                    }
                                });
                            }
                        });

            }
        }, 1500L);

    }

}
