package com.pelvevio.substore.handheld.config;

import android.view.KeyEvent;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The trigger keys as stored: Android key codes in a comma list, such as "292,131,291".
 */
public final class KeyCodes {

    private KeyCodes() {}

    /** The codes of a comma list in their order; what is not a number is skipped. */
    public static Set<Integer> parse(String csv) {
        Set<Integer> codes = new LinkedHashSet<>();
        if (csv == null) {
            return codes;
        }
        for (String part : csv.split(",")) {
            try {
                codes.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException skipped) {
                // not a key code
            }
        }
        return codes;
    }

    /** The comma list of {@code codes}, in their order. */
    public static String format(Set<Integer> codes) {
        StringBuilder csv = new StringBuilder();
        for (int code : codes) {
            if (csv.length() > 0) {
                csv.append(',');
            }
            csv.append(code);
        }
        return csv.toString();
    }

    /** Whether {@code code} may become a trigger: the keys the system keeps for itself may not. */
    public static boolean learnable(int code) {
        return code > KeyEvent.KEYCODE_UNKNOWN
                && code != KeyEvent.KEYCODE_BACK
                && code != KeyEvent.KEYCODE_HOME
                && code != KeyEvent.KEYCODE_POWER
                && code != KeyEvent.KEYCODE_APP_SWITCH;
    }

    /** The comma list {@code csv} with {@code code} added at its end, once. */
    public static String learn(String csv, int code) {
        Set<Integer> codes = parse(csv);
        codes.add(code);
        return format(codes);
    }
}
