package com.pelvevio.substore.handheld;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric: plays the host's part (Host), starts MainActivity from the
 * launcher intent as the phone would, and prints what the screen holds.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The page and the strip of a started MainActivity. */
    static String[] screen() throws Exception {
        Host.play();
        Intent launcher = Host.context().getPackageManager()
                .getLaunchIntentForPackage(Host.context().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup strip = (ViewGroup) page.getChildAt(0);
        WebView web = (WebView) page.getChildAt(1);
        return new String[] {
                shadowOf(web).getLastLoadedUrl(),
                ((TextView) strip.getChildAt(0)).getText().toString(),
                ((Button) strip.getChildAt(1)).getText().toString(),
        };
    }

    @Test
    public void start() throws Exception {
        String[] screen = screen();
        System.out.println("Page loaded: " + screen[0]);
        System.out.println("Strip: " + screen[1] + " | [" + screen[2] + "]");
    }
}
