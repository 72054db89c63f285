/*
 * Runs a repeated synchronous tag inventory on its own thread. startInventory sets the running
 * flag and starts the thread. run writes a custom reader parameter once and then loops; each round
 * runs one inventory over the configured antennas, fetches the found tags one by one, optionally
 * reads each tag's TID, applies the GPO demo logic and posts the round's list to the main thread.
 * stopInventory only clears the flag, so the current round finishes before the thread ends, and no
 * engine listeners are registered or removed here. Reader errors go to the exception listener on
 * the main thread.
 */
package com.lanletix.uhf.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanletix.uhf.UHFEngine;
import com.lanletix.uhf.UHFParamsOperator;
import com.lanletix.uhf.UHFUtils;
import com.lanletix.uhf.model.InventoryParams;
import com.daltavel.api.cls.ReadExceptionListener;
import com.daltavel.api.cls.ReadListener;
import com.daltavel.api.cls.Reader;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通模式读取线程
 */
public class NormalInventoryThread extends Thread {

    private InventoryParams mParams;
    private Reader mReader;
    private ReadListener mReadListener;
    private ReadExceptionListener mExceptionListener;
    /**
     * Volatile so that a stop from another thread ends the loop at its next check.
     */
    private volatile boolean isRunning;
    private Handler mHandler;
    private long mIntervalTime = 50L;

    public NormalInventoryThread(InventoryParams params, Reader reader, ReadListener readListener, ReadExceptionListener exceptionListener) {
        // The handler uses the main looper, so the listeners are called on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mParams = params;
        mReader = reader;
        mReadListener = readListener;
        mExceptionListener = exceptionListener;
    }

    public void startInventory() {
        isRunning = true;
        start();
    }

    public void stopInventory() {
        // Leaves the reader untouched, so a round already inside TagInventory_Raw or a GPO sleep
        // completes first.
        isRunning = false;
    }

    @Override
    public void run() {
        super.run();

        // initInventory returns true on every path, so the loop is always entered.
        if (!initInventory()) { return; }

        while (isRunning) {
            inventory();
        }
    }

    /** 初始化读写器数据 */
    private boolean initInventory() {
        // Writes the same named parameter the fast thread uses, here with byte 0 set to 0, byte 1
        // set to 20 and bytes 2 to 21 left at zero.
        Reader.CustomParam_ST cpst = new Reader.CustomParam_ST();
        cpst.ParamName = "Reader/Ex10fastmode";
        byte[] vals = new byte[22];
        vals[0] = 0;
        vals[1] = 20;
        for (int i = 0; i < 20; i++) {
            vals[i+2] = 0;
        }
        cpst.ParamVal = vals;
        UHFParamsOperator.getInstance().setCustomParam(cpst);

        return true;
    }

    /** 设置读写器参数 */
    private void setReadTid() {
        Reader.EmbeddedData_ST edst = new Reader.EmbeddedData_ST();
        edst.accesspwd = null;
        edst.bank = 0x02;
        edst.startaddr = 0;
        edst.bytecnt = 12;
        if (!TextUtils.isEmpty(mParams.accessPwd)) {
            edst.accesspwd = new byte[mParams.accessPwd.length()/2];
            UHFUtils.Str2Hex(mParams.accessPwd, mParams.accessPwd.length(), edst.accesspwd);
        }

        UHFParamsOperator.getInstance().setTagEmbededData(edst);
    }

