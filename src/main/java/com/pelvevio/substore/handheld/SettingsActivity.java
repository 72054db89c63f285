/*
 * Builds the settings and test screen as one scrolling column whose sections come from
 * Sections.visible, given whether the device has a scanner, a camera and a tag reader. Each
 * section kind is drawn by its own helper, and the scanner and tag-reader sections each share one
 * lazily created instance across their sub-sections. The tag reader is prepared on resume and
 * released on pause only when a tag-reader section exists, the camera-permission line is refreshed
 * on resume and after a permission answer, and keys reach the scanner section before the focused
 * view.
 */
package com.pelvevio.substore.handheld;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvevio.substore.handheld.bridge.QrPayload;
import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.config.WebViewVersion;
import com.pelvevio.substore.handheld.hw.CameraScan;
import com.pelvevio.substore.handheld.hw.Feedback;
import com.pelvevio.substore.handheld.hw.QrScanner;
import com.pelvevio.substore.handheld.hw.UhfReader;
import com.pelvevio.substore.handheld.settings.Section;
import com.pelvevio.substore.handheld.settings.Sections;
import com.pelvevio.substore.handheld.ui.RfidSection;
import com.pelvevio.substore.handheld.ui.ScannerSection;
import com.pelvevio.substore.handheld.ui.ServerSection;
import com.pelvevio.substore.handheld.ui.Ui;

/**
 * The app's settings screen, first run included: one column of sections, filtered to what
 * this device has, that also serves as its test page.
 */
public final class SettingsActivity extends Activity {

    private Prefs prefs;
    private QrScanner qr;
    private UhfReader uhf;
    private Feedback feedback;
    private CameraScan camera;

    /**
     * Set only when the CAMERA section is drawn and null otherwise, which is why every later use
     * checks them first.
     */
    private TextView permission;
    private TextView cameraResult;
    /**
     * Created by the first SCANNER or SCANNER_DEVICE section and reused by the other; left null
     * when neither is visible, which also turns off key forwarding.
     */
    private ScannerSection scanner;
    /**
     * Created by the first section that falls into the default branch; a non-null value is what
     * makes onResume and onPause drive the tag reader.
     */
    private RfidSection rfid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new Prefs(this);
        feedback = new Feedback(this, prefs);
        // Codes read here go nowhere; this screen has no page to feed.
        qr = new QrScanner(this, code -> {});
        uhf = UhfReader.get(prefs.params(), prefs.rfPowerDbm());
        camera = new CameraScan(this);

        boolean hasCamera = CameraScan.hasCamera(this);
        LinearLayout page = Ui.column(this);
        int pad = Ui.dp(this, 24);
        page.setPadding(pad, 0, pad, pad);

