package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the connected antennas. */
public class ConnAntsResult extends ParamResult<Reader.ConnAnts_ST> {

    public ConnAntsResult(Reader.READER_ERR code, Reader.ConnAnts_ST value) {
        super(code, value);
    }
}
