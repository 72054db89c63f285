package com.pelvevio.substore.handheld.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.hw.SdkBinder;
import com.pelvevio.substore.handheld.hw.UhfReader;
import com.pelvevio.substore.handheld.settings.Param;
import com.pelvevio.substore.handheld.settings.ParamStore;
import com.pelvevio.substore.handheld.settings.Section;
import com.pelvevio.substore.handheld.settings.UhfCatalog;

import java.util.HashSet;
import java.util.Set;

/**
 * The RFID parameter pages and the test read.
 *
 * <ul>
 *   <li>A <b>device</b> parameter is stored and written to the module when
 *       the operator chooses.
 *   <li>The transmit power is also kept in the preferences and given to the
 *       reader.
 *   <li>The two <b>application</b> controls (the quiet period and the
 *       beep) just persist.
 * </ul>
 */
public final class RfidSection implements UhfReader.Listener {

    /**
     * Matches the "10 SECONDS" in the button label.
     */
    private static final long TEST_MS = 10_000L;

    private final Activity activity;
    private final Prefs prefs;
    private final ParamStore store;
    private final UhfReader uhf;
    private final Handler main = new Handler(Looper.getMainLooper());

    private TextView testStatus;
    private boolean testing;
    private final Set<String> heard = new HashSet<>();

    /**
     * Held as one instance so that removeCallbacks cancels the same Runnable that postDelayed
     * queued.
     */
    private final Runnable stopTest = this::stopTest;

    public RfidSection(Activity activity, Prefs prefs, UhfReader uhf) {
        this.activity = activity;
        this.prefs = prefs;
        this.store = prefs.params();
        this.uhf = uhf;
    }

    /** Appends every parameter belonging to {@code section}. */
    public void add(LinearLayout into, Section section) {
        into.addView(Ui.header(activity, section.title));

        if (section == Section.RFID_ABOUT) {
            TextView facts = Ui.line(activity, "Asking the module\u2026");
            into.addView(facts, Ui.fill());
            // The answer arrives through a callback. An empty list means no reply.
            uhf.about(lines -> facts.setText(lines.isEmpty()
                    ? "The module did not answer."
                    : String.join("\n", lines)));
            return;
        }

        if (section == Section.RFID) addAppControls(into);

        for (Param p : UhfCatalog.ALL) {
            if (p.section != section) continue;
            // The slot is added now, so rows keep catalogue order however the reads answer. An
            // unsupported parameter leaves its slot empty.
            FrameLayout slot = new FrameLayout(activity);
            into.addView(slot, Ui.fill());
            uhf.read(p, now -> {
                if (!now.supported) return; // absent, never a value it cannot know
                slot.addView(ParamRows.row(activity, p, now, (param, number, text, status) -> {
                    if (text != null) {
                        // The value is stored before it is written to the module, so it is kept
                        // even if the module refuses.
                        store.putText(param.key, text);
                    } else {
                        store.putInt(param.key, number);
                    }
                    // Only number rows use this key, so number is non-null here.
                    if (param.key.equals("uhf.power")) {
                        prefs.setRfPowerDbm(number);
                        uhf.setPower(number);
                    }
                    // Write to the module now and report its answer.
                    Ui.show(status, "Writing\u2026");
                    uhf.apply(param, refusal -> Ui.show(status,
                            refusal == null ? "Saved." : refusal));
                }));
            });
        }
    }

    /** The application's own reading controls, and the test read. */
    private void addAppControls(LinearLayout into) {
        // Has no getter and no setter. The writer below only persists the value and never reaches
        // the module.
        Param quiet = Param.number(Section.RFID, "app.quiet", null, null,
                "Stop reading after this many seconds with no new tag",
                Prefs.QUIET_MIN_S, Prefs.QUIET_MAX_S, true);
        into.addView(ParamRows.row(activity, quiet,
                valueOf(prefs.quietSeconds()), (p, number, text, status) -> {
                    prefs.setQuietSeconds(number);
                    Ui.show(status, "Saved.");
                }));

        Switch beep = Ui.toggle(activity, "Beep on each batch of new tags",
                prefs.beepOnRead());
        beep.setOnCheckedChangeListener((b, on) -> prefs.setBeepOnRead(on));
        into.addView(beep, Ui.fill());

        // Counts the different tags heard in a short read, to show whether
        // the antenna works.
        testStatus = Ui.line(activity, "");
        into.addView(Ui.button(activity, "TEST READ (10 SECONDS)", v -> {
            if (testing) stopTest(); else startTest();
        }), Ui.fill());
        into.addView(testStatus, Ui.fill());
    }

    private void startTest() {
        heard.clear();
        // The listener is set before starting, so the first tags are counted. It is also set
        // before prepare, so onReady can report the connection.
        uhf.setListener(this);
        if (!uhf.isReady()) {
            uhf.prepare();
            testStatus.setText("Connecting to the tag reader. Press again.");
            return;
        }
        if (!uhf.start()) {
            testStatus.setText("The tag reader would not start.");
            return;
        }
        testing = true;
        testStatus.setText("Reading\u2026 0 different tags.");
        // Auto-stop. A manual stop cancels it.
        main.postDelayed(stopTest, TEST_MS);
    }

    public void stopTest() {
        // Cancelled before the testing check, so a call when no test runs still drops a pending
        // timer.
        main.removeCallbacks(stopTest);
        if (!testing) return;
        testing = false;
        uhf.stop();
        testStatus.setText("Found " + heard.size() + " different tags.");
        heard.clear();
    }

    @Override
    public void onTag(String epc) {
        // add returns false for an EPC already heard, so the count changes only on a new tag.
        if (testing && heard.add(epc) && testStatus != null) {
            testStatus.setText("Reading\u2026 " + heard.size() + " different tags.");
        }
    }

    @Override
    public void onReadFailed() {
        // The pending stop is cancelled too, so it cannot end a test started after this one.
        main.removeCallbacks(stopTest);
        if (testing) {
            testing = false;
            testStatus.setText("The tag reader stopped with an error.");
        }
    }

    @Override
    public void onReady() {
        // Does not overwrite the counter of a running test.
        if (testStatus != null && !testing) {
            testStatus.setText(uhf.isReady() ? "Ready. Press TEST READ."
                    : "The tag reader did not connect.");
        }
    }

    private static SdkBinder.Value valueOf(int v) {
        return SdkBinder.Value.of(v);
    }
}
