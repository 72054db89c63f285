package com.daltavel.api.cls;

import com.lanletix.uhf.internal.UHFParamsOperatorImpl;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor SDK's UHF module behind its serial port. Its {@link #field} holds the
 * tags in the antenna's field, which a run or test places; every inventory reports them. The
 * module's parameters live in {@link UHFParamsOperatorImpl}. Its tag filter, when set, narrows every
 * inventory to the tags it matches, and a tag operation picks the first tag that it lets through.
 */
public class Reader {

    public enum READER_ERR { MT_OK_ERR, MT_IO_ERR, MT_INVALID_PARA, MT_CMD_FAILED_ERR, MT_MAX_INT_NUM }

    public enum IT_MODE { IT_MODE_CT }

    public enum SL_TagProtocol { SL_TAG_PROTOCOL_GEN2, SL_TAG_PROTOCOL_ISO180006B }

    public enum CustomCmdType { TAG_CUSTOM }

    public enum Region_Conf {
        RG_NONE, RG_NA, RG_EU, RG_EU2, RG_EU3, RG_KR, RG_PRC, RG_PRC2, RG_OPEN, RG_IN, RG_JP,
        RG_CE_HIGH, RG_HK, RG_TAIWAN, RG_MALAYSIA, RG_SOUTH_AFRICA, RG_BRAZIL, RG_THAILAND,
        RG_SINGAPORE, RG_AUSTRALIA, RG_URUGUAY, RG_VIETNAM, RG_ISRAEL, RG_PHILIPPINES,
        RG_INDONESIA, RG_NEW_ZEALAND, RG_PERU, RG_RUSSIA, RG_CE_LOW_HIGH, RG_JP2_LBT6, RG_JP3_NLBT19
    }

    public static class TagInfo {
        public byte[] EpcId;
        public int AntennaID;
        public byte[] EmbededData;
        public short EmbededDatalen;
    }

    public static class EmbeddedData_ST {
        public int bank;
        public int startaddr;
        public int bytecnt;
        public byte[] accesspwd;
    }

    public static class TagFilter_ST {
        public int bank;
        public int startaddr;
        public byte[] fdata;
        public int flen;
        public int isInvert;
    }

    public static class CustomParam_ST {
        public String ParamName;
        public byte[] ParamVal;
    }

    public static class AntPower {
        public int antid;
        public short readPower;
        public short writePower;
    }

    public static class AntPowerConf {
        public int antcnt;
        public AntPower[] Powers = new AntPower[16];
    }

    public static class Inv_Potl {
        public SL_TagProtocol potl;
        public int weight;
    }

    public static class Inv_Potls_ST {
        public int potlcnt;
        public Inv_Potl[] potls;
    }

    public static class HoptableData_ST {
        public int[] htb;
        public int lenhtb;
    }

    public static class ReaderVersion {
        public String hardwareVer;
        public String softwareVer;
    }

    public static class ConnAnts_ST {
        public int antcnt;
    }

    public static class HardwareDetails {
        public String module;
        public String board;
        public String logictype;
    }

    public static class SpecObject {
    }

    public static class BackReadOption {
    }

    /** A tag in the antenna's field: its EPC, TID and user memory, or a sensor tag's reply record. */
    public static class FieldTag {
        public byte[] epc;
        public byte[] tid;
        public byte[] user = new byte[0];
        public byte[] sensorRecord;

        public FieldTag(byte[] epc, byte[] tid) {
            this.epc = epc;
            this.tid = tid;
        }

        public FieldTag(byte[] sensorRecord) {
            this.sensorRecord = sensorRecord;
        }

        byte[] bank(int bank) {
            switch (bank) {
                case 1: {
                    // CRC, then the PC word with the EPC's length in words, then the EPC.
                    byte[] mem = new byte[4 + epc.length];
                    mem[2] = (byte) ((epc.length / 2) << 3);
                    System.arraycopy(epc, 0, mem, 4, epc.length);
                    return mem;
                }
                case 2: return tid;
                case 3: return user;
                default: return null;
            }
        }
    }

    /** The tags in the antenna's field. */
    public final List<FieldTag> field = new CopyOnWriteArrayList<>();

    private final List<ReadListener> readListeners = new CopyOnWriteArrayList<>();
    private final List<ReadExceptionListener> exceptionListeners = new CopyOnWriteArrayList<>();
    private final Deque<FieldTag> pending = new ArrayDeque<>();
    private final int[] gpo = new int[5];
    private volatile boolean asyncReading;
    private volatile Thread reading;
    private READER_ERR lastError;

    public READER_ERR InitReader_Notype(String src, int rtype) {
        return fail(new File(src).exists() ? READER_ERR.MT_OK_ERR : READER_ERR.MT_IO_ERR);
    }

    public void CloseReader() {
        StopReading();
    }

    // --- inventories ---

