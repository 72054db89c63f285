/*
 * Provides one shared engine that powers the UHF module, drives a single static Reader, and
 * forwards most tag operations to it unchanged. startInventory saves the requested parameters and
 * stops any inventory still running. It then hands the work to a NormalInventoryThread or a
 * FastInventoryThread, starts the reader's asynchronous smart reading, or starts event-mode
 * reading. stopInventory uses the saved mode to undo the matching start. In smart and event modes,
 * reader callbacks are re-posted to a main-looper Handler, so caller listeners run on the Android
 * main thread.
 */
package com.lanletix.uhf.internal;

import android.os.Handler;
import android.os.Looper;

import com.lanletix.powercntrl.PowerControl;
import com.lanletix.uhf.UHFEngine;
import com.lanletix.uhf.UHFParamsOperator;
import com.lanletix.uhf.model.InventoryParams;
import com.lanletix.uhf.model.params.HardwareDetailsResult;
import com.daltavel.api.cls.ErrInfo;
import com.daltavel.api.cls.R2000_calibration;
import com.daltavel.api.cls.ReadExceptionListener;
import com.daltavel.api.cls.ReadListener;
import com.daltavel.api.cls.Reader;
import com.daltavel.api.cls.SpecialSensorTag;

import java.util.List;

public class UHFEngineInternalImpl extends UHFEngine implements ReadListener, ReadExceptionListener {

    /**
     * Created eagerly when the class loads; the private constructor leaves getEngine as the only
     * way to reach it.
     */
    private static final UHFEngineInternalImpl sInstance = new UHFEngineInternalImpl();
    /**
     * One reader shared by every caller of this class, including the inventory threads it is
     * passed to.
     */
    public static final Reader sReader = new Reader();
    private static final PowerControl mPowerControl = new PowerControl();

    /**
     * Non-null from a startInventory call until the next stopInventory; its mode selects the
     * matching teardown.
     */
    private InventoryParams mInventoryParams;

    private NormalInventoryThread mNormalInventoryThread;
    private FastInventoryThread mFastInventoryThread;

    private ReadListener mReadListener;
    private ReadExceptionListener mReadExceptionListener;
    /**
     * Wrappers created by startSmartInventory, kept so that stopSmartInventory can unregister the
     * same objects from the reader.
     */
    private ReadListener mSmartReadListener;
    private ReadExceptionListener mSmartExceptionListener;

