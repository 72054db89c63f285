package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the module's temperature. */
public class TemperatureResult extends ParamResult<Integer> {

    public TemperatureResult(Reader.READER_ERR code, Integer value) {
        super(code, value);
    }
}
