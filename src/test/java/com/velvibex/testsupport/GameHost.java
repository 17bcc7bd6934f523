package com.velvibex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velvibex.backend.BackendServer;
import com.velvibex.example.GameActivity;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolAct;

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
 * activity, the messages that reach Unity, and a main looper driven until something arrives.
 * The SDK's singletons outlive a test in Robolectric's sandbox, so start() puts back their state.
 */
public final class GameHost {
    public static final long TIMEOUT_MS = 10000;

    private static BackendServer backend;
    private static ActivityController<GameActivity> controller;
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
        allowNextCall();
        UserHelper.getInstance().setIsOnLoginState(false);
        UnityPlayer.messages.clear();
        unityCursor = 0;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return controller.get();
    }

    public static void destroy() {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
    }

    /**
     * The game goes to the background and comes back (issue 8: pay hands in unconsumed purchases on resume).
     */
    public static void pauseAndResume() {
        controller.pause().resume();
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
        return Robolectric.buildActivity(cls, intent).setup().get();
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
