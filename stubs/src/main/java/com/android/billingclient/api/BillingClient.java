// Stand-in for Google Play Billing 4's BillingClient (the billing service cannot be had here).
// It connects at once, treats any non-empty sku id as an in-app product, and answers every purchase unpaid
// (USER_CANCELED, no purchase). Only test code switches it to paid, through the package-private testPaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Set only by tests (package-private, so no production code can reach it): true = the user pays. */
    static boolean testPaid = false;

    /** Purchases paid and not yet consumed, kept for the whole process like the store account's. */
    private static final List<Purchase> OWNED = new ArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        MAIN.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        MAIN.post(() -> {
            if (!ready) {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                if (sku != null && !sku.isEmpty()) found.add(new SkuDetails(sku, params.getSkuType()));
            }
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
        });
    }

    /** Opens the (imagined) purchase screen; the outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        String sku = params.getSkuDetails().getSku();
        MAIN.post(() -> {
            if (!testPaid) {
                Log.i("BillingStub", "purchase of " + sku + " not paid");
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            List<Purchase> bought = new ArrayList<>();
            synchronized (OWNED) {
                for (Purchase p : OWNED) {
                    if (p.getSkus().contains(sku)) {
                        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                        return;
                    }
                }
                Purchase p = new Purchase(sku, UUID.randomUUID().toString(), params.getObfuscatedAccountId());
                OWNED.add(p);
                bought.add(p);
            }
            Log.i("BillingStub", "purchase paid: " + bought.get(0));
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        MAIN.post(() -> {
            List<Purchase> list = new ArrayList<>();
            if (ready) {
                synchronized (OWNED) {
                    list.addAll(OWNED);
                }
            }
            listener.onQueryPurchasesResponse(new BillingResult(ready ? BillingResponseCode.OK
                    : BillingResponseCode.SERVICE_DISCONNECTED), list);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        MAIN.post(() -> {
            boolean removed = false;
            synchronized (OWNED) {
                for (int i = 0; i < OWNED.size() && !removed; i++) {
                    if (OWNED.get(i).getPurchaseToken().equals(token)) {
                        OWNED.remove(i);
                        removed = true;
                    }
                }
            }
            listener.onConsumeResponse(new BillingResult(removed ? BillingResponseCode.OK
                    : BillingResponseCode.ITEM_NOT_OWNED), token);
        });
    }
}
