package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the module's versions. */
public class ReaderVersionResult extends ParamResult<Reader.ReaderVersion> {

    public ReaderVersionResult(Reader.READER_ERR code, Reader.ReaderVersion value) {
        super(code, value);
    }
}
