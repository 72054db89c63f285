package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the module's lowest power. */
public class MinPowerResult extends ParamResult<Integer> {

    public MinPowerResult(Reader.READER_ERR code, Integer value) {
        super(code, value);
    }
}
