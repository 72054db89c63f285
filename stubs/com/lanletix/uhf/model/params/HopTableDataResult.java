package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the hop table. */
public class HopTableDataResult extends ParamResult<Reader.HoptableData_ST> {

    public HopTableDataResult(Reader.READER_ERR code, Reader.HoptableData_ST value) {
        super(code, value);
    }
}
