/*
 * Builds the native frame around the store page: a vertical layout with a 48 dp strip on top and
 * the WebView filling the rest. The strip holds the app name, which takes the spare width, and a
 * borderless settings button that runs the caller's callback. The caller gets the outer layout
 * back and sets it as content.
 */
package com.pelvevio.substore.handheld;

import android.app.Activity;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevio.substore.handheld.ui.Ui;

/**
 * The page's frame: a thin native strip over the store page with the app name and the
 * way in to settings.
 */
final class SettingsStrip {

    private SettingsStrip() {
    }

    static LinearLayout wrap(Activity activity, WebView web, Runnable onSettings) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);

        LinearLayout strip = new LinearLayout(activity);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setGravity(Gravity.CENTER_VERTICAL);
        strip.setPadding(Ui.dp(activity, 12), 0, Ui.dp(activity, 4), 0);
        strip.setBackgroundColor(activity.getColor(R.color.strip));

        TextView name = new TextView(activity);
        name.setText(R.string.app_name);
        name.setTextColor(activity.getColor(R.color.strip_ink));
        name.setTextSize(16f);
        // Zero width with weight 1 gives the name all the width the button does not need, which
        // pushes the button to the end of the strip.
        strip.addView(name, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        Button settings = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        settings.setText(R.string.settings_tab);
        settings.setTextColor(activity.getColor(R.color.strip_ink));
        settings.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_settings, 0, 0, 0);
        settings.setCompoundDrawablePadding(Ui.dp(activity, 6));
        // A minimum of 48 dp matches the strip height, so the button fills it top to bottom.
        settings.setMinHeight(Ui.dp(activity, 48));
        // A descriptive label TalkBack can speak for the small button.
        settings.setContentDescription(activity.getString(R.string.settings_label));
        settings.setOnClickListener(v -> onSettings.run());
        strip.addView(settings);

        page.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Ui.dp(activity, 48)));
        // Height 0 with weight 1 gives the WebView all the height left below the 48 dp strip.
        page.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1f));
        return page;
    }
}
