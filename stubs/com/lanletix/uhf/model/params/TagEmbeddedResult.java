package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the data read along with each tag. */
public class TagEmbeddedResult extends ParamResult<Reader.EmbeddedData_ST> {

    public TagEmbeddedResult(Reader.READER_ERR code, Reader.EmbeddedData_ST value) {
        super(code, value);
    }
}
