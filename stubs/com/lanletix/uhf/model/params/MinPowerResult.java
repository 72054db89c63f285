package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class MinPowerResult {
    public Reader.READER_ERR code;
    public Integer value;

    public MinPowerResult() {
    }

    public MinPowerResult(Reader.READER_ERR code, Integer value) {
        this.code = code;
        this.value = value;
    }
}
