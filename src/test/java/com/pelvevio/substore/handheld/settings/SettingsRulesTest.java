/*
 * Checks three rules of the settings code: how each kind of Param accepts or rejects a value, how
 * ParamStore keeps its values in a key-value backing under its own prefix, and which Sections are
 * visible for each combination of three flags. The store is backed by a plain map so the raw keys
 * can be inspected directly.
 */
package com.pelvevio.substore.handheld.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Param's acceptance, ParamStore's keys and which sections the screen draws. */
public class SettingsRulesTest {

    @Test
    public void paramsAcceptOnlyWhatTheirKindAllows() {
        // Out-of-range numbers are clamped rather than refused: -9 becomes -1 and 99 becomes 15.
        Param number = Param.number(Section.RFID, "k", null, null, "l", -1, 15, true);
        assertEquals(-1, (int) number.accept(-9));
        assertEquals(15, (int) number.accept(99));
        // Any value other than the toggle's own values is refused with null instead of being
        // clamped, as 2 shows.
        Param toggle = Param.toggle(Section.RFID, "k", null, null, "l", false, true);
        assertEquals(1, (int) toggle.accept(1));
        assertNull(toggle.accept(2));
        // A choice accepts only one of its listed values, so 496 passes and 1 gives null.
        Param choice = Param.choice(Section.RFID, "k", null, null, "l", new int[] {96, 496}, new String[] {"96", "496"}, true);
        assertEquals(496, (int) choice.accept(496));
        assertNull(choice.accept(1));
        // A text Param refuses numbers; acceptText trims before checking the length of 4, so "
        // abcd " passes, five characters give null and null becomes "".
        Param text = Param.text(Section.RFID, "k", null, null, "l", 4);
        assertNull(text.accept(1));
        assertEquals("abcd", text.acceptText("  abcd "));
        assertNull(text.acceptText("abcde"));
        assertEquals("", text.acceptText(null));
    }

    @Test
    public void storeKeepsItsOwnPrefixedKeys() {
        Map<String, String> map = new HashMap<>();
        ParamStore store = new ParamStore(new ParamStore.Backing() {
            @Override public String get(String key) { return map.get(key); }
            @Override public void put(String key, String value) { map.put(key, value); }
            @Override public void remove(String key) { map.remove(key); }
            @Override public Iterable<String> keys() { return map.keySet(); }
        });
        // This unprefixed key belongs to someone else; the store must neither read it nor list it.
        map.put("quiet_seconds", "60");
        store.putInt("uhf.q", 4);
        store.putText("uhf.filter.mask", "30A");
        assertEquals(4, (int) store.getInt("uhf.q"));
        // Values are kept as decimal strings under "param." plus the key.
        assertEquals("4", map.get("param.uhf.q"));
        // A text value that is not a number reads back as null rather than failing.
        assertNull(store.getInt("uhf.filter.mask"));
        assertNull(store.getInt("quiet_seconds"));
        // saved() counts only the two prefixed keys and lists them without the prefix.
        assertEquals(2, store.saved().size());
        store.clear("uhf.q");
        assertEquals(List.of("uhf.filter.mask"), store.saved());
    }

    @Test
    public void sectionsFollowTheHardware() {
        // SERVER, APP and FEEDBACK always come first; the second and third flags add CAMERA and
        // the three RFID sections in that order, and all three flags give every Section in
        // declaration order.
        assertEquals(List.of(Section.SERVER, Section.APP, Section.FEEDBACK), Sections.visible(false, false, false));
        assertEquals(List.of(Section.SERVER, Section.APP, Section.FEEDBACK, Section.CAMERA, Section.RFID,
                Section.RFID_ADVANCED, Section.RFID_ABOUT), Sections.visible(false, true, true));
        assertEquals(List.of(Section.values()), Sections.visible(true, true, true));
    }
}
