package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the antenna ports the module has. */
public class AntPortsResult extends ParamResult<Integer> {

    public AntPortsResult(Reader.READER_ERR code, Integer value) {
        super(code, value);
    }
}
