package com.pelvevio.substore.handheld.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** The rules the page's events rest on: tag batching, code bounds, JSON quoting. */
public class BridgeRulesTest {

    @Test
    public void batcherTakesValidEpcsOncePerRunAndKeepsPendingAcrossRuns() {
        TagBatcher batcher = new TagBatcher();
        assertNull(batcher.next());
        assertFalse(batcher.offer(null));
        assertFalse(batcher.offer("1234567"));          // under 8 digits
        assertFalse(batcher.offer("3034257G"));         // not hex
        assertFalse(batcher.offer("3".repeat(65)));     // over 64 digits
        assertTrue(batcher.offer(" e2801105 "));
        assertFalse(batcher.offer("E2801105"));         // seen this run
        batcher.newRun();
        assertTrue(batcher.offer("E2801105"));
        assertEquals(List.of("E2801105"), batcher.next()); // once in pending
        assertNull(batcher.next());
    }

    @Test
    public void batcherStopsRememberingPastItsBound() {
        TagBatcher batcher = new TagBatcher();
        for (int i = 0; i < TagBatcher.MAX_SEEN; i++) {
            batcher.offer(String.format("%08X", i));
        }
        assertTrue(batcher.offer("FFFFFFFF"));
        assertTrue(batcher.offer("FFFFFFFF"));
        assertFalse(batcher.offer("00000000"));
    }

    @Test
    public void codesAreBoundedAfterTrimming() {
        assertEquals("x".repeat(200), QrPayload.accept(" " + "x".repeat(200) + "\n"));
        assertNull(QrPayload.accept("x".repeat(201)));
        assertNull(QrPayload.accept(null));
        assertNull(QrPayload.event("\t"));
    }

    @Test
    public void eventTextIsQuotedOnce() {
        assertEquals("{\"type\":\"qr\",\"code\":\"a\\\"b\\\\c\\n\\u0001\\u2028\"}",
                BridgeEvents.qr("a\"b\\c\n\u0001\u2028"));
        assertEquals("{\"type\":\"tags\",\"epcs\":[]}", BridgeEvents.tags(List.of()));
        assertEquals("{\"type\":\"rfid\",\"ready\":false,\"running\":false,\"problem\":null}",
                BridgeEvents.rfid(false, false, null));
    }
}
