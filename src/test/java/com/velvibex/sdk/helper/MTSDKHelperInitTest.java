/*
 * Runs MTSDKHelper's init and the calls that depend on it (resource URLs, collect resources, exit,
 * permissions, language) through the GameHost helpers, then checks the messages sent to Unity, the
 * dialogs shown and the state the SDK singletons keep. Most tests first call initReady or
 * GameHost.init, which agree to the consent screen and wait for OnInit, because the later calls
 * need a successful init. Tests that destroy the game activity assign a fresh one from
 * GameHost.start to game before calling again. Tests that edit the backend's store undo the edit
 * in a finally block.
 */
package com.velvibex.sdk.helper;

import static com.velvibex.testsupport.GameHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velvibex.backend.BackendServer;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.cs.custom.notify.LoadingDialog;
import com.velvibex.cs.custom.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.testsupport.GameHost;
import com.velvibex.testsupport.GameHostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

/**
 * Init and the jobs that ride on it, called as the game's C# side calls them, in the example host
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class MTSDKHelperInitTest extends GameHostTestBase {

    /**
     * A failed init also sends OnInit, but with an empty string, so a non-empty payload is what
     * marks success here.
     */
    private void initReady(JsonObject params) {
        assertFalse(GameHost.init(params).isEmpty());
    }

    @Test
    public void firstInitAsksConsentAndGivesDeviceIds_nextInitDoesNotAsk() {
        // This first init goes through the consent screen, which GameHost.init agrees to, and the
        // reply then holds a non-empty UUID and a MAC key.
        JsonObject data = json(GameHost.init(GameActivity.initParams()));
        assertFalse(data.get("UUID").getAsString().isEmpty());
        assertTrue(data.has("MAC"));

        GameHost.destroy();
        game = GameHost.start();
        MTSDKHelper.init(game, GameActivity.initParams().toString());
        assertFalse(GameHost.awaitUnity("OnInit").isEmpty());
        // MTSDKHelper.init is called directly here, without agreeing to anything, and no activity
        // was started from the new game activity, so the earlier consent was kept.
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void initWithoutGameNameOrWithNonNumericChannelFailsWithRetryDialog() {
        JsonObject noName = GameActivity.initParams();
        noName.remove("GAME_NAME");
        MTSDKHelper.init(game, noName.toString());
        assertEquals("", GameHost.awaitUnity("OnInit"));
        // The retry notice is dismissed so that the next case's notice is the latest dialog when
        // awaitDialog looks.
        GameHost.awaitDialog(OneBtnNoticeSmallBtnDialog.class).dismiss();

        JsonObject badChannel = GameActivity.initParams();
        // A GAME_CHANNEL_ID that is not a number fails in the same way as a missing name: empty
        // OnInit and a retry notice.
        badChannel.addProperty("GAME_CHANNEL_ID", "abc");
        MTSDKHelper.init(game, badChannel.toString());
        assertEquals("", GameHost.awaitUnity("OnInit"));
        GameHost.awaitDialog(OneBtnNoticeSmallBtnDialog.class);
    }

    @Test
    public void initWithBackendDownFailsThenRetrySucceedsOnceItRuns() throws IOException {
        int port = GameHost.freePort();
        // Nothing listens on this port, so every backend request in init fails, and OnInit comes
        // back empty with the retry dialog shown.
        System.setProperty("backend.url", "http://127.0.0.1:" + port + "/");
        assertEquals("", GameHost.init(GameActivity.initParams()));
        OneBtnNoticeSmallBtnDialog retry = GameHost.awaitDialog(OneBtnNoticeSmallBtnDialog.class);

        BackendServer late = GameHost.startBackendOn(port);
        try {
            // The backend now listens on that same port, and the dialog's button runs init again,
            // which succeeds this time.
            retry.findViewById(com.velvibex.cs.R.id.btn_mts_cs_to_do).performClick();
            assertFalse(GameHost.awaitUnity("OnInit").isEmpty());
        } finally {
            late.stop();
        }
    }

    @Test
    public void configsThatFailToParseReportOnlyTheFailure() {
        // A notice config with no time field fails to parse; the only report is the empty OnInit,
        // and no second OnInit comes within 1.5 s.
        JsonObject noticeWithoutTime = json("{\"k\":\"notice\",\"v\":\"<p>x</p>\"}");
        backend.store().configs.add(noticeWithoutTime);
        try {
            assertEquals("", GameHost.init(GameActivity.initParams()));
            assertFalse(GameHost.unityArrives("OnInit", 1500));
        } finally {
            backend.store().configs.remove(noticeWithoutTime);
        }
    }

    @Test
    public void gameLeavingWhileConfigsLoadGetsNoLoadingDialog() {
        MTSDKHelper.init(game, GameActivity.initParams().toString());
        // The game's activity goes within the second before the loading dialog would show.
        GameHost.destroy();
        // Moves the main looper's clock two seconds ahead so that any dialog scheduled for that
        // window would have been posted by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest instanceof LoadingDialog && latest.isShowing());
    }

    @Test
    public void gameResUrlsCarryChannelAndType() {
        initReady(GameActivity.initParams());
        // The patch URL is the backend base URL plus res/patch with game_channel_id and type_id
        // queries, both 1 here, and the reply has exactly two entries.
        MTSDKHelper.getGameResUrls("10.0.0.1");
        JsonObject urls = json(GameHost.awaitUnity("OnGetGameResUrls"));
        assertEquals(backend.baseUrl() + "res/patch?game_channel_id=1&type_id=1", urls.get("patch").getAsString());
        assertEquals(2, urls.size());
    }

    @Test
    public void collectResComesWithoutUrls_auditFlagSwitchesServersAndFetchesConfigsThere() throws IOException {
        initReady(GameActivity.initParams());
        MTSDKHelper.getCollectRes("US");
        JsonObject res = json(GameHost.awaitUnity("OnGetCollectRes"));
        assertEquals("1.0.0", res.get("res_version").getAsString());
        assertFalse(res.has("urls"));
        // While is_audit is 0 the collect-res reply has no urls, and the account base URL stays on
        // the main backend.
        assertEquals(backend.baseUrl(), InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL));

        // The audit server is a second stand-in; its configs name it, so they tell where they came from.
        BackendServer auditServer = GameHost.startBackendOn(0);
        String audit = auditServer.baseUrl();
        JsonObject urls = backend.store().collectRes.getAsJsonObject("urls");
        // deepCopy keeps the original urls apart from the edits the loop makes, so the finally
        // block can put them back.
        JsonObject dataUrls = urls.deepCopy();
        for (String server : new String[]{"login", "register", "pay"})
            urls.addProperty(server, audit);
        // is_audit 1 makes the next collect-res reply switch the SDK to the audit server.
        backend.store().collectRes.addProperty("is_audit", 1);
        try {
            MTSDKHelper.getCollectRes("US");
            assertFalse(json(GameHost.awaitUnity("OnGetCollectRes")).has("urls"));
            // All four base URLs must name the audit server; the key name is the assertion
            // message, so a failure says which one.
            for (MTSInitParamKey key : new MTSInitParamKey[]{MTSInitParamKey.SDK_ACCOUNT_BASE_URL,
                    MTSInitParamKey.SDK_OTHER_BASE_URL, MTSInitParamKey.SDK_CONFIG_BASE_URL, MTSInitParamKey.SDK_PAY_BASE_URL})
                assertEquals(key.name(), audit, InterfaceImpl.getInstance().getmInitParams().get(key));
            // The delete-protocol link starts with the audit server's base URL, which shows that
            // the configs were fetched again from there after the switch.
            assertEquals(audit + "agreement/delete", ConfigsHelper.getInstance().getDeleteProtocol());
        } finally {
            backend.store().collectRes.addProperty("is_audit", 0);
            backend.store().collectRes.add("urls", dataUrls);
            auditServer.stop();
        }
    }

    @Test
    public void exitGameAsksThenFinishesTheActivity() {
        initReady(GameActivity.initParams());
        MTSDKHelper.exitGame();
        AlertDialog dialog = GameHost.awaitDialog(AlertDialog.class);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // await treats null as not yet, so false is mapped to null and polling continues until the
        // activity is finishing.
        assertNotNull(GameHost.await(() -> game.isFinishing() ? true : null));
    }

    @Test
    public void requestPermissionsNecessaryReportsAllGranted() {
        initReady(GameActivity.initParams());
        MTSDKHelper.requestPermissionsNecessary();
        // The reply to the necessary-permissions request carries PERMISSION_IS_NECESSARY as the
        // string 1.
        assertEquals("1", json(GameHost.awaitUnity("OnPermissionAllSuccess")).get("PERMISSION_IS_NECESSARY").getAsString());
    }

    @Test
    public void languageTypeSetsTheLocaleAndIsKeptForTheNextInit() {
        JsonObject ja = GameActivity.initParams();
        ja.addProperty("LANGUAGE_TYPE", "ja");
        initReady(ja);
        assertEquals("ja", game.getResources().getConfiguration().getLocales().get(0).getLanguage());

        GameHost.destroy();
        game = GameHost.start();
        JsonObject noLanguage = GameActivity.initParams();
        noLanguage.remove("LANGUAGE_TYPE");
        MTSDKHelper.init(game, noLanguage.toString());
        assertFalse(GameHost.awaitUnity("OnInit").isEmpty());
        // The second init has no LANGUAGE_TYPE, so ja comes from what ConfigsHelper stored and is
        // applied to the new activity as well.
        assertEquals("ja", ConfigsHelper.getInstance().getLanguageCode(game));
        assertEquals("ja", game.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Back to the front with another language set meanwhile: the SDK's language is applied again.
        GameHost.stopAndRestart(() -> {
            Configuration config = game.getResources().getConfiguration();
            // The locale is switched to English while the activity is stopped, and the check
            // confirms the switch took effect before the restart.
            config.setLocale(Locale.ENGLISH);
            game.getResources().updateConfiguration(config, game.getResources().getDisplayMetrics());
            assertEquals("en", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
        });
        // After restart and resume the SDK has put its stored ja back.
        assertEquals("ja", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
