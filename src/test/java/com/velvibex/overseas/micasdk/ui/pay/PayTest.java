/*
 * Calls pay as the game does through MTSDKHelper and reads the OnPayFinish answer, "0" for a
 * purchase that went through and "-1" for one that failed. It then counts the backend store's
 * orders for the user and product. setPaid flips a static testPaid flag on BillingClient by
 * reflection. tearDown clears that flag after each test, so a paid test does not change the next
 * one. Each test inits, logs in a freshly created account and only then pays.
 */
package com.velvibex.overseas.micasdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.velvibex.backend.Store;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.testsupport.GameHost;
import com.velvibex.testsupport.GameHostTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * pay(json) as the game calls it, in the example host against the backend stand-in; the billing
 * stand-in answers unpaid unless a test switches it to paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class PayTest extends GameHostTestBase {

    @After
    public void tearDown() throws Exception {
        setPaid(false);
    }

    /**
     * getDeclaredField finds the field whatever its access, and setAccessible lets it be written.
     * The null receiver works only because the field is static.
     */
    private static void setPaid(boolean paid) throws ReflectiveOperationException {
        Field field = BillingClient.class.getDeclaredField("testPaid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private void init() {
        assertFalse(GameHost.init(GameActivity.initParams()).isEmpty());
    }

    /**
     * A new account logged in through the email login page. Waits out the purchase checks init
     * and login arrange. Its user id.
     */
    private long logIn() {
        String email = GameHost.newAccount("secret12");
        GameHost.logIn(email, "secret12");
        GameHost.idle(2000);
        // The user id comes from the backend's record for the email just created, so order counts
        // can be matched to this account.
        return backend.store().accountByEmail(email).userId;
    }

    private String pay(String json) {
        GameHost.allowNextCall();
        MTSDKHelper.pay(json);
        return GameHost.awaitUnity("OnPayFinish");
    }

    private long orders(long userId, String productId) {
        // The store is locked while its orders are streamed, so the count is taken from one view
        // against any other code that locks the same store.
        synchronized (backend.store()) {
            return backend.store().orders.values().stream().filter(o -> o.userId == userId && o.productId.equals(productId)).count();
        }
    }

    @Test
    public void unpaidPurchaseEndsInMinusOneWithoutOrder() {
        init();
        long userId = logIn();
        // With billing left unpaid, pay answers "-1" and the backend records no order.
        assertEquals("-1", pay("{\"PRODUCT_ID\":\"gem_60\"}"));
        assertEquals(0, orders(userId, "gem_60"));
    }

    @Test
    public void payBeforeLoginOrWithoutProductFailsAndBuysNothing_beforeInitOnlyRetriesInit() throws Exception {
        setPaid(true);
        init();
        // Even with billing paid, paying before any login answers "-1".
        assertEquals("-1", pay("{\"PRODUCT_ID\":\"gem_60\"}"));
        long userId = logIn();
        // A request with no PRODUCT_ID answers "-1", and neither failure leaves an order.
        assertEquals("-1", pay("{}"));
        assertEquals(0, orders(userId, "gem_60"));

        // The game starts again and pays before its init: the SDK inits (with the last params) instead.
        GameHost.destroy();
        // game is replaced with the new host so later helpers act on the restarted game.
        game = GameHost.start();
        GameHost.allowNextCall();
        MTSDKHelper.pay("{\"PRODUCT_ID\":\"gem_60\"}");
        assertFalse(GameHost.awaitUnity("OnInit").isEmpty());
        // No OnPayFinish arrives within 1500 ms and no order is added, so this pay call only leads
        // to OnInit.
        assertFalse(GameHost.unityArrives("OnPayFinish", 1500));
        assertEquals(0, orders(userId, "gem_60"));
    }

    @Test
    public void paidPurchaseIsOrderedAndConsumed_soItCanBeBoughtAgain() throws Exception {
        setPaid(true);
        init();
        long userId = logIn();
        assertEquals("0", pay("{\"PRODUCT_ID\":\"gem_60\"}"));
        assertEquals(1, orders(userId, "gem_60"));
        // Not consumed, the stand-in would answer "already owned".
        assertEquals("0", pay("{\"PRODUCT_ID\":\"gem_60\"}"));
        assertEquals(2, orders(userId, "gem_60"));
    }

    @Test
    public void refusedPurchaseIsKeptAndHandedInAgainOnResume() throws Exception {
        setPaid(true);
        init();
        long userId = logIn();
        // gem_new is not in the store's products, so the backend refuses it: the answer is "-1"
        // and no order is recorded.
        assertEquals("-1", pay("{\"PRODUCT_ID\":\"gem_new\"}"));
        assertEquals(0, orders(userId, "gem_new"));

        Store store = backend.store();
        // Once the product is known, pausing and resuming hands the kept purchase in again, giving
        // "0" and one order. The finally block removes the product so the store's product list is
        // the same for other tests.
        store.products.add("gem_new");
        try {
            GameHost.pauseAndResume();
            assertEquals("0", GameHost.awaitUnity("OnPayFinish"));
            assertEquals(1, orders(userId, "gem_new"));
        } finally {
            store.products.remove("gem_new");
        }
    }
}
