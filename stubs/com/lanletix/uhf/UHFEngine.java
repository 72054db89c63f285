/*
 * Declares the module's operations as abstract methods with no bodies here. getEngine passes
 * straight through to UHFEngineInternalImpl.getEngine, so it returns the same engine that Host
 * stops and clears between tests.
 */
package com.lanletix.uhf;

import com.daltavel.api.cls.ErrInfo;
import com.daltavel.api.cls.R2000_calibration;
import com.daltavel.api.cls.ReadExceptionListener;
import com.daltavel.api.cls.ReadListener;
import com.daltavel.api.cls.Reader;
import com.daltavel.api.cls.SpecialSensorTag;
import com.lanletix.uhf.internal.UHFEngineInternalImpl;
import com.lanletix.uhf.model.InventoryParams;
import com.lanletix.uhf.model.params.HardwareDetailsResult;

/**
 * Stand-in for the vendor SDK's entry to the UHF module: the calls that the project's engine,
 * {@link UHFEngineInternalImpl}, carries out, and the way to that engine.
 */
public abstract class UHFEngine {

    /** The process's engine. */
    public static UHFEngine getEngine() {
        return UHFEngineInternalImpl.getEngine();
    }

    public abstract boolean powerOn();

    public abstract boolean powerOff();

    public abstract Reader.READER_ERR connectModule(String src, int rtype);

    public abstract void disconnectModule();

    public abstract Reader.READER_ERR startInventory(InventoryParams params, ReadListener readListener,
            ReadExceptionListener exceptionListener);

    public abstract Reader.READER_ERR stopInventory();

    public abstract Reader.READER_ERR setGPO(int gpoId, int val);

    public abstract boolean setSmartParams(Reader.IT_MODE it_mode, Object[] objs);

    public abstract UHFParamsOperator getUHFParamsOperator();

    public abstract Reader.READER_ERR customCmd(int ant, Reader.CustomCmdType cmdType, Object customPara,
            Object customRet);

    public abstract HardwareDetailsResult getHardwareDetails();

    public abstract ErrInfo getLastDetailError();

    public abstract int dataTransportSend(byte[] data, int dataLen, int timeout);

    public abstract int dataTransportRecv(byte[] data, int dataLen, int timeout);

    public abstract Reader.READER_ERR writeTagEpcEx(int ant, byte[] epc, int epclen, byte[] accesspwd,
            short timeout);

    public abstract Reader.READER_ERR getTagData(int ant, char bank, int address, int blkcnt, byte[] data,
            byte[] accesspasswd, short timeout);

    public abstract Reader.READER_ERR writeTagData(int ant, char bank, int address, byte[] data, int datalen,
            byte[] accesspasswd, short timeout);

    public abstract Reader.READER_ERR lockTag(int ant, byte lockobjects, short locktypes, byte[] accesspasswd,
            short timeout);

    public abstract Reader.READER_ERR killTag(int ant, byte[] killpasswd, short timeout);

    public abstract Reader.READER_ERR specParamsForReader(int type, boolean isset, Reader.SpecObject val);

    public abstract Reader.READER_ERR getGPI(int gpoid, int[] val);

    public abstract boolean setITParams(Reader.IT_MODE it_mode, Object[] objs) throws Exception;

    public abstract Reader.READER_ERR readTagTemperature(int ant, char bank, int address, int wordcnt,
            int timeout, int timeselwait, int timereadwait, short metaflag, byte[] accesspasswd,
            R2000_calibration.Tagtemperture_DATA tagtemp);

    public abstract Reader.READER_ERR specialSensorTagOp(int ant, int timeout, SpecialSensorTag sst);

    public abstract Reader.READER_ERR readTagLED(int ant, short timeout, short metaflag,
            R2000_calibration.TagLED_DATA tagled);
}
