/*
 * Singleton store over one private SharedPreferences file for customer-service values: user id,
 * access token, game channel id, problem id, language code, and two five-slot polling configs. The
 * problem id and both poll configs are also cached in fields, so repeated reads skip preference
 * lookups, while writes update the cache and then save with apply(). Every accessor that touches
 * the cache or storage is synchronized on the instance. The language-code methods are
 * package-private and are reached through CSConfigsHelper.
 */
package com.velvibex.cs.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPfCS {
    private static final String FILE_NAME = "file_mts_cs_save";
    private static final String KEY_USER_UID = "key_user_uid";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_LANGUAGE_CODE = "key_language_code";
    private static final String KEY_GAME_CHANNEL_ID = "key_game_channel_id";
    private static final String KEY_PROBLEM_ID = "key_problem_id";

    /**
     * Keys for the five problem-poll slots, stored in array order: default period, up period,
     * up-up period, up limit, up-up limit.
     */
    private static final String KEY_POLL_PROBLEM_PERIOD_DEFAULT = "key_poll_problem_period_default";
    private static final String KEY_POLL_PROBLEM_PERIOD_UP = "key_poll_problem_period_up";
    private static final String KEY_POLL_PROBLEM_PERIOD_UP_UP = "key_poll_problem_period_up_up";
    private static final String KEY_POLL_PROBLEM_UP_LIMIT = "key_poll_problem_up_limit";
    private static final String KEY_POLL_PROBLEM_UP_UP_LIMIT = "key_poll_problem_up_up_limit";

    private static final String KEY_POLL_MSG_LIST_PERIOD_DEFAULT = "key_poll_msg_list_period_default";
    private static final String KEY_POLL_MSG_LIST_PERIOD_UP = "key_poll_msg_list_period_up";
    private static final String KEY_POLL_MSG_LIST_PERIOD_UP_UP = "key_poll_msg_list_period_up_up";
    private static final String KEY_POLL_MSG_LIST_UP_LIMIT = "key_poll_msg_list_up_limit";
    private static final String KEY_POLL_MSG_LIST_UP_UP_LIMIT = "key_poll_msg_list_up_up_limit";

    /**
     * Built-in defaults used when nothing is stored; the periods are seconds multiplied by 1000,
     * while the limits are plain unscaled numbers.
     */
    public static final long POLL_PROBLEM_PERIOD_DEFAULT = 20 * 1000L;
    public static final long POLL_PROBLEM_PERIOD_UP = 40 * 1000L;
    public static final long POLL_PROBLEM_PERIOD_UP_UP = 80 * 1000L;
    public static final long POLL_PROBLEM_UP_LIMIT = 10L;
    public static final long POLL_PROBLEM_UP_UP_LIMIT = 20L;

    public static final long POLL_MSG_LIST_PERIOD_DEFAULT = 15 * 1000L;
    public static final long POLL_MSG_LIST_PERIOD_UP = 30 * 1000L;
    public static final long POLL_MSG_LIST_PERIOD_UP_UP = 60 * 1000L;
    public static final long POLL_MSG_LIST_UP_LIMIT = 10L;
    public static final long POLL_MSG_LIST_UP_UP_LIMIT = 20L;

    /**
     * In-memory copies of the poll configs, null until the first get or set.
     */
    private long[] pollProblemConfigs;
    private long[] pollMsgListConfigs;

    /**
     * A value of 0 means "nothing cached", so a stored id of 0 is the same as having no id.
     */
    private volatile long problemIdCache = 0;

    private static class Singleton{
        private static final SharedPfCS INSTANCE = new SharedPfCS();
    }

    public static SharedPfCS getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Private constructor; the nested holder class creates the single instance on the first
     * getInstance call.
     */
    private SharedPfCS() {

    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The cache is set before apply(), so getProblemId sees the new id even before the write
     * reaches disk.
     */
    public synchronized void setProblemId(Context context, long pId) {
        this.problemIdCache = pId;
        getSP(context).edit().putLong(KEY_PROBLEM_ID, pId).apply();
    }

    /**
     * When the cache is 0, the stored value is returned but not copied into the cache, so each
     * call re-reads preferences until setProblemId runs.
     */
    public synchronized long getProblemId(Context context) {
        if(problemIdCache != 0) {
            return problemIdCache;
        }
        return getSP(context).getLong(KEY_PROBLEM_ID, 0L);
    }

    /**
     * Writes 0 rather than removing the key, which getProblemId reads the same as never set.
     */
    public synchronized void clearProblemId(Context context) {
        this.problemIdCache = 0;
        getSP(context).edit().putLong(KEY_PROBLEM_ID, 0L).apply();
    }


    /**
     * The user id and the token are written in one edit, so they are saved together.
     */
    public synchronized void setUsersParams(Context context, long uId, String token) {
        getSP(context).edit()
                .putLong(KEY_USER_UID, uId)
                .putString(KEY_ACCESS_TOKEN, token)
                .apply();
    }

    public synchronized void setGameChanelId(Context context, int gameChannelId) {
        getSP(context).edit().putInt(KEY_GAME_CHANNEL_ID, gameChannelId).apply();
    }

    /**
     * Each getter returns 0, "" or 0 when nothing has been saved.
     */
    public synchronized long getUId(Context context) {
        return getSP(context).getLong(KEY_USER_UID, 0L);
    }

    public synchronized String getAccessToken(Context context) {
        return getSP(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public synchronized int getGameChanelId(Context context) {
        return getSP(context).getInt(KEY_GAME_CHANNEL_ID, 0);
    }

    public synchronized long[] getPollProblemConfigs(Context context) {
        // Returns the cached array itself, not a copy, so callers that change it also change the
        // cache. A cached array whose length is not 5 is replaced by re-reading storage.
        if (pollProblemConfigs != null && pollProblemConfigs.length == 5) {
            return pollProblemConfigs;
        }
        SharedPreferences sharedPreferences = getSP(context);

        // Each slot falls back to its constant; with nothing stored the result is {20000, 40000,
        // 80000, 10, 20}.
        pollProblemConfigs = new long[]{
                sharedPreferences.getLong(KEY_POLL_PROBLEM_PERIOD_DEFAULT, POLL_PROBLEM_PERIOD_DEFAULT),
                sharedPreferences.getLong(KEY_POLL_PROBLEM_PERIOD_UP, POLL_PROBLEM_PERIOD_UP),
                sharedPreferences.getLong(KEY_POLL_PROBLEM_PERIOD_UP_UP, POLL_PROBLEM_PERIOD_UP_UP),
                sharedPreferences.getLong(KEY_POLL_PROBLEM_UP_LIMIT, POLL_PROBLEM_UP_LIMIT),
                sharedPreferences.getLong(KEY_POLL_PROBLEM_UP_UP_LIMIT, POLL_PROBLEM_UP_UP_LIMIT)
        };


        return pollProblemConfigs;
    }

    /**
     * configs needs at least five elements. The caller's array is cached first, so a shorter array
     * is already cached when the index exception is thrown. An array longer than five is saved in
     * its first five slots only and is not reused by the getter, which fails the length check and
     * reloads from storage.
     */
    public synchronized void setPollProblemConfigs(Context context, long[] configs) {
        this.pollProblemConfigs = configs;
        getSP(context).edit()
                .putLong(KEY_POLL_PROBLEM_PERIOD_DEFAULT, configs[0])
                .putLong(KEY_POLL_PROBLEM_PERIOD_UP, configs[1])
                .putLong(KEY_POLL_PROBLEM_PERIOD_UP_UP, configs[2])
                .putLong(KEY_POLL_PROBLEM_UP_LIMIT, configs[3])
                .putLong(KEY_POLL_PROBLEM_UP_UP_LIMIT, configs[4])
                .apply();
    }

    /**
     * Same caching rules as the problem config; with nothing stored the result is {15000, 30000,
     * 60000, 10, 20}.
     */
    public synchronized long[] getPollMsgListConfigs(Context context) {
        if (pollMsgListConfigs != null && pollMsgListConfigs.length == 5) {
            return pollMsgListConfigs;
        }
        SharedPreferences sharedPreferences = getSP(context);

        pollMsgListConfigs = new long[]{
                sharedPreferences.getLong(KEY_POLL_MSG_LIST_PERIOD_DEFAULT, POLL_MSG_LIST_PERIOD_DEFAULT),
                sharedPreferences.getLong(KEY_POLL_MSG_LIST_PERIOD_UP, POLL_MSG_LIST_PERIOD_UP),
                sharedPreferences.getLong(KEY_POLL_MSG_LIST_PERIOD_UP_UP, POLL_MSG_LIST_PERIOD_UP_UP),
                sharedPreferences.getLong(KEY_POLL_MSG_LIST_UP_LIMIT, POLL_MSG_LIST_UP_LIMIT),
                sharedPreferences.getLong(KEY_POLL_MSG_LIST_UP_UP_LIMIT, POLL_MSG_LIST_UP_UP_LIMIT)
        };

        return pollMsgListConfigs;
    }

    /**
     * Same rules as setPollProblemConfigs: at least five elements, with the caller's array cached
     * before saving.
     */
    public synchronized void setPollMsgListConfigs(Context context, long[] configs) {
        this.pollMsgListConfigs = configs;
        getSP(context).edit()
                .putLong(KEY_POLL_MSG_LIST_PERIOD_DEFAULT, configs[0])
                .putLong(KEY_POLL_MSG_LIST_PERIOD_UP, configs[1])
                .putLong(KEY_POLL_MSG_LIST_PERIOD_UP_UP, configs[2])
                .putLong(KEY_POLL_MSG_LIST_UP_LIMIT, configs[3])
                .putLong(KEY_POLL_MSG_LIST_UP_UP_LIMIT, configs[4])
                .apply();
    }

    /**
     * Builds a fresh array of constants on every call and touches neither the cache nor storage,
     * so it needs no lock.
     */
    public long[] getDefaultPollProblemConfigs() {
        return new long[]{
                POLL_PROBLEM_PERIOD_DEFAULT,
                POLL_PROBLEM_PERIOD_UP,
                POLL_PROBLEM_PERIOD_UP_UP,
                POLL_PROBLEM_UP_LIMIT,
                POLL_PROBLEM_UP_UP_LIMIT
        };
    }

    public long[] getDefaultPollMsgListConfigs() {
        return new long[]{
                POLL_MSG_LIST_PERIOD_DEFAULT,
                POLL_MSG_LIST_PERIOD_UP,
                POLL_MSG_LIST_PERIOD_UP_UP,
                POLL_MSG_LIST_UP_LIMIT,
                POLL_MSG_LIST_UP_UP_LIMIT
        };
    }

    /**
     * Returns "" when unset, which CSConfigsHelper treats as absent.
     */
    synchronized String getLanguageCode(Context context) {
        return getSP(context).getString(KEY_LANGUAGE_CODE, "");
    }

    /**
     * Does not validate the code; CSConfigsHelper.setLanguageCode drops null or empty codes before
     * calling.
     */
    synchronized void setLanguageCode(Context context, String code) {
        getSP(context).edit().putString(KEY_LANGUAGE_CODE, code).apply();
    }



}
