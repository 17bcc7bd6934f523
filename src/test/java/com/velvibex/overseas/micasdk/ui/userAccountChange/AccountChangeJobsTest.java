/*
 * Walks the register, password and email-binding pages with a few helpers. submit fills the
 * account page and taps its one button. follow fetches a mailed link over HTTP, and backendLogin
 * posts credentials straight to login/email to read the result code. pass advances the main looper
 * clock so count-downs and click intervals run out. setUp inits before each test, and each flow
 * then reaches UserAccountChangeFrag from the email login page or from the user center.
 * backend.lastMail gives the newest mail sent to an address, here a link, so comparing it before
 * and after an action shows whether a mail went out.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import static com.velvibex.testsupport.GameHost.awaitPage;
import static com.velvibex.testsupport.GameHost.click;
import static com.velvibex.testsupport.GameHost.json;
import static com.velvibex.testsupport.GameHost.login;
import static com.velvibex.testsupport.GameHost.loginPastNotice;
import static com.velvibex.testsupport.GameHost.newAccount;
import static com.velvibex.testsupport.GameHost.newEmail;
import static com.velvibex.testsupport.GameHost.openUserCenter;
import static com.velvibex.testsupport.GameHost.page;
import static com.velvibex.testsupport.GameHost.pages;
import static com.velvibex.testsupport.GameHost.text;
import static com.velvibex.testsupport.GameHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.velvibex.backend.Store;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.notify.RestPwEmailNoticeDialog;
import com.velvibex.overseas.micasdk.ui.login.LoginFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginPreFrag;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.testsupport.GameHost;
import com.velvibex.testsupport.GameHostTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Register and verify, forgot and change password, and binding an email (guest to a new or an
 * existing account, third-party), driven through the pages as a person would, in the example host
 * against the backend stand-in; mailed links are followed as a browser does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class AccountChangeJobsTest extends GameHostTestBase {

    @Before
    public void setUp() {
        GameHost.init(GameActivity.initParams());
    }

    @Test
    public void registerThenVerifiedLogsInOnlyAfterTheLatestLinkIsFollowed() throws Exception {
        String email = newEmail();
        openEmailLoginPage();
        click(R.id.tv_mts_to_register_sunborn);
        awaitPage(UserAccountChangeFrag.class);
        submit(email, "secret12");
        awaitPage(VerifyEmailFrag.class);
        assertEquals(email, text(R.id.tv_mts_email_address));
        // The first link is kept so the test can tell when a resend replaces it.
        String firstLink = backend.lastMail(email);

        click(R.id.btn_mts_verify_email_if_active);
        // Tapping "verified" before any link is followed gives no OnLogin within 2 s, and it locks
        // the button.
        assertFalse(GameHost.unityArrives("OnLogin", 2000));
        assertFalse(view(R.id.btn_mts_verify_email_if_active).isClickable());
        // Paused and resumed in the meantime, the page still counts down and unlocks "verified".
        GameHost.pauseAndResumePages();
        // Passing 16 s on the looper clock is enough for the count-down to unlock "verified"
        // again.
        pass(Duration.ofSeconds(16));
        assertTrue(view(R.id.btn_mts_verify_email_if_active).isClickable());

        // "resend" unlocks after 5 minutes; its mail replaces the first link
        assertFalse(view(R.id.btn_mts_send_email_again).isClickable());
        // 5 minutes and 1 s have to pass before resend becomes clickable.
        pass(Duration.ofMinutes(5).plusSeconds(1));
        click(R.id.btn_mts_send_email_again);
        // await keeps polling while the newest mail still equals the first link (null means keep
        // waiting). It returns the new link once it differs.
        String secondLink = GameHost.await(() -> firstLink.equals(backend.lastMail(email)) ? null : backend.lastMail(email));
        assertFalse(view(R.id.btn_mts_send_email_again).isClickable());
        // The replaced link now answers with a page saying it is "not valid", and "verified" still
        // gives no login.
        assertTrue(follow(firstLink).contains("not valid"));
        click(R.id.btn_mts_verify_email_if_active);
        assertFalse(GameHost.unityArrives("OnLogin", 2000));

        // Only after the second link is followed, and "verified" unlocks again 16 s later, does
        // OnLogin arrive, for the email account and not as a guest.
        follow(secondLink);
        pass(Duration.ofSeconds(16));
        click(R.id.btn_mts_verify_email_if_active);
        JsonObject user = json(GameHost.awaitUnity("OnLogin"));
        assertEquals(email, user.get("ACCOUNT").getAsString());
        assertEquals("false", user.get("IS_GUEST").getAsString());
    }

    @Test
    public void registerInputChecksAndATakenEmailSendNothing() {
        openEmailLoginPage();
        click(R.id.tv_mts_to_register_sunborn);
        awaitPage(UserAccountChangeFrag.class);
        ((EditText) view(R.id.edt_mts_account)).setText("new@example.com");
        // With only an email entered and the password empty, the submit button is not clickable.
        assertFalse(view(R.id.btn_mts_register_and_login).isClickable());

        // "player@" fails the address format check: the warning shows and no mail is sent to it.
        submit("player@", "secret12");
        assertEquals(game.getString(R.string.mts_email_addr_format_notice), text(R.id.tv_mts_warning));
        assertNull(backend.lastMail("player@"));
        String email = newEmail();
        // "abc" fails the password format check with its own warning.
        submit(email, "abc");
        assertEquals(game.getString(R.string.mts_psw_format_notice), text(R.id.tv_mts_warning));
        // Alice's newest mail is captured first, so any mail for her taken address would show up
        // as a change.
        String aliceMail = backend.lastMail("alice@example.com");
        submit("alice@example.com", "secret12");
        GameHost.idle(1000);
        // The email rejected for its short password still has no mail, Alice's newest mail is
        // unchanged and the page stays put.
        assertNull(backend.lastMail(email));
        assertEquals(aliceMail, backend.lastMail("alice@example.com"));
        assertTrue(page() instanceof UserAccountChangeFrag);
    }

    @Test
    public void forgotPasswordTakesEffectWhenTheLinkIsFollowed() throws Exception {
        String email = newAccount("oldpass1");
        openEmailLoginPage();
        click(R.id.tv_mts_to_forget_pw);
        awaitPage(UserAccountChangeFrag.class);
        submit(email, "newpass1");
        // Tapping OK on the reset notice returns to the email login page.
        GameHost.awaitDialog(RestPwEmailNoticeDialog.class).findViewById(R.id.btn_mts_rest_pw_ok).performClick();
        awaitPage(LoginFrag.class);
        // The new password is refused until the mailed link is followed.
        emailLogin(email, "newpass1");
        assertFalse(GameHost.unityArrives("OnLogin", 2000));

        follow(backend.lastMail(email));
        // After the link is followed the old password fails and the new one logs in.
        emailLogin(email, "oldpass1");
        assertFalse(GameHost.unityArrives("OnLogin", 2000));
        emailLogin(email, "newpass1");
        assertEquals(email, json(GameHost.awaitUnity("OnLogin")).get("ACCOUNT").getAsString());
    }

    @Test
    public void changePasswordFromTheUserCenter() throws Exception {
        String email = newAccount("oldpass1");
        openEmailLoginPage();
        emailLogin(email, "oldpass1");
        GameHost.awaitUnity("OnLogin");
        openUserCenter();
        click(R.id.btn_mts_account_operate);
        awaitPage(UserAccountChangeFrag.class);
        // A null email leaves the account field as it is, so only the new password is entered.
        submit(null, "newpass1");
        GameHost.awaitDialog(RestPwEmailNoticeDialog.class).findViewById(R.id.btn_mts_rest_pw_ok).performClick();
        // await polls until the pages activity is finishing, returning true to end the wait.
        assertTrue(GameHost.await(() -> pages().isFinishing() ? true : null));
        // Code 0 means the backend accepted the login. The old password still works until the link
        // is followed, and afterwards it gets 10002 while the new one gets 0.
        assertEquals(0, backendLogin(email, "oldpass1"));

        follow(backend.lastMail(email));
        assertEquals(10002, backendLogin(email, "oldpass1"));
        assertEquals(0, backendLogin(email, "newpass1"));
    }

    @Test
    public void guestBindsANewEmail_verifiedBeforeTheLinkBindsNothing() throws Exception {
        JsonObject guest = guestLogin();
        openUserCenter();
        click(R.id.btn_mts_account_operate);
        String email = newEmail();
        awaitPage(UserAccountChangeFrag.class);
        // Alice's address is already taken, so submitting it keeps the guest on the same page.
        submit("alice@example.com", "secret12");
        GameHost.idle(1000);
        assertTrue(page() instanceof UserAccountChangeFrag);
        submit(email, "secret12");
        awaitPage(VerifyEmailFrag.class);
        click(R.id.btn_mts_verify_email_if_active);
        // "verified" before the link is followed sends no OnAccountInfoRefresh.
        assertFalse(GameHost.unityArrives("OnAccountInfoRefresh", 2000));

        follow(backend.lastMail(email));
        pass(Duration.ofSeconds(16));
        click(R.id.btn_mts_verify_email_if_active);
        JsonObject user = json(GameHost.awaitUnity("OnAccountInfoRefresh"));
        assertEquals("false", user.get("IS_GUEST").getAsString());
        assertEquals(email, user.get("ACCOUNT").getAsString());
        // After binding, the account keeps the guest's OPEN_ID, so the guest's identity carries
        // over to the email.
        assertEquals(guest.get("OPEN_ID"), user.get("OPEN_ID"));
        awaitPage(BindEmailSuccFrag.class);
        assertEquals(0, backendLogin(email, "secret12"));
    }

    @Test
    public void guestBindsAnExistingAccount() throws Exception {
        String existing = newAccount("exist123");
        JsonObject guest = guestLogin();
        openUserCenter();
        click(R.id.btn_mts_account_operate);
        awaitPage(UserAccountChangeFrag.class);
        click(R.id.tv_mts_bind_a_exist_account);
        // The tap on "bind an existing account" is followed by 500 ms of looper time before the
        // page is checked again. That page hides the password area, so only the email is
        // submitted.
        pass(Duration.ofMillis(500));
        awaitPage(UserAccountChangeFrag.class);
        assertEquals(View.GONE, view(R.id.rl_mts_psw_area).getVisibility());
        // An email with no account behind it is refused in this mode and the page stays.
        submit(newEmail(), null);
        GameHost.idle(1000);
        assertTrue(page() instanceof UserAccountChangeFrag);
        submit(existing, null);
        awaitPage(VerifyEmailFrag.class);

        follow(backend.lastMail(existing));
        click(R.id.btn_mts_verify_email_if_active);
        JsonObject user = json(GameHost.awaitUnity("OnAccountInfoRefresh"));
        assertEquals("false", user.get("IS_GUEST").getAsString());
        assertEquals(existing, user.get("ACCOUNT").getAsString());
        assertEquals(guest.get("OPEN_ID"), user.get("OPEN_ID"));
        // In the backend, the existing account now carries the guest's openId.
        assertEquals(guest.get("OPEN_ID").getAsString(), backend.store().accountByEmail(existing).openId);
    }

    @Test
    public void unboundThirdPartyAccountBindsAnEmail() throws Exception {
        loginPastNotice();
        click(R.id.ll_mts_to_facebook_login);
        JsonObject third = json(GameHost.awaitUnity("OnLogin"));
        // IS_THIRD_BINDING is "false" for the fresh Facebook login and becomes "true" once an
        // email is bound.
        assertEquals("false", third.get("IS_THIRD_BINDING").getAsString());
        openUserCenter();
        click(R.id.btn_mts_account_operate);
        String email = newEmail();
        awaitPage(UserAccountChangeFrag.class);
        submit(email, "secret12");
        awaitPage(VerifyEmailFrag.class);

        follow(backend.lastMail(email));
        click(R.id.btn_mts_verify_email_if_active);
        JsonObject user = json(GameHost.awaitUnity("OnAccountInfoRefresh"));
        assertEquals("true", user.get("IS_THIRD_BINDING").getAsString());
        assertEquals(email, user.get("ACCOUNT").getAsString());
        assertEquals(third.get("OPEN_ID"), user.get("OPEN_ID"));
    }

    @Test
    public void registeringWhileAGuestIsOnTheDeviceBindsItAndLogsIn() throws Exception {
        JsonObject guest = guestLogin();
        GameHost.allowNextCall();
        MTSDKHelper.logout();
        GameHost.awaitUnity("OnLogout");
        // The guest is logged out but still on the device, so registering a new email leads to the
        // page that offers to bind that guest.
        login();
        awaitPage(LoginPreFrag.class);
        click(R.id.ll_mts_to_sunborn_login);
        awaitPage(LoginFrag.class);
        click(R.id.tv_mts_to_register_sunborn);
        String email = newEmail();
        awaitPage(UserAccountChangeFrag.class);
        submit(email, "secret12");
        awaitPage(RegisterThenIfNeedBindGuestFrag.class);
        assertTrue(text(R.id.tv_mts_guest_found).contains(email));
        click(R.id.btn_mts_bind_guest);
        awaitPage(VerifyEmailFrag.class);

        follow(backend.lastMail(email));
        click(R.id.btn_mts_verify_email_if_active);
        JsonObject user = json(GameHost.awaitUnity("OnLogin"));
        assertEquals(email, user.get("ACCOUNT").getAsString());
        assertEquals("false", user.get("IS_GUEST").getAsString());
        assertEquals(guest.get("OPEN_ID"), user.get("OPEN_ID"));
        // The login that follows the bind carries a non-empty access token.
        assertNotEquals("", user.get("ACCESS_TOKEN").getAsString());
    }

    // ---------------------------------------------------------------------------------------

    private JsonObject guestLogin() {
        JsonObject guest = GameHost.guestLogin();
        assertEquals("true", guest.get("IS_GUEST").getAsString());
        return guest;
    }

    private void openEmailLoginPage() {
        loginPastNotice();
        click(R.id.ll_mts_to_sunborn_login);
        awaitPage(LoginFrag.class);
    }

    private void emailLogin(String email, String pw) {
        GameHost.emailLogin(email, pw);
        // One second of looper time passes after each login so its click interval and request can
        // complete.
        pass(Duration.ofSeconds(1));
    }

    /**
     * Fills the fields that are given (null leaves one as it is) and taps the submit button.
     */
    private void submit(String email, String pw) {
        if (email != null)
            ((EditText) view(R.id.edt_mts_account)).setText(email);
        if (pw != null)
            ((EditText) view(R.id.edt_mts_pw)).setText(pw);
        click(R.id.btn_mts_register_and_login);
        // One second of looper time passes after each tap so the page can answer before the test
        // checks it.
        pass(Duration.ofSeconds(1));
    }

    /**
     * Follows a mailed link as a browser does; the page's text.
     */
    private static String follow(String link) throws Exception {
        // getInputStream throws for an HTTP error status, so a link the backend rejects with one
        // fails the test here. The body is read as UTF-8.
        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The code of an email login request sent straight to the backend.
     */
    private int backendLogin(String email, String pw) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(backend.baseUrl() + "login/email").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        // The password is sent as Store.md5 of the given text, and the reply's "code" field is
        // returned.
        body.addProperty("password", Store.md5(pw));
        conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = conn.getInputStream()) {
            return json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("code").getAsInt();
        }
    }

    /**
     * Lets the given time pass on the main looper's clock (count-downs, click intervals).
     */
    private static void pass(Duration time) {
        // idleFor advances the main looper's clock by the given time and runs the tasks that fall
        // due. The short GameHost.idle afterwards lets other pending work run.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        GameHost.idle(100);
    }
}
