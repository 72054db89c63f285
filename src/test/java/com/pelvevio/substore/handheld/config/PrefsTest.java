/*
 * Checks, under Robolectric, that Prefs reads the "substore_handheld" preferences with clamped and
 * normalized values, and that its address migration replaces only one exact stored address. Values
 * are planted through a raw handle on the same file, so they skip any checks in Prefs' own
 * setters.
 */
package com.pelvevio.substore.handheld.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Prefs' clamps, normalizing and the one-time address migration. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    /**
     * The application context gives Prefs and the raw handle one shared preferences file, so what
     * raw writes is what Prefs reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences raw =
            context.getSharedPreferences("substore_handheld", Context.MODE_PRIVATE);

    @Test
    public void storedValuesAreClampedAndNormalizedOnRead() {
        // Every planted value is off: 40 is above the expected ceiling of 33, 5 is below the floor
        // of 10, and the key list has spaces plus a non-number entry that should be dropped,
        // leaving "292,131".
        raw.edit().putInt("rf_power_dbm", 40).putInt("quiet_seconds", 5)
                .putString("trigger_keys", "292, x ,131").commit();
        Prefs prefs = new Prefs(context);
        assertEquals(33, prefs.rfPowerDbm());
        assertEquals(10, prefs.quietSeconds());
        assertEquals("292,131", prefs.triggerKeys());
        // This is written after Prefs was built, so the 600 result shows quietSeconds sees later
        // writes and clamps 1000 down to its ceiling.
        raw.edit().putInt("quiet_seconds", 1000).commit();
        assertEquals(600, prefs.quietSeconds());
        // The setter clamps as well: 1 is stored as the floor, 5.
        prefs.setRfPowerDbm(1);
        assertEquals(5, raw.getInt("rf_power_dbm", 0));
    }

    @Test
    public void migrationDropsOnlyTheRetiredAddressAndRunsOnce() {
        // The exact retired address, scheme included, should give way to the default on
        // construction.
        raw.edit().putString("address", "http://192.168.29.3:4000").commit();
        assertEquals("http://192.168.1.12:4000", new Prefs(context).address());
        raw.edit().putString("address", "192.168.29.3:4000").commit();
        assertEquals("http://192.168.29.3:4000", new Prefs(context).address());

        // clear() wipes every key in the file, including anything Prefs stored for itself, before
        // checking that a bare host:port gains the scheme.
        raw.edit().clear().putString("address", "10.0.0.5:4000").commit();
        assertEquals("http://10.0.0.5:4000", new Prefs(context).address());
    }
}
