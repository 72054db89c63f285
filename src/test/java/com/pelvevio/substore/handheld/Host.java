package com.pelvevio.substore.handheld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ScansManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanletix.uhf.internal.FastInventoryThread;
import com.lanletix.uhf.internal.NormalInventoryThread;
import com.lanletix.uhf.internal.UHFEngineInternalImpl;
import com.pelvevio.substore.handheld.config.Capabilities;
import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.hw.UhfReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import storecomputer.StoreComputer;

/**
 * The host's part of shared/JOBS.md, for the start and the tests: what the handheld and its system
 * would do, and nothing more.
 */
public final class Host {

    public static StoreComputer server;
    public static ScansManager scans;

    private Host() {}

    /** The handheld as the app finds it: store computer, scan service, WebView, UHF node. */
    public static Application play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        forgetReader();
        if (server == null) {
            server = StoreComputer.start(0);
        }
        new Prefs(app).setAddress(server.address());
        scans = new ScansManager();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("scans", scans);
        webViewVersion("120.0.6099.0");
        deviceNode();
        return app;
    }

    public static void webViewVersion(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = versionName;
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /** The UHF module's serial node, created as an empty file where missing. */
    static void deviceNode() throws IOException {
        File node = new File(Capabilities.UHF_DEVICE_NODE);
        if (!node.exists() && !node.createNewFile()) {
            throw new IOException("cannot create " + node);
        }
    }

    /** The reader is a process-wide singleton; each test starts with a new process's. */
    private static void forgetReader() throws Exception {
        Field instance = UhfReader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UHFEngineInternalImpl.getEngine().stopInventory();
        UHFEngineInternalImpl.sReader.StopReading();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FastInventoryThread || thread instanceof NormalInventoryThread) {
                thread.join(5000);
            }
        }
        UHFEngineInternalImpl.sReader.field.clear();
    }

    /** Runs the main looper until {@code done} holds, for work that other threads post back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            idle();
        }
    }

    /** Runs what was posted to the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
