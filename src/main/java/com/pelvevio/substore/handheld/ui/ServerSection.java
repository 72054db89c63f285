package com.pelvevio.substore.handheld.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevio.substore.handheld.R;
import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.config.ServerAddress;
import com.pelvevio.substore.handheld.net.HealthProbe;

/**
 * The server-address section: an address box, a result line, a button that
 * checks the typed address against the server, and a save button that only
 * stores an address the check accepted.
 */
public final class ServerSection {

    private ServerSection() {}

    /**
     * Adds the section to into in this order: address box, result line, check button, save button.
     * Nothing can be saved until a check of the box's current text has succeeded.
     */
    public static void add(Activity activity, LinearLayout into, Prefs prefs) {
        into.addView(Ui.header(activity, activity.getString(R.string.address_title)));
        into.addView(Ui.line(activity, activity.getString(R.string.address_line)));

        final EditText address = new EditText(activity);
        address.setHint(R.string.address_hint);
        address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        address.setMinHeight(Ui.dp(activity, 56));
        address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        address.setContentDescription(activity.getString(R.string.address_line));
        // Pre-fill the box with the stored address, if any.
        String stored = prefs.address();
        // The box is filled before the text listener is attached, so this prefill does not run the
        // listener. tested[0] starts null either way.
        if (stored != null) address.setText(stored);

        // Result of the check; blank until something has been tried.
        final TextView result = Ui.line(activity, "");
        // Result changes are announced to accessibility services.
        result.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);

        // The last address the health check accepted; only this one is saved.
        final String[] tested = new String[1];

        // Saves the checked address and closes the screen.
        final Button save = Ui.button(activity, activity.getString(R.string.address_save),
                v -> {
                    // tested[0] is non-null here because save is enabled only where tested[0] is
                    // set, and every edit clears both.
                    prefs.setAddress(tested[0]);
                    activity.finish();
                });
        // Save stays off until a check passes, so a prefilled address that was never checked
        // cannot be saved.
        save.setEnabled(false);

        // Any edit invalidates the earlier check.
        address.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                tested[0] = null;
                save.setEnabled(false);
            }
        });

        // Normalises what the box holds and asks the server once.
        Button tryIt = Ui.button(activity, activity.getString(R.string.address_try), v -> {
            // normalize returns null for text that is not a usable address, and then no request is
            // sent.
            final String candidate = ServerAddress.normalize(address.getText().toString());
            if (candidate == null) {
                result.setText(R.string.address_bad);
                return;
            }
            result.setText(R.string.address_trying);
            HealthProbe.check(candidate, ok -> {
                // The answer can arrive after the screen has closed. In that case the views are
                // not touched.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // Ignore an answer for an address the box no longer holds.
                String typed = ServerAddress.normalize(address.getText().toString());
                // candidate is never null here, so a box that now normalises to null counts as
                // changed. Comparing normalised forms means edits that normalise to the same
                // address still accept the answer.
                if (!candidate.equals(typed)) return;
                if (ok) {
                    tested[0] = candidate;
                    save.setEnabled(true);
                    result.setText(R.string.address_ok);
                } else {
                    // Say that nothing answered.
                    result.setText(activity.getString(R.string.address_no_answer,
                            activity.getString(R.string.address_no_answer_title),
                            activity.getString(R.string.address_no_answer_line)));
                }
            });
        });

        into.addView(address, Ui.fill());
        into.addView(result, Ui.fill());
        into.addView(tryIt, Ui.fill());
        into.addView(save, Ui.fill());
    }
}
