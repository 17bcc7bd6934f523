package com.velvibex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.velvibex.backend.BackendServer;
import com.velvibex.backend.Store;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.example.GameActivity;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.login.AnnounceFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginGuestFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginPreFrag;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolAct;
import com.velvibex.overseas.micasdk.ui.usercenter.UserCenterFrag;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * The test side of the example host: the backend stand-in in this process, the example game
 * activity, the account pages the SDK opens in it, the messages that reach Unity, and a main
 * looper driven until something arrives.
 * The SDK's singletons outlive a test in Robolectric's sandbox, so start() puts back their state.
 */
public final class GameHost {
    public static final long TIMEOUT_MS = 10000;

    private static BackendServer backend;
    private static ActivityController<GameActivity> controller;
    /** The account activity the SDK opened (its pages), followed by awaitPage. */
    private static ActivityController<FoundationActivity> pages;
    /**
     * login() and userCenter() start the account activity after a request; until that start
     * comes, the page already shown is not the one the game asked for.
     */
    private static boolean startAsked;
    private static int unityCursor;

    private GameHost() {
    }

    /**
     * The backend stand-in on a free port (one per sandbox); the example's init params point at it.
     */
    public static BackendServer backend() throws IOException {
        if (backend == null)
            backend = startBackendOn(0);
        System.setProperty("backend.url", backend.baseUrl());
        return backend;
    }

    public static BackendServer startBackendOn(int port) throws IOException {
        System.setProperty("backend.port", String.valueOf(port));
        BackendServer server = new BackendServer();
        server.start();
        return server;
    }

    /**
     * A port nothing listens on, for a backend that is down.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Resets the SDK's state and builds the example game activity (created and resumed).
     */
    public static GameActivity start() {
        InterfaceImpl impl = InterfaceImpl.getInstance();
        impl.setInitSuccess(false);
        setField(impl, "isInitSuccHadReturnedToGame", false);
        setField(impl, "isInOnNewIntentUserProtocolUICanShow", false);
        setField(InterfaceImplHelper.getInstance(), "initFailDialog", null);
        setField(CSLib.getInstance(), "isInit", false);
        allowNextCall();
        UserHelper.getInstance().setIsOnLoginState(false);
        UnityPlayer.messages.clear();
        unityCursor = 0;
        pages = null;
        startAsked = false;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return controller.get();
    }

    public static void destroy() {
        if (pages != null)
            pages.pause().stop().destroy();
        pages = null;
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
    }

    /**
     * init(params) as the game calls it, agreeing to the consent screen; the OnInit message.
     */
    public static String init(JsonObject params) {
        MTSDKHelper.init(controller.get(), params.toString());
        agreeConsent(controller.get());
        return awaitUnity("OnInit");
    }

    /**
     * The game goes to the background and comes back (pay hands in unconsumed purchases on resume).
     */
    public static void pauseAndResume() {
        controller.pause().resume();
    }

    /**
     * The account pages are paused and resumed without being stopped (a dialog-style activity
     * covers them a moment).
     */
    public static void pauseAndResumePages() {
        pages.pause().resume();
    }

    /**
     * The game goes to the background and comes back to the front; whileStopped runs in between.
     */
    public static void stopAndRestart(Runnable whileStopped) {
        controller.pause().stop();
        whileStopped.run();
        controller.restart().resume();
    }

    /**
     * The SDK drops a call less than a second after the last one; tests call faster than people.
     */
    public static void allowNextCall() {
        setField(InterfaceImpl.getInstance(), "lastMS", 0L);
    }

    /**
     * The next message to Unity with this method (after those already taken), or an
     * AssertionError listing what did arrive.
     */
    public static String awaitUnity(String method) {
        String msg = await(() -> nextUnity(method));
        if (msg == null)
            throw new AssertionError("no Unity " + method + " within " + TIMEOUT_MS + " ms; got " + unityLog());
        return msg;
    }

