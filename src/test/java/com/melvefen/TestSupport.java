package com.melvefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvefen.common.Constant;
import com.melvefen.server.StubServer;
import com.tencent.mmkv.MMKV;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: the server stand-in on a free port (one per Robolectric sandbox, with
 * BaseApi pointed at it before BaseApi is loaded), waiting for the main looper, and the login.
 */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    public static StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("melvefen.server", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a login as LoginActivity does after the server accepted it. */
    public static void login(int id, String name, int role) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode(Constant.USER_ID, id);
        mmkv.encode(Constant.USER_NAME, name);
        mmkv.encode(Constant.USER_ROLE, role);
        mmkv.encode(Constant.USER_HEAD_IMG, "");
    }

    public static MainActivity startMain() {
        server();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The tab fragment of that type, or null while it is not made (Glide adds fragments too). */
    public static <T> T tab(MainActivity activity, Class<T> type) {
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void fill(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** A direct GET to the server stand-in, for setup that is not the job under test. */
    public static String get(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(server().baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
