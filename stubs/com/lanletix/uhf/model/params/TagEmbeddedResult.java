package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class TagEmbeddedResult {
    public Reader.READER_ERR code;
    public Reader.EmbeddedData_ST value;

    public TagEmbeddedResult() {
    }

    public TagEmbeddedResult(Reader.READER_ERR code, Reader.EmbeddedData_ST value) {
        this.code = code;
        this.value = value;
    }
}
