package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class AntPortsResult {
    public Reader.READER_ERR code;
    public Integer value;

    public AntPortsResult() {
    }

    public AntPortsResult(Reader.READER_ERR code, Integer value) {
        this.code = code;
        this.value = value;
    }
}
