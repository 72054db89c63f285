/*
 * Reads and writes the UHF reader's power, region, TID read, inventory protocols, hop table and
 * tag filter, and gathers read-only facts about the module. Each call fetches the
 * `UHFParamsOperator` singleton and switches on the setting's key. `read` turns a reader answer
 * into a `SdkBinder.Value`, falling back to `UNSUPPORTED` or `WRITE_ONLY`. `apply` takes the
 * stored value from `ParamStore` and returns the refusal text from `SdkBinder.refusal`, a message
 * of its own, or null. `about` collects display lines and always returns a list.
 */
package com.pelvevio.substore.handheld.hw;

import com.pelvevio.substore.handheld.settings.Param;
import com.pelvevio.substore.handheld.settings.ParamStore;
import com.pelvevio.substore.handheld.settings.UhfCatalog;
import com.lanletix.uhf.UHFEngine;
import com.lanletix.uhf.UHFParamsOperator;
import com.lanletix.uhf.model.params.AntPortsResult;
import com.lanletix.uhf.model.params.AntPowerConfResult;
import com.lanletix.uhf.model.params.ConnAntsResult;
import com.lanletix.uhf.model.params.HardwareDetailsResult;
import com.lanletix.uhf.model.params.HopTableDataResult;
import com.lanletix.uhf.model.params.MaxPowerResult;
import com.lanletix.uhf.model.params.MinPowerResult;
import com.lanletix.uhf.model.params.ReaderVersionResult;
import com.lanletix.uhf.model.params.RegionConfResult;
import com.lanletix.uhf.model.params.TagEmbeddedResult;
import com.lanletix.uhf.model.params.TagInvPotlsResult;
import com.lanletix.uhf.model.params.TemperatureResult;
import com.daltavel.api.cls.ErrInfo;
import com.daltavel.api.cls.Reader;

import java.util.ArrayList;
import java.util.List;

/**
 * The UHF reader settings handled by dedicated calls: power ({@code uhf.power}),
 * region ({@code uhf.region}), protocols ({@code uhf.protocols}), read-TID
 * ({@code uhf.readTid}), hop table ({@code uhf.hopTable}) and the tag filter
 * ({@code uhf.filter.*}, one record built from all four keys). Each is read and
 * written through {@code UHFParamsOperator}; a write returns the refusal text
 * for the reader's {@code READER_ERR}, or null when there is nothing to report.
 */
final class UhfSpecial {

    /**
     * Success test: a result code counts as success only when its enum constant's name equals this
     * text.
     */
    private static final String OK = "MT_OK_ERR";

    private UhfSpecial() {}

    /**
     * Any `Throwable` from the reader, including a null result value, makes the setting show as
     * `UNSUPPORTED` rather than failing the caller.
     */
    static SdkBinder.Value read(Param p) {
        try {
            UHFParamsOperator op = UHFParamsOperator.getInstance();
            switch (p.key) {
                case "uhf.power": {
                    AntPowerConfResult r = op.getAntPowerConf();
                    // Only the first antenna entry is read, and the integer division truncates:
                    // 3000 gives 30, and 2650 gives 26.
                    if (!ok(r.code)) return SdkBinder.UNSUPPORTED;
                    // the module speaks centi-dBm, the operator sets whole dBm
                    return number(r.value.Powers[0].readPower / 100);
                }
                case "uhf.region": {
                    RegionConfResult r = op.getRegionConf();
                    // The region is reported as the ordinal of the reader's region constant.
                    return ok(r.code) ? number(r.value.ordinal()) : SdkBinder.UNSUPPORTED;
                }
                case "uhf.readTid": {
                    TagEmbeddedResult r = op.getTagEmbeddedData();
                    if (!ok(r.code)) return SdkBinder.UNSUPPORTED;
                    // Any embedded-data setup with at least one byte counts as on (1). A null
                    // setup or zero bytes gives 0, whatever the bank.
                    return number(r.value != null && r.value.bytecnt > 0 ? 1 : 0);
                }
                case "uhf.protocols": {
                    TagInvPotlsResult r = op.getTagInvPotls();
                    if (!ok(r.code)) return SdkBinder.UNSUPPORTED;
                    boolean gen2 = false;
                    boolean iso = false;
                    // Only the first `potlcnt` entries are checked, and each is matched by the
                    // suffix of its enum name.
                    for (int i = 0; r.value != null && i < r.value.potlcnt; i++) {
                        String name = r.value.potls[i].potl.name();
                        gen2 |= name.endsWith("GEN2");
                        iso |= name.endsWith("ISO180006B");
                    }
                    // Mirrors `protocols()`: both gives 2 and ISO only gives 1. GEN2 only and an
                    // empty list both give 0.
                    return number(gen2 && iso ? 2 : iso ? 1 : 0);
                }
                case "uhf.hopTable": {
                    HopTableDataResult r = op.getHopTableData();
                    if (!ok(r.code) || r.value == null) return SdkBinder.UNSUPPORTED;
                    StringBuilder csv = new StringBuilder();
                    // The first `lenhtb` channels are joined with commas, for example
                    // 902750,903250. The value carries only this text and no number.
                    for (int i = 0; i < r.value.lenhtb; i++)
                        csv.append(i > 0 ? ",": "").append(r.value.htb[i]);
                    return new SdkBinder.Value(true, null, csv.toString());
                }
                default:
                    // A uhf.filter.* field cannot be read back, so it shows as
                    // write-only when the reader supports filtering; the filter
                    // record is written as one, from the four keys.
                    return p.key.startsWith("uhf.filter.")
                        ? (ok(op.getTagFilter().code) ? SdkBinder.WRITE_ONLY
                                                      : SdkBinder.UNSUPPORTED)
                        : SdkBinder.WRITE_ONLY;
            }
        } catch (Throwable e) {
            return SdkBinder.UNSUPPORTED;
        }
    }

