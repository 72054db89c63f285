package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the tag protocols. */
public class TagInvPotlsResult extends ParamResult<Reader.Inv_Potls_ST> {

    public TagInvPotlsResult(Reader.READER_ERR code, Reader.Inv_Potls_ST value) {
        super(code, value);
    }
}
