package com.lanletix.uhf;

/** Stand-in for the vendor SDK's helpers. */
public final class UHFUtils {

    private UHFUtils() {}

    /** Parses the first {@code len} hex digits of {@code hex} into {@code out}, two a byte. */
    public static void Str2Hex(String hex, int len, byte[] out) {
        for (int i = 0; i + 1 < len && i / 2 < out.length; i += 2) {
            out[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
    }
}
