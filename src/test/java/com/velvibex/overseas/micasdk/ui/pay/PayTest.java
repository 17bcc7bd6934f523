package com.velvibex.overseas.micasdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.backend.BackendServer;
import com.velvibex.backend.Store;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.testsupport.GameHost;

import org.junit.After;
import org.junit.Before;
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
public class PayTest {
    private BackendServer backend;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        backend = GameHost.backend();
        game = GameHost.start();
    }

    @After
    public void tearDown() throws Exception {
        setPaid(false);
        GameHost.destroy();
    }

    private static void setPaid(boolean paid) throws ReflectiveOperationException {
        Field field = BillingClient.class.getDeclaredField("testPaid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private void init() {
        MTSDKHelper.init(game, GameActivity.initParams().toString());
        GameHost.agreeConsent(game);
        assertFalse(GameHost.awaitUnity("OnInit").isEmpty());
    }

    /**
     * A new account logged in as the email login page does it: its request, then the SDK's own
     * saving and LOGIN_SUCCESS. Waits out the purchase checks init and login arrange. Its user id.
     */
    private long logIn() {
        String email = "payer" + System.nanoTime() + "@example.com";
        Store.Account account = backend.store().newAccount(email);
        account.email = email;
        account.md5Pw = MD5U.encrypt("secret12");
        User[] user = new User[1];
        ApiClientAccount.getInstance().sunbornEmailLogin(null, email, account.md5Pw).subscribe(res -> user[0] = res.getData());
        UserHelper.getInstance().saveUser(game, GameHost.await(() -> user[0]));
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user[0]));
        GameHost.awaitUnity("OnLogin");
        GameHost.idle(2000);
        return account.userId;
    }

    private String pay(String json) {
        GameHost.allowNextCall();
        MTSDKHelper.pay(json);
        return GameHost.awaitUnity("OnPayFinish");
    }

    private long orders(long userId, String productId) {
        synchronized (backend.store()) {
            return backend.store().orders.values().stream().filter(o -> o.userId == userId && o.productId.equals(productId)).count();
        }
    }

    @Test
    public void unpaidPurchaseEndsInMinusOneWithoutOrder() {
        init();
        long userId = logIn();
        assertEquals("-1", pay("{\"PRODUCT_ID\":\"gem_60\"}"));
        assertEquals(0, orders(userId, "gem_60"));
    }

    @Test
    public void payBeforeLoginOrWithoutProductFailsAndBuysNothing() throws Exception {
        setPaid(true);
        init();
        assertEquals("-1", pay("{\"PRODUCT_ID\":\"gem_60\"}"));
        long userId = logIn();
        assertEquals("-1", pay("{}"));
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
        assertEquals("-1", pay("{\"PRODUCT_ID\":\"gem_new\"}"));
        assertEquals(0, orders(userId, "gem_new"));

        Store store = backend.store();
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
