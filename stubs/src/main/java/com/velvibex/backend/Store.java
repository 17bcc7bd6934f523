// Part of the backend stand-in (see BackendServer): the in-memory data of the SDK's servers, first filled from the
// data file (configs, collect-res, agreement pages, accounts with md5 passwords).
package com.velvibex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
    public static class Account {
        public long userId;
        public String openId;
        public String email;
        public String md5Pw;
        public long gameUserId;
        public boolean guest, activated = true;
        /** Device id of a guest account. */
        public String deviceId;
        /** "google" / "facebook" / "twitter" for third-party accounts, with the platform's user id. */
        public String thirdPlatform, thirdId;
        /** Pending deletion: when it happens (ms, 0 = not frozen) and the token that cancels it. */
        public long deleteAt;
        public String cancelToken;
        /** Seconds of the last unfreezing, 0 if never. */
        public long unfreezeTime;
        /** Last close-account request (ms), for the interval check; code of the last deletion mail. */
        public long lastCloseRequest;
        public String deleteCode;
        /** A bind of this guest/third account to an email, pending until its mail link is followed. */
        public String bindEmail, bindMd5Pw;
        public boolean bindVerified;
    }

    public final JsonArray configs;
    public final JsonObject collectRes;
    public final Map<String, String> agreements = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private long nextUserId = 10001;
    // The pay server's products (from the data file) and its orders, one per purchase token
    public static class Order {
        public String orderId, productId, purchaseToken;
        public long userId;
    }
    public final List<String> products = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();

    /** A new order of the account for the purchase, or null when the purchase token was already used. */
    public synchronized Order newOrder(Account a, String productId, String purchaseToken) {
        if (orders.containsKey(purchaseToken))
            return null;
        Order o = new Order();
        o.orderId = "PO" + (100001 + orders.size());
        o.productId = productId;
        o.purchaseToken = purchaseToken;
        o.userId = a.userId;
        orders.put(purchaseToken, o);
        return o;
    }

    Store(String dataFile, String baseUrl) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text.replace("${base}", baseUrl)).getAsJsonObject();
        configs = data.getAsJsonArray("configs");
        collectRes = data.getAsJsonObject("collect_res");
        for (JsonElement je : data.getAsJsonArray("products"))
            products.add(je.getAsString());
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("agreements").entrySet())
            agreements.put(e.getKey(), e.getValue().getAsString());
        for (JsonElement je : data.getAsJsonArray("accounts")) {
            JsonObject jo = je.getAsJsonObject();
            Account a = newAccount(jo.get("email").getAsString().toLowerCase());
            a.email = jo.get("email").getAsString();
            a.md5Pw = jo.get("md5_password").getAsString();
            if (jo.has("pending_delete_days"))
                freeze(a, System.currentTimeMillis() + jo.get("pending_delete_days").getAsLong() * 86400_000L);
        }
    }

    /** A new account; its open id is derived from its user id and what identifies it (email, device id, platform:id). */
    public synchronized Account newAccount(String key) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.gameUserId = 100000000L + a.userId;
        a.openId = md5("openid:" + a.userId + ":" + key);
        accounts.add(a);
        return a;
    }

    public synchronized void remove(Account a) {
        accounts.remove(a);
        tokens.values().removeIf(x -> x == a);
    }

    public Account accountByEmail(String email) {
        return find(a -> email.equalsIgnoreCase(a.email));
    }

    public Account accountByOpenId(String openId) {
        return find(a -> a.openId.equals(openId));
    }

    public Account guestByDevice(String deviceId) {
        return find(a -> a.guest && deviceId.equals(a.deviceId));
    }

    public Account accountByThird(String platform, String thirdId) {
        return find(a -> platform.equals(a.thirdPlatform) && thirdId.equals(a.thirdId));
    }

    public Account accountByCancelToken(String cancelToken) {
        return find(a -> cancelToken.equals(a.cancelToken));
    }

    private synchronized Account find(Predicate<Account> test) {
        for (Account a : accounts)
            if (test.test(a))
                return a;
        return null;
    }

    public synchronized Account accountByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** A JWT-like token: Base64 JSON holding "openid", a dot, then a random part. */
    public synchronized String issueToken(Account a) {
        JsonObject claims = new JsonObject();
        claims.addProperty("openid", a.openId);
        claims.addProperty("uid", a.userId);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        String token = Base64.getEncoder().encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8))
                + "." + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    /** Freezes the account for deletion at deleteAt; its tokens stop working. */
    public synchronized void freeze(Account a, long deleteAt) {
        a.deleteAt = deleteAt;
        a.cancelToken = UUID.randomUUID().toString().replace("-", "");
        tokens.values().removeIf(x -> x == a);
    }

    public synchronized void unfreeze(Account a) {
        a.deleteAt = 0;
        a.cancelToken = null;
        a.unfreezeTime = System.currentTimeMillis() / 1000;
    }

    /** The account as the SDK's User reads it (token null for a frozen account). */
    public Map<String, Object> userJson(Account a, String token) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("open_id", a.openId);
        u.put("token", token);
        u.put("is_activation", a.activated);
        u.put("is_guest", a.guest);
        u.put("is_third", a.thirdPlatform != null);
        u.put("is_third_binding", a.thirdPlatform != null && a.email != null);
        u.put("third_platform", a.thirdPlatform == null ? "" : a.thirdPlatform);
        u.put("unfreeze_time", a.unfreezeTime);
        u.put("account_name", a.email == null ? "" : a.email);
        u.put("email", a.email);
        u.put("game_user_id", a.gameUserId);
        u.put("sunborn_id", a.userId);
        if (a.deleteAt > 0) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm 'UTC'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            u.put("delete_time_client_show", f.format(new Date(a.deleteAt)));
            u.put("cancel_token", a.cancelToken);
        }
        return u;
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
