package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class AntPowerConfResult {
    public Reader.READER_ERR code;
    public Reader.AntPowerConf value;

    public AntPowerConfResult() {
    }

    public AntPowerConfResult(Reader.READER_ERR code, Reader.AntPowerConf value) {
        this.code = code;
        this.value = value;
    }
}
