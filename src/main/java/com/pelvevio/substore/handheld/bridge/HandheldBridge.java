package com.pelvevio.substore.handheld.bridge;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.hw.Feedback;
import com.pelvevio.substore.handheld.hw.Mode;
import com.pelvevio.substore.handheld.hw.QrScanner;
import com.pelvevio.substore.handheld.hw.TriggerRouter;
import com.pelvevio.substore.handheld.hw.UhfReader;

/**
 * The JavaScript object the web document sees, injected as:
 *
 *   webView.addJavascriptInterface(bridge, "SubStoreHandheld");
 *
 * Only methods annotated {@link JavascriptInterface} are callable from
 * JS. Hardware work is posted to the main thread; its results come back
 * as events ({@link BridgeEvents}).
 */
public final class HandheldBridge {

	/**
	 * WebHost injects the bridge under this name, and the page looks it up by the same string.
	 */
	public static final String NAME = "SubStoreHandheld";

	private final TriggerRouter router;
	private final QrScanner qr;
	private final UhfReader uhf;
	private final Prefs prefs;
	private final Feedback feedback;
	private final String appVersion;
	private final boolean hasCamera;
	/** Opens the camera scanner; posted to the main thread. */
	private final Runnable openCamera;

	/**
	 * JavascriptInterface methods run on a WebView background thread, so hardware calls are posted
	 * here.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	/** The mode the web app asked for. */
	private volatile Mode requested = Mode.OFF;

	public HandheldBridge(TriggerRouter router, QrScanner qr, UhfReader uhf,
			Prefs prefs, Feedback feedback, String appVersion, boolean hasCamera,
			Runnable openCamera) {
		this.router = router;
		this.qr = qr;
		this.uhf = uhf;
		this.prefs = prefs;
		this.feedback = feedback;
		this.appVersion = appVersion;
		this.hasCamera = hasCamera;
		this.openCamera = openCamera;
	}

	/** Drop the requested mode back to OFF. */
	public void forgetMode() {
		// Only the startInventory gate changes; nothing is posted to the router.
		requested = Mode.OFF;
	}

	public Mode requestedMode() {
		return requested;
	}

	/** Bridge handshake; returns synchronously. */
	@JavascriptInterface
	public String getInfo() {
		// Runs on the calling bridge thread and reads reader state without posting, so it can
		// answer synchronously.
		return BridgeEvents.info(appVersion, Build.MODEL, qr.hasQr(), uhf.hasRfid(),
				uhf.isReady(), uhf.powerDbm(), hasCamera);
	}

	/** Open the camera scanner. */
	@JavascriptInterface
	public void scanWithCamera() {
		main.post(openCamera);
	}

	/** Set the trigger's mode from its wire name. */
	@JavascriptInterface
	public void setMode(String mode) {
		Mode next = Mode.fromWire(mode);
		// Set before posting, and volatile, so a startInventory call that follows sees the new
		// mode even before the router does.
		requested = next;
		main.post(() -> router.setMode(next));
	}

	/** Arm the QR scanner. */
	@JavascriptInterface
	public void scanQr() {
		main.post(router::scanQr);
	}

	/**
	 * Start a tag inventory. Refused unless the web app asked for RFID and
	 * the reader is ready, so a page left in another mode cannot run the reader.
	 */
	@JavascriptInterface
	public boolean startInventory() {
		// true means the start was queued on the main thread, not that the reader is already
		// running.
		if (requested != Mode.RFID || ! uhf.isReady()) {
			return false;
		}

		main.post(router::startInventory);
		return true;
	}

	@JavascriptInterface
	public void stopInventory() {
		main.post(router::stopInventory);
	}

	/** Set read power (dBm, clamped), store it, and report whether the reader applied it. */
	@JavascriptInterface
	public boolean setRfidPower(int dbm) {
		// Clamped before storing, so the stored value and the applied value match: 40 becomes 33,
		// 0 becomes 5.
		int applied = Prefs.clampPower(dbm);
		prefs.setRfPowerDbm(applied);
		// Not posted, so the reader's answer can be returned to the page.
		return uhf.setPower(applied);
	}

	/** Play named feedback. */
	@JavascriptInterface
	public void feedback(String kind) {
		main.post(() -> feedback.play(kind));
	}
}
