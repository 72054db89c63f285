package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of a number setting. */
public class IntResult extends ParamResult<Integer> {

    public IntResult(Reader.READER_ERR code, Integer value) {
        super(code, value);
    }
}