    /** One inventory round of {@code timeout} ms; GetNextTag then hands out the tags it found. */
    public synchronized READER_ERR TagInventory_Raw(int[] ants, int antcnt, short timeout, int[] tagcnt) {
        sleep(timeout);
        tagcnt[0] = takeField();
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR GetNextTag(TagInfo tag) {
        return next(tag);
    }

    public synchronized READER_ERR AsyncStartReading(int[] ants, int antcnt, int option) {
        asyncReading = true;
        return READER_ERR.MT_OK_ERR;
    }

    /** The tags read since the last count; a round of reading takes 20 ms. */
    public synchronized READER_ERR AsyncGetTagCount(int[] tagcnt) {
        if (!asyncReading) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR);
        }
        sleep(20);
        tagcnt[0] = takeField();
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR AsyncGetNextTag(TagInfo tag) {
        return next(tag);
    }

    public READER_ERR AsyncStopReading() {
        asyncReading = false;
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR AsyncStartReading_IT(IT_MODE mode, int[] ants, int antcnt, int option) {
        return startThread(ants);
    }

    public READER_ERR AsyncStopReading_IT() {
        return StopReading();
    }

    public READER_ERR Reset_IT() {
        return READER_ERR.MT_OK_ERR;
    }

    public boolean Set_IT_Params(IT_MODE mode, Object[] objs) throws Exception {
        return true;
    }

    public READER_ERR StartReading(int[] ants, int antcnt, BackReadOption option) {
        return startThread(ants);
    }

    public READER_ERR StopReading() {
        Thread running = reading;
        reading = null;
        if (running != null) {
            running.interrupt();
        }
        return READER_ERR.MT_OK_ERR;
    }

    public void addReadListener(ReadListener listener) {
        readListeners.add(listener);
    }

    public void removeReadListener(ReadListener listener) {
        readListeners.remove(listener);
    }

    public void addReadExceptionListener(ReadExceptionListener listener) {
        exceptionListeners.add(listener);
    }

    public void removeReadExceptionListener(ReadExceptionListener listener) {
        exceptionListeners.remove(listener);
    }

    /** Reads from a thread of its own, handing each 50 ms round of tags to the read listeners. */
    private READER_ERR startThread(int[] ants) {
        StopReading();
        Thread thread = new Thread(() -> {
            while (reading == Thread.currentThread()) {
                sleep(50);
                List<TagInfo> round = new ArrayList<>();
                for (FieldTag tag : field) {
                    if (passes(tag)) {
                        round.add(info(tag, ants[0]));
                    }
                }
                if (!round.isEmpty() && reading == Thread.currentThread()) {
                    for (ReadListener listener : readListeners) {
                        listener.tagRead(round);
                    }
                }
            }
        }, "uhf-reading");
        thread.setDaemon(true);
        reading = thread;
        thread.start();
        return READER_ERR.MT_OK_ERR;
    }

    private int takeField() {
        pending.clear();
        for (FieldTag tag : field) {
            if (passes(tag)) {
                pending.add(tag);
            }
        }
        return pending.size();
    }

    private READER_ERR next(TagInfo into) {
        FieldTag tag = pending.poll();
        if (tag == null) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR);
        }
        TagInfo read = info(tag, 1);
        into.EpcId = read.EpcId;
        into.AntennaID = read.AntennaID;
        into.EmbededData = read.EmbededData;
        return READER_ERR.MT_OK_ERR;
    }

    private static TagInfo info(FieldTag tag, int ant) {
        TagInfo info = new TagInfo();
        info.EpcId = tag.epc.clone();
        info.AntennaID = ant;
        info.EmbededData = new byte[0];
        return info;
    }

    // --- tag operations ---

    /** The first tag in the field that the module's tag filter lets through. */
    private FieldTag selected() {
        for (FieldTag tag : field) {
            if (passes(tag)) {
                return tag;
            }
        }
        return null;
    }

    /** Whether a tag with an EPC answers while the module's tag filter, if any, is set. */
    private static boolean passes(FieldTag tag) {
        TagFilter_ST filter = UHFParamsOperatorImpl.getInstance().getTagFilter().value;
        return tag.epc != null && (filter == null || matches(tag, filter));
    }

    private static boolean matches(FieldTag tag, TagFilter_ST filter) {
        byte[] mem = tag.bank(filter.bank);
        int from = filter.startaddr / 8;
        int len = filter.flen / 8;
        boolean same = mem != null && from + len <= mem.length
                && Arrays.equals(Arrays.copyOfRange(mem, from, from + len),
                        Arrays.copyOf(filter.fdata, len));
        return same != (filter.isInvert != 0);
    }

    public READER_ERR GetTagData(int ant, char bank, int address, int blkcnt, byte[] data,
            byte[] accesspasswd, short timeout) {
        FieldTag tag = selected();
        byte[] mem = tag == null ? null : tag.bank(bank);
        int from = address * 2;
        int len = blkcnt * 2;
        if (mem == null || from + len > mem.length || len > data.length) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR);
        }
        System.arraycopy(mem, from, data, 0, len);
        return READER_ERR.MT_OK_ERR;
    }

    /** Writes into the user bank (3); the other banks are written by their own calls. */
    public READER_ERR WriteTagData(int ant, char bank, int address, byte[] data, int datalen,
            byte[] accesspasswd, short timeout) {
        FieldTag tag = selected();
        if (tag == null || bank != 3) {
            return fail(tag == null ? READER_ERR.MT_CMD_FAILED_ERR : READER_ERR.MT_INVALID_PARA);
        }
        int end = address * 2 + datalen;
        byte[] user = Arrays.copyOf(tag.user, Math.max(end, tag.user.length));
        System.arraycopy(data, 0, user, address * 2, datalen);
        tag.user = user;
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR WriteTagEpcEx(int ant, byte[] epc, int epclen, byte[] accesspwd, short timeout) {
        FieldTag tag = selected();
        if (tag == null) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR);
        }
        tag.epc = Arrays.copyOf(epc, epclen);
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR LockTag(int ant, byte lockobjects, short locktypes, byte[] accesspasswd,
            short timeout) {
        return selected() == null ? fail(READER_ERR.MT_CMD_FAILED_ERR) : READER_ERR.MT_OK_ERR;
    }

    /** A killed tag answers no more: it leaves the field. */
    public READER_ERR KillTag(int ant, byte[] killpasswd, short timeout) {
        FieldTag tag = selected();
        if (tag == null) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR);
        }
        field.remove(tag);
        return READER_ERR.MT_OK_ERR;
    }

    /**
     * Finds the sensor tag whose record the tag object parses: its EPC part first, then its own
     * sensor data.
     */
    public READER_ERR SpecialSensorTagOp(int ant, int timeout, SpecialSensorTag sst) {
        for (FieldTag tag : field) {
            if (tag.sensorRecord == null) {
                continue;
            }
            try {
                int pos = sst.ParseOfEPCinfo(tag.sensorRecord, tag.sensorRecord.length);
                return sst instanceof ParseInfo
                        ? ((ParseInfo) sst).ParseSpecialSensorInfo(tag.sensorRecord, pos)
                        : READER_ERR.MT_OK_ERR;
            } catch (Exception otherType) {
                // another kind of sensor tag
            }
        }
        return fail(READER_ERR.MT_CMD_FAILED_ERR);
    }

    public READER_ERR ReadTagTemperature(int ant, char bank, int address, int wordcnt, int timeout,
            int timeselwait, int timereadwait, short metaflag, byte[] accesspasswd,
            R2000_calibration.Tagtemperture_DATA tagtemp) {
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR ReadTagLED(int ant, short timeout, short metaflag,
            R2000_calibration.TagLED_DATA tagled) {
        return READER_ERR.MT_OK_ERR;
    }

    // --- the module itself ---

    public READER_ERR SetGPO(int gpoId, int val) {
        if (gpoId < 1 || gpoId >= gpo.length) {
            return fail(READER_ERR.MT_INVALID_PARA);
        }
        gpo[gpoId] = val;
        return READER_ERR.MT_OK_ERR;
    }

    /** The level of pin {@code gpoid}, as the last SetGPO left it. */
    public READER_ERR GetGPI(int gpoid, int[] val) {
        if (gpoid < 1 || gpoid >= gpo.length) {
            return fail(READER_ERR.MT_INVALID_PARA);
        }
        // In this stub a GPI read returns whatever SetGPO last stored for that pin number, whereas
        // on reader hardware an input pin's level comes from outside the module.
        val[0] = gpo[gpoid];
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR CustomCmd(int ant, CustomCmdType cmdType, Object customPara, Object customRet) {
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR SpecParamsForReader(int type, boolean isset, SpecObject val) {
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetHardwareDetails(HardwareDetails details) {
        details.module = "stand-in UHF module";
        details.board = "handheld";
        details.logictype = "serial";
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetLastDetailError(ErrInfo info) {
        info.errstr = lastError == null ? "" : lastError.name();
        return READER_ERR.MT_OK_ERR;
    }

    public int DataTransportSend(byte[] data, int dataLen, int timeout) {
        return dataLen;
    }

    public int DataTransportRecv(byte[] data, int dataLen, int timeout) {
        return 0;
    }

    public static String GetSDKVersion() {
        return "stand-in 1.0";
    }

    /** Uppercase hex of {@code bytes}. */
    public static String bytes_Hexstr(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private READER_ERR fail(READER_ERR err) {
        if (err != READER_ERR.MT_OK_ERR) {
            lastError = err;
        }
        return err;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        }
    }
}
