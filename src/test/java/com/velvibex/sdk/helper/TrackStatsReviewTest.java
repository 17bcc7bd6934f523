package com.velvibex.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.velvibex.backend.TrackApi;
import com.velvibex.cs.ui.issues.IssuesSubmitAct;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.testsupport.GameHost;
import com.velvibex.testsupport.GameHostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Tracking to the backend, stats events to AppsFlyer, the app review prompt; in the
 * example host against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class TrackStatsReviewTest extends GameHostTestBase {

    /** Init with the example's params, then a new account logged in through the login pages; its openid. */
    private String initAndLogIn() {
        GameHost.init(GameActivity.initParams());
        // The account is made directly in the store, so logging in goes through the notice, the
        // pre-login page and the email page with this password.
        String email = GameHost.newAccount("secret12");
        GameHost.logIn(email, "secret12");
        return backend.store().accountByEmail(email).openId;
    }

    @Test
    public void trackRoleLevelUpReachesTheBackendWithOpenIdAndGameUserId() {
        String openId = initAndLogIn();
        int before = TrackApi.EVENTS.size();
        MTSDKHelper.trackRoleLevelUp("{\"game_user_id\":\"42\",\"level\":\"7\"}");
        // Polls until an entry past the noted size appears, then takes the first one, which
        // belongs to this call.
        Map<String, String> event = GameHost.await(() -> TrackApi.EVENTS.size() > before ? TrackApi.EVENTS.get(before) : null);
        assertEquals("role_level_up", event.get("event_name"));
        assertEquals(openId, event.get("openid"));
        assertEquals("42", event.get("game_user_id"));
        // game_name and game_channel_id come from the init params, openid from the login, and the
        // JSON argument is passed on whole as data.
        assertEquals("example", event.get("game_name"));
        assertEquals("1", event.get("game_channel_id"));
        assertTrue(event.get("data").contains("\"level\":\"7\""));
    }

    @Test
    public void roleCreateAndEventsWithoutGameUserIdSendNothing() {
        initAndLogIn();
        int before = TrackApi.EVENTS.size();
        MTSDKHelper.trackRoleCreate("{\"game_user_id\":\"42\"}");
        MTSDKHelper.trackRoleLevelUp("{\"level\":\"8\"}");
        MTSDKHelper.track("open_chest", "{\"game_user_id\":\"\"}");
        // Idling 1.5 s gives background posts time to reach the backend, so an unchanged count
        // means none of the three calls sent anything.
        GameHost.idle(1500);
        assertEquals(before, TrackApi.EVENTS.size());
    }

    @Test
    public void statsEventsReachAppsFlyerWhenTheAppGivesADevKey() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("AppsFlyerDevKey", "example-dev-key");
        // The dev key is placed in the app's manifest metadata through the package manager shadow
        // before appOnCreate runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        MicaSDK.getInstance().appOnCreate(app);
        int before = AppsFlyerLib.EVENTS.size();

        MTSDKHelper.statsEventPreSet(game, "login", "{\"uid\":\"7\"}");
        MTSDKHelper.statsEventCustomSet(game, "{\"appsflyer\":\"open_chest\"}", "{\"chest\":\"gold\",\"amount\":\"3\"}");
        assertEquals(before + 2, AppsFlyerLib.EVENTS.size());
        AppsFlyerLib.Event login = AppsFlyerLib.EVENTS.get(before);
        assertEquals("af_login", login.name);
        assertEquals("7", login.customerUserId);
        AppsFlyerLib.Event custom = AppsFlyerLib.EVENTS.get(before + 1);
        assertEquals("open_chest", custom.name);
        assertEquals("gold", custom.values.get("chest"));
        // The amount string 3 arrives as the double 3.0 under af_revenue, while chest keeps its
        // string value.
        assertEquals(3.0, custom.values.get("af_revenue"));
    }

    @Test
    public void statsEventsWithoutDevKeyLogNothing() {
        int before = AppsFlyerLib.EVENTS.size();
        MTSDKHelper.statsEventPreSet(game, "login", "{\"uid\":\"7\"}");
        MTSDKHelper.statsEventCustomSet(game, "{\"appsflyer\":\"open_chest\"}", "{\"chest\":\"gold\"}");
        // appOnCreate never received a dev key here, so both calls leave the list size unchanged.
        assertEquals(before, AppsFlyerLib.EVENTS.size());
    }

    @Test
    public void appReviewCustomerServiceOpensCs_closeOnlyCloses() {
        initAndLogIn();
        // Clears the SDK's one-second gap between calls so that appReview is not dropped.
        GameHost.allowNextCall();
        MTSDKHelper.appReview(game);
        FoundationActivity prompt = GameHost.awaitStarted(game, FoundationActivity.class);
        // Gives the prompt's page a turn of the looper to commit before its button is looked up.
        GameHost.idle(100);
        prompt.findViewById(R.id.btn_mts_app_review_to_cs).performClick();
        assertTrue(prompt.isFinishing());
        // The customer service button both closes the prompt and starts the issue submit page.
        GameHost.awaitStarted(game, IssuesSubmitAct.class);

        GameHost.allowNextCall();
        MTSDKHelper.appReview(game);
        prompt = GameHost.awaitStarted(game, FoundationActivity.class);
        GameHost.idle(100);
        prompt.findViewById(R.id.fl_mts_title_close).performClick();
        assertTrue(prompt.isFinishing());
        GameHost.idle(500);
        // The close button only finishes the prompt: after 500 ms the game has started no other
        // activity.
        assertNull(shadowOf(game).peekNextStartedActivity());
    }
}
