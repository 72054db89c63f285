/*
 * Declares each parameter get and set as an abstract method with no body here. getInstance passes
 * straight through to UHFParamsOperatorImpl.getInstance, so callers get whatever instance that
 * class holds.
 */
package com.lanletix.uhf;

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
import com.lanletix.uhf.internal.UHFParamsOperatorImpl;

/**
 * Stand-in for the vendor SDK's access to the UHF module's parameters: each get answers the
 * module's code with the value, each set the module's code.
 */
public abstract class UHFParamsOperator {

    /** The module's parameters. */
    public static UHFParamsOperator getInstance() {
        return UHFParamsOperatorImpl.getInstance();
    }

    public abstract AntPowerConfResult getAntPowerConf();
    public abstract Reader.READER_ERR setAntPowerConf(Reader.AntPowerConf conf);
    public abstract RegionConfResult getRegionConf();
    public abstract Reader.READER_ERR setRegionConf(Reader.Region_Conf region);
    public abstract TagEmbeddedResult getTagEmbeddedData();
    public abstract Reader.READER_ERR setTagEmbededData(Reader.EmbeddedData_ST data);
    public abstract TagInvPotlsResult getTagInvPotls();
    public abstract Reader.READER_ERR setTagInvPotl(Reader.Inv_Potls_ST potls);
    public abstract HopTableDataResult getHopTableData();
    public abstract Reader.READER_ERR setHopTableData(Reader.HoptableData_ST table);
    public abstract TagFilterResult getTagFilter();
    public abstract Reader.READER_ERR setTagFilter(Reader.TagFilter_ST filter);
    public abstract Reader.READER_ERR setCustomParam(Reader.CustomParam_ST param);
    public abstract ReaderVersionResult getReaderVersion();
    public abstract TemperatureResult getTemperature();
    public abstract MaxPowerResult getMaxPower();
    public abstract MinPowerResult getMinPower();
    public abstract AntPortsResult getReaderAvailableAntPorts();
    public abstract ConnAntsResult getReaderConnAnts();

    public abstract IntResult getGen2Session();
    public abstract Reader.READER_ERR setGen2Session(int value);
    public abstract IntResult getGen2Target();
    public abstract Reader.READER_ERR setGen2Target(int value);
    public abstract IntResult getGen2TagEncoding();
    public abstract Reader.READER_ERR setGen2TagEncoding(int value);
    public abstract IntResult getGen2Q();
    public abstract Reader.READER_ERR setGen2Q(int value);
    public abstract IntResult getGen2BLF();
    public abstract Reader.READER_ERR setGen2BLF(int value);
    public abstract IntResult getGen2Tari();
    public abstract Reader.READER_ERR setGen2Tari(int value);
    public abstract IntResult getGen2MaxEpcLen();
    public abstract Reader.READER_ERR setGen2MaxEpcLen(int value);
    public abstract IntResult getGen2WriteMode();
    public abstract Reader.READER_ERR setGen2WriteMode(int value);
    public abstract IntResult getHopTime();
    public abstract Reader.READER_ERR setHopTime(int value);
    public abstract IntResult getLBTEnable();
    public abstract Reader.READER_ERR setLBTEnable(int value);
    public abstract IntResult getIsCheckAnt();
    public abstract Reader.READER_ERR setIsCheckAnt(int value);
    public abstract IntResult getTagDataUniquelyAnt();
    public abstract Reader.READER_ERR setTagDataUniquelyAnt(int value);
    public abstract IntResult getTagDataUniquelyEmbeddedData();
    public abstract Reader.READER_ERR setTagDataUniquelyEmbeddedData(int value);
    public abstract IntResult getTagDataRecordHighRSSI();
    public abstract Reader.READER_ERR setTagDataRecordHighRSSI(int value);
    public abstract IntResult getTransmitMode();
    public abstract Reader.READER_ERR setTransmitMode(int value);
    public abstract IntResult getPowerSaveMode();
    public abstract Reader.READER_ERR setPowerSaveMode(int value);
    public abstract IntResult getTagSearchMode();
    public abstract Reader.READER_ERR setTagSearchMode(int value);
    public abstract IntResult getISO180006BBLF();
    public abstract Reader.READER_ERR setISO180006BBLF(int value);
    public abstract IntResult getISO180006BModulationDepth();
    public abstract Reader.READER_ERR setISO180006BModulationDepth(int value);
    public abstract IntResult getISO180006BDelimiter();
    public abstract Reader.READER_ERR setISO180006BDelimiter(int value);
    public abstract Reader.READER_ERR setHopAntTime(int value);
}
