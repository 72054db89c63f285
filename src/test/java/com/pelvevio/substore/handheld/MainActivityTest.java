/*
 * Drives MainActivity under Robolectric as the page, a hardware key, the scan service or the
 * system would. Each test calls Host.play in the @Before method, may change prefs, then calls
 * open(). open() builds the activity and takes the WebView and the bridge object the page would
 * call. Results are read from the scripts the app evaluated, which the PageScripts shadow records
 * in order, and from the next started intent, the shadowed vibrator and tone generator, and the
 * module's parameters. Much work is posted back to the main looper from other threads, so every
 * check goes through idle(), run() or Host.await first.
 */
package com.pelvevio.substore.handheld;

import static com.pelvevio.substore.handheld.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daltavel.api.cls.Reader;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.lanletix.uhf.internal.UHFEngineInternalImpl;
import com.lanletix.uhf.internal.UHFParamsOperatorImpl;
import com.pelvevio.substore.handheld.bridge.HandheldBridge;
import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.hw.CameraScan;
import com.pelvevio.substore.handheld.hw.UhfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The page's jobs P1 to P12, each driven from MainActivity as the page, a key or the phone would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class MainActivityTest {

    /**
     * Set only by open(), so a test that changes prefs before the screen exists (P2, P7) must do
     * so before calling open().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private HandheldBridge bridge;
    private Prefs prefs;

    /**
     * Host.play clears the reader singleton and the tag field, points prefs at the running store
     * computer and sets a WebView version, so every test starts from the same host.
     */
    @Before
    public void handheld() throws Exception {
        Host.play();
        prefs = new Prefs(Host.context());
    }

    private void open() throws Exception {
        controller = Start.launch();
        activity = controller.get();
        web = Start.web(activity);
        // The bridge is looked up under the name the app registered it with, so calls on it are
        // the same calls the page's JavaScript makes.
        bridge = (HandheldBridge) shadowOf(web).getJavascriptInterface(HandheldBridge.NAME);
        // Waits until the reader reports a tag reader, so no test races the reader's start-up;
        // Host.await fails the test after 10 s.
        Host.await(() -> UhfReader.get(null, 0).hasRfid());
    }

    private String origin() {
        return "http://" + Host.server.address();
    }

    /** The page's last event, once the main thread has run what was posted to it. */
    private String event() {
        // Without this idle, events still queued on the main looper would not have been evaluated
        // yet. The returned script could then be an older one. Only the latest script is returned;
        // checks on earlier events use run().
        idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Runs the page for {@code ms} of its clock, in 50 ms steps; each event the page got. */
    private List<String> run(long ms) throws InterruptedException {
        // The script list is shared and only grows, so remembering its size here lets run() return
        // just the events of this window.
        List<String> scripts = ((PageScripts) Shadow.extract(web)).all;
        int from = scripts.size();
        // The loop rounds up to whole 50 ms steps, so run(120) advances 150 ms. Each step sleeps
        // 10 ms of real time so reader threads can add tags, then moves the looper clock 50 ms.
        // run(5000) is 100 steps: about 1 s real, 5 s page time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return new ArrayList<>(scripts.subList(from, scripts.size()));
    }

    private boolean key(int action, int code, int repeat) {
        // The repeat count is the last argument: above zero marks a held key's repeat (P11). The
        // return value is whether the activity consumed the key.
        return activity.dispatchKeyEvent(new KeyEvent(0, 0, action, code, repeat));
    }

    private void scan(String action, String extra, String code) {
        // The idle delivers the broadcast to the app's receivers and runs what they post, so
        // event() afterwards sees the result.
        Host.context().sendBroadcast(new Intent(action).putExtra(extra, code));
        idle();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the rest are fixed as a plain GET with no
        // headers and no gesture.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private Intent nextScreen() {
        // Each call takes the intent off the shadow's queue, so a second call returns the next
        // started screen or null; P4 relies on null meaning nothing opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String component(Intent intent) {
        // A null intent gives null, so asserting against an activity class name fails cleanly
        // instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private long buzz() {
        Vibrator vibrator = Host.context().getSystemService(Vibrator.class);
        // The shadow reports the length of the most recent vibration, not a sum; P9 reads 120
        // after "warn" and 250 after "error".
        return shadowOf(vibrator).getMilliseconds();
    }

    private static int tones() {
        // The played tones are counted across the whole test, so checks compare a count taken
        // before with one taken after.
        return ShadowToneGenerator.getPlayedTones().size();
    }

    /**
     * Two characters make one byte, case-insensitive: "3034" gives {0x30, 0x34} and "e2" gives the
     * same byte as "E2". An odd trailing character is dropped because the length is halved with
     * integer division.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static void placeTag(String epc) {
        // Puts one tag into the module's simulated field, where the next inventory finds it. The
        // field is emptied by Host.play, so tags never leak between tests.
        UHFEngineInternalImpl.sReader.field.add(new Reader.FieldTag(hex(epc), hex("E2801105200074CF085A09C4")));
    }

    /** RFID mode with the reader connected. */
    private void rfidMode() throws InterruptedException {
        // Setting the mode connects the reader off the main thread. The wait is for the exact
        // ready event, with running false and problem NONE, that the page receives once the reader
        // is connected.
        bridge.setMode("rfid");
        idle();
        Host.await(() -> ("window.dispatchEvent(new CustomEvent('substore:handheld',{detail:"
                + "{\"type\":\"rfid\",\"ready\":true,\"running\":false,\"problem\":\"NONE\"}}));")
                .equals(shadowOf(web).getLastEvaluatedJavascript()));
    }

    // P1 (the start's test)
    @Test
    public void storePageLoadsWithBridgeAndStrip() throws Exception {
        // P1: the page opens at the origin's /public, the strip's button opens the settings
        // screen, and only plain http on the store computer's own address may load in the WebView.
        open();
        assertEquals(origin() + "/public", shadowOf(web).getLastLoadedUrl());
        assertNotNull(bridge);

        Start.settingsButton(activity).performClick();
        assertEquals(SettingsActivity.class.getName(), component(nextScreen()));

        // true means the WebView does not load the URL: a foreign host is refused, and so is the
        // store computer's own address over https, since it is a different origin.
        assertTrue(client().shouldOverrideUrlLoading(web, request("http://example.com/public", true)));
        assertTrue(client().shouldOverrideUrlLoading(web, request("https://" + Host.server.address() + "/x", true)));
        assertFalse(client().shouldOverrideUrlLoading(web, request(origin() + "/orders/7", true)));

        // The page moved on inside the origin; a pause and resume keep it there.
        web.loadUrl(origin() + "/orders/7");
        // Pausing and resuming must not reload /public; the page stays where it went.
        controller.pause().resume();
        assertEquals(origin() + "/orders/7", shadowOf(web).getLastLoadedUrl());
    }

    // P2
    @Test
    public void malformedAddressOpensSettings() throws Exception {
        // The space makes the address unusable as a URL, so the settings screen opens and no page
        // is ever loaded.
        prefs.setAddress("http://store computer:4000");
        open();
        assertEquals(SettingsActivity.class.getName(), component(nextScreen()));
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    // P3
    @Test
    public void oldWebViewOpensUpdateScreen() throws Exception {
        // Older than the 120 version set by Host.play; the app then shows the update screen and
        // loads nothing.
        Host.webViewVersion("110.0.5481.0");
        open();
        Intent update = nextScreen();
        assertEquals(StatusActivity.class.getName(), component(update));
        assertNull(shadowOf(web).getLastLoadedUrl());

        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, update).setup().get();
        TextView line = status.findViewById(R.id.status_line);
        assertTrue(line.getText().toString().endsWith("Version found: 110.0.5481.0"));
        // The back key is consumed and the status screen stays, so the operator cannot back out
        // into a page that cannot run.
        assertTrue(status.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(status.isFinishing());

        // No provider known at all reads as unknown.
        Host.webViewVersion(null);
        // A second MainActivity, built while no WebView provider is known, gives the intent for
        // the "unknown" case.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatusActivity unknown = Robolectric.buildActivity(StatusActivity.class,
                shadowOf(second).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) unknown.findViewById(R.id.status_line)).getText().toString()
                .endsWith("Version found: unknown"));
    }

    // P4
    @Test
    public void unreachablePageOpensStatusThatProbesUntilServerAnswers() throws Exception {
        open();
        // A 4xx stays with the page; a 5xx is unreachable.
        client().onReceivedHttpError(web, request(origin() + "/public", true),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        // A 404 on the main frame is left to the page to show; no screen opens.
        assertNull(nextScreen());
        // A failure of a sub-resource, where the main-frame flag is false, opens nothing either.
        client().onReceivedError(web, request(origin() + "/logo.png", false), null);
        assertNull(nextScreen());
        // A 5xx on the main frame counts as unreachable and opens the status screen.
        client().onReceivedHttpError(web, request(origin() + "/public", true),
                new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        Intent unreachable = nextScreen();
        assertEquals(StatusActivity.class.getName(), component(unreachable));

        // The store computer is silent: nothing closes the screen, RETRY asks again.
        String address = Host.server.address();
        // Nothing answers on port 1 of loopback, so the status screen's probes fail.
        prefs.setAddress("127.0.0.1:1");
        ActivityController<StatusActivity> status =
                Robolectric.buildActivity(StatusActivity.class, unreachable).setup();
        status.get().findViewById(R.id.status_retry).performClick();
        // The real-time sleep gives the retry probe's thread time to fail before idle runs what it
        // posts back.
        Thread.sleep(300);
        idle();
        assertFalse(status.get().isFinishing());

        // It answers: the automatic probe 5 s later closes the screen.
        prefs.setAddress(address);
        // Moving the looper clock 5 s fires the scheduled automatic probe; its answer arrives on
        // another thread, hence the await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.await(() -> status.get().isFinishing());

        // A main-frame load error from a new load, then CHANGE ADDRESS opens the settings.
        controller.pause().resume();
        // After the resume the page loads again, and a main-frame load error with no error object
        // still opens the status screen.
        client().onReceivedError(web, request(origin() + "/public", true), null);
        StatusActivity again = Robolectric.buildActivity(StatusActivity.class, nextScreen()).setup().get();
        again.findViewById(R.id.status_change).performClick();
        assertEquals(SettingsActivity.class.getName(), component(shadowOf(again).getNextStartedActivity()));
        assertTrue(again.isFinishing());
    }

    // P5
    @Test
    public void getInfoAnswersTheHandshake() throws Exception {
        open();
        String model = android.os.Build.MODEL;
        // rfidReady is false because the mode is still off and the reader is not connected. The
        // power is the default 33 dBm, and hasCamera is false because this test declares no camera
        // feature, unlike P10.
        assertEquals("{\"bridgeVersion\":1,\"appVersion\":\"1.0.3\",\"model\":\"" + model + "\""
                + ",\"hasQr\":true,\"hasRfid\":true,\"rfidReady\":false,\"rfidPowerDbm\":33"
                + ",\"hasCamera\":false}", bridge.getInfo());
        rfidMode();
        assertTrue(bridge.getInfo().contains("\"rfidReady\":true"));
    }

    // P6
    @Test
    public void qrModeTurnsTriggerAndDecodesIntoEvents() throws Exception {
        open();
        bridge.setMode("qr");
        idle();
        // 292 is among the default trigger keys (S4 lists them). In QR mode its press starts the
        // scan service's scan, and its release stops it.
        key(KeyEvent.ACTION_DOWN, 292, 0);
        assertTrue(event().contains("{\"type\":\"trigger\",\"down\":true,\"mode\":\"qr\"}"));
        assertTrue(Host.scans.isScanning());
        key(KeyEvent.ACTION_UP, 292, 0);
        assertTrue(event().contains("{\"type\":\"trigger\",\"down\":false,\"mode\":\"qr\"}"));
        assertFalse(Host.scans.isScanning());

        // Both scan-service broadcasts, each with its own action and extra name, feed the same QR
        // event; surrounding spaces are trimmed.
        scan("android.scanservice.action.UPLOAD_BARCODE_DATA", "barcode", "  4006381333931 ");
        assertTrue(event().contains("{\"type\":\"qr\",\"code\":\"4006381333931\"}"));
        scan("com.android.server.scannerservice.broadcast", "scannerdata", "SKU-\"7\"");
        String second = event();
        // The quote inside the code reaches the page escaped, as JsonText.quote writes it.
        assertTrue(second.contains("{\"type\":\"qr\",\"code\":\"SKU-\\\"7\\\"\"}"));

        // The same code within 300 ms, a blank code: nothing.
        scan("com.android.server.scannerservice.broadcast", "scannerdata", "SKU-\"7\"");
        scan("android.scanservice.action.UPLOAD_BARCODE_DATA", "barcode", "   ");
        // assertSame means no new script was evaluated at all: a repeat of the last code within
        // 300 ms and an all-blank code are both dropped.
        assertSame(second, event());
        // Later, the same code counts again.
        SystemClock.sleep(301);
        scan("com.android.server.scannerservice.broadcast", "scannerdata", "SKU-\"7\"");
        assertNotSame(second, event());

        // scanQr starts a scan with no key press.
        bridge.scanQr();
        idle();
        assertTrue(Host.scans.isScanning());

        // Outside QR mode a code gives no event.
        bridge.setMode("off");
        // Taken after the mode change has run, so only the broadcast below could produce a new
        // event.
        String before = event();
        scan("android.scanservice.action.UPLOAD_BARCODE_DATA", "barcode", "4006381333931");
        assertSame(before, event());
    }

    // P7
    @Test
    public void rfidRunSendsEachTagOncePerRunInBatches() throws Exception {
        // Stored before open so the run below stops after 10 quiet seconds.
        prefs.setQuietSeconds(10);
        open();
        // Refused while the mode is off, before any tag is placed.
        assertFalse(bridge.startInventory()); // outside RFID mode
        // 250 distinct tags whose last 8 hex digits are the index, so the first ends in 00000000.
        for (int i = 0; i < 250; i++) {
            placeTag(String.format("3034257BF7194E40%08x", i));
        }
        rfidMode();
        assertTrue(bridge.startInventory());
        // Five page seconds cover the whole first read. The first event must be the run's start,
        // with running true.
        List<String> events = run(5000);
        assertTrue(events.toString(), events.get(0).contains("\"running\":true"));
        List<String> batches = new ArrayList<>();
        for (String e : events) {
            if (e.contains("\"type\":\"tags\"")) {
                batches.add(e);
            }
        }
        // New tags reach the page in batches of at most 200: 250 tags arrive as 200 and then 50.
        assertEquals(2, batches.size());
        // Splitting on the quoted common prefix yields one piece more than there are tags in the
        // batch.
        assertEquals(200, batches.get(0).split("\"3034257BF7194E40").length - 1);
        assertEquals(50, batches.get(1).split("\"3034257BF7194E40").length - 1);
        assertTrue(batches.get(0).contains("\"3034257BF7194E4000000000\""));

        // A new tag in the same run arrives alone, uppercased; no beep unless asked for.
        long buzzed = buzz();
        // The EPC is given in lowercase and with no second id. The event below must carry it
        // uppercased.
        UHFEngineInternalImpl.sReader.field.add(new Reader.FieldTag(hex("e28011052000aaaa"), null));
        assertTrue(run(3000).contains(
                "window.dispatchEvent(new CustomEvent('substore:handheld',{detail:"
                        + "{\"type\":\"tags\",\"epcs\":[\"E28011052000AAAA\"]}}));"));
        // Unchanged vibration time: with beepOnRead off, a new tag gives no feedback.
        assertEquals(buzzed, buzz());

        // 10 s with no new tag end the run.
        assertTrue(run(10_000).get(0).contains("\"running\":false"));

        // A press starts a run, and the same tags count again, with a beep now; a second press ends it.
        prefs.setBeepOnRead(true);
        // Tone count before the press; beepOnRead is on from here.
        int beeps = tones();
        // In RFID mode a trigger press toggles the run. The new run reports tags already seen in
        // the earlier run again.
        key(KeyEvent.ACTION_DOWN, 292, 0);
        assertTrue(event().contains("\"running\":true"));
        key(KeyEvent.ACTION_UP, 292, 0);
        List<String> second = run(2000);
        assertTrue(second.stream().anyMatch(e -> e.contains("\"E28011052000AAAA\"")));
        assertTrue(tones() > beeps);
        key(KeyEvent.ACTION_DOWN, 292, 0);
        assertTrue(event().contains("\"running\":false"));
        key(KeyEvent.ACTION_UP, 292, 0);

        // stopInventory() ends a run too.
        assertTrue(bridge.startInventory());
        // Lets the run start before stopInventory ends it; the following run() must include the
        // running false event.
        run(300);
        bridge.stopInventory();
        assertTrue(run(100).stream().anyMatch(e -> e.contains("\"running\":false")));
    }

    // P7: before the reader is ready
    @Test
    public void startInventoryRefusedBeforeReaderIsReady() throws Exception {
        open();
        bridge.setMode("rfid");
        // setMode only begins connecting, so the reader is not ready yet when startInventory is
        // called right after it, and the call is refused.
        assertFalse(bridge.startInventory());
    }

    // P8
    @Test
    public void setRfidPowerClampsStoresAndApplies() throws Exception {
        open();
        rfidMode();
        // 40 is clamped to 33 but still answered true. The module gets 3300, the dBm value times
        // 100.
        assertTrue(bridge.setRfidPower(40));
        assertEquals(33, prefs.rfPowerDbm());
        Host.await(() -> UHFParamsOperatorImpl.getInstance().getAntPowerConf().value.Powers[0].readPower == 3300);
        // The low end clamps the same way: 2 becomes 5, written to the module as 500.
        assertTrue(bridge.setRfidPower(2));
        assertEquals(5, prefs.rfPowerDbm());
        Host.await(() -> UHFParamsOperatorImpl.getInstance().getAntPowerConf().value.Powers[0].readPower == 500);
    }

    // P9
    @Test
    public void feedbackPlaysToneAndBuzzAsSettingsAllow() throws Exception {
        open();
        // "warn" plays one tone and vibrates 120 ms.
        bridge.feedback("warn");
        idle();
        assertEquals(1, tones());
        assertEquals(120, buzz());
        bridge.feedback("beep");
        idle();
        // The test expects "beep" to leave the tone count at one.
        assertEquals(1, tones());

        prefs.setSound(false);
        // With sound off, "error" only vibrates, for 250 ms, and plays no tone.
        bridge.feedback("error");
        idle();
        assertEquals(1, tones());
        assertEquals(250, buzz());
    }

    // P10
    @Test
    public void cameraScanAsksPermissionThenSendsTheCode() throws Exception {
        // The camera feature must be declared before open, or the camera path is not offered (P5
        // shows hasCamera false without it).
        shadowOf(Host.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        open();
        bridge.scanWithCamera();
        idle();
        // Without the permission, the first camera scan only asks for it, with the camera
        // scanner's request code.
        assertEquals(CameraScan.REQUEST_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is made in the shadow and reported through the callback; only then is the
        // capture screen started for a result.
        activity.onRequestPermissionsResult(CameraScan.REQUEST_PERMISSION,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), component(capture.intent));
        int tones = tones();
        // The read is trimmed before it reaches the page, and one tone is played for it.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, " LOT-42 "));
        assertTrue(event().contains("{\"type\":\"qr\",\"code\":\"LOT-42\"}"));
        assertEquals(tones + 1, tones());

        // Permitted now: straight to the capture screen; a cancel and an empty read give nothing.
        String before = event();
        bridge.scanWithCamera();
        idle();
        capture = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled capture with no data gives no event and no tone.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        bridge.scanWithCamera();
        idle();
        capture = shadowOf(activity).getNextStartedActivityForResult();
        // A read of only spaces is treated like no read.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "  "));
        assertSame(before, event());
        assertEquals(tones + 1, tones());
    }

    // P11
    @Test
    public void triggerKeysAreSwallowedAndBackStaysInTheOrigin() throws Exception {
        open();
        // 131 is a default trigger key. Its press is consumed and reaches the page with the
        // current mode, off here.
        assertTrue(key(KeyEvent.ACTION_DOWN, 131, 0));
        String down = event();
        assertTrue(down.contains("{\"type\":\"trigger\",\"down\":true,\"mode\":\"off\"}"));
        // A repeat while the key is held is consumed but sends no event: the last script is the
        // same object.
        assertTrue(key(KeyEvent.ACTION_DOWN, 131, 1)); // the key held: a repeat, swallowed
        assertSame(down, event());
        assertTrue(key(KeyEvent.ACTION_UP, 131, 0));
        assertTrue(event().contains("{\"type\":\"trigger\",\"down\":false,\"mode\":\"off\"}"));

        shadowOf(web).pushEntryToHistory(origin() + "/orders");
        shadowOf(web).pushEntryToHistory(origin() + "/orders/7");
        // The previous entry is inside the origin, so back goes back in the WebView once.
        assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).pushEntryToHistory("http://example.com/");
        shadowOf(web).pushEntryToHistory(origin() + "/public");
        // Here the previous entry is on a foreign host: back is still consumed, goBack is not
        // called again, and the activity stays open.
        assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    // P12
    @Test
    public void deadRendererResetsModeAndRebuildsScreen() throws Exception {
        open();
        bridge.setMode("qr");
        idle();
        // A dead renderer makes the app destroy this WebView and rebuild the screen.
        client().onRenderProcessGone(web, null);
        idle();
        assertTrue(shadowOf(web).wasDestroyCalled());

        // The activity from the controller must now hold a new WebView that reloads /public.
        MainActivity rebuilt = controller.get();
        WebView fresh = Start.web(rebuilt);
        assertNotSame(web, fresh);
        assertEquals(origin() + "/public", shadowOf(fresh).getLastLoadedUrl());
        // The trigger event from the rebuilt screen shows the mode was reset from qr to off.
        rebuilt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 292));
        idle();
        assertTrue(shadowOf(fresh).getLastEvaluatedJavascript().contains("\"mode\":\"off\""));
    }
}
