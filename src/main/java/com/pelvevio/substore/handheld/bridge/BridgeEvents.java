package com.pelvevio.substore.handheld.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.List;

/**
 * The one place the bridge's event names and payloads are defined.
 * Every event reaches the web application as a {@code substore:handheld}
 * CustomEvent on {@code window} via {@code evaluateJavascript}.
 * These builders are pure strings; {@link #dispatch} is the only method
 * that needs an Android {@link WebView} and the main thread.
 */
public final class BridgeEvents {

	public static final String EVENT = "substore:handheld";

	private BridgeEvents() {}

	/** qr detail — {@code code} is JSON-quoted here, exactly once. */
	public static String qr(String code) {
		return "{\"type\":\"qr\",\"code\":" + JsonText.quote(code) + "}";
	}

	/** tags detail — {@code epcs} is one batch of EPCs. */
	public static String tags(List<String> epcs) {
		StringBuilder json = new StringBuilder("{\"type\":\"tags\",\"epcs\":[");
		for (int i = 0; i < epcs.size(); i++) {
			if (i > 0) {
				json.append(',');
			}

			json.append(JsonText.quote(epcs.get(i)));
		}

		return json.append("]}").toString();
	}

	/** Physical trigger transition; {@code mode} is the mode the trigger acts on. */
	public static String trigger(boolean down, String mode) {
		return "{\"type\":\"trigger\",\"down\":" + down + ",\"mode\":" + JsonText.quote(mode) + "}";
	}

	/** UHF reader status. */
	public static String rfid(boolean ready, boolean running, String problem) {
		return "{\"type\":\"rfid\",\"ready\":" + ready + ",\"running\":" + running
				+ ",\"problem\":" + JsonText.quote(problem) + "}";
	}

	/** Reply to {@code getInfo()}. */
	public static String info(String appVersion, String model, boolean hasQr,
			boolean hasRfid, boolean rfidReady, int rfidPowerDbm, boolean hasCamera) {
		// getInfo() returns this string directly; it is not wrapped by script() and has no type
		// field.
		return "{\"bridgeVersion\":1"
				+ ",\"appVersion\":" + JsonText.quote(appVersion)
				+ ",\"model\":" + JsonText.quote(model)
				+ ",\"hasQr\":" + hasQr
				+ ",\"hasRfid\":" + hasRfid
				+ ",\"rfidReady\":" + rfidReady
				+ ",\"rfidPowerDbm\":" + rfidPowerDbm
				+ ",\"hasCamera\":" + hasCamera + "}";
	}

	/** The JavaScript that delivers one event; {@code json} is the full detail object. */
	public static String script(String json) {
		// json is spliced in raw as a JavaScript literal, so it must be a complete object from
		// these builders, with every string passed through JsonText.
		return "window.dispatchEvent(new CustomEvent('" + EVENT + "',{detail:" + json + "}));";
	}

	/**
	 * Deliver one event to {@code webView}. evaluateJavascript must be called on
	 * the main thread; callers from other threads are marshalled here so no
	 * screen code ever needs to know that.
	 */
	public static void dispatch(WebView webView, String json) {
		// With no view there is nowhere to deliver, so the event is dropped.
		if (webView == null) {
			return;
		}

		Runnable deliver = () -> webView.evaluateJavascript(script(json), null);
		// Already on the main thread: run now rather than queue behind pending posts.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			// Main-looper posts run in FIFO order, so events posted from one thread arrive in
			// posting order.
			new Handler(Looper.getMainLooper()).post(deliver);
		}
	}
}
