package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class ReaderVersionResult {
    public Reader.READER_ERR code;
    public Reader.ReaderVersion value;

    public ReaderVersionResult() {
    }

    public ReaderVersionResult(Reader.READER_ERR code, Reader.ReaderVersion value) {
        this.code = code;
        this.value = value;
    }
}
