package com.braritia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.RemoteViews;

import com.braritia.utilities.Constants;

import apistub.ApiStubServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The API stand-in on the port that R.string.domain names, and the waits that the app's own
 * threads need: they post their results to the main looper, which the test thread runs.
 */
public final class TestApi {
    private static ApiStubServer server;

    private TestApi() {
    }

    /** Starts the stand-in unless it runs, and points the image host at it. */
    public static void start() throws IOException {
        String domain = RuntimeEnvironment.getApplication().getString(R.string.domain);
        if (server == null) {
            server = ApiStubServer.start(Uri.parse(domain).getPort());
        }
        Constants.NEW_ASSET_URL = domain + "images/[image_id]/coin128";
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the app's threads");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until every request that the app has under way has been answered and
     * its callback has run. WebInterface runs each request on the thread of a new executor
     * ("pool-N-thread-M"), and Glide each image load on one of its own ("glide-NAME-thread-M"),
     * which is busy from the call until its answer is posted; a pool thread that waits in getTask
     * has nothing to run. A late image load pushes the views it was given, texts included. A
     * widget's periodic worker runs once as it is scheduled, so a placed widget has a second fetch
     * under way that would otherwise land after the next step's.
     */
    public static void idleUntilAnswered() {
        idleUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && (thread.getKey().getName().startsWith("pool-") || thread.getKey().getName().matches("glide-.*-thread-.*"))
                && Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask")))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Runs a call on a background thread, as a widget host's binder thread runs a RemoteViews
     * factory, while the main looper keeps running.
     */
    public static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = executor.submit(call);
            idleUntil(result::isDone);
            return result.get();
        } finally {
            executor.shutdown();
        }
    }

    /**
     * A row's setOnClickFillInIntent, which the host merges into its collection's click template
     * when the row is tapped.
     */
    public static Intent fillInIntent(RemoteViews row) {
        for (Object action : ReflectionHelpers.<Iterable<?>>getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        return null;
    }
}
