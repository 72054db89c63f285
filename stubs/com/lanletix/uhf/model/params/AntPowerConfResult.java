package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the antennas' power. */
public class AntPowerConfResult extends ParamResult<Reader.AntPowerConf> {

    public AntPowerConfResult(Reader.READER_ERR code, Reader.AntPowerConf value) {
        super(code, value);
    }
}
