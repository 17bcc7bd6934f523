package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.repository.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user and its token, and the accounts remembered for the email login page (the
 * latest first). Clearing the user keeps the remembered accounts.
 */
public class UserHelper {
    private static final String FILE_NAME = "file_mts_user_save";
    private static final String KEY_USER = "key_user";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USER_LIST = "key_user_list";
    private static final Gson GSON = new Gson();

    /**
     * Set by the login events of this run; the saved token alone does not count.
     */
    private volatile boolean isOnLoginState;

    private static class SingleHolder {
        private static final UserHelper INSTANCE = new UserHelper();
    }

    public static UserHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private UserHelper() {
    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isOnLoginState() {
        return isOnLoginState;
    }

    public void setIsOnLoginState(boolean isOnLoginState) {
        this.isOnLoginState = isOnLoginState;
    }

    /**
     * Stores the user as the current one with its token. A user with an email moves to the front
     * of the remembered list, replacing any entry with the same email or open id.
     */
    public synchronized void saveUser(Context context, User user) {
        if (user == null)
            return;
        SharedPreferences.Editor editor = getSP(context).edit()
                .putString(KEY_USER, GSON.toJson(user))
                .putString(KEY_TOKEN, user.getToken() == null ? "" : user.getToken());
        if (StringU.isNotNullOrEmpty(user.getEmail())) {
            List<User> users = getUserList(context);
            List<User> remembered = new ArrayList<>();
            remembered.add(user);
            for (User u : users) {
                boolean sameEmail = user.getEmail().equals(u.getEmail());
                boolean sameOpenId = user.getOpenId() != null && user.getOpenId().equals(u.getOpenId());
                if (!sameEmail && !sameOpenId)
                    remembered.add(u);
            }
            editor.putString(KEY_USER_LIST, GSON.toJson(remembered));
        }
        editor.apply();
    }

    public synchronized User getUser(Context context) {
        String userJson = getSP(context).getString(KEY_USER, "");
        if (StringU.isNullOrEmpty(userJson))
            return null;
        return GSON.fromJson(userJson, User.class);
    }

    public synchronized String getToken(Context context) {
        return getSP(context).getString(KEY_TOKEN, "");
    }

    public synchronized List<User> getUserList(Context context) {
        String listJson = getSP(context).getString(KEY_USER_LIST, "");
        if (StringU.isNullOrEmpty(listJson))
            return new ArrayList<>();
        return GSON.fromJson(listJson, new TypeToken<List<User>>() {}.getType());
    }

    /**
     * Logs the user out on this device: current user and token go, remembered accounts stay.
     */
    public synchronized void clearUser(Context context) {
        isOnLoginState = false;
        getSP(context).edit().remove(KEY_USER).remove(KEY_TOKEN).apply();
    }
}
