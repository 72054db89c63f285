package com.pelvevio.substore.handheld.net;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection-diagnostics probe: a GET on {@code <origin>/api/health} with
 * connect and read timeouts, its verdict delivered to the UI thread.
 */
public final class HealthProbe {

    private static final int TIMEOUT_MS = 4000;

    /**
     * A single thread runs probes one at a time, in the order they were submitted. Each can take
     * up to about 8 s with both timeouts, so later probes wait behind it.
     */
    private static final ExecutorService POOL =
        Executors.newSingleThreadExecutor();
    private static final Handler MAIN =
        new Handler(Looper.getMainLooper());

    /** Health verdict, delivered on the UI thread. */
    public interface Result {
        void onResult(boolean reachable);
    }

    private HealthProbe() {}

    /** True when {@code origin} answers {@code GET /api/health} with HTTP 200
        within the timeouts; false on any failure. Async, delivered on main. */
    public static void check(String origin, Result result) {
        POOL.execute(() -> {
            boolean ok = probe(origin);
            MAIN.post(() -> result.onResult(ok));
        });
    }

    /**
     * The origin is joined as-is, so a trailing slash yields "//api/health".
     */
    private static boolean probe(String origin) {
        if (origin == null) return false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(origin + "/api/health");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // A redirect is not followed, so a 3xx answer counts as unreachable.
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            return conn.getResponseCode() == 200;
        } catch (Exception e) {
            // A malformed origin also lands here as false.
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
