// Part of the backend stand-in (see BackendServer): the pay server's requests. The order of a Play purchase is made
// for the account of the "token" header; the purchase token is checked: an unknown product or a token already used
// is refused.
package com.velvibex.backend;

import com.velvibex.backend.Store.Account;

import java.util.Collections;

import static com.velvibex.backend.BackendServer.fail;
import static com.velvibex.backend.BackendServer.ok;

final class PayApi {
    static final int UNKNOWN_PRODUCT = 10031, PURCHASE_TOKEN_USED = 10032;

    private PayApi() {
    }

    static void register(BackendServer s) {
        Store store = s.store();
        s.route("pay/order/create", req -> {
            Account a = store.accountByToken(req.header("token"));
            if (a == null)
                return fail(AccountApi.TOKEN_INVALID, "Login expired, please log in again");
            String productId = req.param("product_id");
            if (!store.products.contains(productId))
                return fail(UNKNOWN_PRODUCT, "Unknown product: " + productId);
            if (req.param("purchase_token").isEmpty())
                return fail(AccountApi.PARAM_ERROR, "purchase_token is required");
            Store.Order order = store.newOrder(a, productId, req.param("purchase_token"));
            if (order == null)
                return fail(PURCHASE_TOKEN_USED, "The purchase was already used");
            return ok(Collections.singletonMap("plat_order_id", order.orderId));
        });
    }
}
