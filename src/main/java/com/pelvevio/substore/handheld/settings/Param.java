package com.pelvevio.substore.handheld.settings;

/**
 * One adjustable vendor SDK parameter.
 *
 * @param section where the field sits
 * @param key stable id used for storage
 * @param sdkGet barcode getter, or null when the vendor never added one
 * @param sdkSet barcode setter
 * @param label what the field says
 * @param booleanArg whether SWITCH passes the setter true/false instead of 1/0
 * @param index symbology id for the per-type toggles, else -1
 * @param special marks a parameter that needs special handling
 * @param note short hint shown with the row, or null
 */
public final class Param {

    /**
     * NUMBER is clamped to min..max, SWITCH takes only 0 or 1, CHOICE takes only entries of
     * values, and TEXT is bounded by max characters.
     */
    public enum Kind { CHOICE, NUMBER, SWITCH, TEXT }

    public final Section section;
    public final String key;
    public final String sdkGet;
    public final String sdkSet;
    public final String label;
    public final Kind kind;

    /**
     * For NUMBER these are inclusive bounds. SWITCH is fixed at 0..1, TEXT keeps its length limit
     * in max, and CHOICE leaves both at 0.
     */
    public final int min;
    public final int max;
    /**
     * Parallel arrays where names[i] labels values[i]; set only for CHOICE. They are stored as
     * given and shared by every copy made through withIndex, asSpecial and withNote.
     */
    public final int[] values;
    public final String[] names;

    /** Whether the parameter is marked as confirmed. */
    public final boolean confirmed;
    public final boolean booleanArg;
    public final int index;
    public final boolean special;
    public final String note;

    /**
     * Private so every instance comes from a factory that fills in the fields its kind needs.
     */
    private Param(Section section, String key, String sdkGet, String sdkSet, String label, Kind kind,
                  int min, int max, int[] values, String[] names, boolean confirmed,
                  boolean booleanArg, int index, boolean special, String note) {
        this.section = section;
        this.key = key;
        this.sdkGet = sdkGet;
        this.sdkSet = sdkSet;
        this.label = label;
        this.kind = kind;
        this.min = min;
        this.max = max;
        this.values = values;
        this.names = names;
        this.confirmed = confirmed;
        this.booleanArg = booleanArg;
        this.index = index;
        this.special = special;
        this.note = note;
    }

    public static Param number(Section s, String key, String get, String set, String label,
                               int min, int max, boolean confirmed) {
        return new Param(s, key, get, set, label, Kind.NUMBER, min, max, null, null, confirmed, false, -1, false, null);
    }

    public static Param choice(Section s, String key, String get, String set, String label,
                               int[] values, String[] names, boolean confirmed) {
        return new Param(s, key, get, set, label, Kind.CHOICE, 0, 0, values, names, confirmed, false, -1, false, null);
    }

    public static Param toggle(Section s, String key, String get, String set, String label,
                               boolean booleanArg, boolean confirmed) {
        return new Param(s, key, get, set, label, Kind.SWITCH, 0, 1, null, null, confirmed, booleanArg, -1, false, null);
    }

    public static Param text(Section s, String key, String get, String set, String label, int maxLength) {
        // Text parameters are always created as confirmed.
        return new Param(s, key, get, set, label, Kind.TEXT, 0, maxLength, null, null, true, false, -1, false, null);
    }

    /**
     * These return a changed copy and leave this instance untouched, so catalog entries can be
     * built in one chained expression.
     */
    public Param withIndex(int i) {
        return new Param(section, key, sdkGet, sdkSet, label, kind, min, max, values, names, confirmed, booleanArg, i, special, note);
    }

    public Param asSpecial() {
        return new Param(section, key, sdkGet, sdkSet, label, kind, min, max, values, names, confirmed, booleanArg, index, true, note);
    }

    public Param withNote(String text) {
        return new Param(section, key, sdkGet, sdkSet, label, kind, min, max, values, names, confirmed, booleanArg, index, special, text);
    }

    /** Numbers are clamped to the bounds; an unknown switch or choice value, and text, give null. */
    public Integer accept(int value) {
        switch (kind) {
            case NUMBER:
                // For example, with bounds 0..60000, 70000 gives 60000 and -5 gives 0.
                return Math.max(min, Math.min(max, value));
            case SWITCH:
                return (value == 0 || value == 1) ? value : null;
            case CHOICE:
                // Only listed values pass. For keyboard mode, values {1, 2}, 0 gives null.
                return indexOf(value) >= 0 ? value : null;
            case TEXT:
            default:
                return null;
        }
    }

    /** Text is trimmed and bounded by length; null when too long. */
    public String acceptText(String text) {
        // Null reads as empty. The limit is max whatever the kind. For example, with a limit of 8,
        // "  abc  " gives "abc" and a 9-character string gives null.
        String trimmed = text == null ? "" : text.trim();
        return trimmed.length() <= max ? trimmed : null;
    }

    /**
     * Position in values, or -1 when absent or when there are no values.
     */
    public int indexOf(int value) {
        if (values == null) return -1;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return -1;
    }
}
