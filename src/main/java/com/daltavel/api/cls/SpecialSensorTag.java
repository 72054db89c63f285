/*
 * Describes one special-sensor tag operation: the inputs a caller sets (timeout, access password)
 * and the per-tag reading details that ParseOfEPCinfo extracts from a reply record. The base type
 * reports no tag type. The nested SCR409 type reports its own type and, in ParseSpecialSensorInfo,
 * decodes five calibration fields from a byte array into a temperature rounded to two decimals.
 * ParseOfEPCinfo compares the record's leading type code with TagTypeE, so it depends on a subtype
 * supplying that type.
 */
package com.daltavel.api.cls;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SpecialSensorTag {
    protected int pos;
    protected byte[] data = new byte[0];
    protected byte datalen = 0;
    protected byte[] outdata = new byte[0];
    protected int outdatalen = 0;
    /**
     * for input
     */
    public int timeout;
    public byte[] accesspwd;

    public byte[] PC = new byte[2];
    public byte[] EpcId = null;
    public byte[] CRC = new byte[2];
    public int RSSI;
    public int Frequency;
    public int Phase;
    public short Epclen;

    public TagType TagTypeE() {
        return null;
    }

    public byte[] ToByteData() {
        return data;
    }

    /**
     * Record layout is a 2-byte type code, 1-byte RSSI, 3-byte big-endian frequency, 2-byte phase
     * and 1-byte length, then that many bytes of PC, EPC and CRC. The fixed head is 9 bytes, hence
     * both length checks. Epclen counts PC and CRC, so with Epclen 16 the EPC is 12 bytes and the
     * method returns 9 + 16 = 25, the index just past the CRC.
     */
    protected int ParseOfEPCinfo(byte[] rec, int reclen) throws Exception {
        int ttag = rec[0] << 8 | rec[1];
        int pos = 2;
        if (ttag != TagTypeE().value())
            throw new Exception("tagtype");
        if (reclen < 9)
            throw new Exception("len<9");
        // RSSI keeps the byte's sign, while frequency and phase are masked to unsigned values.
        RSSI = rec[pos++];
        Frequency = ((rec[pos++] & 0xff) << 16) |
                ((rec[pos++] & 0xff) << 8) |
                (rec[pos++] & 0xff);
        Phase = ((rec[pos++] & 0xff) << 8) |
                (rec[pos++] & 0xff);
        Epclen = (short) (rec[pos++] & 0xff);
        if (reclen < 9 + Epclen)
            throw new Exception("len<9+epclen");
        PC[0] = rec[pos++];
        PC[1] = rec[pos++];
        EpcId = new byte[Epclen - 4];
        System.arraycopy(rec, pos, EpcId, 0, EpcId.length);
        pos += EpcId.length;
        CRC[0] = rec[pos++];
        CRC[1] = rec[pos++];

        // Keeps a copy of the whole record, including any bytes past the returned position.
        outdata = new byte[reclen];
        System.arraycopy(rec, 0, outdata, 0, reclen);
        outdatalen = outdata.length;
        return pos;
    }

    public enum TagType {
        NMV2D_v1_1(0x0001),
        LTU32(0x0002),
        FM13DT160(0x0003),
        KX2005X_BL(0x0004),
        E_MAN_EWIZ(0x0005),
        FUJITSU_MB97R8110(0x0006),
        NXP_U8_U8M(0x0007),
        EPCV2_Auth(0x0008),
        SCR409(0x0009);
        int p_v;

        TagType(int v) {
            this.p_v = v;
        }

        /**
         * Maps a wire type code to its constant; any code outside 0x0001 to 0x0009 gives null.
         */
        static TagType valueOf(int v) {
            switch (v) {
                case 0x0001:
                    return NMV2D_v1_1;
                case 0x0002:
                    return LTU32;
                case 0x0003:
                    return FM13DT160;
                case 0x0004:
                    return KX2005X_BL;
                case 0x0005:
                    return E_MAN_EWIZ;
                case 0x0006:
                    return FUJITSU_MB97R8110;
                case 0x0007:
                    return NXP_U8_U8M;
                case 0x0008:
                    return EPCV2_Auth;
                case 0x0009:
                    return SCR409;
                default:
                    return null;
            }
        }

        public int value() {
            return p_v;
        }
    }

    public class Tag_SCR409 extends SpecialSensorTag implements ParseInfo {
        private TagType tagtype = TagType.SCR409;

        public Tag_SCR409() {
            super();
            this.timeout = 1000;
            this.accesspwd = null;
        }

        @Override
        public TagType TagTypeE() {
            return tagtype;
        }

        /**
         * With A equal to 0 the first term vanishes and the result is 0.1 * B, so B = 250 gives
         * 25.0.
         */
        private float CalculateTemperature(float A, float B, float a, float X, float dX) {
            return (float) (A * a / ((X + dX) * 39.0672689537297 + 10.0f * a) + 0.1 * B);
        }

        private float getTemperature() {
            return
                    CalculateTemperature(A, B, aSmall, X, dX);
        }

        private float dX;
        private float A;
        private float B;
        private float aSmall;
        private float X;

        public float temperature = Float.NaN;

        /**
         * Reads ten bytes starting at offset, so info must hold at least offset + 10 bytes.
         * temperature is reset to NaN first and stays NaN when X is rejected.
         */
        @Override
        public Reader.READER_ERR ParseSpecialSensorInfo(byte[] info, int offset) {
            temperature = Float.NaN;
            int sign = 1;
            int temp = 0;
            int pos = offset;
            // Bit 0x40 is the sign, and it applies only to the five high bits before the low byte
            // is added, so bytes 0x41, 0x10 give -1 * 256 + 16 = -240.
            sign = (info[pos] & 0x40) == 0 ? 1 : -1;
            temp += sign * (info[pos++] & 0x1f);
            temp *= 256;

            temp += info[pos++] & 0xff;
            dX = temp;

            // A, B and aSmall each use bit 0x40 as the sign and 14 magnitude bits, so bytes 0x40,
            // 0x64 give -100.
            sign = (info[pos] & 0x40) == 0 ? 1 : -1;
            temp = sign * (((info[pos++] & 0x3f) << 8) + (info[pos++] & 0xff));
            A = temp;

            sign = (info[pos] & 0x40) == 0 ? 1 : -1;
            temp = sign * (((info[pos++] & 0x3f) << 8) + (info[pos++] & 0xff));
            B = temp;

            sign = (info[pos] & 0x40) == 0 ? 1 : -1;
            temp = sign * (((info[pos++] & 0x3f) << 8) + (info[pos++] & 0xff));
            aSmall = temp;

            temp = info[pos] & 0xff;
            // the top three bits of X must be clear
            if ((temp & 0xe0) != 0)
                return Reader.READER_ERR.MT_MAX_INT_NUM;
            // X is an unsigned 13-bit value, 0 to 8191.
            temp = ((info[pos++] & 0x1f) << 8);
            temp += (info[pos++] & 0xff);
            X = temp;
            System.out.println("dX:" + dX + " A:" + A + " B:" + B + " a:" + aSmall + " X:" + X);
            temperature = getTemperature();

            // Rounds half up to two decimals, so 23.456 becomes 23.46.
            BigDecimal bd = new BigDecimal(temperature);
            temperature = bd.setScale(2, RoundingMode.HALF_UP).floatValue();
            return Reader.READER_ERR.MT_OK_ERR;

        }

    }


}