    /**
     * `v` is null when the store has no integer for the key. Region, TID and protocols then return
     * null without calling the reader. Power uses the `powerDbm` argument instead of the store.
     */
    static String apply(Param p, ParamStore store, int powerDbm) {
        try {
            UHFParamsOperator op = UHFParamsOperator.getInstance();
            Integer v = store.getInt(p.key);
            switch (p.key) {
                case "uhf.power":
                    return power(op, powerDbm);
                case "uhf.region":
                    return v == null ? null : refusal(op.setRegionConf(
                        Reader.Region_Conf.valueOf(UhfCatalog.REGIONS[v])));
                case "uhf.readTid":
                    if (v == null) return null;
                    // 0 clears the embedded read by passing null. Any other stored value turns on
                    // the TID read below.
                    if (v == 0) return refusal(op.setTagEmbededData(null));
                    // Asks for 12 bytes from address 0 of bank 2 with each inventoried tag, with
                    // no access password.
                    Reader.EmbeddedData_ST tid = new Reader.EmbeddedData_ST();
                    tid.bank = 2; // TID bank
                    tid.startaddr = 0;
                    tid.bytecnt = 12;
                    tid.accesspwd = null;
                    return refusal(op.setTagEmbededData(tid));
                case "uhf.protocols":
                    return v == null ? null : refusal(op.setTagInvPotl(protocols(v)));
                case "uhf.hopTable":
                    // The hop table is stored as comma-separated text, not as an integer.
                    return hopTable(op, store.getText(p.key));
                default:
                    // a uhf.filter.* write assembles the whole record from the store
                    return p.key.startsWith("uhf.filter.") ? filter(op, store) : null;
            }
        } catch (Throwable e) {
            // Every failure, such as a thrown exception or a bad region index, yields this one
            // fixed message.
            return "The reader refused this setting.";
        }
    }

    /** Sets the antenna power: dBm into centi-dBm. */
    static String power(UHFParamsOperator op, int powerDbm) {
        // 30 dBm becomes 3000. A short holds at most 32767, which is 327 dBm.
        short centi = (short) (powerDbm * 100);
        Reader.AntPower ant = new Reader.AntPower();
        // Only antenna 1 is configured, with the same power for reading and writing.
        ant.antid = 1;
        ant.readPower = centi;
        ant.writePower = centi;
        Reader.AntPowerConf conf = new Reader.AntPowerConf();
        conf.antcnt = 1;
        conf.Powers[0] = ant;
        return refusal(op.setAntPowerConf(conf));
    }

    /** {@code setTagFilter(null)} clears it; otherwise the record is built from
     *  the four keys, bank defaulting to 1, start to 32 bits, not inverted. */
    private static String filter(UHFParamsOperator op, ParamStore store) {
        String mask = store.getText("uhf.filter.mask");
        // A missing or empty mask removes the filter. The other three keys are ignored in that
        // case.
        if (mask == null || mask.isEmpty()) return refusal(op.setTagFilter(null));
        // "E2801A" passes. "E28" fails for odd length, and "G1" fails as non-hex.
        if (mask.length() % 2 != 0 || !mask.matches("[0-9A-Fa-f]+"))
            return "The mask must be pairs of hex digits.";
        Reader.TagFilter_ST filter = new Reader.TagFilter_ST();
        Integer bank = store.getInt("uhf.filter.bank");
        Integer start = store.getInt("uhf.filter.start");
        Integer inv = store.getInt("uhf.filter.invert");
        // Unset keys fall back to bank 1 and start address 32. No range check is made on stored
        // values.
        filter.bank = bank == null ? 1 : bank;
        filter.startaddr = start == null ? 32 : start;
        byte[] bytes = new byte[mask.length() / 2];
        // Each pair of hex digits becomes one byte; "E2801A" gives E2, 80, 1A, and bytes above 7F
        // wrap negative in the cast.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(mask.substring(i * 2, i * 2 + 2), 16);
        filter.fdata = bytes;
        // The length is in bits, four per hex digit, so a six-digit mask gives 24.
        filter.flen = mask.length() * 4;
        // A null invert value means not inverted (0). Any stored value is passed through
        // unchanged.
        filter.isInvert = inv == null ? 0 : inv;
        return refusal(op.setTagFilter(filter));
    }

