package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class IntResult {
    public Reader.READER_ERR code;
    public Integer value;

    public IntResult() {
    }

    public IntResult(Reader.READER_ERR code, Integer value) {
        this.code = code;
        this.value = value;
    }
}
