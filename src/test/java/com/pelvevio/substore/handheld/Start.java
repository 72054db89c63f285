package com.pelvevio.substore.handheld;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric: plays the host's part (Host), starts MainActivity from the
 * launcher intent as the phone would, and prints what the screen holds.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** MainActivity, started from the launcher intent as the phone would. */
    static ActivityController<MainActivity> launch() {
        Intent launcher = Host.context().getPackageManager()
                .getLaunchIntentForPackage(Host.context().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** The screen's column: the strip, then the page. */
    static ViewGroup column(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static WebView web(Activity activity) {
        return (WebView) column(activity).getChildAt(1);
    }

    static Button settingsButton(Activity activity) {
        return (Button) ((ViewGroup) column(activity).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void start() throws Exception {
        Host.play();
        MainActivity activity = launch().get();
        TextView name = (TextView) ((ViewGroup) column(activity).getChildAt(0)).getChildAt(0);
        System.out.println("Page loaded: " + shadowOf(web(activity)).getLastLoadedUrl());
        System.out.println("Strip: " + name.getText() + " | [" + settingsButton(activity).getText() + "]");
    }
}
