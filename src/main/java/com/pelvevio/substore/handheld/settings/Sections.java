/*
 * Chooses which settings groups to draw from three hardware flags, always starting with the
 * server, app and feedback groups and adding the scanner, camera and tag-reader groups only when
 * the handheld has them.
 */
package com.pelvevio.substore.handheld.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Which sections the settings screen draws, decided from what the handheld has.
 */
public final class Sections {

    private Sections() {
    }

    /**
     * The list keeps enum order; for example, hasQr false, hasCamera true and hasRfid false give
     * SERVER, APP, FEEDBACK, CAMERA. Each call returns a new list.
     */
    public static List<Section> visible(boolean hasQr,
                                        boolean hasCamera,
                                        boolean hasRfid) {
        List<Section> out = new ArrayList<>();
        out.add(Section.SERVER);
        out.add(Section.APP);
        out.add(Section.FEEDBACK);
        if (hasQr) {
            out.add(Section.SCANNER);
            out.add(Section.SCANNER_DEVICE);
        }
        if (hasCamera) {
            out.add(Section.CAMERA);
        }
        if (hasRfid) {
            out.add(Section.RFID);
            out.add(Section.RFID_ADVANCED);
            out.add(Section.RFID_ABOUT);
        }
        return out;
    }
}