        // The list decides; each section just draws itself when it is told to.
        for (Section section : Sections.visible(qr.hasQr(), hasCamera, uhf.hasRfid())) {
            switch (section) {
                case SERVER -> ServerSection.add(this, page, prefs);
                case SCANNER, SCANNER_DEVICE -> {
                    if (scanner == null) {
                        scanner = new ScannerSection(this, prefs);
                    }
                    scanner.add(page, section, qr);
                }
                case CAMERA -> addCamera(page);
                case APP -> addApp(page, hasCamera);
                case FEEDBACK -> addFeedback(page);
                // Every section not matched above lands here, so any other Section constant is
                // drawn by the tag-reader section unless it gets its own case.
                default -> {
                    if (rfid == null) {
                        rfid = new RfidSection(this, prefs, uhf);
                    }
                    rfid.add(page, section);
                }
            }
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        // Keep the focused input visible above an open keyboard.
        Ui.keepAboveKeyboard(scroll, true);
        setContentView(scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only with a tag-reader section: reader callbacks go to that section and the reader is
        // prepared; onPause undoes this with stopTest and release.
        if (rfid != null) {
            uhf.setListener(rfid);
            uhf.prepare();
        }
        // The permission can change in system settings while this screen is paused, so the line is
        // read again on every resume.
        if (permission != null) {
            showPermission();
        }
    }

    @Override
    protected void onPause() {
        if (rfid != null) {
            // The running test is stopped before the reader is released; the next onResume
            // prepares the reader again.
            rfid.stopTest();
            uhf.release();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        feedback.release();
        super.onDestroy();
    }

    /**
     * When scanner.onKey returns true the event is consumed and normal dispatch never runs;
     * otherwise the event goes on as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The scanner section has to see its keys before any focused field does.
        return (scanner != null && scanner.onKey(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the page path, the camera result is filtered with QrPayload.accept; a null from
        // the camera or from accept shows nothing, as does a missing camera section.
        String payload = QrPayload.accept(camera.onActivityResult(requestCode, resultCode, data));
        if (payload != null && cameraResult != null) {
            feedback.play("ok");
            Ui.show(cameraResult, "Read: " + payload);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera handles the answer first, then the line is redrawn from the current
        // permission state.
        camera.onPermissionResult(requestCode, grantResults);
        if (permission != null) {
            showPermission();
        }
    }

    // --- APP ---

    private void addApp(LinearLayout page, boolean hasCamera) {
        page.addView(Ui.header(this, Section.APP.title));
        // May be null; the line then shows the unknown-version text and isSupported is asked about
        // null.
        String webView = MainActivity.currentWebViewVersion();
        StringBuilder facts = new StringBuilder()
                .append("App ").append(BuildConfig.VERSION_NAME)
                .append(" · bridge version 1\n")
                .append("Model ").append(Build.MODEL)
                .append(" · Android ").append(Build.VERSION.RELEASE).append('\n')
                .append("Android System WebView ")
                .append(webView == null ? getString(R.string.version_unknown) : webView);
        // An unsupported WebView gets the explanation right under its version.
        if (!WebViewVersion.isSupported(webView)) {
            facts.append('\n').append(getString(R.string.update_line));
        }
        // These flags are the same ones passed to Sections.visible, so they match which sections
        // appear above.
        facts
                .append("\nScanner: ").append(qr.hasQr() ? "yes" : "no")
                .append(" · camera: ").append(hasCamera ? "yes" : "no")
                .append(" · tag reader: ").append(uhf.hasRfid() ? "yes" : "no");
        page.addView(Ui.line(this, facts));
        page.addView(Ui.line(this,
                "Updates: install the new APK from the supervisor; there is no automatic update."));
    }

    // --- FEEDBACK ---

    private void addFeedback(LinearLayout page) {
        page.addView(Ui.header(this, Section.FEEDBACK.title));
        Switch sound = Ui.toggle(this, getString(R.string.sound_label), prefs.sound());
        // Each switch writes its preference as soon as it flips; there is no separate save step.
        sound.setOnCheckedChangeListener((b, on) -> prefs.setSound(on));
        Switch vibrate = Ui.toggle(this, getString(R.string.vibrate_label), prefs.vibrate());
        vibrate.setOnCheckedChangeListener((b, on) -> prefs.setVibrate(on));
        page.addView(sound, Ui.fill());
        page.addView(vibrate, Ui.fill());
        // Plays the same "ok" cue that PageEvents plays for accepted codes.
        page.addView(Ui.button(this, "TRY THE BEEP", v -> feedback.play("ok")), Ui.fill());
    }

    // --- CAMERA ---

    private void addCamera(LinearLayout page) {
        page.addView(Ui.header(this, Section.CAMERA.title));
        permission = Ui.line(this, "");
        cameraResult = Ui.status(this);
        page.addView(permission, Ui.fill());
        // Only starts the camera scan; its result comes back through onActivityResult.
        page.addView(Ui.button(this, "TEST A CAMERA SCAN", v -> camera.start()), Ui.fill());
        page.addView(cameraResult, Ui.fill());
        // Opens the system details page for this package, where the camera permission can be
        // granted; onResume redraws the permission line on return.
        page.addView(Ui.button(this, "OPEN APP PERMISSIONS",
                v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)))), Ui.fill());
        showPermission();
    }

    /**
     * Reads the permission afresh on each call; permission must be non-null, which addCamera
     * ensures before its own call and other callers check.
     */
    private void showPermission() {
        permission.setText(CameraScan.permitted(this)
                ? "Camera permission: allowed."
                : "Camera permission: not allowed yet. The first scan asks for it.");
    }
}
