// Part of the backend stand-in (see BackendServer): register and its verification mail, forgot and change password,
// and binding an email to a guest (new or existing account) or to a third-party account. Each of these mails a link
// to this server ("mail/link?code=..."); following it (a GET, as a browser does) is what verifies, sets the new
// password or confirms the bind, which account/guest/bind/verified (AccountApi) then applies. A new mail of the same
// kind for the same account replaces the link of the earlier one.
package com.velvibex.backend;

import com.velvibex.backend.Store.Account;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.velvibex.backend.BackendServer.fail;
import static com.velvibex.backend.BackendServer.ok;

final class RegisterApi {
    static final int EMAIL_TAKEN = 10021, NO_SUCH_ACCOUNT = 10022, WRONG_ACCOUNT_KIND = 10023, ALREADY_VERIFIED = 10024;
    private static final String EMAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";

    private final BackendServer server;
    private final Store store;
    /** Link code -> what following it does (answers the page shown); kind:userId -> the code of its latest mail. */
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final Map<String, String> latest = new ConcurrentHashMap<>();

    private interface Link {
        String follow();
    }

    private RegisterApi(BackendServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(BackendServer s) {
        new RegisterApi(s).routes();
    }

    private void routes() {
        server.route("register/guest-exist", req -> {
            if (store.accountByEmail(req.param("email")) != null)
                return fail(EMAIL_TAKEN, "This email is already registered");
            Account guest = store.guestByDevice(req.param("device_id"));
            return guest == null ? ok(null) : AccountApi.login(store, guest);
        });
        server.route("register/email", req -> {
            String email = req.param("email"), md5Pw = req.param("password");
            if (!email.matches(EMAIL) || md5Pw.isEmpty())
                return fail(AccountApi.PARAM_ERROR, "A valid email and a password are required");
            if (store.accountByEmail(email) != null)
                return fail(EMAIL_TAKEN, "This email is already registered");
            Account a = store.newAccount(email.toLowerCase());
            a.email = email;
            a.md5Pw = md5Pw;
            a.activated = false;
            mailActivation(a);
            return ok(Collections.singletonMap("email", email));
        });
        server.route("register/resend", req -> {
            Account a = store.accountByEmail(req.param("email"));
            if (a == null)
                return fail(NO_SUCH_ACCOUNT, "No account has this email");
            if (a.activated)
                return fail(ALREADY_VERIFIED, "This email is already verified");
            mailActivation(a);
            return ok(Collections.singletonMap("email", a.email));
        });
        server.route("password/forget", req -> newPassword(store.accountByEmail(req.param("email")), req.param("password")));
        server.route("password/change", req -> {
            Account a = store.accountByToken(req.header("token"));
            if (a == null)
                return fail(AccountApi.TOKEN_INVALID, "Login expired, please log in again");
            if (a.email == null || !a.email.equalsIgnoreCase(req.param("email")))
                return fail(AccountApi.PARAM_ERROR, "The email is not the account's email");
            return newPassword(a, req.param("password"));
        });
        server.route("bind/guest/new", req -> {
            Account a = store.accountByToken(req.header("token"));
            return a != null && !a.guest ? fail(WRONG_ACCOUNT_KIND, "Only a guest account can bind this way")
                    : bindNew(a, req.param("email"), req.param("password"));
        });
        server.route("bind/third", req -> {
            Account a = store.accountByToken(req.header("token"));
            return a != null && (a.thirdPlatform == null || a.email != null)
                    ? fail(WRONG_ACCOUNT_KIND, "Only a third-party account without an email can bind this way")
                    : bindNew(a, req.param("email"), req.param("password"));
        });
        server.route("bind/guest/exist", req -> {
            Account a = store.accountByToken(req.header("token"));
            if (a == null)
                return fail(AccountApi.TOKEN_INVALID, "Login expired, please log in again");
            if (!a.guest)
                return fail(WRONG_ACCOUNT_KIND, "Only a guest account can bind this way");
            Account existing = store.accountByEmail(req.param("email"));
            if (existing == null || !existing.activated || existing.deleteAt > 0)
                return fail(NO_SUCH_ACCOUNT, "No verified account has this email");
            return mailBind(a, existing.email, existing.md5Pw, true);
        });
        server.route("mail/link", req -> {
            Link link = links.remove(req.param("code"));
            return page(link == null ? "This link is not valid (any more)." : link.follow());
        });
    }

    private BackendServer.Res bindNew(Account a, String email, String md5Pw) {
        if (a == null)
            return fail(AccountApi.TOKEN_INVALID, "Login expired, please log in again");
        if (!email.matches(EMAIL) || md5Pw.isEmpty())
            return fail(AccountApi.PARAM_ERROR, "A valid email and a password are required");
        if (store.accountByEmail(email) != null)
            return fail(EMAIL_TAKEN, "This email is already registered");
        return mailBind(a, email, md5Pw, false);
    }

    /**
     * The bind waits for the link; a new bind request replaces an earlier one. A new email taken by
     * another account before the link is followed is not confirmed (applying it would merge that account away).
     */
    private BackendServer.Res mailBind(Account a, String email, String md5Pw, boolean toExisting) {
        a.bindEmail = email;
        a.bindMd5Pw = md5Pw;
        a.bindVerified = false;
        mail("bind", a, email, "Confirm binding your email", () -> {
            if (!toExisting && store.accountByEmail(email) != null)
                return "This email has been registered in the meantime; bind another one.";
            a.bindVerified = true;
            return "Your email is confirmed. Go back to the game and tap \"I have verified\".";
        });
        return ok(Collections.singletonMap("email", email));
    }

    private void mailActivation(Account a) {
        mail("activate", a, a.email, "Verify your email", () -> {
            a.activated = true;
            return "Your email is verified. Go back to the game and tap \"I have verified\".";
        });
    }

    private BackendServer.Res newPassword(Account a, String md5Pw) {
        if (a == null || a.email == null)
            return fail(NO_SUCH_ACCOUNT, "No account has this email");
        if (md5Pw.isEmpty())
            return fail(AccountApi.PARAM_ERROR, "A password is required");
        mail("password", a, a.email, "Set your new password", () -> {
            a.md5Pw = md5Pw;
            return "Your new password is set.";
        });
        return ok(Collections.singletonMap("email", a.email));
    }

    private void mail(String kind, Account a, String to, String subject, Link link) {
        String code = UUID.randomUUID().toString().replace("-", "");
        links.put(code, link);
        String earlier = latest.put(kind + ":" + a.userId, code);
        if (earlier != null)
            links.remove(earlier);
        server.mail(to, subject, server.baseUrl() + "mail/link?code=" + code);
    }

    private static String page(String text) {
        return "<html><body><p>" + text + "</p></body></html>";
    }
}
