/*
 * End-to-end tests of the login flow in the example host. The game calls MTSDKHelper, the tests
 * move through the SDK's login pages with GameHost's page helpers, and awaitUnity reads what Unity
 * receives. setUp runs GameHost.init for each test, and the backend's Store holds the accounts the
 * tests log in with, including a frozen one. Each logout and accountSwitch call is preceded by
 * GameHost.allowNextCall.
 */
package com.velvibex.overseas.micasdk.ui.login;

import static com.velvibex.testsupport.GameHost.awaitPage;
import static com.velvibex.testsupport.GameHost.click;
import static com.velvibex.testsupport.GameHost.emailLogin;
import static com.velvibex.testsupport.GameHost.json;
import static com.velvibex.testsupport.GameHost.login;
import static com.velvibex.testsupport.GameHost.loginPastNotice;
import static com.velvibex.testsupport.GameHost.page;
import static com.velvibex.testsupport.GameHost.pages;
import static com.velvibex.testsupport.GameHost.text;
import static com.velvibex.testsupport.GameHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velvibex.backend.Store;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.notify.TwoBtnWithTitleNoticeDialog;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.testsupport.GameHost;
import com.velvibex.testsupport.GameHostTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * login(), logout() and accountSwitch() as the game calls them, with the login pages driven as a
 * person would, in the example host against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class LoginJobsTest extends GameHostTestBase {

    @Before
    public void setUp() {
        // Each test starts from the same init parameters as the example game.
        GameHost.init(GameActivity.initParams());
    }

    @Test
    public void newNoticeShowsTheAnnouncementFirstOnce() {
        login();
        // A notice newer than the one seen opens the announcement page before anything else, and
        // the WebView's loaded HTML holds the notice text.
        awaitPage(AnnounceFrag.class);
        String html = shadowOf((WebView) view(R.id.wv_mts_announce)).getLastLoadData().data;
        assertTrue(html.contains("Server maintenance"));
        click(R.id.fl_mts_title_close);
        awaitPage(LoginPreFrag.class);
        // Closing the pre-login page finishes the login pages' activity.
        click(R.id.fl_mts_title_close);
        assertTrue(pages().isFinishing());

        // The second login skips the announcement, because closing it recorded the notice as seen.
        login();
        awaitPage(LoginPreFrag.class);
    }

    @Test
    public void guestLogsIn_savedTokenAutoLogsIn_switchAccount_logout() {
        JsonObject guest = GameHost.guestLogin();
        // guestLogin returns the login result JSON, and guest accounts carry IS_GUEST as the
        // string "true".
        assertEquals("true", guest.get("IS_GUEST").getAsString());

        login();
        // The saved token sends login to the auto-login page, which reports OnLogin with the same
        // OPEN_ID and no input.
        awaitPage(AutoLoginFrag.class);
        assertEquals(guest.get("OPEN_ID"), json(GameHost.awaitUnity("OnLogin")).get("OPEN_ID"));

        login();
        awaitPage(AutoLoginFrag.class);
        // Switching account during auto-login cancels it: the pre-login page appears and no
        // OnLogin arrives within 1.5 s.
        click(R.id.tv_mts_switch_account);
        awaitPage(LoginPreFrag.class);
        assertFalse(GameHost.unityArrives("OnLogin", 1500));

        GameHost.allowNextCall();
        MTSDKHelper.logout();
        GameHost.awaitUnity("OnLogout");
        // After logout the token is gone, so login starts at the pre-login page.
        login();
        awaitPage(LoginPreFrag.class);
    }

    @Test
    public void emailPageRemembersAccounts_accountSwitchLogsOutToTheLoginPages() {
        loginPastNotice();
        emailLogin("alice@example.com", "alice123");
        assertEquals("alice@example.com", json(GameHost.awaitUnity("OnLogin")).get("ACCOUNT").getAsString());
        // The account is remembered on the device, its password hash is not.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("file_mts_user_save", Context.MODE_PRIVATE).getAll().toString();
        assertTrue(saved.contains("alice@example.com"));
        assertFalse(saved.contains(Store.md5("alice123")));

        GameHost.allowNextCall();
        // accountSwitch must send OnLogout and open the pre-login page.
        MTSDKHelper.accountSwitch();
        GameHost.awaitUnity("OnLogout");
        awaitPage(LoginPreFrag.class);
        emailLogin("bob@example.com", "bob12345");
        assertEquals("bob@example.com", json(GameHost.awaitUnity("OnLogin")).get("ACCOUNT").getAsString());

        GameHost.allowNextCall();
        MTSDKHelper.accountSwitch();
        GameHost.awaitUnity("OnLogout");
        awaitPage(LoginPreFrag.class);
        click(R.id.ll_mts_to_sunborn_login);
        awaitPage(LoginFrag.class);
        // The email page fills in the last account used.
        assertEquals("bob@example.com", text(R.id.edt_mts_account));
        ((EditText) view(R.id.edt_mts_pw)).setText("bob12345");
        // The remembered accounts pop up in a PopupWindow, and rememberedList waits for it.
        click(R.id.fl_mts_to_show_remembered_account);
        RecyclerView list = GameHost.await(this::rememberedList);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is alice, the older account; choosing it fills the account field and clears
        // the password typed earlier.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("alice@example.com", text(R.id.edt_mts_account));
        assertEquals("", text(R.id.edt_mts_pw));
    }

    @Test
    public void emailPageChecksInputAndRefusesAWrongPassword() {
        loginPastNotice();
        emailLogin("", "alice123");
        // An empty email, a malformed email and an empty password each give their own text in
        // tv_mts_warning.
        assertEquals(string(R.string.mts_email_empty_notice), text(R.id.tv_mts_warning));
        emailLogin("alice@", "alice123");
        assertEquals(string(R.string.mts_email_or_psw_format_error), text(R.id.tv_mts_warning));
        emailLogin("alice@example.com", "");
        assertEquals(string(R.string.mts_please_enter_password), text(R.id.tv_mts_warning));

        emailLogin("alice@example.com", "wrong-pw1");
        // A wrong password passes the local checks, so the warning stays empty; the refusal shows
        // as no OnLogin and the page staying on LoginFrag.
        assertEquals("", text(R.id.tv_mts_warning));
        assertFalse(GameHost.unityArrives("OnLogin", 1500));
        assertTrue(page() instanceof LoginFrag);
    }

    @Test
    public void frozenAccountShowsItsDeletionTime_unfreezeLogsIn() {
        // carol's original deletion time is kept so that the finally block can restore it; the
        // time text the client shows is read up front for comparison.
        Store.Account carol = backend.store().accountByEmail("carol@example.com");
        long deleteAt = carol.deleteAt;
        String deleteTime = (String) backend.store().userJson(carol, null).get("delete_time_client_show");
        try {
            loginPastNotice();
            emailLogin("carol@example.com", "carol123");
            TwoBtnWithTitleNoticeDialog dialog = GameHost.awaitDialog(TwoBtnWithTitleNoticeDialog.class);
            TextView content = dialog.findViewById(R.id.tv_mts_two_btn_content);
            assertTrue(content.getText().toString().contains(deleteTime));
            // The right button unfreezes the account, and the login then completes.
            dialog.findViewById(R.id.btn_mts_two_btn_right).performClick();
            assertEquals("carol@example.com", json(GameHost.awaitUnity("OnLogin")).get("ACCOUNT").getAsString());
        } finally {
            // Unfreezing changed the shared store, so carol is frozen again with her original
            // deletion time for later tests.
            backend.store().freeze(carol, deleteAt);
        }
    }

    // ---------------------------------------------------------------------------------------

    private RecyclerView rememberedList() {
        // Returns null until the latest popup is showing and its list has bound a row at position
        // 1, so GameHost.await keeps waiting until both remembered accounts can be tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing())
            return null;
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_remember_account);
        return list.findViewHolderForAdapterPosition(1) == null ? null : list;
    }

    private String string(int id) {
        // Resolves a string resource through the game activity for comparing warning texts.
        return game.getString(id);
    }
}
