/*
 * Tests reach the user center through openUserCenter, and the close-account flow through
 * openAgreement, which goes through the notice to the agreement page. The picture check shows as a
 * dialog holding a WebView. awaitImgVerify waits for the newest showing one and checks its URL.
 * answerImgVerify reads that page's number over HTTP and passes it, plus an offset, to the page's
 * MtsImgVerify bridge, so offset 0 answers correctly and 1 does not. Tests set lastCloseRequest to
 * 0 before starting a close. They read deleteCode and deleteAt straight from the backend's account
 * record to follow the mailed code and the freeze.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import static com.velvibex.testsupport.GameHost.awaitPage;
import static com.velvibex.testsupport.GameHost.click;
import static com.velvibex.testsupport.GameHost.emailLogin;
import static com.velvibex.testsupport.GameHost.login;
import static com.velvibex.testsupport.GameHost.loginPastNotice;
import static com.velvibex.testsupport.GameHost.openUserCenter;
import static com.velvibex.testsupport.GameHost.page;
import static com.velvibex.testsupport.GameHost.pages;
import static com.velvibex.testsupport.GameHost.shownMsg;
import static com.velvibex.testsupport.GameHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velvibex.backend.Store;
import com.velvibex.cs.ui.CsSteps;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.notify.TwoBtnWithTitleNoticeDialog;
import com.velvibex.overseas.micasdk.ui.closeaccount.CloseAccountAgreementFrag;
import com.velvibex.overseas.micasdk.ui.closeaccount.CloseAccountContactEmailFrag;
import com.velvibex.overseas.micasdk.ui.closeaccount.CloseAccountEmailSecurityVerifyFrag;
import com.velvibex.overseas.micasdk.ui.closeaccount.CloseAccountNoticeFrag;
import com.velvibex.overseas.micasdk.ui.imgverify.ImgVerifyHelper;
import com.velvibex.overseas.micasdk.ui.login.LoginPreFrag;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.testsupport.GameHost;
import com.velvibex.testsupport.GameHostTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * userCenter() and closing an account as the game calls them, with the pages driven as a person
 * would, in the example host against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class UserCenterCloseAccountTest extends GameHostTestBase {

    @Before
    public void setUp() {
        GameHost.init(GameActivity.initParams());
    }

    @Test
    public void userCenterShowsTheAccountKind_linksOpenTheBackendPages() {
        // A guest gets the bind-email button, the guest icon and a hidden close button.
        GameHost.guestLogin();
        openUserCenter();
        assertKind(R.string.mts_bind_email, R.drawable.mts_ic_usercenter_guest, View.GONE);
        assertEquals(backend.baseUrl() + "agreement/user", openedPage(R.id.tv_mts_to_user_agreement));
        assertEquals(backend.baseUrl() + "agreement/privacy", openedPage(R.id.tv_mts_to_user_private));

        // logout leaves the pre-login page showing, so the Facebook button can be tapped right
        // away.
        logout();
        click(R.id.ll_mts_to_facebook_login);
        GameHost.awaitUnity("OnLogin");
        openUserCenter();
        assertKind(R.string.mts_bind_email, R.drawable.mts_ic_facebook_round, View.VISIBLE);

        logout();
        emailLogin("bob@example.com", "bob12345");
        GameHost.awaitUnity("OnLogin");
        openUserCenter();
        // An email account gets change-password, its own icon and a visible close button.
        assertKind(R.string.mts_change_pw, R.drawable.mts_ic_sunborn, View.VISIBLE);
    }

    @Test
    public void withoutSavedTokenTheInvalidTokenMessageLogsOutWhenCancelled() {
        // No login happens before this, so the user center has no saved token to send.
        openUserCenter();
        String expired = game.getString(R.string.mts_token_invalid);
        // await polls until the invalid-token message is shown; OnLogout is then awaited.
        assertNotNull(GameHost.await(() -> shownMsg(expired)));
        GameHost.awaitUnity("OnLogout");
    }

    @Test
    public void closeAccountFreezesIt_nextLoginShowsTheFreezeDialog_unfreezeLogsIn() throws Exception {
        Store.Account alice = backend.store().accountByEmail("alice@example.com");
        // lastCloseRequest is set to 0 so an earlier request does not trip the interval check.
        alice.lastCloseRequest = 0;
        loginPastNotice();
        emailLogin("alice@example.com", "alice123");
        GameHost.awaitUnity("OnLogin");
        openAgreement();
        // The agreement text is loaded into the WebView as data, so getLastLoadData returns the
        // HTML rather than a URL.
        String html = shadowOf((WebView) view(R.id.wv_mts_close_account_agreement_detail)).getLastLoadData().data;
        assertTrue(html.contains("Before you close your account"));
        click(R.id.ll_mts__agree_clost_account_agreement);
        click(R.id.btn_mts_close_account_next_step);
        answerImgVerify(awaitImgVerify(null), 0);
        awaitPage(CloseAccountEmailSecurityVerifyFrag.class);
        // Once the picture check passes, the backend sets deleteCode, and that same code is the
        // newest mail to Alice.
        String code = alice.deleteCode;
        assertNotNull(code);
        assertEquals(code, backend.lastMail("alice@example.com"));

        // A wrong code leaves deleteAt at 0 and the page unchanged.
        confirm("wrong");
        assertEquals(0, alice.deleteAt);
        assertTrue(page() instanceof CloseAccountEmailSecurityVerifyFrag);
        confirm(code);
        GameHost.awaitUnity("OnLogout");
        // The right code logs out and sets deleteAt in the future, so the account is frozen until
        // then.
        assertTrue(alice.deleteAt > System.currentTimeMillis());

        login();
        awaitPage(LoginPreFrag.class);
        emailLogin("alice@example.com", "alice123");
        // The next login shows the freeze dialog, and its right button unfreezes the account and
        // logs in.
        GameHost.awaitDialog(TwoBtnWithTitleNoticeDialog.class).findViewById(R.id.btn_mts_two_btn_right).performClick();
        assertEquals("alice@example.com", JsonParser.parseString(GameHost.awaitUnity("OnLogin"))
                .getAsJsonObject().get("ACCOUNT").getAsString());
    }

    @Test
    public void untickedAgreementBlocksNext_cancelGoesBackTwoPages_secondRequestWithinTheIntervalIsRefused() throws Exception {
        Store.Account bob = backend.store().accountByEmail("bob@example.com");
        bob.lastCloseRequest = 0;
        loginPastNotice();
        emailLogin("bob@example.com", "bob12345");
        GameHost.awaitUnity("OnLogin");
        openAgreement();
        // With the agreement unticked, next sends no request: lastCloseRequest stays 0 and the
        // page stays.
        click(R.id.btn_mts_close_account_next_step);
        GameHost.idle(1000);
        assertEquals(0, bob.lastCloseRequest);
        assertTrue(page() instanceof CloseAccountAgreementFrag);
        // Cancel goes back past the notice to the user center.
        click(R.id.btn_mts_close_account_cancel);
        awaitPage(UserCenterFrag.class);

        click(R.id.btn_mts_close_account);
        awaitPage(CloseAccountNoticeFrag.class);
        click(R.id.btn_mts_close_account_next_step);
        awaitPage(CloseAccountAgreementFrag.class);
        click(R.id.ll_mts__agree_clost_account_agreement);
        click(R.id.btn_mts_close_account_next_step);
        answerImgVerify(awaitImgVerify(null), 0);
        awaitPage(CloseAccountEmailSecurityVerifyFrag.class);
        String code = bob.deleteCode;
        // Going back and pressing next again within the interval is refused with a message, and
        // deleteCode is unchanged.
        click(R.id.fl_mts_title_back);
        awaitPage(CloseAccountAgreementFrag.class);
        click(R.id.btn_mts_close_account_next_step);
        assertNotNull(GameHost.await(() -> shownMsg("An account close request was made recently, please try again later")));
        assertTrue(page() instanceof CloseAccountAgreementFrag);
        assertEquals(code, bob.deleteCode);
    }

    @Test
    public void wrongPictureCheckNumberBringsTheCheckBackAndSendsNoMail() throws Exception {
        String email = GameHost.newAccount("secret12");
        GameHost.logIn(email, "secret12");
        openAgreement();
        click(R.id.ll_mts__agree_clost_account_agreement);
        click(R.id.btn_mts_close_account_next_step);
        Dialog check = awaitImgVerify(null);
        // Offset 1 gives a wrong number, so a new check dialog replaces the old one. No mail is
        // sent and the page stays.
        answerImgVerify(check, 1);
        Dialog again = awaitImgVerify(check);
        assertNull(backend.lastMail(email));
        assertTrue(page() instanceof CloseAccountAgreementFrag);

        answerImgVerify(again, 0);
        awaitPage(CloseAccountEmailSecurityVerifyFrag.class);
        assertNotNull(backend.lastMail(email));
    }

    @Test
    public void unboundThirdPartyAccountGivesAContactEmailInstead() {
        loginPastNotice();
        click(R.id.ll_mts_to_facebook_login);
        GameHost.awaitUnity("OnLogin");
        openAgreement();
        click(R.id.ll_mts__agree_clost_account_agreement);
        click(R.id.btn_mts_close_account_next_step);
        awaitPage(CloseAccountContactEmailFrag.class);
        // Text that is not an email address is refused and the contact page stays.
        confirm("not-an-email");
        assertTrue(page() instanceof CloseAccountContactEmailFrag);
        confirm("player@example.com");
        GameHost.awaitUnity("OnLogout");

        login();
        awaitPage(LoginPreFrag.class);
        click(R.id.ll_mts_to_facebook_login);
        // After closing, the Facebook login shows the two-button dialog and sends no OnLogin
        // within 1 s.
        GameHost.awaitDialog(TwoBtnWithTitleNoticeDialog.class);
        assertFalse(GameHost.unityArrives("OnLogin", 1000));
    }

    // ---------------------------------------------------------------------------------------

    /** logout(), then login() to the pre-login page. */
    private void logout() {
        GameHost.allowNextCall();
        MTSDKHelper.logout();
        GameHost.awaitUnity("OnLogout");
        login();
        awaitPage(LoginPreFrag.class);
    }

    /** userCenter(), close account, the notice, then the agreement page. */
    private void openAgreement() {
        openUserCenter();
        click(R.id.btn_mts_close_account);
        awaitPage(CloseAccountNoticeFrag.class);
        click(R.id.btn_mts_close_account_next_step);
        awaitPage(CloseAccountAgreementFrag.class);
    }

    /** The picture check dialog on the check page's URL, once one other than the given one shows. */
    private Dialog awaitImgVerify(Dialog previous) {
        // The dialog must differ from the previous one, be showing and hold a WebView, so a dialog
        // that is closing or of another kind keeps the wait going.
        Dialog check = GameHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != previous && d.isShowing() && webView(d) != null ? d : null;
        });
        assertNotNull("no picture check shown", check);
        assertEquals(backend.baseUrl() + "verify/graphic", shadowOf(webView(check)).getLastLoadedUrl());
        return check;
    }

    private static WebView webView(Dialog d) {
        // The first child of the dialog's content frame is returned when it is a WebView, and null
        // otherwise.
        View content = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof WebView ? (WebView) content : null;
    }

    /**
     * Opens the check page (the URL awaitImgVerify saw) as a browser does and hands the number it
     * shows, plus offset, to its MtsImgVerify.
     */
    private void answerImgVerify(Dialog check, int offset) throws Exception {
        WebView web = webView(check);
        String html = CsSteps.http(backend, "GET", "verify/graphic");
        // The digits between id="number"> and the next < are the answer. Passing html as the
        // failure message shows the page if no number is found.
        Matcher number = Pattern.compile("id=\"number\">(\\d+)<").matcher(html);
        assertTrue(html, number.find());
        ((ImgVerifyHelper.VerifyPageBridge) shadowOf(web).getJavascriptInterface("MtsImgVerify"))
                .onVerified(Integer.parseInt(number.group(1)) + offset);
    }

    private void confirm(String input) {
        ((EditText) view(R.id.edt_mts_close_account_input)).setText(input);
        click(R.id.btn_mts_close_account_confirm);
        GameHost.idle(500);
    }

    /** The account page after its account request: button text, icon, close button visibility. */
    private void assertKind(int operateText, int icon, int closeVisibility) {
        GameHost.idle(500);
        assertEquals(game.getString(operateText), ((TextView) view(R.id.btn_mts_account_operate)).getText().toString());
        // getCreatedFromResId gives the resource id the icon was built from, so it can be compared
        // with the expected drawable id.
        assertEquals(icon, shadowOf(((ImageView) view(R.id.iv_mts_user_center_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(closeVisibility, view(R.id.btn_mts_close_account).getVisibility());
    }

    /** Taps a link and returns the URL the web page it opened loads. */
    private String openedPage(int link) {
        click(link);
        // awaitStarted waits for the web activity started from the pages activity, whose WebView's
        // last loaded URL is returned.
        FullScreenWebViewAct web = GameHost.awaitStarted(pages(), FullScreenWebViewAct.class);
        return shadowOf((WebView) web.findViewById(R.id.wv_mts_full_screen)).getLastLoadedUrl();
    }
}
