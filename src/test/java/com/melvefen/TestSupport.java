package com.melvefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvefen.common.Constant;
import com.melvefen.server.StubServer;
import com.tencent.mmkv.MMKV;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.*;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the tests share: the server stand-in on a free port (one per Robolectric sandbox, with
 * BaseApi pointed at it before BaseApi is loaded), the app's requests seen on their way, waiting for
 * the main looper, and the login.
 */
public final class TestSupport {

    /** Every request the app has sent in this sandbox, oldest first. */
    public static final List<Request> SENT = new CopyOnWriteArrayList<>();
    private static final Map<String, String> ANSWERS = new HashMap<>();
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
            try {
                Field client = OkHttpUtils.class.getDeclaredField("client");
                client.setAccessible(true);
                client.set(null, new OkHttpClient.Builder().addInterceptor(TestSupport::intercept).build());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** The next request to this path gets this body in place of the server's, or is dropped for null. */
    public static void answerNext(String path, String body) {
        synchronized (ANSWERS) {
            ANSWERS.put(path, body);
        }
    }

    private static Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        SENT.add(request);
        String path = request.url().encodedPath(), body;
        synchronized (ANSWERS) {
            if (!ANSWERS.containsKey(path)) {
                return chain.proceed(request);
            }
            body = ANSWERS.remove(path);
        }
        if (body == null) {
            throw new IOException("dropped");
        }
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    /** The last request sent to this path. */
    public static Request sent(String path) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            if (SENT.get(i).url().encodedPath().equals(path)) {
                return SENT.get(i);
            }
        }
        throw new AssertionError("nothing sent to " + path);
    }

    /**
     * The list's next page is dropped on its way: the footer then shows the failure, and a tap on
     * it loads that page, so the list comes to hold this many rows.
     */
    public static void loadMoreFailsThenRetries(RecyclerView list, String path, int rows) {
        answerNext(path, null);
        String failed = "加载失败，点击重试";
        waitFor(failed, () -> failed.equals(footer(list)));
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        waitFor("the page again", () -> {
            step(list);
            return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == rows;
        });
    }

    /** A moment later, with the whole list laid out. */
    private static void step(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 9000);
    }

    /** The load-more footer's text after a step; null without one. */
    private static String footer(RecyclerView list) {
        step(list);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return last != null && last.itemView instanceof TextView ? ((TextView) last.itemView).getText().toString() : null;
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
