/*
 * Static helpers that build the views the screens are made of, converting each size from dp to
 * pixels through dp so layouts scale with screen density. Text views take their look from app
 * styles. status and show work as a pair: status builds a hidden live-region line, and show fills
 * or hides it. keepAboveKeyboard pads a root view by the system-bar and keyboard insets.
 */
package com.pelvevio.substore.handheld.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pelvevio.substore.handheld.R;

/**
 * Shared view builders for the screens; sizes are given in dp.
 */
public final class Ui {

    private Ui() {}

    /**
     * Pads the root by the system bars and keeps its bottom above the
     * keyboard. The top is padded only when {@code padTop} is set.
     */
    public static void keepAboveKeyboard(View root, final boolean padTop) {
        // The listener is called again whenever insets change, so the padding follows the keyboard
        // as it opens and closes.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The bottom takes the larger of bar and keyboard height: a 48 px navigation bar with
            // a 700 px keyboard gives 700, and 48 once the keyboard closes.
            view.setPadding(bars.left, padTop ? bars.top : 0, bars.right,
                    Math.max(bars.bottom, ime.bottom));
            // CONSUMED stops the insets from passing on to child views, so they are not padded a
            // second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static int dp(Context context, int value) {
        // Rounds to the nearest pixel; for example, 56 dp at density 2.75 gives 154 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static TextView header(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextAppearance(R.style.Headline);
        view.setPadding(0, dp(context, 28), 0, dp(context, 8));
        return view;
    }

    public static TextView line(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextAppearance(R.style.Line);
        view.setPadding(0, dp(context, 4), 0, dp(context, 4));
        return view;
    }

    /**
     * A status line: a polite live region, hidden until something is shown
     * in it.
     */
    public static TextView status(Context context) {
        TextView view = line(context, "");
        view.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Sets what a {@link #status}-style line reports. "" and null hide it.
     */
    public static void show(TextView statusLine, String text) {
        // null is turned into "" before setText.
        statusLine.setText(text == null ? "" : text);
        // Both null and "" hide the line, so an empty status takes no space.
        statusLine.setVisibility(text == null || text.isEmpty()
                ? View.GONE : View.VISIBLE);
    }

    public static Button button(Context context, CharSequence text, View.OnClickListener click) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextAppearance(R.style.BigButton);
        // Uses the same 56 dp minimum height as the toggles built below.
        button.setMinHeight(dp(context, 56));
        button.setOnClickListener(click);
        return button;
    }

    /**
     * A plain framework {@link android.widget.Switch}.
     */
    public static Switch toggle(Context context, CharSequence text, boolean on) {
        Switch toggle = new Switch(context);
        toggle.setText(text);
        toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        toggle.setMinHeight(dp(context, 56));
        toggle.setChecked(on);
        return toggle;
    }

    public static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public static LinearLayout.LayoutParams fill() {
        // Fills the parent column's width and takes only the height its content needs.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
