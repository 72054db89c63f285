package com.pelvevio.substore.handheld.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvevio.substore.handheld.BuildConfig;
import com.pelvevio.substore.handheld.settings.ParamStore;

/**
 * Persistent native settings: server address, trigger mapping, RF power,
 * beeper/haptics and custom parameters.
 */
public final class Prefs {

	private static final String FILE = "substore_handheld";

	/** Persisted server origin. */
	private static final String ADDRESS = "address";

	/** Comma-separated Android key codes that arm/disarm the trigger. */
	private static final String KEYS = "trigger_keys";

	/** RF power in dBm. */
	private static final String POWER = "rf_power_dbm";

	/** Beeper/haptics. */
	private static final String SOUND = "sound";
	private static final String VIBRATE = "vibrate";
	/** Tone on tag reads. */
	private static final String BEEP_ON_READ = "beep_on_read";

	private static final String ADDRESS_MIGRATED = "address_migrated_version";

	/** Quiet period in seconds, bounded by QUIET_MIN_S..QUIET_MAX_S. */
	private static final String QUIET = "quiet_seconds";

	public static final int QUIET_MIN_S = 10;
	public static final int QUIET_MAX_S = 600;
	public static final int QUIET_DEFAULT_S = 60;

	/** RF power range in dBm. */
	public static final int POWER_MIN = 5;
	public static final int POWER_MAX = 33;
	/**
	 * The default is full power.
	 */
	public static final int POWER_DEFAULT = POWER_MAX;

	private final SharedPreferences prefs;

	public Prefs(Context context) {
		// The application context keeps the preferences from holding on to an Activity.
		prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
		migrateAddress();
	}

	// One-time migration: drops a saved retired default address (and only
	// that) without disturbing any custom LAN address.
	private void migrateAddress() {
		// Once marker 4 is stored, this never runs again; >= also skips a higher marker.
		if (prefs.getInt(ADDRESS_MIGRATED, 0) >= 4) {
			return;
		}

		SharedPreferences.Editor edit = prefs.edit();
		String saved = prefs.getString(ADDRESS, null);
		// migrate returns null only for the retired default; malformed addresses are kept as
		// saved.
		if (saved != null && ServerAddress.migrate(saved) == null) {
			edit.remove(ADDRESS);
		}

		// The marker is written even when nothing was removed, so the check runs only once.
		edit.putInt(ADDRESS_MIGRATED, 4).apply();
	}

	/**
	 * The effective origin = saved preference > hardcoded default,
	 * normalized on every path.
	 */
	public String address() {
		// The empty build value normalizes to null, so with nothing saved the result is DEFAULT. A
		// saved but malformed value yields null rather than the default.
		return ServerAddress.resolve(prefs.getString(ADDRESS, null), BuildConfig.DEFAULT_ADDRESS);
	}

	/** Persist {@code origin} as given. */
	public void setAddress(String origin) {
		// Stored as given; address() normalizes on every read.
		prefs.edit().putString(ADDRESS, origin).apply();
	}

	public int rfPowerDbm() {
		// Also clamped on read: a stored 40 reads as 33.
		return clampPower(prefs.getInt(POWER, POWER_DEFAULT));
	}

	public void setRfPowerDbm(int dbm) {
		prefs.edit().putInt(POWER, clampPower(dbm)).apply();
	}

	public static int clampPower(int dbm) {
		return Math.max(POWER_MIN, Math.min(POWER_MAX, dbm));
	}

	public boolean sound() {
		return prefs.getBoolean(SOUND, true);
	}

	public void setSound(boolean on) {
		prefs.edit().putBoolean(SOUND, on).apply();
	}

	public boolean vibrate() {
		return prefs.getBoolean(VIBRATE, true);
	}

	public void setVibrate(boolean on) {
		prefs.edit().putBoolean(VIBRATE, on).apply();
	}

	/** Stored keys, normalized through KeyCodes. */
	public String triggerKeys() {
		// The default applies only when nothing is saved; the stored string is reformatted on
		// every read.
		return KeyCodes.format(KeyCodes.parse(prefs.getString(KEYS, "292,131,291,286,287")));
	}

	public void setTriggerKeys(String csv) {
		prefs.edit().putString(KEYS, csv).apply();
	}

	public int quietSeconds() {
		// Clamped on read: a stored 5 reads as 10, and 1000 as 600.
		return Math.max(QUIET_MIN_S, Math.min(QUIET_MAX_S, prefs.getInt(QUIET, QUIET_DEFAULT_S)));
	}

	public void setQuietSeconds(int seconds) {
		prefs.edit().putInt(QUIET, Math.max(QUIET_MIN_S, Math.min(QUIET_MAX_S, seconds))).apply();
	}

	public boolean beepOnRead() {
		return prefs.getBoolean(BEEP_ON_READ, false);
	}

	public void setBeepOnRead(boolean on) {
		prefs.edit().putBoolean(BEEP_ON_READ, on).apply();
	}

	/** Custom parameters, each stored under its own key in these preferences. */
	public ParamStore params() {
		// Params share this preference file, so keys() also lists the fixed keys above.
		return new ParamStore(new ParamStore.Backing() {
			@Override public String get(String key) {
				return prefs.getString(key, null);
			}

			@Override public void put(String key, String value) {
				prefs.edit().putString(key, value).apply();
			}

			@Override public void remove(String key) {
				prefs.edit().remove(key).apply();
			}

			@Override public Iterable<String> keys() {
				return prefs.getAll().keySet();
			}
		});
	}
}
