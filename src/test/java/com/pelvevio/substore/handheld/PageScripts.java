package com.pelvevio.substore.handheld;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The WebView as the tests see it: every script the app hands to its page, in order. */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {

    final List<String> all = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        all.add(script);
    }
}