    /**
     * True if a message with this method arrives (after those already taken) within the given time.
     */
    public static boolean unityArrives(String method, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (nextUnity(method) != null)
                return true;
            step();
        }
        return false;
    }

    private static String nextUnity(String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = unityCursor; i < UnityPlayer.messages.size(); i++) {
                if (UnityPlayer.messages.get(i)[1].equals(method)) {
                    unityCursor = i + 1;
                    return UnityPlayer.messages.get(i)[2];
                }
            }
        }
        return null;
    }

    public static String unityLog() {
        StringBuilder sb = new StringBuilder();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages)
                sb.append(m[1]).append('(').append(m[2]).append(") ");
        }
        return sb.toString();
    }

    /**
     * Builds the activity of this class the given one starts (waiting for it); other activities it
     * started before are taken from the list and skipped.
     */
    public static <T extends Activity> T awaitStarted(Activity from, Class<T> cls) {
        return awaitStartedController(from, cls).get();
    }

    /**
     * As awaitStarted, with the controller that drives the started activity's lifecycle.
     */
    public static <T extends Activity> ActivityController<T> awaitStartedController(Activity from, Class<T> cls) {
        Intent intent = await(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName()))
                    return next;
            }
            return null;
        });
        if (intent == null)
            throw new AssertionError(cls.getSimpleName() + " not started within " + TIMEOUT_MS + " ms; got " + unityLog());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Hands the result the finished activity set back to the activity that started it.
     */
    public static void deliverResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * Waits for the consent screen init opens, agrees as a person would and hands its result back.
     */
    public static void agreeConsent(Activity game) {
        UserPrivacyProtocolAct consent = awaitStarted(game, UserPrivacyProtocolAct.class);
        consent.findViewById(R.id.btn_mts_privacy_agree).performClick();
        deliverResult(game, consent);
    }

    /**
     * The shown dialog of the given type that came last, waiting for it.
     */
    public static <T extends Dialog> T awaitDialog(Class<T> cls) {
        T dialog = await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return cls.isInstance(latest) && latest.isShowing() ? cls.cast(latest) : null;
        });
        if (dialog == null)
            throw new AssertionError(cls.getSimpleName() + " not shown within " + TIMEOUT_MS + " ms");
        return dialog;
    }

    // ---- the account pages, driven as a person would ----------------------------------------

    public static void login() {
        allowNextCall();
        startAsked = true;
        MTSDKHelper.login();
    }

    /**
     * login() on a fresh device: the data file's notice shows first and is closed.
     */
    public static void loginPastNotice() {
        login();
        awaitPage(AnnounceFrag.class);
        click(R.id.fl_mts_title_close);
        awaitPage(LoginPreFrag.class);
    }

    /**
     * From the pre-login page (or the email page itself), fills in the email page and taps log in.
     */
    public static void emailLogin(String email, String pw) {
        if (!(page() instanceof LoginFrag)) {
            click(R.id.ll_mts_to_sunborn_login);
            awaitPage(LoginFrag.class);
        }
        ((EditText) view(R.id.edt_mts_account)).setText(email);
        ((EditText) view(R.id.edt_mts_pw)).setText(pw);
        click(R.id.btn_mts_login);
    }

    /**
     * Logged in through the login pages on a fresh device, as a player does it; the OnLogin data.
     */
    public static JsonObject logIn(String email, String pw) {
        loginPastNotice();
        emailLogin(email, pw);
        return json(awaitUnity("OnLogin"));
    }

    /**
     * A guest logged in through the login pages on a fresh device; the OnLogin data.
     */
    public static JsonObject guestLogin() {
        loginPastNotice();
        click(R.id.tv_mts_to_guest_login);
        awaitPage(LoginGuestFrag.class);
        click(R.id.btn_mts_guest_login);
        return json(awaitUnity("OnLogin"));
    }

    public static void openUserCenter() {
        allowNextCall();
        startAsked = true;
        MTSDKHelper.userCenter();
        awaitPage(UserCenterFrag.class);
    }

    public static String newEmail() {
        return "player" + System.nanoTime() + "@example.com";
    }

    /**
     * A verified account made on the backend, as one registered earlier; its email.
     */
    public static String newAccount(String pw) {
        String email = newEmail();
        Store.Account a = backend.store().newAccount(email);
        a.email = email;
        a.md5Pw = Store.md5(pw);
        return email;
    }

    /**
     * Waits for the page, following the account activity started (Robolectric lists the starts of
     * all activities together; starts of others are skipped). startShow is single top, so while the
     * account activity is open a start reaches its onNewIntent and the page joins its stack; the
     * page shown before the start does not count.
     */
    public static <T extends Fragment> T awaitPage(Class<T> cls) {
        T frag = await(() -> {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && FoundationActivity.class.getName().equals(next.getComponent().getClassName())) {
                if (pages != null && !pages.get().isFinishing()) {
                    pages.newIntent(next);
                } else {
                    if (pages != null)
                        pages.pause().stop().destroy();
                    pages = Robolectric.buildActivity(FoundationActivity.class, next).setup();
                }
                startAsked = false;
                return null; // the page it shows is committed on the looper's next turn
            }
            Fragment shown = startAsked ? null : page();
            return cls.isInstance(shown) && shown.isResumed() ? cls.cast(shown) : null;
        });
        if (frag == null)
            throw new AssertionError(cls.getSimpleName() + " not shown; shown: " + page() + "; Unity: " + unityLog());
        return frag;
    }

    /**
     * The account activity last opened (null before one), finishing or not.
     */
    public static FoundationActivity pages() {
        return pages == null ? null : pages.get();
    }

    /**
     * The page shown, null when the account activity is gone or finishing.
     */
    public static Fragment page() {
        return pages == null || pages.get().isFinishing() ? null
                : pages.get().getSupportFragmentManager().findFragmentById(SDKConfig.CONTAINER_ID);
    }

    public static View view(int id) {
        return page().requireView().findViewById(id);
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * A tap, then 600 ms on the SDK's clock for the click interval and the tap animation. Counted on
     * that clock, not the wall's: idle() moves it 2 to 4 times as far, and a 2 s message shown after
     * the tap must still be up when the test looks.
     */
    public static void click(int id) {
        view(id).performClick();
        long end = SystemClock.uptimeMillis() + 600;
        while (SystemClock.uptimeMillis() < end)
            step();
    }

    /**
     * The message dialog shown now with this text, or null.
     */
    public static MsgDialog shownMsg(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MsgDialog && d.isShowing()
                    && text.equals(((TextView) d.findViewById(R.id.tv_mts_cs_msg_01)).getText().toString()))
                return (MsgDialog) d;
        }
        return null;
    }

    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Runs the main looper (its clock ahead by 20 ms a step, so delayed posts come) while
     * background threads answer, until the supplier gives a value or the time is up (null).
     */
    public static <T> T await(Supplier<T> until) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            T value = until.get();
            if (value != null || System.currentTimeMillis() > end)
                return value;
            step();
        }
    }

    /**
     * Runs the main looper for this long on the wall clock; its own clock moves some 2 to 4 times as
     * far, the more the faster the machine and the warmer the JVM.
     */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
            step();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void setField(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
