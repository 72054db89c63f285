/*
 * Shows one of two full-screen messages, picked by the kind extra that cannotReach or needsUpdate
 * puts on the intent. On the unreachable screen the retry button and a timer both run probe, which
 * asks HealthProbe about the saved address and finishes the screen when it answers or schedules
 * another probe five seconds later. The timer is armed on resume and cancelled on pause. The
 * update screen shows the WebView version and hides both buttons.
 */
package com.pelvevio.substore.handheld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.net.HealthProbe;

/**
 * The two dead ends: the server cannot be reached, or the WebView is too old. The
 * unreachable screen keeps probing the server and closes itself once it answers.
 */
public final class StatusActivity extends Activity {

    private static final String KIND = "kind";
    private static final String UNREACHABLE = "unreachable";
    private static final String UPDATE = "update";
    private static final String VERSION = "version";
    /**
     * Delay before the first probe after each resume and after each failed probe.
     */
    private static final long RETRY_MS = 5_000L;

    private final Handler main = new Handler(Looper.getMainLooper());

    private Prefs prefs;
    private boolean probing;

    /** The store page failed to load. */
    static Intent cannotReach(Context context) {
        return new Intent(context, StatusActivity.class).putExtra(KIND, UNREACHABLE);
    }

    /** This WebView is too old for the app. */
    static Intent needsUpdate(Context context, String version) {
        return new Intent(context, StatusActivity.class)
                .putExtra(KIND, UPDATE)
                .putExtra(VERSION, version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        prefs = new Prefs(this);

        TextView title = findViewById(R.id.status_title);
        TextView line = findViewById(R.id.status_line);
        Button retry = findViewById(R.id.status_retry);
        Button change = findViewById(R.id.status_change);

        // Any kind other than unreachable, a missing extra included, gets the update screen.
        if (isUnreachable()) {
            title.setText(R.string.unreachable_title);
            line.setText(R.string.unreachable_line);
            retry.setOnClickListener(v -> probe());
            // Finishing after opening settings keeps this screen from reappearing when settings
            // closes.
            change.setOnClickListener(v -> {
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
            });
        } else {
            String version = getIntent().getStringExtra(VERSION);
            title.setText(R.string.update_title);
            line.setText(getString(R.string.update_line) + "\n\n" + getString(R.string.update_found,
                    version == null ? getString(R.string.version_unknown) : version));
            retry.setVisibility(View.GONE);
            change.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isUnreachable()) {
            // Probing starts five seconds after each resume rather than at once; onPause cancels
            // the pending run.
            main.postDelayed(retry, RETRY_MS);
        }
    }

    @Override
    protected void onPause() {
        main.removeCallbacks(retry);
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed: the buttons are the only way out.
        return (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                || super.dispatchKeyEvent(event);
    }

    private boolean isUnreachable() {
        return UNREACHABLE.equals(getIntent().getStringExtra(KIND));
    }

    /**
     * Kept in a field so postDelayed and removeCallbacks get the same instance; a fresh method
     * reference each time would not match and could not be removed.
     */
    private final Runnable retry = this::probe;

    private void probe() {
        // Stops overlapping checks, such as a tap on retry while a probe is in flight; the flag is
        // cleared in the callback.
        if (probing) {
            return;
        }
        probing = true;
        // Drops any pending timer, so a manual retry does not leave a second probe queued behind
        // it.
        main.removeCallbacks(retry);
        HealthProbe.check(prefs.address(), ok -> {
            probing = false;
            // The answer can arrive after the screen has begun closing; it is then ignored, so
            // nothing is finished twice or scheduled again.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (ok) {
                finish();
            } else {
                main.postDelayed(retry, RETRY_MS);
            }
        });
    }
}
