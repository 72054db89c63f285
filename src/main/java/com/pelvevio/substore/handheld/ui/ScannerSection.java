/*
 * Builds the scanner settings pages and the trigger-key controls. add draws the header, then
 * either the key controls (SCANNER) or a warning line. It then adds one row per ScanCatalog entry
 * of that section that SdkBinder reports as supported, writing each change straight through
 * SdkBinder and showing the answer it returns. The SCANNER page ends with a reset that needs two
 * presses. After the learn button is pressed, the activity forwards key events to onKey, which
 * stores the next fresh key press. addKeys must run before onKey, because it creates the views
 * onKey updates.
 */
package com.pelvevio.substore.handheld.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevio.substore.handheld.R;
import com.pelvevio.substore.handheld.config.KeyCodes;
import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.hw.QrScanner;
import com.pelvevio.substore.handheld.hw.SdkBinder;
import com.pelvevio.substore.handheld.settings.Param;
import com.pelvevio.substore.handheld.settings.ScanCatalog;
import com.pelvevio.substore.handheld.settings.Section;

/**
 * The scanner pages and the trigger keys.
 */
public final class ScannerSection {

    private final Activity activity;
    private final Prefs prefs;

    /**
     * keys and keyStatus stay null until addKeys runs, and showKeys uses keys without a check.
     */
    private TextView keys;
    private TextView keyStatus;
    /**
     * Set by the learn button, and cleared by the default-keys button or by the first fresh key
     * press in onKey.
     */
    private boolean learning;

    public ScannerSection(Activity activity, Prefs prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    public void add(LinearLayout into, Section section, QrScanner qr) {
        into.addView(Ui.header(activity, section.title));

        if (section == Section.SCANNER) {
            addKeys(into);
        } else {
            into.addView(Ui.line(activity,
                    "These change the whole handheld, not only this app."));
        }

        // Settings are read and written through the scanner SDK.
        // SdkBinder.read reports a value, or an absence.
        Object scans = qr.manager();
        for (Param p : ScanCatalog.ALL) {
            if (p.section != section) continue;
            SdkBinder.Value now = SdkBinder.read(scans, p);
            // Unsupported settings get no row at all.
            if (!now.supported) continue; // absent, never a figure it cannot know
            into.addView(ParamRows.row(activity, p, now, (param, number, text, status) ->
                    Ui.show(status, text != null
                            ? SdkBinder.writeText(scans, param, text)
                            : SdkBinder.write(scans, param, number))));
        }

        // Resetting asks for a second press before it runs.
        if (section == Section.SCANNER) {
            TextView resetStatus = Ui.status(activity);
            // A one-element array lets the click lambda keep a counter. The counter resets only
            // after the reset runs, so every reset needs two presses.
            int[] presses = new int[1];
            into.addView(Ui.button(activity, "RESET THE SCANNER SETTINGS", v -> {
                if (++presses[0] < 2) {
                    Ui.show(resetStatus, "Press again to reset every scanner setting to the vendor's defaults.");
                    return;
                }
                presses[0] = 0;
                Ui.show(resetStatus, qr.resetScanner()
                        ? "Reset. Close and open Settings to see the values."
                        : "The scanner refused the reset.");
            }), Ui.fill());
            into.addView(resetStatus, Ui.fill());
        }
    }

    // ===== Trigger-key learning =======================================

    private void addKeys(LinearLayout into) {
        keys = Ui.line(activity, "");
        keyStatus = Ui.status(activity);
        showKeys();
        into.addView(keys, Ui.fill());

        into.addView(Ui.button(activity, activity.getString(R.string.keys_learn), v -> {
            learning = true;
            keys.setText(R.string.keys_press_now);
        }), Ui.fill());

        // Puts back the default list of trigger key codes.
        into.addView(Ui.button(activity, activity.getString(R.string.keys_reset), v -> {
            learning = false;
            // Cancelling learning first keeps the next key press from overwriting the restored
            // list.
            prefs.setTriggerKeys("292,131,291,286,287");
            showKeys();
        }), Ui.fill());

        into.addView(keyStatus, Ui.fill());
    }

    /** The activity forwards key events here while the settings are open. */
    public boolean onKey(KeyEvent event) {
        // Back is never captured, so the operator can still leave the screen while learning.
        if (!learning || event.getKeyCode() == KeyEvent.KEYCODE_BACK) return false;
        // While learning, key-ups and auto-repeats are consumed but ignored, so only a fresh press
        // is learned.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) return true;

        int code = event.getKeyCode();
        // Cleared before the check, so a refused key also ends learning and the learn button must
        // be pressed again.
        learning = false;
        if (KeyCodes.learnable(code)) {
            prefs.setTriggerKeys(KeyCodes.learn(prefs.triggerKeys(), code));
            Ui.show(keyStatus, activity.getString(R.string.keys_learned, code));
        } else {
            Ui.show(keyStatus, activity.getString(R.string.keys_refused));
        }
        showKeys();
        return true;
    }

    private void showKeys() {
        keys.setText(activity.getString(R.string.keys_label, prefs.triggerKeys()));
    }
}
