package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class ConnAntsResult {
    public Reader.READER_ERR code;
    public Reader.ConnAnts_ST value;

    public ConnAntsResult() {
    }

    public ConnAntsResult(Reader.READER_ERR code, Reader.ConnAnts_ST value) {
        this.code = code;
        this.value = value;
    }
}
