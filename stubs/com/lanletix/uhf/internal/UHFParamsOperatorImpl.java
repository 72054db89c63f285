package com.lanletix.uhf.internal;

import com.daltavel.api.cls.Reader;
import com.lanletix.uhf.model.params.AntPortsResult;
import com.lanletix.uhf.model.params.AntPowerConfResult;
import com.lanletix.uhf.model.params.ConnAntsResult;
import com.lanletix.uhf.model.params.HopTableDataResult;
import com.lanletix.uhf.model.params.IntResult;
import com.lanletix.uhf.model.params.MaxPowerResult;
import com.lanletix.uhf.model.params.MinPowerResult;
import com.lanletix.uhf.model.params.ReaderVersionResult;
import com.lanletix.uhf.model.params.RegionConfResult;
import com.lanletix.uhf.model.params.TagEmbeddedResult;
import com.lanletix.uhf.model.params.TagFilterResult;
import com.lanletix.uhf.model.params.TagInvPotlsResult;
import com.lanletix.uhf.model.params.TemperatureResult;
import com.lanletix.uhf.UHFParamsOperator;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UHF module's parameter table. Each get answers MT_OK_ERR with the value held,
 * the module's own starting value until a set; each set keeps its value.
 */
public class UHFParamsOperatorImpl extends UHFParamsOperator {

    private static final Reader.READER_ERR OK = Reader.READER_ERR.MT_OK_ERR;
    private static final UHFParamsOperatorImpl sInstance = new UHFParamsOperatorImpl();

    private final Map<String, Integer> numbers = new HashMap<>();
    private Reader.AntPowerConf antPowerConf = new Reader.AntPowerConf();
    private Reader.Region_Conf region = Reader.Region_Conf.RG_NA;
    private Reader.EmbeddedData_ST embedded;
    private Reader.Inv_Potls_ST potls = new Reader.Inv_Potls_ST();
    private Reader.HoptableData_ST hopTable = new Reader.HoptableData_ST();
    private Reader.TagFilter_ST filter;
    private final Map<String, byte[]> custom = new HashMap<>();

    private UHFParamsOperatorImpl() {
        numbers.put("Gen2Session", 1);
        numbers.put("Gen2Target", 0);
        numbers.put("Gen2TagEncoding", 105);
        numbers.put("Gen2Q", -1);
        numbers.put("Gen2BLF", 250);
        numbers.put("Gen2Tari", 0);
        numbers.put("Gen2MaxEpcLen", 96);
        numbers.put("Gen2WriteMode", 0);
        numbers.put("HopTime", 200);
        numbers.put("HopAntTime", 0);
        numbers.put("LBTEnable", 0);
        numbers.put("IsCheckAnt", 0);
        numbers.put("TagDataUniquelyAnt", 0);
        numbers.put("TagDataUniquelyEmbeddedData", 0);
        numbers.put("TagDataRecordHighRSSI", 0);
        numbers.put("TransmitMode", 0);
        numbers.put("PowerSaveMode", 0);
        numbers.put("TagSearchMode", 0);
        numbers.put("ISO180006BBLF", 40);
        numbers.put("ISO180006BModulationDepth", 0);
        numbers.put("ISO180006BDelimiter", 4);
        Reader.AntPower ant = new Reader.AntPower();
        ant.antid = 1;
        ant.readPower = 3000;
        ant.writePower = 3000;
        antPowerConf.antcnt = 1;
        antPowerConf.Powers[0] = ant;
        Reader.Inv_Potl gen2 = new Reader.Inv_Potl();
        gen2.potl = Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
        gen2.weight = 30;
        potls.potlcnt = 1;
        potls.potls = new Reader.Inv_Potl[] {gen2};
        hopTable.htb = new int[] {902750, 903250, 903750};
        hopTable.lenhtb = hopTable.htb.length;
    }

    public static UHFParamsOperatorImpl getInstance() {
        return sInstance;
    }

    private IntResult number(String name) {
        return new IntResult(OK, numbers.get(name));
    }

    private Reader.READER_ERR keep(String name, int value) {
        numbers.put(name, value);
        return OK;
    }

    @Override public AntPowerConfResult getAntPowerConf() { return new AntPowerConfResult(OK, antPowerConf); }
    @Override public Reader.READER_ERR setAntPowerConf(Reader.AntPowerConf conf) { antPowerConf = conf; return OK; }
    @Override public RegionConfResult getRegionConf() { return new RegionConfResult(OK, region); }
    @Override public Reader.READER_ERR setRegionConf(Reader.Region_Conf value) { region = value; return OK; }
    @Override public TagEmbeddedResult getTagEmbeddedData() { return new TagEmbeddedResult(OK, embedded); }
    @Override public Reader.READER_ERR setTagEmbededData(Reader.EmbeddedData_ST data) { embedded = data; return OK; }
    @Override public TagInvPotlsResult getTagInvPotls() { return new TagInvPotlsResult(OK, potls); }
    @Override public Reader.READER_ERR setTagInvPotl(Reader.Inv_Potls_ST value) { potls = value; return OK; }
    @Override public HopTableDataResult getHopTableData() { return new HopTableDataResult(OK, hopTable); }
    @Override public Reader.READER_ERR setHopTableData(Reader.HoptableData_ST table) { hopTable = table; return OK; }
    @Override public TagFilterResult getTagFilter() { return new TagFilterResult(OK, filter); }
    @Override public Reader.READER_ERR setTagFilter(Reader.TagFilter_ST value) { filter = value; return OK; }
    @Override public Reader.READER_ERR setCustomParam(Reader.CustomParam_ST param) { custom.put(param.ParamName, param.ParamVal); return OK; }

