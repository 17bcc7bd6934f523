// Stand-in for Google Play Billing 4's Purchase: a paid in-app product (only made when a test switched the client to paid).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final String obfuscatedAccountId;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String sku, String purchaseToken, String obfuscatedAccountId) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("productId", sku).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", obfuscatedAccountId).put("purchaseTime", purchaseTime).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
