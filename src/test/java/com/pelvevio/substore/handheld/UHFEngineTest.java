/*
 * Drives the UHF engine singleton against a simulated reader whose tags the tests place and edit
 * directly in UHFEngineInternalImpl.sReader.field. Before each test the engine is powered on and
 * connected, and two tags are seated: one carrying TID_A and one with no data. Inventory runs feed
 * one shared listener, which records an EPC/embedded-data key per tag into a concurrent set and
 * notes any call made off the main looper. Host supplies the setup, the waiting (await) and the
 * looper draining (idle). The tests cover the inventory modes, GPO pulses seen through a
 * Robolectric shadow, sensor tag parsing, and tag, GPIO and parameter operations.
 */
package com.pelvevio.substore.handheld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;

import com.daltavel.api.cls.Reader;
import com.daltavel.api.cls.ReadListener;
import com.daltavel.api.cls.SpecialSensorTag;
import com.lanletix.uhf.UHFEngine;
import com.lanletix.uhf.UHFParamsOperator;
import com.lanletix.uhf.internal.UHFEngineInternalImpl;
import com.lanletix.uhf.model.InventoryMode;
import com.lanletix.uhf.model.InventoryParams;
import com.pelvevio.substore.handheld.config.Capabilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The vendor SDK layer's jobs K1 to K3, through UHFEngine.getEngine() against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UHFEngineTest {

    /**
     * Short alias so each assertion on a success code stays readable.
     */
    private static final Reader.READER_ERR OK = Reader.READER_ERR.MT_OK_ERR;
    /**
     * EPC_A and EPC_B differ only in their last byte, so their hex forms are "3034257B01" and
     * "3034257B02", each 10 digits long.
     */
    private static final byte[] EPC_A = {0x30, 0x34, 0x25, 0x7B, 1};
    private static final byte[] EPC_B = {0x30, 0x34, 0x25, 0x7B, 2};
    /**
     * Twelve bytes, so the unfiltered read of 6 units into a 12-byte buffer in
     * tagOperationsReachTheModule comes back equal to it.
     */
    private static final byte[] TID_A = {(byte) 0xE2, (byte) 0x80, 0x11, 0x05, 0x20, 0, 0x74, (byte) 0xCF, 8, 0x5A, 9, (byte) 0xC4};

    private UHFEngine engine;
    /**
     * A set, because repeated rounds report the same tags; concurrent, because the listener may
     * add to it while the waiting code reads it.
     */
    private final Set<String> heard = ConcurrentHashMap.newKeySet();
    private volatile boolean offMainThread;

    /** Records each tag it hears, EPC and embedded data, and whether it ran on the main thread. */
    private final ReadListener listener = tags -> {
        // The OR-assignment keeps the flag set after a single off-main call, so one stray callback
        // fails the check in inventory() even if every later call runs on the main thread.
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        for (Reader.TagInfo tag : tags) {
            // The key is the EPC hex, a slash, then the embedded data hex; the K1 test expects tag
            // B to appear with nothing after the slash.
            heard.add(Reader.bytes_Hexstr(tag.EpcId) + "/" + Reader.bytes_Hexstr(tag.EmbededData));
        }
    };

    @Before
    public void module() throws Exception {
        Host.play();
        engine = UHFEngine.getEngine();
        assertTrue(engine.powerOn());
        assertEquals(OK, engine.connectModule(Capabilities.UHF_DEVICE_NODE, 1));
        // Only tag A carries TID data, which lets the K1 test check that a TID read still reports
        // the tag that has none.
        UHFEngineInternalImpl.sReader.field.add(new Reader.FieldTag(EPC_A, TID_A));
        UHFEngineInternalImpl.sReader.field.add(new Reader.FieldTag(EPC_B, null));
    }

    /**
     * Builds a one-antenna request with a short timeout; callers change only the mode, or set
     * extra fields afterwards.
     */
    private static InventoryParams params(InventoryMode mode) {
        InventoryParams params = new InventoryParams();
        params.ants = new int[] {1};
        params.inventoryMode = mode;
        params.smartMode = Reader.IT_MODE.IT_MODE_CT;
        params.timeout = 50;
        return params;
    }

    /** Runs an inventory until both tags were heard, then stops it. */
    private void inventory(InventoryParams params) throws InterruptedException {
        // Clearing first makes the wait below count only the tags heard in this run.
        heard.clear();
        assertEquals(OK, engine.startInventory(params, listener, err -> { }));
        // The first 10 characters are the EPC hex alone, so "3034257B01/E280…" and "3034257B01/"
        // count as one tag; the wait ends once both EPCs are present.
        Host.await(() -> heard.stream().map(t -> t.substring(0, 10)).distinct().count() == 2);
        assertEquals(OK, engine.stopInventory());
        // Checked only after stopping, so every callback of the run has been taken into account.
        assertTrue(!offMainThread);
    }

    /**
     * getGPI returns the level through a one-element array.
     */
    private int gpi(int pin) {
        int[] level = new int[1];
        assertEquals(OK, engine.getGPI(pin, level));
        return level[0];
    }

    // K1
    @Test
    public void inventoryInEachModeFamilyReachesTheListenerOnTheMainThread() throws Exception {
        InventoryParams normal = params(InventoryMode.NORMAL);
        normal.isReadTid = true;
        inventory(normal);
        assertTrue(heard.contains("3034257B01/" + Reader.bytes_Hexstr(TID_A)));
        // B has no TID, so its read fails: the next run must still hear both tags.
        assertTrue(heard.contains("3034257B02/"));
        // A second stop, with no run active, is rejected rather than ignored.
        assertEquals(Reader.READER_ERR.MT_INVALID_PARA, engine.stopInventory());

        inventory(params(InventoryMode.MULTI_TAG_FAST));
        // The test expects the fast multi-tag mode to leave the Gen2 session at 1 in the shared
        // parameter operator.
        assertEquals(1, (int) UHFParamsOperator.getInstance().getGen2Session().value);
        inventory(params(InventoryMode.E7_SMART));
        inventory(params(InventoryMode.EVENT_MODE));
        assertEquals(Reader.READER_ERR.MT_INVALID_PARA, engine.stopInventory());
        // A default InventoryParams, with no antennas set, is refused before any run starts.
        assertEquals(Reader.READER_ERR.MT_INVALID_PARA, engine.startInventory(new InventoryParams(), listener, null));
    }

    // K1: once a smart run is stopped, its listener hears none of the next run's rounds.
    @Test
    public void stoppedSmartRunsListenerHearsNoLaterRun() throws Exception {
        AtomicInteger rounds = new AtomicInteger();
        assertEquals(OK, engine.startInventory(params(InventoryMode.E7_SMART), tags -> rounds.incrementAndGet(), null));
        Host.await(() -> rounds.get() > 0);
        assertEquals(OK, engine.stopInventory());
        // The sleep lets an in-flight round of the stopped run post its result, and Host.idle
        // delivers it now, so it lands before the counter is reset rather than inside the next
        // run.
        Thread.sleep(200);
        Host.idle();
        rounds.set(0);
        inventory(params(InventoryMode.EVENT_MODE));
        assertEquals(0, rounds.get());
    }

    /**
     * The module stand-in as the GPO test sees it: every level that is set, in order. The demo's
     * pulses wait on SystemClock.sleep, which Robolectric's clock passes at once, so no poll of the
     * pins could see them.
     */
    @Implements(Reader.class)
    public static class GpoLevels {
        /**
         * Static so the test method can read what the shadow recorded; it is cleared before each
         * use.
         */
        static final List<String> set = new CopyOnWriteArrayList<>();
        @RealObject private Reader reader;

        @Implementation
        protected Reader.READER_ERR SetGPO(int gpoId, int val) {
            set.add(gpoId + "=" + val);
            // The reflector's direct call reaches the real SetGPO, bypassing this shadow, so the
            // module's pin state still changes and getGPI can read it back.
            return reflector(Direct.class, reader).SetGPO(gpoId, val);
        }

        @ForType(Reader.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            Reader.READER_ERR SetGPO(int gpoId, int val);
        }
    }

    // K1: the GPO demo, mode 2: an authorised tag pulses output 1, any other output 2.
    @Test
    @Config(shadows = GpoLevels.class, instrumentedPackages = "com.daltavel.api.cls")
    public void gpoDemoPulsesTheOutputs() throws Exception {
        InventoryParams params = params(InventoryMode.MULTI_TAG_HANDHELD);
        params.gpoDemoMode = 2;
        // Only EPC_A is authorised, so the test expects output 1 pulsed for A and output 2 for B.
        params.gpoDemoAuthorTags = List.of(Reader.bytes_Hexstr(EPC_A));
        GpoLevels.set.clear();
        assertEquals(OK, engine.startInventory(params, listener, null));
        // Rounds repeat and keep pulsing, so the wait asks for at least four levels and only the
        // first four are compared.
        Host.await(() -> GpoLevels.set.size() >= 4);
        assertEquals(OK, engine.stopInventory());
        assertEquals(List.of("1=1", "1=0", "2=1", "2=0"), GpoLevels.set.subList(0, 4));
        Thread.sleep(400);
        // Reads pins 1 and 2 back and expects their sum to be 0 once the run has settled after
        // stopping.
        assertEquals(0, gpi(1) + gpi(2));
    }

    /** An SCR409 reply record: type, RSSI, frequency, phase, EPC part, then dX, A, B, a, X. */
    private static byte[] scr409(int xHigh) {
        // Only the byte at the xHigh position varies: the tests pass 0 for a reply that parses,
        // and 0xE0 for one that is rejected.
        return new byte[] {0, 9, (byte) 0xC4, 0x0D, (byte) 0xBB, (byte) 0xA0, 1, 2, 8,
                0x30, 0, 0x12, 0x34, 0x56, 0x78, 0x0A, 0x0B,
                0, 2, 0, (byte) 250, 0, 15, 0, 100, (byte) xHigh, 8};
    }

    // K2
    @Test
    public void sensorTagComesBackParsedWithItsTemperature() {
        // Leaves only the sensor reply in the field, so the operation has exactly one tag to
        // answer.
        UHFEngineInternalImpl.sReader.field.clear();
        UHFEngineInternalImpl.sReader.field.add(new Reader.FieldTag(scr409(0)));
        SpecialSensorTag.Tag_SCR409 tag = new SpecialSensorTag().new Tag_SCR409();
        assertEquals(OK, engine.specialSensorTagOp(1, 1000, tag));
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, tag.EpcId);
        assertEquals(-60, tag.RSSI);
        assertEquals(900000, tag.Frequency);
        assertEquals(0x0102, tag.Phase);
        // The float comparison allows a tolerance of 0.0001.
        assertEquals(19.48f, tag.temperature, 0.0001f);

        UHFEngineInternalImpl.sReader.field.set(0, new Reader.FieldTag(scr409(0xE0)));
        assertEquals(Reader.READER_ERR.MT_MAX_INT_NUM, engine.specialSensorTagOp(1, 1000, tag));
        // A rejected reply sets the temperature to NaN instead of leaving the 19.48 from the call
        // above in place.
        assertTrue(Float.isNaN(tag.temperature));
    }

    // K3
    @Test
    public void tagOperationsReachTheModule() {
        Reader.TagFilter_ST second = new Reader.TagFilter_ST();
        second.bank = 1;
        second.startaddr = 32;
        second.fdata = EPC_B;
        // The filter length is counted in bits: 5 bytes × 8 = 40, covering all of EPC_B.
        second.flen = EPC_B.length * 8;
        UHFParamsOperator.getInstance().setTagFilter(second);

        byte[] user = {1, 2, 3, 4};
        assertEquals(OK, engine.writeTagData(1, (char) 3, 0, user, 4, null, (short) 1000));
        byte[] read = new byte[4];
        assertEquals(OK, engine.getTagData(1, (char) 3, 0, 2, read, null, (short) 1000));
        assertArrayEquals(user, read);
        assertEquals(OK, engine.lockTag(1, (byte) 4, (short) 2, new byte[4], (short) 1000));
        assertEquals(OK, engine.writeTagEpcEx(1, new byte[] {0x11, 0x22}, 2, null, (short) 1000));
        // The new EPC lands on field entry 1, which is tag B, showing the filter steered the write
        // away from A.
        assertArrayEquals(new byte[] {0x11, 0x22}, UHFEngineInternalImpl.sReader.field.get(1).epc);

        UHFParamsOperator.getInstance().setTagFilter(null);
        byte[] tid = new byte[12];
        // With no filter, the read returns tag A's TID, A being the first tag in the field.
        assertEquals(OK, engine.getTagData(1, (char) 2, 0, 6, tid, null, (short) 1000));
        assertArrayEquals(TID_A, tid);
        assertEquals(OK, engine.killTag(1, new byte[4], (short) 1000));
        // The kill removes one tag from the field, leaving a single entry.
        assertEquals(1, UHFEngineInternalImpl.sReader.field.size());

        assertEquals(OK, engine.setGPO(3, 1));
        // The level set on output 3 reads back as 1 through input 3.
        assertEquals(1, gpi(3));
        assertEquals(Reader.READER_ERR.MT_INVALID_PARA, engine.setGPO(9, 1));
        // A rejected call also records its error name as the last detail error.
        assertEquals("MT_INVALID_PARA", engine.getLastDetailError().errstr);
        assertEquals(OK, engine.getHardwareDetails().code);
        assertEquals("stand-in UHF module", engine.getHardwareDetails().value.module);
        assertEquals(OK, engine.getUHFParamsOperator().setGen2Q(4));
        // Setting Q through the engine's operator is visible through getInstance(), so the two
        // share the same parameter state.
        assertEquals(4, (int) UHFParamsOperator.getInstance().getGen2Q().value);
        engine.disconnectModule();
        assertTrue(engine.powerOff());
    }
}
