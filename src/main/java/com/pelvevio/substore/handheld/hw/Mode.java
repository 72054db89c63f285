package com.pelvevio.substore.handheld.hw;

import java.util.Locale;

/**
 * What the trigger serves: nothing, the barcode scanner or the tag reader. The page names a mode
 * by its wire name ("off", "qr", "rfid").
 */
public enum Mode {
    OFF, QR, RFID;

    /** The name the page uses for this mode. */
    public String wire() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The mode with this wire name; null and unknown names are OFF. */
    public static Mode fromWire(String wire) {
        for (Mode mode : values()) {
            if (mode.wire().equals(wire)) {
                return mode;
            }
        }
        return OFF;
    }
}