    @Override public ReaderVersionResult getReaderVersion() {
        Reader.ReaderVersion version = new Reader.ReaderVersion();
        version.hardwareVer = "1.0";
        version.softwareVer = "1.0.0";
        return new ReaderVersionResult(OK, version);
    }

    @Override public TemperatureResult getTemperature() { return new TemperatureResult(OK, 38); }
    @Override public MaxPowerResult getMaxPower() { return new MaxPowerResult(OK, 3300); }
    @Override public MinPowerResult getMinPower() { return new MinPowerResult(OK, 500); }
    @Override public AntPortsResult getReaderAvailableAntPorts() { return new AntPortsResult(OK, 1); }

    @Override public ConnAntsResult getReaderConnAnts() {
        Reader.ConnAnts_ST ants = new Reader.ConnAnts_ST();
        ants.antcnt = 1;
        return new ConnAntsResult(OK, ants);
    }

    @Override public IntResult getGen2Session() { return number("Gen2Session"); }
    @Override public Reader.READER_ERR setGen2Session(int value) { return keep("Gen2Session", value); }
    @Override public IntResult getGen2Target() { return number("Gen2Target"); }
    @Override public Reader.READER_ERR setGen2Target(int value) { return keep("Gen2Target", value); }
    @Override public IntResult getGen2TagEncoding() { return number("Gen2TagEncoding"); }
    @Override public Reader.READER_ERR setGen2TagEncoding(int value) { return keep("Gen2TagEncoding", value); }
    @Override public IntResult getGen2Q() { return number("Gen2Q"); }
    @Override public Reader.READER_ERR setGen2Q(int value) { return keep("Gen2Q", value); }
    @Override public IntResult getGen2BLF() { return number("Gen2BLF"); }
    @Override public Reader.READER_ERR setGen2BLF(int value) { return keep("Gen2BLF", value); }
    @Override public IntResult getGen2Tari() { return number("Gen2Tari"); }
    @Override public Reader.READER_ERR setGen2Tari(int value) { return keep("Gen2Tari", value); }
    @Override public IntResult getGen2MaxEpcLen() { return number("Gen2MaxEpcLen"); }
    @Override public Reader.READER_ERR setGen2MaxEpcLen(int value) { return keep("Gen2MaxEpcLen", value); }
    @Override public IntResult getGen2WriteMode() { return number("Gen2WriteMode"); }
    @Override public Reader.READER_ERR setGen2WriteMode(int value) { return keep("Gen2WriteMode", value); }
    @Override public IntResult getHopTime() { return number("HopTime"); }
    @Override public Reader.READER_ERR setHopTime(int value) { return keep("HopTime", value); }
    @Override public IntResult getLBTEnable() { return number("LBTEnable"); }
    @Override public Reader.READER_ERR setLBTEnable(int value) { return keep("LBTEnable", value); }
    @Override public IntResult getIsCheckAnt() { return number("IsCheckAnt"); }
    @Override public Reader.READER_ERR setIsCheckAnt(int value) { return keep("IsCheckAnt", value); }
    @Override public IntResult getTagDataUniquelyAnt() { return number("TagDataUniquelyAnt"); }
    @Override public Reader.READER_ERR setTagDataUniquelyAnt(int value) { return keep("TagDataUniquelyAnt", value); }
    @Override public IntResult getTagDataUniquelyEmbeddedData() { return number("TagDataUniquelyEmbeddedData"); }
    @Override public Reader.READER_ERR setTagDataUniquelyEmbeddedData(int value) { return keep("TagDataUniquelyEmbeddedData", value); }
    @Override public IntResult getTagDataRecordHighRSSI() { return number("TagDataRecordHighRSSI"); }
    @Override public Reader.READER_ERR setTagDataRecordHighRSSI(int value) { return keep("TagDataRecordHighRSSI", value); }
    @Override public IntResult getTransmitMode() { return number("TransmitMode"); }
    @Override public Reader.READER_ERR setTransmitMode(int value) { return keep("TransmitMode", value); }
    @Override public IntResult getPowerSaveMode() { return number("PowerSaveMode"); }
    @Override public Reader.READER_ERR setPowerSaveMode(int value) { return keep("PowerSaveMode", value); }
    @Override public IntResult getTagSearchMode() { return number("TagSearchMode"); }
    @Override public Reader.READER_ERR setTagSearchMode(int value) { return keep("TagSearchMode", value); }
    @Override public IntResult getISO180006BBLF() { return number("ISO180006BBLF"); }
    @Override public Reader.READER_ERR setISO180006BBLF(int value) { return keep("ISO180006BBLF", value); }
    @Override public IntResult getISO180006BModulationDepth() { return number("ISO180006BModulationDepth"); }
    @Override public Reader.READER_ERR setISO180006BModulationDepth(int value) { return keep("ISO180006BModulationDepth", value); }
    @Override public IntResult getISO180006BDelimiter() { return number("ISO180006BDelimiter"); }
    @Override public Reader.READER_ERR setISO180006BDelimiter(int value) { return keep("ISO180006BDelimiter", value); }
    @Override public Reader.READER_ERR setHopAntTime(int value) { return keep("HopAntTime", value); }
}
