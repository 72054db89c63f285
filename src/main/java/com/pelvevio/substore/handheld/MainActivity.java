package com.pelvevio.substore.handheld;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.pelvevio.substore.handheld.bridge.HandheldBridge;
import com.pelvevio.substore.handheld.config.KeyCodes;
import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.config.WebViewVersion;
import com.pelvevio.substore.handheld.hw.CameraScan;
import com.pelvevio.substore.handheld.hw.Feedback;
import com.pelvevio.substore.handheld.hw.Mode;
import com.pelvevio.substore.handheld.hw.QrScanner;
import com.pelvevio.substore.handheld.hw.TriggerRouter;
import com.pelvevio.substore.handheld.hw.UhfReader;
import com.pelvevio.substore.handheld.ui.Ui;

import java.util.Set;

/**
 * The main screen: the store's web page shown full screen under a settings strip, with the
 * scanner, tag reader and trigger keys wired to it through the bridge.
 */
public final class MainActivity extends Activity
        implements UhfReader.Listener, QrScanner.Listener, WebHost.Owner {

    /**
     * The router is ticked four times a second (every 250 ms) while this screen is in front.
     */
    private static final long TICK_MS = 250L;

    private final Handler main = new Handler(Looper.getMainLooper());

    private Prefs prefs;
    private WebView web;
    private TriggerRouter router;
    private HandheldBridge bridge;
    private WebHost host;
    private QrScanner qr;
    private UhfReader uhf;
    private Feedback feedback;
    private CameraScan camera;
    private PageEvents events;

    private Set<Integer> triggerKeys;

    /**
     * Reposts itself after each run. It is started in onResume and removed in onPause and
     * onDestroy, so the router only ticks while the page is shown.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            router.tick();
            main.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scan screen stays up for long stretches; keep it from dimming and locking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = new Prefs(this);
        feedback = new Feedback(this, prefs);
        camera = new CameraScan(this);
        qr = new QrScanner(this, this);
        // The tag reader is created here with the power saved in settings. onResume sets the power
        // again, so later changes take effect.
        uhf = UhfReader.get(prefs.params(), prefs.rfPowerDbm());

        web = new WebView(this);
        events = new PageEvents(web, feedback, prefs);
        // The quiet time is stored in seconds and the router works in milliseconds, so 3 s becomes
        // 3000 ms. The router measures time with elapsedRealtime, which wall-clock changes do not
        // move.
        router = new TriggerRouter(qr, uhf, events, () -> SystemClock.elapsedRealtime(),
                prefs.quietSeconds() * 1000L);
        bridge = new HandheldBridge(router, qr, uhf, prefs, feedback, BuildConfig.VERSION_NAME,
                CameraScan.hasCamera(this), camera::start);
        host = new WebHost(web, bridge, this, BuildConfig.VERSION_NAME, BuildConfig.DEBUG);

        LinearLayout page = SettingsStrip.wrap(this, web,
                () -> startActivity(new Intent(this, SettingsActivity.class)));
        // Keep the page's input fields visible above an open keyboard.
        Ui.keepAboveKeyboard(page, false);
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        enterImmersive();

        uhf.setListener(this);
        // Settings are read again on every resume, because the settings screen may have changed
        // them while this screen was paused.
        triggerKeys = KeyCodes.parse(prefs.triggerKeys());
        router.setQuietMs(prefs.quietSeconds() * 1000L);
        uhf.setPower(prefs.rfPowerDbm());

        String address = prefs.address();
        // With no address set up, the scanner is not resumed and the tick is not started. Only the
        // settings screen opens.
        if (address == null) {
            startActivity(new Intent(this, SettingsActivity.class));
            return;
        }
        String version = currentWebViewVersion();
        if (!WebViewVersion.isSupported(version)) {
            startActivity(StatusActivity.needsUpdate(this, version));
            return;
        }
        qr.resume();
        // Removing any pending tick first keeps at most one tick chain running.
        main.removeCallbacks(tick);
        main.post(tick);

        // A page already on this address keeps its state. An origin of null never equals the
        // address, so that case loads the page.
        if (address.equals(host.origin()) && !host.needsReload()) {
            // The page is already on this address: restore the mode it asked for instead of
            // reloading it.
            router.setMode(bridge.requestedMode());
        } else {
            host.load(address);
        }
    }

    @Override
    protected void onPause() {
        // A scan that fires while the page is hidden must not reach it.
        router.setMode(Mode.OFF);
        qr.pause();
        main.removeCallbacks(tick);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The tick stops before the reader and feedback are released, so it cannot run after they
        // are gone.
        main.removeCallbacks(tick);
        uhf.release();
        feedback.release();
        web.destroy();
        super.onDestroy();
    }

    // The system bars can come back on focus changes; hide them again.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enterImmersive();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String payload = camera.onActivityResult(requestCode, resultCode, data);
        // A null payload is dropped without an event.
        if (payload != null) {
            events.cameraCode(payload);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        camera.onPermissionResult(requestCode, grantResults);
    }

    // Trigger keys belong to the scanner, not the page, so they are swallowed here before any
    // focused control sees them.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // Before the first onResume the set is null, and trigger keys fall through like any other
        // key.
        if (triggerKeys != null && triggerKeys.contains(code)) {
            // Repeats from a held key are swallowed without a call, so one press gives exactly one
            // down and one up to the router.
            if (event.getRepeatCount() == 0) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    router.triggerDown();
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    router.triggerUp();
                }
            }
            return true;
        }
        if (code == KeyEvent.KEYCODE_BACK) {
            // Back steps through the page's history only; it never leaves the app.
            if (event.getAction() == KeyEvent.ACTION_UP && host.canStepBack()) {
                web.goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // --- WebHost.Owner ---

    @Override
    public void onPageStarting() {
        resetMode();
    }

    @Override
    public void onUnreachable() {
        startActivity(StatusActivity.cannotReach(this));
    }

    @Override
    public void onRendererGone() {
        // The lost page also lost the mode it asked for.
        resetMode();
        // Recreating the screen builds a new WebView and runs onDestroy on the old one.
        recreate();
    }

    // --- scanner and reader fan in ---

    @Override
    public void onCode(String content) {
        router.onQrResult(content);
    }

    @Override
    public void onTag(String epc) {
        router.onTag(epc);
    }

    @Override
    public void onReadFailed() {
        router.onReadFailed();
    }

    @Override
    public void onReady() {
        router.onRfidReady();
    }

    /**
     * Forgetting the mode in the bridge as well keeps a later resume on the same address from
     * restoring a mode the new page never asked for.
     */
    private void resetMode() {
        router.setMode(Mode.OFF);
        bridge.forgetMode();
    }

    private void enterImmersive() {
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // A swipe shows the bars for a moment, and then they hide again by themselves.
        controller.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }

    /** Version name of the current WebView provider, or null if none is known. */
    static String currentWebViewVersion() {
        // Returns null when no provider package is known.
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null ? null : info.versionName;
    }
}