    /**
     * Bound to the main looper, so every posted listener call runs on the Android main thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    private UHFEngineInternalImpl() {
    }

    public static UHFEngineInternalImpl getEngine() {
        return sInstance;
    }

    @Override
    public boolean powerOn() {
        // Power is switched before control, and the result is true whatever PowerControl does.
        mPowerControl.uhfPower(true);
        mPowerControl.uhfCtrl(true);
        return true;
    }

    @Override
    public boolean powerOff() {
        mPowerControl.uhfPower(false);
        mPowerControl.uhfCtrl(false);
        return true;
    }

    @Override
    public Reader.READER_ERR connectModule(String src, int rtype) {
        // Opens the reader on the given source with the given reader type and returns the reader
        // status unchanged.
        return sReader.InitReader_Notype(src, rtype);
    }

    @Override
    public void disconnectModule() {
        sReader.CloseReader();
    }

    @Override
    public Reader.READER_ERR startInventory(InventoryParams params, ReadListener readListener, ReadExceptionListener exceptionListener) {
        // A null request is rejected before any running inventory is touched.
        if (params == null || params.inventoryMode == null) {
            return Reader.READER_ERR.MT_INVALID_PARA;
        }

        // Only one inventory runs at a time: an active one is stopped first, which also clears
        // mInventoryParams.
        if (mInventoryParams != null) {
            stopInventory();
        }

        // Saved before the mode starts, so it stays saved even when a smart or event start below
        // returns an error, and the next stopInventory then acts on this mode.
        mInventoryParams = params;

        // Thread-based modes return MT_OK_ERR once their thread is started, while smart and event
        // modes return the reader's own status. A mode not listed here also yields MT_OK_ERR with
        // nothing started.
        switch (mInventoryParams.inventoryMode) {
            case NORMAL: {
                // NORMAL gets its own thread class; the listeners are passed straight to it, with
                // no main-thread posting done here.
                mNormalInventoryThread = new NormalInventoryThread(params, sReader, readListener, exceptionListener);
                mNormalInventoryThread.startInventory();
            }
            break;
            case SINGLE_TAG: {
                // Single-tag, fast, handheld and E7 fast modes all share FastInventoryThread, and
                // stopInventory stops the same field for each of them.
                mFastInventoryThread = new FastInventoryThread(params, sReader, readListener, exceptionListener);
                mFastInventoryThread.startInventory();
            }
            break;
            case MULTI_TAG_FAST: {
                mFastInventoryThread = new FastInventoryThread(params, sReader, readListener, exceptionListener);
                mFastInventoryThread.startInventory();
            }
            break;
            case MULTI_TAG_HANDHELD: {
                mFastInventoryThread = new FastInventoryThread(params, sReader, readListener, exceptionListener);
                mFastInventoryThread.startInventory();
            }
            break;
            case MULTI_TAG_INTELLIGENCE: {
                // Gen2 session 1 is set first; if that fails its error is returned and no reading
                // starts.
                Reader.READER_ERR ret = UHFParamsOperator.getInstance().setGen2Session(1);
                if (ret == Reader.READER_ERR.MT_OK_ERR) {
                    return startSmartInventory(params, readListener, exceptionListener);
                }
                return ret;
            }
            case MULTI_TAG_TEST: {
                return startSmartInventory(params, readListener, exceptionListener);
            }
            case E7_NEW_FAST: {
                mFastInventoryThread = new FastInventoryThread(params, sReader, readListener, exceptionListener);
                mFastInventoryThread.startInventory();
            }
            break;
            case E7_SMART: {
                return startSmartInventory(params, readListener, exceptionListener);
            }
            case E7_READ_STOP: {
                return startSmartInventory(params, readListener, exceptionListener);
            }
            case EVENT_MODE: {
                return startEventModeInventory(params, readListener, exceptionListener);
            }
            default:
                break;
        }

        return Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * The engine registers itself as the listener and relays to the given listeners. params.ants
     * must be non-null because its length is passed as the antenna count.
     */
    private Reader.READER_ERR startEventModeInventory(InventoryParams params, ReadListener readListener, ReadExceptionListener exceptionListener) {
        setReadListener(readListener);
        setReadExceptionListener(exceptionListener);
        return sReader.StartReading(params.ants, params.ants.length, params.backReadOption);
    }

