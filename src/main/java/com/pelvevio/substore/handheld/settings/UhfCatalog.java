/*
 * Defines the long-range reader's settings as one fixed, unmodifiable list of Param entries. Each
 * entry gives a storage key, the SDK getter and setter names, a label, and either a numeric range
 * or parallel value and name arrays. RfidSection goes through ALL in order and builds a row for
 * each entry in the page being drawn, and other code looks up single entries by key with find. The
 * range helper builds value arrays 0..n-1, so choices such as the region and inventory mode store
 * each name's position in its table. An entry's note, its confirmed flag and a null getter all
 * become hint text under its control.
 */
package com.pelvevio.substore.handheld.settings;

import com.pelvevio.substore.handheld.config.Prefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The long-range module's parameters.
 *
 * <p>Entries whose ranges are not confirmed on the device carry
 * {@code confirmed} false, and the page says so next to the control.
 */
public final class UhfCatalog {

    /**
     * Holds only static data and helpers, so it is never instantiated.
     */
    private UhfCatalog() {}

    /**
     * The region choice takes its values from range(REGIONS.length), so value i selects
     * REGIONS[i]: the 31 names give values 0 to 30, and value 2 is "RG_EU". Inserting, removing or
     * reordering a name changes which region every stored value stands for.
     */
    public static final String[] REGIONS = {
            "RG_NONE", "RG_NA", "RG_EU", "RG_EU2", "RG_EU3", "RG_KR", "RG_PRC",
            "RG_PRC2", "RG_OPEN", "RG_IN", "RG_JP", "RG_CE_HIGH", "RG_HK",
            "RG_TAIWAN", "RG_MALAYSIA", "RG_SOUTH_AFRICA", "RG_BRAZIL",
            "RG_THAILAND", "RG_SINGAPORE", "RG_AUSTRALIA", "RG_URUGUAY",
            "RG_VIETNAM", "RG_ISRAEL", "RG_PHILIPPINES", "RG_INDONESIA",
            "RG_NEW_ZEALAND", "RG_PERU", "RG_RUSSIA", "RG_CE_LOW_HIGH",
            "RG_JP2_LBT6", "RG_JP3_NLBT19"
    };

    /** SDK names of the inventory modes, indexed by their value. */
    public static final String[] INVENTORY_MODES = {
            "NORMAL", "SINGLE_TAG", "MULTI_TAG_FAST", "MULTI_TAG_HANDHELD",
            "MULTI_TAG_INTELLIGENCE", "MULTI_TAG_TEST", "E7_NEW_FAST",
            "E7_SMART", "E7_READ_STOP", "EVENT_MODE"
    };

    /**
     * The default must stay within the 10 to 1000 ms range of the app.inventoryTimeout entry.
     * Otherwise ParamRows would clamp it or show it as out of range.
     */
    public static final int DEFAULT_INVENTORY_TIMEOUT_MS = 50;

    /**
     * The inventory mode choice uses range(INVENTORY_MODES.length) as its values, so the default
     * must stay below 10 and keep pointing at the intended name if the table is reordered.
     */
    public static final int DEFAULT_INVENTORY_MODE = 2; // MULTI_TAG_FAST