    /** The inventory protocol list for the stored choice. */
    private static Reader.Inv_Potls_ST protocols(int choice) {
        // Choice 2 (or any value other than 0 and 1) adds GEN2 first and then ISO 18000-6B.
        List<Reader.SL_TagProtocol> list = new ArrayList<>();
        // 0: GEN2 only, 1: ISO 18000-6B only, otherwise both
        if (choice != 1) list.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2);
        if (choice != 0) list.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_ISO180006B);
        Reader.Inv_Potls_ST potls = new Reader.Inv_Potls_ST();
        potls.potlcnt = list.size();
        potls.potls = new Reader.Inv_Potl[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Reader.Inv_Potl one = new Reader.Inv_Potl();
            one.potl = list.get(i);
            // Every protocol gets the same weight of 30.
            one.weight = 30;
            potls.potls[i] = one;
        }
        return potls;
    }

    private static String hopTable(UHFParamsOperator op, String csv) {
        // A blank field writes nothing and reports nothing.
        if (csv == null || csv.trim().isEmpty()) return null;
        // `split` drops trailing empty fields, so "1,2," is accepted. An empty middle field, as in
        // "1,,2", fails parsing and returns the message below.
        String[] parts = csv.split(",");
        int[] khz = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) khz[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return "Channels must be numbers in kHz, separated by commas.";
        }
        Reader.HoptableData_ST table = new Reader.HoptableData_ST();
        table.htb = khz;
        table.lenhtb = khz.length;
        return refusal(op.setHopTableData(table));
    }

    /** Read-only facts: version, temperature, power range, the SDK's version,
     *  antennas, hardware details and the module's last error. Best effort;
     *  never throws. */
    static List<String> about() {
        // Each fact is added only when its own call succeeds, so the list may be partial. A throw
        // stops collection and appends the no-answer line after the lines gathered so far.
        List<String> lines = new ArrayList<>();
        try {
            UHFParamsOperator op = UHFParamsOperator.getInstance();
            ReaderVersionResult v = op.getReaderVersion();
            if (ok(v.code)) lines.add("Hardware " + v.value.hardwareVer
                    + " \u00b7 firmware " + v.value.softwareVer);
            TemperatureResult t = op.getTemperature();
            if (ok(t.code)) lines.add("Module temperature: " + t.value + " \u00b0C");
            MaxPowerResult max = op.getMaxPower();
            MinPowerResult min = op.getMinPower();
            if (ok(max.code) && ok(min.code)) lines.add("Power range (module units): "
                    + min.value + "-" + max.value);
            // The SDK version is added without a success check whenever this point is reached.
            lines.add("SDK " + Reader.GetSDKVersion());
            AntPortsResult ports =
                op.getReaderAvailableAntPorts();
            if (ok(ports.code)) lines.add("Antenna ports: " + ports.value);
            ConnAntsResult conn = op.getReaderConnAnts();
            if (ok(conn.code)) lines.add("Connected antennas: " + conn.value.antcnt);
            HardwareDetailsResult hw =
                UHFEngine.getEngine().getHardwareDetails();
            if (ok(hw.code)) lines.add("Module " + hw.value.module
                    + " \u00b7 board " + hw.value.board
                    + " \u00b7 " + hw.value.logictype);
            ErrInfo last = UHFEngine.getEngine()
                .getLastDetailError();
            // The last error is shown only when it has non-empty text.
            if (last != null && last.errstr != null && !last.errstr.isEmpty())
                lines.add("Last error: " + last.errstr);
        } catch (Throwable e) {
            lines.add("The module did not answer.");
        }
        return lines;
    }

    private static boolean ok(Reader.READER_ERR code) {
        // A null code counts as failure, so callers need no null check of their own.
        return code != null && OK.equals(code.name());
    }
    private static String refusal(Reader.READER_ERR code) { return SdkBinder.refusal(code); }
    /**
     * Wraps an integer as a readable value carrying both the number and its decimal text.
     */
    private static SdkBinder.Value number(int n) { return new SdkBinder.Value(true, n, String.valueOf(n)); }
}
