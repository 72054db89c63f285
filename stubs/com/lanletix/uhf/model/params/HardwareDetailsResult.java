package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class HardwareDetailsResult {
    public Reader.READER_ERR code;
    public Reader.HardwareDetails value;

    public HardwareDetailsResult() {
    }

    public HardwareDetailsResult(Reader.READER_ERR code, Reader.HardwareDetails value) {
        this.code = code;
        this.value = value;
    }
}