    /**
     * List order is display order, because RfidSection builds rows in this order for each section.
     * A choice's values and names are parallel arrays: ParamRows shows the names in the spinner
     * and writes values[pos]. For example, picking "220 High speed" at position 2 writes 220, so
     * both arrays must keep the same length and order. Four filter entries share the getTagFilter
     * and setTagFilter pair, each with its own key. Entries with a null getter show the hint that
     * the device cannot report the current value. The wrapper rejects adding or removing entries,
     * but the Param objects in the list are not protected by it.
     */
    public static final List<Param> ALL = Collections.unmodifiableList(Arrays.asList(

            // ===== Reader page =========================================

            Param.number(Section.RFID, "uhf.power", "getAntPowerConf",
                            "setAntPowerConf", "Reading strength (dBm)", Prefs.POWER_MIN,
                            Prefs.POWER_MAX, true)
                    .asSpecial(),

            Param.choice(Section.RFID, "uhf.region", "getRegionConf",
                            "setRegionConf", "Frequency region", range(REGIONS.length),
                            REGIONS, true)
                    .asSpecial()
                    .withNote("The vendor guide uses RG_PRC for India (865-867 MHz)."),

            Param.choice(Section.RFID, "uhf.session", "getGen2Session",
                            "setGen2Session", "Session", new int[]{0, 1, 2, 3},
                            new String[]{
                                    "S0 (under 10 tags)", "S1 (10-500 tags)", "S2", "S3"
                            }, true),

            Param.choice(Section.RFID, "uhf.target", "getGen2Target",
                            "setGen2Target", "Target", new int[]{0, 1, 2, 3},
                            new String[]{
                                    "A", "B", "A then B", "B then A"
                            }, true),

            // The tag encoding setting is the RF mode (link profile).
            Param.choice(Section.RFID, "uhf.rfMode", "getGen2TagEncoding",
                            "setGen2TagEncoding", "RF mode (link profile)",
                            new int[]{203, 111, 220, 101, 45, 115, 112, 103, 105, 107, 113},
                            new String[]{
                                    "203 High sensitivity",
                                    "111 Dense reader",
                                    "220 High speed",
                                    "101 Standard",
                                    "45 Low interference",
                                    "115 Balanced",
                                    "112 Dense reader 2",
                                    "103 Medium speed",
                                    "105 Default",
                                    "107 Extended range",
                                    "113 High throughput"
                            }, true),

            Param.choice(Section.RFID, "app.inventoryMode", null,
                            "InventoryParams.inventoryMode", "Inventory mode",
                            range(INVENTORY_MODES.length), INVENTORY_MODES, true)
                    .asSpecial(),

            Param.number(Section.RFID, "app.inventoryTimeout", null,
                            "InventoryParams.timeout",
                            "Inventory round time (ms)", 10, 1000, false)
                    .asSpecial(),

            // When on, each tag also carries its TID as embedded data.
            Param.toggle(Section.RFID, "uhf.readTid", "getTagEmbeddedData",
                            "setTagEmbededData",
                            "Also read each tag's TID (12 bytes)", false, true)
                    .asSpecial()
                    .withNote("The page still receives the EPC only."),

            Param.choice(Section.RFID, "uhf.filter.bank", "getTagFilter",
                            "setTagFilter", "Tag filter: memory bank",
                            new int[]{1, 2, 3}, new String[]{
                                    "EPC", "TID", "USER"
                            }, true)
                    .asSpecial(),

            Param.number(Section.RFID, "uhf.filter.start", "getTagFilter",
                            "setTagFilter", "Tag filter: start bit",
                            0, 496, false)
                    .asSpecial(),

            Param.text(Section.RFID, "uhf.filter.mask", "getTagFilter",
                            "setTagFilter", "Tag filter: hex mask (empty = no filter)",
                            64)
                    .asSpecial(),

            Param.toggle(Section.RFID, "uhf.filter.invert", "getTagFilter",
                            "setTagFilter", "Tag filter: read tags that do NOT match",
                            false, false)
                    .asSpecial(),

            // ===== Tag reading page ===================================

            Param.number(Section.RFID_ADVANCED, "uhf.q", "getGen2Q", "setGen2Q",
                    "Q value (-1 = automatic)", -1, 15, false),

            Param.choice(Section.RFID_ADVANCED, "uhf.blf", "getGen2BLF",
                    "setGen2BLF", "Backscatter link frequency (kHz)",
                    new int[]{40, 250, 400, 640}, new String[]{
                            "40", "250", "400", "640"
                    }, false),

            Param.choice(Section.RFID_ADVANCED, "uhf.tari", "getGen2Tari",
                    "setGen2Tari", "Tari", new int[]{0, 1, 2}, new String[]{
                            "25 \u00b5s", "12.5 \u00b5s", "6.25 \u00b5s"
                    }, false),

            Param.choice(Section.RFID_ADVANCED, "uhf.maxEpcLen", "getGen2MaxEpcLen",
                    "setGen2MaxEpcLen", "Longest EPC (bits)", new int[]{96, 496},
                    new String[]{"96", "496"}, false),

            Param.choice(Section.RFID_ADVANCED, "uhf.writeMode",
                    "getGen2WriteMode", "setGen2WriteMode", "Write mode",
                    new int[]{0, 1}, new String[]{"Word", "Block"}, false),

            Param.choice(Section.RFID_ADVANCED, "uhf.protocols",
                    "getTagInvPotls", "setTagInvPotl", "Tag protocols",
                    new int[]{0, 1, 2}, new String[]{
                            "EPC Gen2", "ISO 18000-6B", "Gen2 and 6B"
                    }, false)
                    .asSpecial(),

            Param.text(Section.RFID_ADVANCED, "uhf.hopTable", "getHopTableData",
                            "setHopTableData", "Channels (kHz, comma separated)", 600)
                    .asSpecial(),

            Param.number(Section.RFID_ADVANCED, "uhf.hopTime", "getHopTime",
                    "setHopTime", "Channel hop time (ms)", 0, 65535, false),

            Param.number(Section.RFID_ADVANCED, "uhf.hopAntTime", null,
                    "setHopAntTime", "Antenna hop time (ms)", 0, 65535, false),

            Param.toggle(Section.RFID_ADVANCED, "uhf.lbt", "getLBTEnable",
                    "setLBTEnable", "Listen before talk", false, false),

            Param.toggle(Section.RFID_ADVANCED, "uhf.checkAnt", "getIsCheckAnt",
                    "setIsCheckAnt", "Check antenna before reading", false, false),

            Param.toggle(Section.RFID_ADVANCED, "uhf.uniqueAnt",
                    "getTagDataUniquelyAnt", "setTagDataUniquelyAnt",
                    "Count a tag once per antenna", false, false),

            Param.toggle(Section.RFID_ADVANCED, "uhf.uniqueEmb",
                    "getTagDataUniquelyEmbeddedData",
                    "setTagDataUniquelyEmbeddedData",
                    "Count a tag once per embedded data", false, false),

            Param.toggle(Section.RFID_ADVANCED, "uhf.highRssi",
                    "getTagDataRecordHighRSSI", "setTagDataRecordHighRSSI",
                    "Keep the strongest signal of repeated reads", false, false),

            Param.number(Section.RFID_ADVANCED, "uhf.transmitMode",
                    "getTransmitMode", "setTransmitMode", "Transmit mode",
                    0, 255, false),

            Param.number(Section.RFID_ADVANCED, "uhf.powerSave",
                    "getPowerSaveMode", "setPowerSaveMode", "Power save mode",
                    0, 255, false),

            Param.number(Section.RFID_ADVANCED, "uhf.searchMode",
                    "getTagSearchMode", "setTagSearchMode", "Tag search mode",
                    0, 255, false),

            // Setters not confirmed against the hardware.
            Param.choice(Section.RFID_ADVANCED, "uhf.6b.blf", "getISO180006BBLF",
                    "setISO180006BBLF", "ISO 18000-6B link frequency (kHz)",
                    new int[]{40, 160}, new String[]{"40", "160"}, false),

            Param.choice(Section.RFID_ADVANCED, "uhf.6b.depth",
                    "getISO180006BModulationDepth", "setISO180006BModulationDepth",
                    "ISO 18000-6B modulation depth", new int[]{0, 1},
                    new String[]{"0", "1"}, false),

            Param.choice(Section.RFID_ADVANCED, "uhf.6b.delimiter",
                    "getISO180006BDelimiter", "setISO180006BDelimiter",
                    "ISO 18000-6B delimiter", new int[]{1, 4},
                    new String[]{"1", "4"}, false)
    ));

    /**
     * Searches the list from the start with equals and returns the first entry whose key matches.
     * If keys were duplicated, a later entry could never be found. An unknown key, or a null key
     * (since p.key.equals(null) is false), returns null, so callers must check the result.
     */
    public static Param find(String key) {
        for (Param p : ALL) if (p.key.equals(key)) return p;
        return null;
    }

    /**
     * Builds the identity value array for choices whose stored value is the name's index. For
     * example, range(3) gives {0, 1, 2}, and range(0) gives an empty array. A negative n throws
     * NegativeArraySizeException when the array is created.
     */
    static int[] range(int n) {
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = i;
        return out;
    }
}
