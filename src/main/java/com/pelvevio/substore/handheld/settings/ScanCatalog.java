/*
 * Builds, once when the class loads, a read-only list of every scanner and whole-device parameter
 * the settings screen can show, and looks entries up by storage key. Each entry pairs a storage
 * key with the names of a vendor getter and setter, a label and its input kind, with number
 * bounds, choice values and names, or a text length limit. The static block first lists the fixed
 * entries, then appends one switch per entry of SYMBOLOGIES, and only then publishes the list
 * through ALL. find walks that same list, so the order of ALL is also the order in which lookups
 * test keys.
 */
package com.pelvevio.substore.handheld.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The scanner and device parameters shown on the settings screen.
 */
public final class ScanCatalog {

    /** Symbology names, indexed by symbology id. */
    public static final String[] SYMBOLOGIES = {
        "Codabar", "Code 11", "Code 39", "Code 93", "Code 128", "GS1-128",
        "EAN-8 / JAN-8", "EAN-13 / JAN-13", "Interleaved 2 of 5", "MSI", "Postal", "Composite",
        "UPC-A", "UPC-E", "MicroPDF417", "PDF417", "Aztec", "Data Matrix", "Han Xin",
        "MaxiCode", "QR Code", "Data Matrix (inverse)", "DotCode",
    };