    private Reader.READER_ERR startSmartInventory(final InventoryParams params, final ReadListener readListener, final ReadExceptionListener exceptionListener) {
        // Each non-null listener is wrapped so the reader's callback is re-posted to the main
        // thread; a null listener registers nothing.
        if (readListener != null) {
            sReader.addReadListener(mSmartReadListener = new ReadListener() {
                @Override
                public void tagRead(final List<Reader.TagInfo> list) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readListener.tagRead(list);
                        }
                    });
                }
            });
        }

        if (exceptionListener != null) {
            sReader.addReadExceptionListener(mSmartExceptionListener = new ReadExceptionListener() {
                @Override
                public void tagReadException(final Reader.READER_ERR err) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exceptionListener.tagReadException(err);
                        }
                    });
                }
            });
        }

        // Starts asynchronous reading in the given smart mode with params.option, not the
        // backReadOption used in event mode.
        return sReader.AsyncStartReading_IT(params.smartMode, params.ants, params.ants.length, params.option);
    }

    @Override
    public Reader.READER_ERR stopInventory() {
        if (mInventoryParams == null) {
            return Reader.READER_ERR.MT_INVALID_PARA;
        }

        // The saved params are cleared before teardown, so a second stopInventory returns
        // MT_INVALID_PARA instead of stopping twice.
        InventoryParams inventoryParams = mInventoryParams;
        mInventoryParams = null;
        switch (inventoryParams.inventoryMode) {
            case NORMAL: {
                if (mNormalInventoryThread != null) {
                    mNormalInventoryThread.stopInventory();
                }
            }
            break;
            case SINGLE_TAG: {
                if (mFastInventoryThread != null) {
                    mFastInventoryThread.stopInventory();
                }
            }
            break;
            case MULTI_TAG_FAST: {
                if (mFastInventoryThread != null) {
                    mFastInventoryThread.stopInventory();
                }
            }
            break;
            case MULTI_TAG_HANDHELD: {
                if (mFastInventoryThread != null) {
                    mFastInventoryThread.stopInventory();
                }
            }
            break;
            case MULTI_TAG_INTELLIGENCE: {
                return stopSmartInventory();
            }
            case MULTI_TAG_TEST: {
                return stopSmartInventory();
            }
            case E7_NEW_FAST: {
                if (mFastInventoryThread != null) {
                    mFastInventoryThread.stopInventory();
                }
            }
            break;
            case E7_SMART: {
                return stopSmartInventory();
            }
            case E7_READ_STOP: {
                return stopSmartInventory();
            }
            // Event mode is undone by detaching the engine from the reader and then stopping
            // reading.
            case EVENT_MODE: {
                getEngine().removeReadListener();
                getEngine().removeReadExceptionListener();
                return sReader.StopReading();
            }
            default:
                break;
        }

        return Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * Detaches both the engine's own relay and the smart wrappers, resets IT mode, then returns
     * the status of the asynchronous stop.
     */
    private Reader.READER_ERR stopSmartInventory() {
        getEngine().removeReadListener();
        getEngine().removeReadExceptionListener();
        sReader.removeReadListener(mSmartReadListener);
        sReader.removeReadExceptionListener(mSmartExceptionListener);
        sReader.Reset_IT();
        return sReader.AsyncStopReading_IT();
    }

    @Override
    public Reader.READER_ERR setGPO(int gpoId, int val) {
        return sReader.SetGPO(gpoId, val);
    }

    @Override
    public boolean setSmartParams(Reader.IT_MODE it_mode, Object[] objs) {
        // Returns false without contacting the reader; IT parameters reach the reader through
        // setITParams.
        return false;
    }

    @Override
    public UHFParamsOperator getUHFParamsOperator() {
        return UHFParamsOperatorImpl.getInstance();
    }

    @Override
    public Reader.READER_ERR customCmd(int ant, Reader.CustomCmdType cmdType, Object customPara, Object customRet) {
        return sReader.CustomCmd(ant, cmdType, customPara, customRet);
    }

    @Override
    public HardwareDetailsResult getHardwareDetails() {
        // The details object is returned together with the reader's status code, even when that
        // code reports an error.
        HardwareDetailsResult result = new HardwareDetailsResult();
        Reader.HardwareDetails hardwareDetails = new Reader.HardwareDetails();
        result.code = sReader.GetHardwareDetails(hardwareDetails);
        result.value = hardwareDetails;
        return result;
    }

    @Override
    public ErrInfo getLastDetailError() {
        // Only the filled ErrInfo is returned; the status of the reader call is not passed on.
        ErrInfo errInfo = new ErrInfo();
        sReader.GetLastDetailError(errInfo);
        return errInfo;
    }

    @Override
    public int dataTransportSend(byte[] data, int dataLen, int timeout) {
        return sReader.DataTransportSend(data, dataLen, timeout);
    }

    @Override
    public int dataTransportRecv(byte[] data, int dataLen, int timeout) {
        return sReader.DataTransportRecv(data, dataLen, timeout);
    }

    @Override
    public Reader.READER_ERR writeTagEpcEx(int ant, byte[] epc, int epclen, byte[] accesspwd, short timeout) {
        return sReader.WriteTagEpcEx(ant, epc, epclen, accesspwd, timeout);
    }

    @Override
    public Reader.READER_ERR getTagData(int ant, char bank, int address, int blkcnt, byte[] data, byte[] accesspasswd, short timeout) {
        return sReader.GetTagData(ant, bank, address, blkcnt, data, accesspasswd, timeout);
    }

    @Override
    public Reader.READER_ERR writeTagData(int ant, char bank, int address, byte[] data, int datalen, byte[] accesspasswd, short timeout) {
        return sReader.WriteTagData(ant, bank, address, data, datalen, accesspasswd, timeout);
    }

    @Override
    public Reader.READER_ERR lockTag(int ant, byte lockobjects, short locktypes, byte[] accesspasswd, short timeout) {
        return sReader.LockTag(ant, lockobjects, locktypes, accesspasswd, timeout);
    }

    @Override
    public Reader.READER_ERR killTag(int ant, byte[] killpasswd, short timeout) {
        return sReader.KillTag(ant, killpasswd, timeout);
    }

    @Override
    public Reader.READER_ERR specParamsForReader(int type, boolean isset, Reader.SpecObject val) {
        return sReader.SpecParamsForReader(type, isset, val);
    }

    @Override
    public Reader.READER_ERR getGPI(int gpoid, int[] val) {
        return sReader.GetGPI(gpoid, val);
    }

    @Override
    public boolean setITParams(Reader.IT_MODE it_mode, Object[] objs) throws Exception {
        return sReader.Set_IT_Params(it_mode, objs);
    }

    @Override
    public Reader.READER_ERR readTagTemperature(int ant, char bank, int address, int wordcnt, int timeout, int timeselwait, int timereadwait, short metaflag, byte[] accesspasswd, R2000_calibration.Tagtemperture_DATA tagtemp) {
        return sReader.ReadTagTemperature(ant, bank, address, wordcnt, timeout, timeselwait, timereadwait, metaflag, accesspasswd, tagtemp);
    }

    @Override
    public Reader.READER_ERR specialSensorTagOp(int ant, int timeout, SpecialSensorTag sst) {
        return sReader.SpecialSensorTagOp(ant, timeout, sst);
    }

    @Override
    public Reader.READER_ERR readTagLED(int ant, short timeout, short metaflag, R2000_calibration.TagLED_DATA tagled) {
        return sReader.ReadTagLED(ant, timeout, metaflag, tagled);
    }

    /**
     * The listener is stored before the engine is re-registered. Removing first keeps repeated
     * calls from adding the engine a second time.
     */
    public void setReadListener(ReadListener readListener) {
        mReadListener = readListener;
        removeReadListener();
        sReader.addReadListener(this);
    }

    public void removeReadListener() {
        sReader.removeReadListener(this);
    }

    /**
     * Reads the field once, so the posted call uses the listener set at delivery time even if it
     * is replaced before the main thread runs it. With no listener set, the tags are dropped.
     */
    @Override
    public void tagRead(final List<Reader.TagInfo> list) {
        final ReadListener readListener = mReadListener;
        if (readListener != null) {
            mHandler.post(() -> readListener.tagRead(list));
        }
    }

    public void setReadExceptionListener(ReadExceptionListener readExceptionListener) {
        this.mReadExceptionListener = readExceptionListener;
        removeReadExceptionListener();
        sReader.addReadExceptionListener(this);
    }

    public void removeReadExceptionListener() {
        sReader.removeReadExceptionListener(this);
    }

    /**
     * Works like tagRead for errors: the listener is read once and the call posted to the main
     * thread, and the error is dropped when no listener is set.
     */
    @Override
    public void tagReadException(final Reader.READER_ERR err) {
        final ReadExceptionListener readExceptionListener = mReadExceptionListener;
        if (readExceptionListener != null) {
            mHandler.post(() -> readExceptionListener.tagReadException(err));
        }
    }

}
