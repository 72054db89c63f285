/*
 * Sends hardware results to the store page: each event is turned into a JSON string by
 * BridgeEvents or QrPayload and handed, with the WebView, to BridgeEvents.dispatch. Camera codes
 * play the "ok" cue whenever they are accepted, tag batches play it only when the beep-on-read
 * preference is on, and QR results, trigger presses and reader state go to the page with no cue
 * from this class.
 */
package com.pelvevio.substore.handheld;

import android.webkit.WebView;

import com.pelvevio.substore.handheld.bridge.BridgeEvents;
import com.pelvevio.substore.handheld.bridge.QrPayload;
import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.hw.Feedback;
import com.pelvevio.substore.handheld.hw.Mode;
import com.pelvevio.substore.handheld.hw.TriggerRouter;

import java.util.List;

/**
 * Turns hardware happenings into page events.
 */
final class PageEvents implements TriggerRouter.Events {

    private final WebView web;
    private final Feedback feedback;
    private final Prefs prefs;

    PageEvents(WebView web, Feedback feedback, Prefs prefs) {
        this.web = web;
        this.feedback = feedback;
        this.prefs = prefs;
    }

    /** Code from the camera, sent to the page as a scan event. */
    void cameraCode(String payload) {
        String json = QrPayload.event(payload);
        // A null event means the payload was refused, so nothing reaches the page and no cue
        // plays.
        if (json == null) {
            return;
        }
        BridgeEvents.dispatch(web, json);
        feedback.play("ok");
    }

    @Override
    public void onQr(String content) {
        BridgeEvents.dispatch(web, BridgeEvents.qr(content));
    }

    @Override
    public void onTags(List<String> epcs) {
        BridgeEvents.dispatch(web, BridgeEvents.tags(epcs));
        // The preference is read on every batch, so a change made in settings applies to the next
        // batch without rebuilding this object.
        if (prefs.beepOnRead()) {
            feedback.play("ok");
        }
    }

    @Override
    public void onTrigger(boolean down, Mode pressedIn) {
        BridgeEvents.dispatch(web, BridgeEvents.trigger(down, pressedIn.wire()));
    }

    @Override
    public void onRfid(boolean ready, boolean running, String problem) {
        BridgeEvents.dispatch(web, BridgeEvents.rfid(ready, running, problem));
    }
}