    /**
     * Holds the fixed entries in the order written below, followed by 23 symbology switches with
     * ids 0 to 22; it is assigned exactly once, at the end of the static block.
     */
    public static final List<Param> ALL;
    static {
        // The ArrayList copy is needed because Arrays.asList is fixed-size, so the p.add calls in
        // the loop below would throw UnsupportedOperationException on it. Each withNote call
        // returns a new Param, so the chained result is what goes into the list. The bounds given
        // here are what Param.accept enforces: scan.timeout clamps a request of 70000 to 60000,
        // scan.leftKey accepts 242 or 235 but gives null for 236, and scan.prefix rejects trimmed
        // text longer than 32 characters. scan.specialKeycode passes null as its getter, so it has
        // no read method.
        List<Param> p = new ArrayList<>(Arrays.asList(
            Param.choice(Section.SCANNER, "scan.inputMode", "getInputMode", "setInputMode",
                "How scans are reported",
                new int[]{ 0, 1, 2, 3 },
                new String[]{ "Broadcast", "Typed into the field", "Keyboard emulation", "Single (repeats dropped)" },
                true).withNote("While this app is open it uses Broadcast and puts yours back when it closes."),
            Param.toggle(Section.SCANNER, "scan.vibrate", "getDecodeTipVibrator", "setDecodeTipVibrator",
                "Scanner buzz on a read", true, true),
            Param.toggle(Section.SCANNER, "scan.audio", "getDecodeTipAudio", "setDecodeTipAudio",
                "Scanner beep on a read", true, true),
            Param.number(Section.SCANNER, "scan.tipAudioMode", "getTipAudioMode", "setTipAudioMode",
                "Scanner beep sound", 0, 10, false),
            Param.toggle(Section.SCANNER, "scan.led", "getLedNotify", "setLedNotify",
                "Scanner light on a read", true, true),
            Param.toggle(Section.SCANNER, "scan.persist", "getPersistMode", "setPersistMode",
                "Continuous scanning", true, true),
            Param.number(Section.SCANNER, "scan.persistTimeout", "getPersistTimeout", "setPersistTimeout",
                "Continuous scanning interval (ms)", 0, 60000, false),
            Param.number(Section.SCANNER, "scan.timeout", "getScannerTimeout", "setScannerTimeout",
                "Scan time limit (ms)", 0, 60000, false),
            Param.choice(Section.SCANNER, "scan.extras", "getExtras", "setExtras",
                "Key added after a scan",
                new int[]{ 0, 1, 2 }, new String[]{ "None", "Enter", "Tab" }, true),
            Param.choice(Section.SCANNER, "scan.encode", "getDecodeEncode", "setDecodeEncode",
                "Text encoding",
                new int[]{ 0, 1, 2, 3, 4, 5, 6 },
                new String[]{ "UTF-8", "ASCII", "GBK", "GB2312", "GB18030", "UTF-16", "ISO-8859-1" }, true),
            Param.text(Section.SCANNER, "scan.prefix", "getPrefix", "setPrefix", "Text added before a scan", 32),
            Param.text(Section.SCANNER, "scan.suffix", "getSuffix", "setSuffix", "Text added after a scan", 32),
            Param.text(Section.SCANNER, "scan.filter", "getFilter", "setFilter", "Characters removed from a scan", 64),
            Param.text(Section.SCANNER, "scan.leftCut", "getLeftCut", "setLeftCut", "Characters cut from the start", 8),
            Param.text(Section.SCANNER, "scan.rightCut", "getRightCut", "setRightCut", "Characters cut from the end", 8),
            Param.text(Section.SCANNER, "scan.broadcastName", "getBroacastName", "SetBroacastName",
                "Scan broadcast name", 128)
                .withNote("This app listens for the two vendor default names only; a new name stops it hearing scans."),
            Param.toggle(Section.SCANNER, "scan.aim", "isAimOpen", "setAim", "Aiming light", true, false),
            Param.number(Section.SCANNER, "scan.illPower", "getIllPowerLevel", "setIllPowerLevel",
                "Illumination level", 0, 10, false),
            Param.toggle(Section.SCANNER, "scan.window", "getEnableWindow", "setEnableWindow",
                "Show the scan result window", true, false),
            Param.toggle(Section.SCANNER, "scan.screenMode", "isScreenMode", "openScreenMode",
                "Read codes shown on screens", true, false),
            Param.number(Section.SCANNER, "scan.enterDetal", "getEnterDetal", "setEnterDetal",
                "Delay before the added key (ms)", 0, 10000, false),
            Param.toggle(Section.SCANNER, "scan.ocrIdCard", "getEnableOcrIdCard", "setEnableOcrIdCard",
                "Read ID cards (OCR)", true, false),
            Param.choice(Section.SCANNER, "scan.ocrTemplate", "getOcrTemplate", "setOcrTemplate",
                "OCR template",
                new int[]{ 0, 1, 2, 3, 4, 5, 6 },
                new String[]{ "Off", "ISBN", "MICR E-13B", "Passport", "Price field", "Identity card", "HK/Macau pass" },
                true),
            Param.toggle(Section.SCANNER, "scan.reportKey", "isReportScanKey", "setReportScanKey",
                "Pass the scan button to apps", true, false),
            Param.choice(Section.SCANNER, "scan.leftKey", "getLeftKey", "setLeftKey",
                "Left side button",
                new int[]{ 242, 235 }, new String[]{ "Scan (242)", "Left scan (235)" }, true),
            Param.choice(Section.SCANNER, "scan.rightKey", "getRightKey", "setRightKey",
                "Right side button",
                new int[]{ 242, 236 }, new String[]{ "Scan (242)", "Right scan (236)" }, true),
            Param.number(Section.SCANNER, "scan.specialKeycode", null, "setSpecialKeycode",
                "Special key code", 0, 400, false),
            Param.choice(Section.SCANNER, "scan.fnMode", "getFnMode", "setFnMode",
                "Quick start key",
                new int[]{ 0, 1 }, new String[]{ "None", "Opens the quick start app" }, true),
            Param.text(Section.SCANNER, "scan.quickStartApp", "getQuictStartAppPackageName", "setQuictStartAppPackageName",
                "Quick start app (package name)", 128),
            Param.choice(Section.SCANNER, "scan.keyboardMode", "getKeyboardMode", "setKeyboardMode",
                "Keyboard mode",
                new int[]{ 1, 2 }, new String[]{ "Soft keyboard", "Hard keyboard" }, true)
                .withNote("The vendor marks this abandoned since SDK 1.1.0."),
            Param.toggle(Section.SCANNER, "scan.ctpKeypad", "getCtpKeypadSwitch", "setCtpKeypadSwitch",
                "Touch scan key", true, true),
            Param.toggle(Section.SCANNER, "scan.pound", "getPOUND2SUBTACE", "setPOUND2SUBTACE",
                "Turn # into -", true, false),
            Param.toggle(Section.SCANNER, "scan.openRrow", "getOpenRrow", "setOpenRrow",
                "Arrow keys", true, false),
            Param.toggle(Section.SCANNER, "scan.coveryOlder", "getCoveryOlder", "setCoveryOlder",
                "Replace the previous result", true, false),
            Param.toggle(Section.SCANNER, "scan.releaseSoft", "checkoutReleaseSoftScanStatus", "setReleaseSoftScan",
                "Release the soft scan key", true, false),
            // 125 kHz card reader.
            Param.toggle(Section.SCANNER, "scan.125k.status", "get125kStatus", "set125kStatus",
                "125 kHz card reader", true, false),
            Param.toggle(Section.SCANNER, "scan.125k.completed", "get125kCompletedcard", "set125kCompletedcard",
                "125 kHz: full card number", true, false),
            Param.number(Section.SCANNER, "scan.125k.extras", "get125kExtras", "set125kExtras",
                "125 kHz: key added after", 0, 2, false),
            Param.number(Section.SCANNER, "scan.125k.outputMode", "get125kOutputmode", "set125kOutputmode",
                "125 kHz: output mode", 0, 3, false),
            Param.number(Section.SCANNER, "scan.125k.outputModule", "get125kOutputmodule", "set125kOutputmodule",
                "125 kHz: output format", 0, 10, false),
            Param.number(Section.SCANNER, "scan.125k.cardLength", "get125kcardLength", "set125kcardLength",
                "125 kHz: card number length", 0, 32, false),
            // Whole-device settings: these change the handheld for every app.
            Param.toggle(Section.SCANNER_DEVICE, "dev.allowInstall", "isAllowInstallApk", "setAllowInstallApk",
                "Allow installing apps", true, true)
                .withNote("Off also blocks installing an update of this app."),
            Param.toggle(Section.SCANNER_DEVICE, "dev.closeAppList", "isCloseAppList", "setCloseAppList",
                "Hide the app list", true, false),
            Param.toggle(Section.SCANNER_DEVICE, "dev.appsOnHome", "isDisplayApplistToWorkspace", "setDisplayApplistToWorkspace",
                "Show apps on the home screen", true, false),
            Param.toggle(Section.SCANNER_DEVICE, "dev.filterApp", "isFilterApp", "setFilterApp",
                "Filter apps", true, false),
            Param.toggle(Section.SCANNER_DEVICE, "dev.statusDrop", "isAllowStatusDrop", "setAllowStatusDrop",
                "Allow pulling down the status bar", true, true),
            Param.toggle(Section.SCANNER_DEVICE, "dev.navBar", "getNavigationBarStatus", "setNavigationBarStatus",
                "Show the navigation bar", true, false),
            Param.toggle(Section.SCANNER_DEVICE, "dev.testIr", "isEnterTestIR", "setEnterTestIr",
                "Infrared test mode", true, false),
            Param.text(Section.SCANNER_DEVICE, "dev.modelName", "getDeviceModelName", "setDeviceModelName",
                "Device model name", 64),
            Param.number(Section.SCANNER_DEVICE, "dev.customId", "getCustomID", "setCustomID",
                "Custom ID", 0, 65535, false)
        ));

        // One toggle per symbology; the index carries the symbology id.
        for (int i = 0; i < SYMBOLOGIES.length; i++) {
            // Every symbology switch shares the same getter and setter names, so only the index
            // set by withIndex tells them apart; for example, id 4 gives key scan.sym.4 with the
            // label Read Code 128. Because the key includes the id, ParamStore keeps a separate
            // entry for each symbology. booleanArg is false here, so by Param's own description
            // the setter receives 1 or 0 rather than true or false.
            p.add(Param.toggle(Section.SCANNER, "scan.sym." + i, "getCodeSetting", "setCodeSetting",
                "Read " + SYMBOLOGIES[i], false, true).withIndex(i));
        }

        // The unmodifiable view means add, set or remove through ALL throw
        // UnsupportedOperationException. Since p is never referenced outside this block, nothing
        // else can change the list after it is built.
        ALL = Collections.unmodifiableList(p);
    }

    /**
     * Private so no instance can be made; callers use only the static ALL, SYMBOLOGIES and find.
     */
    private ScanCatalog() {}

    /**
     * Does a linear scan of ALL and returns the first entry whose key matches exactly, including
     * case. A null key matches nothing, because equals(null) is false, and the method then returns
     * null. If two entries ever shared a key, the later one could not be found through this
     * method.
     */
    public static Param find(String key) {
        for (Param p : ALL) {
            if (p.key.equals(key)) return p;
        }
        // Reached for any key not in the catalog, such as one left in ParamStore by a parameter no
        // longer listed; callers must check for null.
        return null;
    }
}
