package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class TagInvPotlsResult {
    public Reader.READER_ERR code;
    public Reader.Inv_Potls_ST value;

    public TagInvPotlsResult() {
    }

    public TagInvPotlsResult(Reader.READER_ERR code, Reader.Inv_Potls_ST value) {
        this.code = code;
        this.value = value;
    }
}
