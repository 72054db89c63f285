package com.pelvevio.substore.handheld;

import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvevio.substore.handheld.bridge.HandheldBridge;
import com.pelvevio.substore.handheld.config.ServerAddress;

/**
 * The single surface between the UI and the web client. Every navigation
 * that leaves the configured origin is refused so the one injected bridge
 * is never exposed to a foreign document; the history is cleared once the
 * first page of a load finishes; and the UI is told when the page is
 * unreachable or the renderer dies.
 */
final class WebHost extends WebViewClient {

	/**
	 * Callbacks the screen reacts to; each one is fired from the WebViewClient overrides below.
	 */
	interface Owner {
		/** The top-level frame has started loading a page. */
		void onPageStarting();

		/** The app cannot reach the configured server (gone, or unusable response). */
		void onUnreachable();

		/** The rendering process died; the window must be rebuilt. */
		void onRendererGone();
	}

	private final WebView web;
	private final Owner owner;

	private String origin;
	private boolean clearHistoryOnFinish;
	private boolean failed;

	WebHost(WebView web, HandheldBridge bridge, Owner owner, String appVersion, boolean debuggable) {
		this.web = web;
		this.owner = owner;

		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setTextZoom(100);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);

		// Files, content providers and geolocation have no business in a handheld
		// web app, and every one of them widens the attack surface.
		settings.setAllowFileAccess(false);
		settings.setAllowContentAccess(false);
		settings.setGeolocationEnabled(false);
		settings.setSupportMultipleWindows(false);

		settings.setUserAgentString(settings.getUserAgentString()
				+ " SubStoreHandheld/" + appVersion);

		// This switch is static, so it applies to every WebView in the process, not just this one.
		WebView.setWebContentsDebuggingEnabled(debuggable);

		web.addJavascriptInterface(bridge, HandheldBridge.NAME);
		web.setWebViewClient(this);
	}

	/** Navigate to {@code origin}'s public page and remember it as the trusted origin. */
	void load(String origin) {
		this.origin = origin;
		// Reset before loadUrl so the new load's callbacks start from a clean state.
		failed = false;
		clearHistoryOnFinish = true;
		web.loadUrl(origin + "/public");
	}

	String origin() {
		return origin;
	}

	boolean canStepBack() {
		WebBackForwardList history = web.copyBackForwardList();
		// An index of 0 means the current page is the first entry, so there is nothing to go back
		// to.
		int previous = history.getCurrentIndex() - 1;
		if (previous < 0) {
			return false;
		}

		WebHistoryItem item = history.getItemAtIndex(previous);
		// Back is offered only to a page on the current origin, so history can never lead out of
		// it.
		return item != null && ServerAddress.sameOrigin(origin, item.getUrl());
	}

	/** Whether a failed load should be retried instead of going further Back. */
	boolean needsReload() {
		return failed;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Returning true cancels the navigation. Before load() sets an origin it is null, and
		// sameOrigin then refuses every URL.
		return !ServerAddress.sameOrigin(origin, request.getUrl().toString());
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		owner.onPageStarting();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// A failed load leaves the flag set until the next load(). Otherwise history is cleared on
		// the first same-origin finish, so Back cannot reach pages from before load().
		if (clearHistoryOnFinish && ! failed && ServerAddress.sameOrigin(origin, url)) {
			clearHistoryOnFinish = false;
			view.clearHistory();
		}
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		if (request.isForMainFrame()) {
			mainFrameFailed();
		}
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
		// Only 5xx counts as unreachable; a 4xx page stays on screen for the web app.
		if (request.isForMainFrame() && response.getStatusCode() >= 500) {
			mainFrameFailed();
		}
	}

	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		// Returning true keeps the host process alive after the renderer's death;
		// the owner rebuilds the window.
		owner.onRendererGone();
		return true;
	}

	private void mainFrameFailed() {
		// One onUnreachable per load; only load() resets failed.
		if (failed) {
			return;
		}
		failed = true;
		owner.onUnreachable();
	}
}
