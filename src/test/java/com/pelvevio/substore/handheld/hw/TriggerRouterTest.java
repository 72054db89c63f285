/*
 * Drives TriggerRouter with fake Qr, Rfid and Events that log every call as a string in seen, plus
 * a clock lambda that returns the now field. Each test sets now by hand and calls tick to move
 * time on, then asserts the exact log. The ready and starts fields let a test make the reader
 * unready or make its start fail.
 */
package com.pelvevio.substore.handheld.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The router's quiet time, repeat window, held trigger and reader failures. */
public class TriggerRouterTest {

    /**
     * Milliseconds on the router's clock; it starts at 0 and only moves when a test assigns it.
     */
    private long now;
    private boolean ready = true;
    private boolean starts = true;
    private final List<String> seen = new ArrayList<>();

    private final TriggerRouter.Events events = new TriggerRouter.Events() {
        @Override public void onTrigger(boolean down, Mode mode) { seen.add("trigger " + down + " " + mode); }
        @Override public void onTags(List<String> epcs) { seen.add("tags " + epcs); }
        @Override public void onQr(String data) { seen.add("qr " + data); }
        // Only running and problem are logged, so the first argument is never checked here.
        @Override public void onRfid(boolean r, boolean running, String problem) { seen.add("rfid " + running + " " + problem); }
    };

    private final TriggerRouter.Qr qr = new TriggerRouter.Qr() {
        @Override public void startScan() { seen.add("scan"); }
        @Override public void stopScan() { seen.add("stop scan"); }
        @Override public void setImager(boolean on) { seen.add("imager " + on); }
    };

    private final TriggerRouter.Rfid rfid = new TriggerRouter.Rfid() {
        @Override public boolean isReady() { return ready; }
        @Override public boolean start() { seen.add("start"); return starts; }
        @Override public void stop() { seen.add("stop"); }
        @Override public void prepare() { seen.add("prepare"); }
        @Override public void release() { seen.add("release"); }
    };

    /**
     * 3000 is the quiet time: with the last new tag at 2000, the run must still be going at 4999
     * and ended at 5000.
     */
    private final TriggerRouter router = new TriggerRouter(qr, rfid, events, () -> now, 3000);

    private String last() {
        return seen.get(seen.size() - 1);
    }

    @Test
    public void runEndsAfterQuietTimeWithNoNewTag() {
        router.setMode(Mode.RFID);
        assertTrue(router.startInventory());
        // A first-seen EPC is delivered at the next tick, not inside onTag.
        now = 2000;
        router.onTag("E2801105");
        router.tick();
        assertEquals("tags [E2801105]", last());
        now = 4999;
        router.onTag("E2801105"); // not new: the quiet time still runs from 2000
        router.tick();
        assertTrue(router.isRunning());
        // 5000 - 2000 = 3000 reaches the quiet time, so tick ends the run and reports no problem.
        now = 5000;
        router.tick();
        assertFalse(router.isRunning());
        assertEquals("rfid false NONE", last());
    }

    @Test
    public void sameCodeIsDroppedOnlyWithinTheRepeatWindow() {
        router.setMode(Mode.QR);
        router.onQrResult("A");
        // One millisecond short of the repeat window after "A" at 0, so the repeat of "A" is
        // dropped while the new "B" gets through.
        now = TriggerRouter.QR_REPEAT_MS - 1;
        router.onQrResult("A");
        router.onQrResult("B");
        // Now the gap since the last "B" is exactly QR_REPEAT_MS, and "B " is delivered as "qr B":
        // a gap equal to the window no longer counts as a repeat, and the code is trimmed before
        // it is compared.
        now += TriggerRouter.QR_REPEAT_MS;
        router.onQrResult("B ");
        assertEquals(List.of("qr A", "qr B", "qr B"), seen);
    }

    @Test
    public void heldTriggerIsOnePressAndLeavingQrStopsTheScan() {
        router.setMode(Mode.QR);
        router.triggerDown();
        // A second down while the trigger is held adds nothing to the log.
        router.triggerDown();
        // Leaving QR mid-scan stops the scan, switches the imager off and prepares the reader; the
        // later triggerUp logs no "trigger false".
        router.setMode(Mode.RFID);
        router.triggerUp();
        assertEquals(List.of("trigger true QR", "scan", "stop scan", "imager false", "prepare", "rfid false NONE"), seen);
    }

    @Test
    public void readerProblemsAreReported() {
        router.setMode(Mode.RFID);
        // An unready reader refuses the run and reports NOT_READY.
        ready = false;
        assertFalse(router.startInventory());
        assertEquals("rfid false NOT_READY", last());
        ready = true;
        starts = false;
        assertFalse(router.startInventory());
        assertEquals("rfid false FAILED", last());
        starts = true;
        router.startInventory();
        // A read failure during a run ends it and is reported as FAILED.
        router.onReadFailed();
        assertEquals("rfid false FAILED", last());
        assertFalse(router.isRunning());

        router.startInventory();
        // Switching to OFF during a run stops the reader, reports a clean end, releases the reader
        // and turns the imager back on; after that, startInventory refuses.
        router.setMode(Mode.OFF);
        assertEquals(List.of("stop", "rfid false NONE", "release", "imager true"),
                seen.subList(seen.size() - 4, seen.size()));
        assertFalse(router.startInventory());
    }
}
