package com.pelvevio.substore.handheld.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Vendor SDK parameters this program has changed, each stored under a {@code param.*} key.
 *
 * @see Param
 */
public final class ParamStore {

    /**
     * Every stored key carries this prefix, so saved() can pick this program's entries out of a
     * shared backing.
     */
    private static final String PREFIX = "param.";

    /** Minimal read/write surface so this logic is testable without an Android context. */
    public interface Backing {
        String get(String key);
        void put(String key, String value);
        void remove(String key);
        Iterable<String> keys();
    }

    private final Backing backing;

    public ParamStore(Backing backing) {
        this.backing = backing;
    }

    /** Null when absent or not a number. */
    public Integer getInt(String key) {
        // Stored values are decimal strings. One that fails to parse reads as null, the same as an
        // absent one.
        String raw = backing.get(PREFIX + key);
        if (raw == null) return null;
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void putInt(String key, int value) {
        backing.put(PREFIX + key, Integer.toString(value));
    }

    public String getText(String key) {
        return backing.get(PREFIX + key);
    }

    public void putText(String key, String value) {
        backing.put(PREFIX + key, value);
    }

    /**
     * Removing the entry also drops it from saved().
     */
    public void clear(String key) {
        backing.remove(PREFIX + key);
    }

    /** Keys this program has a value for, without the prefix. */
    public List<String> saved() {
        List<String> out = new ArrayList<>();
        for (String k : backing.keys()) {
            if (k.startsWith(PREFIX)) {
                out.add(k.substring(PREFIX.length()));
            }
        }
        return out;
    }
}
