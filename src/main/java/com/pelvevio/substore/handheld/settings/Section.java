package com.pelvevio.substore.handheld.settings;

/** The groups the settings screen draws, in order. */
public enum Section {
    /**
     * Declaration order is the drawing order, and Sections.visible adds sections in this same
     * order. The title is the heading the screen shows.
     */
    SERVER("The store computer"),
    APP("This app"),
    FEEDBACK("Beep and buzz"),
    SCANNER("Scan button and scanner"),
    // Whole-device settings. Grouped apart because they change the handheld rather than this
    // app.
    SCANNER_DEVICE("Whole handheld (vendor system settings)"),
    CAMERA("Camera"),
    RFID("Tag reader"),
    RFID_ADVANCED("Tag reader, advanced"),
    RFID_ABOUT("About this module");

    public final String title;

    Section(String title) {
        this.title = title;
    }
}
