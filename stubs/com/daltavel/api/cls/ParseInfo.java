package com.daltavel.api.cls;

/** Stand-in for the vendor SDK's parser of a sensor tag's own data, after its EPC part. */
public interface ParseInfo {
    Reader.READER_ERR ParseSpecialSensorInfo(byte[] info, int offset);
}