    /** 读取标签 */
    private void inventory() {
        int[] tagcnt = new int[1];
        // Runs one inventory over all antennas in ants, bounded by mParams.timeout; the number of
        // tags found comes back in tagcnt[0].
        Reader.READER_ERR err = mReader.TagInventory_Raw(mParams.ants, mParams.ants.length, mParams.timeout, tagcnt);
        if (err != Reader.READER_ERR.MT_OK_ERR) {
            callbackError(err);
            // This only clears the flag; the loop in run ends once this method returns.
            stopInventory();
            return;
        }

        int tagCount = tagcnt[0];
        // A round with no tags returns at once and skips the 50 ms sleep, so the next inventory
        // starts immediately.
        if (tagCount <= 0) {
            return;
        }

        List<Reader.TagInfo> list = new ArrayList<>();
        for (int i = 0; i < tagCount; i++) {
            Reader.TagInfo tagInfo = new Reader.TagInfo();
            // Fetches this round's tags in order; the TID reads and GPO waits below run between
            // fetches.
            err = mReader.GetNextTag(tagInfo);
            // A failed fetch ends the round; the tags already fetched still reach the listener.
            if (err != Reader.READER_ERR.MT_OK_ERR) {
                break;
            }

            //读取TID
            if (mParams.isReadTid) {
                // A failed TID read returns null and leaves the tag's embedded data as the
                // inventory returned it.
                byte[] bytes = readTid(tagInfo);
                if (bytes != null) {
                    tagInfo.EmbededData = bytes;
                    // The length is stored as a short; a successful read gives 12.
                    tagInfo.EmbededDatalen = (short) bytes.length;
                }
            }

            exeGpo(Reader.bytes_Hexstr(tagInfo.EpcId)); //执行GPO定制
            list.add(tagInfo);
        }

        // The list is local to this round and is not changed after posting.
        mHandler.post(() -> {
            if (mReadListener != null) mReadListener.tagRead(list);
        });

        SystemClock.sleep(mIntervalTime);
    }

    /** 读取TID */
    private byte[] readTid(Reader.TagInfo tagInfo) {
        try {
            // Six 16-bit Gen2 words make 12 bytes, so rdata holds exactly the data read.
            byte[] rdata = new byte[12];
            byte[] rpaswd = new byte[4];
            Reader.TagFilter_ST g2tf = new Reader.TagFilter_ST();
            g2tf.fdata = tagInfo.EpcId;
            // Filters on the tag's own EPC so that only this tag answers the read; a 12-byte EPC
            // gives a 96-bit filter. In Gen2, bank 1 is EPC memory and the EPC begins at bit 0x20,
            // after the CRC and PC words.
            g2tf.flen = tagInfo.EpcId.length * 8; // bit length
            g2tf.isInvert = 0;
            g2tf.bank = 1;
            g2tf.startaddr = 0x20;
            UHFParamsOperator.getInstance().setTagFilter(g2tf);
            // Bank 2 is the Gen2 TID bank; reading starts at word 0.
            int rbank = 2;
            int startblock = 0;
            int blockcount = 6;
            // Reads through the antenna that saw the tag, with 1000 passed as the read timeout.
            Reader.READER_ERR er = UHFEngine.getEngine().getTagData(tagInfo.AntennaID,
                    (char)rbank, startblock, blockcount, rdata, rpaswd, (short)1000);
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                // The finally block still runs and clears the filter before this value reaches the
                // caller.
                return rdata;
            }
        } catch (Exception e) {
        } finally {
            // Cleared on every path, so a failed read leaves no filter on later inventories.
            UHFParamsOperator.getInstance().setTagFilter(null);
        } return null;
    }

    /** GPO控制 */
    private void exeGpo(String epc) {
        // A null list turns GPO handling off for every mode.
        List<String> gpoDemoAuthorTags = mParams.gpoDemoAuthorTags;
        if (gpoDemoAuthorTags == null) {
            return;
        }

        // Tags are compared as exact strings with the hex text from Reader.bytes_Hexstr; modes
        // other than 1 to 4 do nothing. Each pulse sleeps this thread and delays the next tag
        // fetch: in mode 1, about 1 s per authorised tag and about 120 ms per other tag.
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
                // Authorised tags return here, so only unlisted tags fire the selected pins.
                if (gpoDemoAuthorTags.contains(epc)) {
                    return;
                }
                triggerGPO();
            }
            break;

        }
    }

    /** 异常回调至主线程 */
    private void callbackError(Reader.READER_ERR err) {
        // Errors go through the main-looper handler; a null listener drops them.
        mHandler.post(() -> {
            if (mExceptionListener != null) mExceptionListener.tagReadException(err);
        });
    }

    /** 触发GPO (Demo) */
    private void triggerGPO() {
        // The selected pins rise together, stay up for gpodemotime ms, then fall. For example,
        // gpodemo2 and gpodemo4 with 500 hold pins 2 and 4 high for 500 ms. With no pin selected
        // the call still sleeps.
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
