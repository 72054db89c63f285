package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class HopTableDataResult {
    public Reader.READER_ERR code;
    public Reader.HoptableData_ST value;

    public HopTableDataResult() {
    }

    public HopTableDataResult(Reader.READER_ERR code, Reader.HoptableData_ST value) {
        this.code = code;
        this.value = value;
    }
}
