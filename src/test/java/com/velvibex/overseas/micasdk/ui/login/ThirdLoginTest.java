/*
 * Drives the third-party login buttons the way a player taps them, using the GameHost helpers.
 * openLoginPage calls login() and reaches the pre-login page, closing the notice first if one
 * shows. It can tap on to the email login page. tapLogin presses one platform button, and for
 * Google it also runs the sign-in activity that was started and feeds its result back to the page.
 * It then parses the OnLogin message the game receives. Each test inits first, and every
 * successful login is followed by a logout, so the next tap starts with no platform signed in.
 */
package com.velvibex.overseas.micasdk.ui.login;

import static com.velvibex.testsupport.GameHost.awaitPage;
import static com.velvibex.testsupport.GameHost.click;
import static com.velvibex.testsupport.GameHost.json;
import static com.velvibex.testsupport.GameHost.login;
import static com.velvibex.testsupport.GameHost.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInStubActivity;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.TwitterCore;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.bean.User.ThirdPlatformEnum;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.testsupport.GameHost;
import com.velvibex.testsupport.GameHostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Twitter, Facebook and Google login from the pre-login and email login pages, tapped as a new
 * player does, in the example host against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ThirdLoginTest extends GameHostTestBase {

    /**
     * GameHost.init must return a non-empty answer, so a failed init stops the test before any
     * page is opened.
     */
    private void init(JsonObject params) {
        assertFalse(GameHost.init(params).isEmpty());
    }

    /**
     * login() opens the pre-login page (after the notice, if one is new); the email login page is
     * one tap further.
     */
    private FoundationActivity openLoginPage(boolean emailPage) {
        login();
        // Whatever page shows first is taken as-is. If it is not the pre-login page, it is treated
        // as the notice: after 600 ms the title close button is tapped and the pre-login page is
        // awaited.
        if (!(awaitPage(Fragment.class) instanceof LoginPreFrag)) {
            GameHost.idle(600);
            click(R.id.fl_mts_title_close);
            awaitPage(LoginPreFrag.class);
        }
        if (emailPage) {
            click(R.id.ll_mts_to_sunborn_login);
            awaitPage(LoginFrag.class);
        }
        // This wait lets the reached page settle before the caller looks up and taps its buttons.
        GameHost.idle(600);
        return pages();
    }

    private JsonObject tapLogin(boolean emailPage, int button) {
        FoundationActivity page = openLoginPage(emailPage);
        page.findViewById(button).performClick();
        // Only Google hands control to a started activity for result. Twitter and Facebook go
        // straight on to OnLogin without this extra round trip.
        if (button == R.id.ll_mts_to_google_login) {
            // The Google sign-in screen answers the activity, which hands the result to the page.
            Intent i = shadowOf(page).getNextStartedActivityForResult().intent;
            Activity hub = Robolectric.buildActivity(SignInStubActivity.class, i).setup().get();
            shadowOf(page).receiveResult(i, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        }
        // All three platforms end here: the OnLogin payload is parsed as JSON for the caller's
        // checks.
        return json(GameHost.awaitUnity("OnLogin"));
    }

    private void logoutSignsEveryHelperOut() {
        GameHost.allowNextCall();
        MTSDKHelper.logout();
        GameHost.awaitUnity("OnLogout");
        // All three platform sessions (the Facebook token, the last Google account and the Twitter
        // session) must be gone after OnLogout, so the next loop pass starts signed out of every
        // platform.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
    }

    @Test
    public void eachButtonOnBothPagesLogsInAsThird_samePlatformGivesSameOpenId_logoutSignsOut() {
        init(GameActivity.initParams());
        int[] buttons = {R.id.ll_mts_to_twitter_login, R.id.ll_mts_to_facebook_login, R.id.ll_mts_to_google_login};
        ThirdPlatformEnum[] platforms = {ThirdPlatformEnum.Twitter, ThirdPlatformEnum.FACEBOOK, ThirdPlatformEnum.GOOGLE};
        // buttons[p] and platforms[p] belong together, so both arrays must keep the same order.
        for (int p = 0; p < buttons.length; p++) {
            String openId = null;
            // Each platform logs in from the pre-login page first and then from the email page.
            // For example, Twitter's OPEN_ID from the first pass must equal the one from the
            // second.
            for (boolean emailPage : new boolean[]{false, true}) {
                JsonObject user = tapLogin(emailPage, buttons[p]);
                String where = platforms[p] + (emailPage ? " on the email page" : " on the pre-login page");
                assertEquals(where, "true", user.get("IS_THIRD").getAsString());
                assertEquals(where, platforms[p].getName(), user.get("THIRD_PLATFORM").getAsString());
                // On the first pass openId is still null, so only the IS_THIRD and THIRD_PLATFORM
                // fields are checked.
                if (openId != null)
                    assertEquals(where, openId, user.get("OPEN_ID").getAsString());
                openId = user.get("OPEN_ID").getAsString();
                logoutSignsEveryHelperOut();
            }
        }
    }

    @Test
    public void googleWithoutClientIdShowsInitExceptionAndSendsNothing() {
        JsonObject params = GameActivity.initParams();
        // An EXTEND of "{}" carries no Google client id, so the Google button must show the init
        // exception notice rather than start sign-in.
        params.addProperty("EXTEND", "{}");
        init(params);
        for (boolean emailPage : new boolean[]{false, true}) {
            FoundationActivity page = openLoginPage(emailPage);
            page.findViewById(R.id.ll_mts_to_google_login).performClick();
            MsgDialog dialog = GameHost.awaitDialog(MsgDialog.class);
            assertEquals(page.getString(R.string.mts_init_exception_notice),
                    ((TextView) dialog.findViewById(com.velvibex.cs.R.id.tv_mts_cs_msg_01)).getText().toString());
            // The check passes if no activity was started, or if the last one started is not the
            // Google sign-in screen.
            ShadowActivity.IntentForResult last = shadowOf(page).peekNextStartedActivityForResult();
            assertTrue("no sign-in screen", last == null
                    || !last.intent.getComponent().getClassName().equals(SignInStubActivity.class.getName()));
            // Waiting 1000 ms with no OnLogin shows that the refused tap sent the game nothing.
            assertFalse(GameHost.unityArrives("OnLogin", 1000));
        }
    }
}
