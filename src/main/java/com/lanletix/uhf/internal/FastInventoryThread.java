/*
 * Runs a continuous tag read on its own thread using the reader's asynchronous mode.
 * startInventory sets the running flag and starts the thread. run first configures the reader for
 * the chosen inventory mode, registers the read and exception listeners with the engine and starts
 * async reading, then repeatedly drains the tags buffered since the last poll. Each drained tag
 * passes through the GPO demo logic before the round's list is posted to the main thread, and
 * errors are posted there too. stopInventory clears the flag, stops async reading and unregisters
 * both listeners; it is called from outside or by the worker itself when polling fails.
 */
package com.lanletix.uhf.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanletix.uhf.UHFParamsOperator;
import com.lanletix.uhf.model.InventoryParams;
import com.daltavel.api.cls.ReadExceptionListener;
import com.daltavel.api.cls.ReadListener;
import com.daltavel.api.cls.Reader;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速模式读取线程
 */
public class FastInventoryThread extends Thread {

    private InventoryParams mParams;
    private Reader mReader;
    private ReadListener mReadListener;
    private ReadExceptionListener mExceptionListener;
    /**
     * Volatile so that a stopInventory call from another thread is seen by the loop in run at its
     * next check.
     */
    private volatile boolean isRunning;
    private Handler mHandler;
    private long mIntervalTime = 50L;

    public FastInventoryThread(InventoryParams params, Reader reader, ReadListener readListener, ReadExceptionListener exceptionListener) {
        // Bound to the main looper, so tag lists and errors reach the listeners on the UI thread
        // rather than on this worker.
        mHandler = new Handler(Looper.getMainLooper());
        mParams = params;
        mReader = reader;
        mReadListener = readListener;
        mExceptionListener = exceptionListener;
    }

    public void startInventory() {
        // Set before start() so that the loop in run sees true once initialisation succeeds.
        isRunning = true;
        start();
    }

    public void stopInventory() {
        isRunning = false;
        // This can run on the worker itself after a polling error, as well as from the caller's
        // thread.
        mReader.AsyncStopReading();
        UHFEngineInternalImpl.getEngine().removeReadListener();
        UHFEngineInternalImpl.getEngine().removeReadExceptionListener();
    }

    @Override
    public void run() {
        super.run();

        // On a failed setup the error has already been posted, and the thread ends without
        // polling.
        if (!initInventory()) { return; }

        while (isRunning) {
            inventory();
        }
    }

    /** 初始化读写器参数 */
    private boolean initInventory() {
        Reader.READER_ERR err = Reader.READER_ERR.MT_OK_ERR;
        // SINGLE_TAG uses Gen2 session 0 and both multi-tag modes use session 1; E7_NEW_FAST
        // writes a custom reader parameter instead, and a mode not listed leaves err at MT_OK_ERR.
        switch (mParams.inventoryMode) {
            case SINGLE_TAG: { //单标签模式
                err = UHFParamsOperator.getInstance().setGen2Session(0);
            }
            break;
            case MULTI_TAG_FAST: { //多标签快速模式
                err = UHFParamsOperator.getInstance().setGen2Session(1);
            }
            break;
            case MULTI_TAG_HANDHELD: { //多标签手持模式
                err = UHFParamsOperator.getInstance().setGen2Session(1);
            }
            break;
            case E7_NEW_FAST: { //E7极速模式
                // The 22-byte value is written exactly as built: bytes 0 and 1 are set directly
                // and bytes 2 to 21 hold 0 to 19.
                Reader.CustomParam_ST cpst = new Reader.CustomParam_ST();
                cpst.ParamName = "Reader/Ex10fastmode";
                byte[] vals = new byte[22];
                vals[0] = 1;
                vals[1] = 20;
                for (int i = 0; i < 20; i++) {
                    vals[i+2] = (byte) (i);
                }
                cpst.ParamVal = vals;
                UHFParamsOperator.getInstance().setCustomParam(cpst);
            }
            break;
        }

        // Listeners are registered only after this check, so a session failure leaves the engine's
        // listeners as they were.
        if (err != Reader.READER_ERR.MT_OK_ERR) {
            callbackError(err);
            return false;
        }

        //注册读取到标签数据回调接口
        UHFEngineInternalImpl.getEngine().setReadListener(mReadListener);
        //注册读取标签异常回调接口
        UHFEngineInternalImpl.getEngine().setReadExceptionListener(mExceptionListener);

        // The antenna count passed is the array length, so ants must hold exactly the antennas to
        // read.
        err = mReader.AsyncStartReading(mParams.ants, mParams.ants.length, mParams.option);
        if (err != Reader.READER_ERR.MT_OK_ERR) {
            callbackError(err);
            return false;
        }

        return true;
    }

