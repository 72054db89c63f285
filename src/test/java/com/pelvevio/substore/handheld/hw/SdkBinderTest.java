/*
 * Checks how SdkBinder reads and writes a device setting through the getter and setter names a
 * Param carries, using Device, whose methods give one kind of answer each. The binder finds these
 * methods by name on an object it has no type for. It must turn plain values, enums, numeric
 * strings and Result-style wrappers into a Value, and it must turn any refusal or missing method
 * into a message or an unsupported Value.
 */
package com.pelvevio.substore.handheld.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvevio.substore.handheld.settings.Param;
import com.pelvevio.substore.handheld.settings.Section;

import org.junit.Test;

/** SdkBinder's reading and refusal rules, against a device of each kind of answer. */
public class SdkBinderTest {

    /**
     * Only these constant names are visible to the binder: MT_OK_ERR marks an accepted answer, and
     * the refusal message repeats the other name.
     */
    public enum Answer { MT_OK_ERR, MT_CMD_FAILED_ERR }

    /**
     * A getter may return an object with public code and value fields: an OK code gives the value
     * (7 below), and any other code means no answer.
     */
    public static final class Result {
        public Answer code;
        public Object value;

        Result(Answer code, Object value) {
            this.code = code;
            this.value = value;
        }
    }

    /** A device whose getters answer each kind of value, and whose setters keep or refuse. */
    public static final class Device {
        /**
         * Setters record their argument here, so each write can be checked for the value the
         * binder actually passed.
         */
        public Object kept;

        public boolean getFlag() { return true; }
        public Answer getMode() { return Answer.MT_CMD_FAILED_ERR; }
        public String getDigits() { return " 42 "; }
        public String getName() { return "aisle"; }
        public Result getWrapped() { return new Result(Answer.MT_OK_ERR, 7); }
        public Result getRefused() { return new Result(Answer.MT_CMD_FAILED_ERR, 7); }
        public Object getNothing() { return null; }
        /**
         * This getter needs an argument; withIndex(3) supplies it, and 3 * 10 gives the 30
         * expected.
         */
        public int getByIndex(int i) { return i * 10; }
        public void setFlag(boolean on) { kept = on; }
        public Answer setRefused(int v) { return Answer.MT_CMD_FAILED_ERR; }
        public Answer setOk(int v) { kept = v; return Answer.MT_OK_ERR; }
        public void setThrows(int v) { throw new IllegalStateException(); }
        public void setName(String v) { kept = v; }
    }

    /**
     * Builds a numeric Param limited to 0..100 in the SCANNER section; a null getter or setter
     * name models a write-only or read-only setting.
     */
    private static Param number(String get, String set) {
        return Param.number(Section.SCANNER, "k", get, set, "label", 0, 100, true);
    }

    @Test
    public void readsEachKindOfAnswer() {
        Device device = new Device();
        // A boolean getter answering true reads as the number 1.
        assertEquals(1, (int) SdkBinder.read(device, Param.toggle(Section.SCANNER, "k", "getFlag", null, "l", true, true)).number);
        // getMode returns the failure constant, yet it is still a readable value: the number is
        // its ordinal (MT_CMD_FAILED_ERR is second, so 1) and the text is its name.
        SdkBinder.Value mode = SdkBinder.read(device, number("getMode", null));
        assertEquals(1, (int) mode.number);
        assertEquals("MT_CMD_FAILED_ERR", mode.text);
        // " 42 " is trimmed and parsed to 42, while "aisle" gives a Value whose number is null.
        assertEquals(42, (int) SdkBinder.read(device, number("getDigits", null)).number);
        assertNull(SdkBinder.read(device, number("getName", null)).number);
        assertEquals(7, (int) SdkBinder.read(device, number("getWrapped", null)).number);
        assertEquals(30, (int) SdkBinder.read(device, number("getByIndex", null).withIndex(3)).number);
    }

    @Test
    public void readsWithoutAnAnswerAreUnsupportedOrWriteOnly() {
        Device device = new Device();
        // A null device, an absent getter, a Result carrying a refusal and a null return all make
        // the Value unsupported.
        assertFalse(SdkBinder.read(null, number("getFlag", null)).supported);
        assertFalse(SdkBinder.read(device, number("getMissing", null)).supported);
        assertFalse(SdkBinder.read(device, number("getRefused", null)).supported);
        assertFalse(SdkBinder.read(device, number("getNothing", null)).supported);
        // With no getter but an existing setter, the setting counts as supported and write-only,
        // with no number; a missing setter makes it unsupported.
        SdkBinder.Value writeOnly = SdkBinder.read(device, number(null, "setOk"));
        assertTrue(writeOnly.supported);
        assertNull(writeOnly.number);
        assertFalse(SdkBinder.read(device, number(null, "setMissing")).supported);
    }

    @Test
    public void writesAnswerNullOrTheRefusal() {
        Device device = new Device();
        // A null result means success; the toggle's 1 reaches the boolean setter as true.
        assertNull(SdkBinder.write(device, Param.toggle(Section.SCANNER, "k", null, "setFlag", "l", true, true), 1));
        assertEquals(true, device.kept);
        assertNull(SdkBinder.write(device, number(null, "setOk"), 9));
        assertEquals(9, device.kept);
        assertNull(SdkBinder.writeText(device, Param.text(Section.SCANNER, "k", null, "setName", "l", 8), "x"));
        // A refusal code returned by a setter is quoted in the message, while an exception thrown
        // by the setter gives a generic refusal.
        assertEquals("The reader refused this setting (MT_CMD_FAILED_ERR).", SdkBinder.write(device, number(null, "setRefused"), 1));
        assertEquals("The device refused this setting.", SdkBinder.write(device, number(null, "setThrows"), 1));
        // A missing method and a null device both give the same "does not have" message.
        assertEquals("This device does not have this setting.", SdkBinder.write(device, number(null, "setMissing"), 1));
        assertEquals("This device does not have this setting.", SdkBinder.write(null, number(null, "setOk"), 1));
    }
}
