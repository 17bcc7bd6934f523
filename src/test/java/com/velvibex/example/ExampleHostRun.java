package com.velvibex.example;

import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.testsupport.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * The README's start: runs the example host under Robolectric (Android's host here) against the
 * backend stand-in, calls MTSDKHelper as the game's C# side does, and agrees to the consent screen
 * and logs in as a guest on the login pages as a person would. The Unity stand-in prints each
 * message the game gets, the backend each request. With -Dbackend.url=... it uses a backend already running there, else one in this process.
 * Run: mvn -B -ntp test -Dtest=ExampleHostRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleHostRun {

    @After
    public void tearDown() {
        GameHost.destroy();
    }

    @Test
    public void run() throws IOException {
        if (System.getProperty("backend.url") == null)
            GameHost.backend();
        GameActivity game = GameHost.start();

        MTSDKHelper.init(game, GameActivity.initParams().toString());
        GameHost.agreeConsent(game);
        GameHost.awaitUnity("OnInit");

        MTSDKHelper.getGameResUrls("127.0.0.1");
        GameHost.awaitUnity("OnGetGameResUrls");
        MTSDKHelper.getCollectRes("US");
        GameHost.awaitUnity("OnGetCollectRes");
        MTSDKHelper.requestPermissionsNecessary();
        GameHost.awaitUnity("OnPermissionAllSuccess");

        // login(): the notice, the pre-login page, guest login; then logout()
        GameHost.guestLogin();
        GameHost.allowNextCall();
        MTSDKHelper.logout();
        GameHost.awaitUnity("OnLogout");
    }
}