    /** 读取标签数据 */
    private void inventory() {
        // A one-element array serves as the out parameter for the number of tags buffered.
        int[] tagcnt = new int[1];
        Reader.READER_ERR err = mReader.AsyncGetTagCount(tagcnt);
        if (err != Reader.READER_ERR.MT_OK_ERR) {
            callbackError(err);
            // Stops reading and unregisters the listeners from this thread; the loop in run then
            // exits because isRunning is now false.
            stopInventory();
            return;
        }

        int tagCount = tagcnt[0];
        // An empty round returns before the sleep at the end, so the next poll follows at once.
        if (tagCount <= 0) {
            return;
        }

        List<Reader.TagInfo> list = new ArrayList<>();
        for (int i = 0; i < tagCount; i++) {
            Reader.TagInfo tagInfo = new Reader.TagInfo();
            err = mReader.AsyncGetNextTag(tagInfo);

            // A failed fetch ends the round; the tags already fetched still reach the listener.
            if (err != Reader.READER_ERR.MT_OK_ERR) {
                break;
            }

            // GPO pulses run on this thread and hold up reading. In mode 1 an authorised tag costs
            // about 1 s and any other tag about 120 ms (three 20 ms pulses,
            // each followed by 20 ms off).
            exeGpo(Reader.bytes_Hexstr(tagInfo.EpcId)); //执行GPO定制
            list.add(tagInfo);
        }

        // The list is a fresh local each round and is not touched after posting, so the main
        // thread can read it while the worker moves on.
        mHandler.post(() -> {
            if (mReadListener != null) mReadListener.tagRead(list);
        });

        // Pauses for mIntervalTime, 50 ms, but only after rounds that found tags.
        SystemClock.sleep(mIntervalTime);
    }

    /** GPO控制 */
    private void exeGpo(String epc) {
        // Without an authorised-tag list, no GPO action happens in any mode.
        List<String> gpoDemoAuthorTags = mParams.gpoDemoAuthorTags;
        if (gpoDemoAuthorTags == null) {
            return;
        }

        // The match is an exact string comparison against the hex text from Reader.bytes_Hexstr;
        // modes other than 1 to 4 do nothing.
        switch (mParams.gpoDemoMode) {
            case 1: { //授权标签-1,2号GPO同时触发1秒; 非授权标签-1号GPO闪三下
                if (gpoDemoAuthorTags.contains(epc)) {
                    mReader.SetGPO(1, 1);
                    mReader.SetGPO(2, 1);
                    SystemClock.sleep(1000);
                    mReader.SetGPO(1, 0);
                    mReader.SetGPO(2, 0);
                } else {
                    for (int i = 0; i < 3; i++) {
                        mReader.SetGPO(1, 1);
                        SystemClock.sleep(20);
                        mReader.SetGPO(1, 0);
                        SystemClock.sleep(20);
                    }
                }
            }
            break;

            case 2: { //授权标签-1号GPO触发100毫秒; 非授权标签-2号GPO触发300毫秒
                if (gpoDemoAuthorTags.contains(epc)) {
                    mReader.SetGPO(1, 1);
                    SystemClock.sleep(100);
                    mReader.SetGPO(1, 0);
                } else {
                    mReader.SetGPO(2, 1);
                    SystemClock.sleep(300);
                    mReader.SetGPO(2, 0);
                }
            }
            break;

            case 3: { //授权标签-触发所选GPO
                if (gpoDemoAuthorTags.contains(epc)) {
                    triggerGPO();
                }
            }
            break;

            case 4: { //非授权标签-触发所选GPO
                if (gpoDemoAuthorTags.contains(epc)) {
                    // Authorised tags return here and leave the pins alone, so only unlisted tags
                    // reach triggerGPO.
                    return;
                }
                triggerGPO();
            }
            break;

        }
    }

    /** 异常回调至主线程 */
    private void callbackError(Reader.READER_ERR err) {
        // Posting keeps listener calls on the main thread; a null listener drops the error.
        mHandler.post(() -> {
            if (mExceptionListener != null) mExceptionListener.tagReadException(err);
        });
    }

    /** 触发GPO (Demo) */
    private void triggerGPO() {
        // All selected pins go high together, stay up for gpodemotime ms, then the same pins go
        // low. For example, gpodemo1 and gpodemo3 with gpodemotime 200 hold pins 1 and 3 high for
        // 200 ms. With no pin selected the call only sleeps.
        if (mParams.gpodemo1) mReader.SetGPO(1, 1);
        if (mParams.gpodemo2) mReader.SetGPO(2, 1);
        if (mParams.gpodemo3) mReader.SetGPO(3, 1);
        if (mParams.gpodemo4) mReader.SetGPO(4, 1);
        SystemClock.sleep(mParams.gpodemotime);
        if (mParams.gpodemo1) mReader.SetGPO(1, 0);
        if (mParams.gpodemo2) mReader.SetGPO(2, 0);
        if (mParams.gpodemo3) mReader.SetGPO(3, 0);
        if (mParams.gpodemo4) mReader.SetGPO(4, 0);
    }

}
