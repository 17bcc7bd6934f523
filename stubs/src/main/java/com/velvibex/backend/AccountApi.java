// Part of the backend stand-in (see BackendServer): the account server's requests (logins, account info, freezing
// for deletion and unfreezing, guest binding) and the "other" server's close-account requests.
// The token travels in the "token" header. Setting: backend.closeIntervalSec (default 300), the least time between
// two close-account requests of one account.
// Picture check: the deletion mail is sent only with img_verify set to the number of an open check. verify/graphic
// (the config graphic_verify_html_url) is a page that shows a new number, kept as an open check until it is used.
package com.velvibex.backend;

import com.velvibex.backend.Store.Account;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.velvibex.backend.BackendServer.fail;
import static com.velvibex.backend.BackendServer.ok;

final class AccountApi {
    static final int PARAM_ERROR = 10001, WRONG_ACCOUNT_OR_PW = 10002, NOT_ACTIVATED = 10003, TOKEN_INVALID = 10004,
            FROZEN = 10011, CANCEL_TOKEN_INVALID = 10012, CLOSE_TOO_SOON = 10013, BIND_NOT_VERIFIED = 10014;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(BackendServer s) {
        Store store = s.store();
        long closeIntervalMs = Long.parseLong(System.getProperty("backend.closeIntervalSec", "300")) * 1000L;

        s.route("login/email", req -> {
            Account a = store.accountByEmail(req.param("email"));
            if (a == null || !a.md5Pw.equalsIgnoreCase(req.param("password")))
                return fail(WRONG_ACCOUNT_OR_PW, "Wrong email or password");
            if (!a.activated)
                return fail(NOT_ACTIVATED, "The email is not verified yet");
            return login(store, a);
        });
        s.route("login/guest", req -> {
            String deviceId = req.param("device_id");
            if (deviceId.isEmpty())
                return fail(PARAM_ERROR, "device_id is required");
            // One guest per device; once bound to an email it is no longer that device's guest.
            Account a = store.guestByDevice(deviceId);
            if (a == null) {
                a = store.newAccount("guest:" + deviceId);
                a.guest = true;
                a.deviceId = deviceId;
            }
            return login(store, a);
        });
        s.route("login/token", req -> {
            Account a = store.accountByToken(req.header("token"));
            return a == null ? fail(TOKEN_INVALID, "Login expired, please log in again") : login(store, a);
        });
        s.route("login/google", req -> third(store, "google", req.param("uid"), req.param("id_token")));
        s.route("login/facebook", req -> third(store, "facebook", req.param("uid"), req.param("access_token")));
        s.route("login/twitter", req -> third(store, "twitter", req.param("uid"), req.param("token")));
        s.route("account/delete/cancel", req -> {
            Account a = store.accountByCancelToken(req.param("cancel_token"));
            if (a == null)
                return fail(CANCEL_TOKEN_INVALID, "The account is not pending deletion");
            store.unfreeze(a);
            return login(store, a);
        });
        s.route("account/info", req -> {
            String token = req.header("token");
            Account a = store.accountByToken(token);
            return a == null ? fail(TOKEN_INVALID, "Login expired, please log in again") : ok(store.userJson(a, token));
        });
        s.route("account/guest/bind/verified", req -> {
            Account a = store.accountByOpenId(req.param("open_id"));
            if (a == null || !String.valueOf(a.gameUserId).equals(req.param("game_user_id")))
                return fail(PARAM_ERROR, "Unknown account");
            if (!a.bindVerified || !req.param("email").equalsIgnoreCase(a.bindEmail))
                return fail(BIND_NOT_VERIFIED, "The email is not verified yet");
            // Bound to an existing account, this account takes its email over and that one is merged away
            Account existing = store.accountByEmail(a.bindEmail);
            if (existing != null && existing != a)
                store.remove(existing);
            a.email = a.bindEmail;
            a.md5Pw = a.bindMd5Pw;
            a.guest = false;
            a.bindEmail = a.bindMd5Pw = null;
            a.bindVerified = false;
            return ok(store.userJson(a, store.issueToken(a)));
        });

        // "other" server: the close-account interval check and the deletion mail
        s.route("account/close/time-check", req -> {
            Account a = store.accountByToken(req.header("token"));
            if (a == null)
                return fail(TOKEN_INVALID, "Login expired, please log in again");
            long now = System.currentTimeMillis();
            if (now - a.lastCloseRequest < closeIntervalMs)
                return fail(CLOSE_TOO_SOON, "An account close request was made recently, please try again later");
            a.lastCloseRequest = now;
            return ok(Collections.emptyMap());
        });
        Set<String> openChecks = ConcurrentHashMap.newKeySet();
        s.route("verify/graphic", req -> {
            String number = String.valueOf(100000 + RANDOM.nextInt(900000));
            openChecks.add(number);
            return "<html><body><p id=\"number\">" + number + "</p><input id=\"answer\" type=\"number\">"
                    + "<button onclick=\"MtsImgVerify.onVerified(parseInt(document.getElementById('answer').value) || 0)\">"
                    + "OK</button></body></html>";
        });
        s.route("account/close/mail", req -> {
            Account a = store.accountByToken(req.header("token"));
            if (a == null)
                return fail(TOKEN_INVALID, "Login expired, please log in again");
            if (a.email == null || !a.email.equalsIgnoreCase(req.param("email")))
                return fail(PARAM_ERROR, "The email is not the account's email");
            if (!openChecks.remove(req.param("img_verify")))
                return ok(Collections.singletonMap("need_img_verify", true));
            a.deleteCode = String.format("%06d", RANDOM.nextInt(1000000));
            s.mail(a.email, "Account deletion verification code", a.deleteCode);
            return ok(Collections.singletonMap("email", a.email));
        });

        // Confirming the deletion with the mail's code, or with a contact email for an unbound third-party account
        final int wrongDeleteCode = 10015;
        final long deleteAfterMs = 7 * 86400_000L;
        s.route("account/close/confirm", req -> {
            Account a = store.accountByToken(req.header("token"));
            if (a == null)
                return fail(TOKEN_INVALID, "Login expired, please log in again");
            if (a.deleteCode == null || !a.deleteCode.equals(req.param("code")))
                return fail(wrongDeleteCode, "The verification code is wrong");
            a.deleteCode = null;
            store.freeze(a, System.currentTimeMillis() + deleteAfterMs);
            return ok(store.userJson(a, null));
        });
        s.route("account/close/contact", req -> {
            Account a = store.accountByToken(req.header("token"));
            if (a == null)
                return fail(TOKEN_INVALID, "Login expired, please log in again");
            if (a.thirdPlatform == null || a.email != null)
                return fail(PARAM_ERROR, "Only a third-party account without an email gives a contact email");
            String contact = req.param("contact_email");
            if (!contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return fail(PARAM_ERROR, "The contact email is not valid");
            store.freeze(a, System.currentTimeMillis() + deleteAfterMs);
            Map<String, Object> user = store.userJson(a, null);
            s.mail(contact, "Account deletion request", "the account is deleted on " + user.get("delete_time_client_show"));
            return ok(user);
        });
    }

    /** Logs the account in, unless it is pending deletion: then 10011 with its deletion time and cancel token. */
    static BackendServer.Res login(Store store, Account a) {
        if (a.deleteAt > 0) {
            if (System.currentTimeMillis() < a.deleteAt)
                return fail(FROZEN, "The account is pending deletion", store.userJson(a, null));
            store.remove(a);
            return fail(WRONG_ACCOUNT_OR_PW, "The account has been deleted");
        }
        return ok(store.userJson(a, store.issueToken(a)));
    }

    /** Finds or creates the account of this platform id; the platform's own token is taken as given. */
    private static BackendServer.Res third(Store store, String platform, String thirdId, String platformToken) {
        if (thirdId.isEmpty() || platformToken.isEmpty())
            return fail(PARAM_ERROR, "uid and token are required");
        Account a = store.accountByThird(platform, thirdId);
        if (a == null) {
            a = store.newAccount(platform + ":" + thirdId);
            a.thirdPlatform = platform;
            a.thirdId = thirdId;
        }
        return login(store, a);
    }
}
