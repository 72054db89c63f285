package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class ParamResult<T> {
    public Reader.READER_ERR code;
    public T value;

    public ParamResult() {
    }

    public ParamResult(Reader.READER_ERR code, T value) {
        this.code = code;
        this.value = value;
    }
}
