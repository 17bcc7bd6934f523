// Part of the backend stand-in (see BackendServer): the "other" server's tracking request. Each event of a logged-in
// player is kept in EVENTS (event name, openid, game name, channel id, game_user_id and the game's values) and logged
// in one line. The token travels in the "token" header.
package com.velvibex.backend;

import com.velvibex.backend.Store.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velvibex.backend.BackendServer.fail;
import static com.velvibex.backend.BackendServer.ok;

public final class TrackApi {
    static final int PARAM_ERROR = 10001, TOKEN_INVALID = 10004;

    /** Every event recorded in this process, in order. */
    public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private TrackApi() {
    }

    static void register(BackendServer s) {
        s.route("track", req -> {
            Account a = s.store().accountByToken(req.header("token"));
            if (a == null)
                return fail(TOKEN_INVALID, "Login expired, please log in again");
            if (!a.openId.equals(req.param("openid")))
                return fail(PARAM_ERROR, "openid is not the token's account");
            if (req.param("event_name").isEmpty() || req.param("game_name").isEmpty()
                    || !req.param("game_channel_id").matches("\\d+") || req.param("game_user_id").isEmpty())
                return fail(PARAM_ERROR, "event_name, game_name, a numeric game_channel_id and game_user_id are required");
            Map<String, String> event = new LinkedHashMap<>(req.params);
            EVENTS.add(event);
            System.out.println("[track] " + event);
            return ok(Collections.emptyMap());
        });
    }
}
