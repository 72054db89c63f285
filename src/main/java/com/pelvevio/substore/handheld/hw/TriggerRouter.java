package com.pelvevio.substore.handheld.hw;

import com.pelvevio.substore.handheld.bridge.QrPayload;
import com.pelvevio.substore.handheld.bridge.TagBatcher;

import java.util.List;
import java.util.function.LongSupplier;

/**
 * Turns trigger and scan activity into the moments that matter: a tag was seen, a trigger
 * press or release, a barcode.
 *
 * Invariants:
 *
 *   1. An RFID run does not end when the trigger is released; a second press or
 *      {@code quietMs} without a new tag ends it.
 *   2. Tags are handed on in batches from {@link TagBatcher}.
 *   3. In RFID mode the QR imager is switched off, and switched back on when leaving it.
 *
 * A physical trigger held down usually repeats trigger-down events. The router forwards the
 * first press and ignores presses until release, so a held trigger is one user action.
 */
public final class TriggerRouter {

    public interface Events {
        void onTrigger(boolean down, Mode mode);

        void onTags(List<String> epcs);

        void onQr(String data);

        /**
         * @param problem NONE, NOT_READY or FAILED
         */
        void onRfid(boolean ready, boolean running, String problem);
    }

    public interface Qr {
        void startScan();

        void stopScan();

        void setImager(boolean enabled);
    }

    public interface Rfid {
        boolean isReady();

        /**
         * @return true when an inventory run started
         */
        boolean start();

        void stop();

        /**
         * Bring the reader up.
         */
        void prepare();

        /**
         * The reader is no longer needed.
         */
        void release();
    }

    private final TagBatcher batcher = new TagBatcher();

    private final Qr qr;

    private final Rfid rfid;

    private final Events events;

    private final LongSupplier clock;

    private Mode mode = Mode.OFF;

    private boolean running;

    private boolean triggerDown;

    private long quietMs;

    private long lastNewTagAt;

    /**
     * Repeat reads of the same code within this many milliseconds are dropped.
     */
    static final long QR_REPEAT_MS = 300;

    private String lastQr;
    private long lastQrAt;

    public TriggerRouter(Qr qr, Rfid rfid, Events events, LongSupplier clock, long quietMs) {
        this.qr = qr;
        this.rfid = rfid;
        this.events = events;
        this.clock = clock;
        this.quietMs = quietMs;
    }

    public Mode mode() {
        return mode;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Configured quiet window in milliseconds.
     */
    public void setQuietMs(long ms) {
        this.quietMs = ms;
    }

    /**
     * Switch modes: stops a QR scan in progress, finishes a running RFID read and releases
     * the reader when leaving RFID, and prepares the reader when entering it.
     */
    public void setMode(Mode next) {
        if (next == mode) {
            return;
        }
        boolean wasDown = triggerDown;
        if (wasDown && mode == Mode.QR) {
            qr.stopScan();
        }
        triggerDown = false;
        if (mode == Mode.RFID) {
            stopRun(true);
            rfid.release();
            // The imager was parked, so give it back before anything asks it to scan.
            qr.setImager(true);
        }
        mode = next;
        if (mode == Mode.RFID) {
            qr.setImager(false);
            rfid.prepare();
            emitRfid("NONE");
        }
    }

    public void triggerDown() {
        if (triggerDown) {
            return;
        }
        triggerDown = true;
        events.onTrigger(true, mode);
        if (mode == Mode.QR) {
            qr.startScan();
        } else if (mode == Mode.RFID) {
            if (running) {
                stopRun(true);
            } else {
                startRun();
            }
        }
    }

    public void triggerUp() {
        if (!triggerDown) {
            return;
        }
        triggerDown = false;
        events.onTrigger(false, mode);
        if (mode == Mode.QR) {
            qr.stopScan();
        }
    }

    /**
     * Starts a QR scan while in QR mode.
     */
    public void scanQr() {
        if (mode == Mode.QR) {
            qr.startScan();
        }
    }

    /**
     * Starts an RFID run unless one is running. False outside RFID mode or when the run
     * cannot start.
     */
    public boolean startInventory() {
        return mode == Mode.RFID && (running || startRun());
    }

    /**
     * Stops a running RFID run.
     */
    public void stopInventory() {
        if (running) {
            stopRun(true);
        }
    }

    /**
     * @param data decoded barcode, verbatim; dropped outside QR mode
     */
    public void onQrResult(String data) {
        // Only codes QrPayload accepts are passed on, as the identifier it yields.
        String id = QrPayload.accept(data);
        if (mode != Mode.QR || id == null) {
            return;
        }
        long now = clock.getAsLong();
        if (id.equals(lastQr) && (now - lastQrAt) < QR_REPEAT_MS) {
            return;
        }
        lastQr = id;
        lastQrAt = now;
        events.onQr(id);
    }

    /**
     * @param epc EPC as reported by the reader
     */
    public void onTag(String epc) {
        if (running && batcher.offer(epc)) {
            lastNewTagAt = clock.getAsLong();
        }
    }

    /**
     * The reader reported a failure during a run.
     */
    public void onReadFailed() {
        if (!running) {
            return;
        }
        running = false;
        rfid.stop();
        emitRfid("FAILED");
    }

    /**
     * Reports whether the reader came up, while in RFID mode.
     */
    public void onRfidReady() {
        if (mode == Mode.RFID) {
            emitRfid(rfid.isReady() ? "NONE" : "NOT_READY");
        }
    }

    /**
     * Hands on the next tag batch and ends the run after {@code quietMs} without a new tag.
     */
    public void tick() {
        List<String> batch = batcher.next();
        if (batch != null) {
            events.onTags(batch);
        }

        if (running && (clock.getAsLong() - lastNewTagAt) >= quietMs) {
            stopRun(true);
        }
    }

    private boolean startRun() {
        if (!rfid.isReady()) {
            emitRfid("NOT_READY");
            return false;
        }
        if (!rfid.start()) {
            emitRfid("FAILED");
            return false;
        }
        running = true;
        batcher.newRun();
        lastNewTagAt = clock.getAsLong();
        emitRfid("NONE");
        return true;
    }

    private void stopRun(boolean announce) {
        if (!running) {
            return;
        }

        rfid.stop();
        running = false;
        if (announce) {
            emitRfid("NONE");
        }
    }

    private void emitRfid(String problem) {
        events.onRfid(rfid.isReady(), running, problem);
    }
}
