package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class RegionConfResult {
    public Reader.READER_ERR code;
    public Reader.Region_Conf value;

    public RegionConfResult() {
    }

    public RegionConfResult(Reader.READER_ERR code, Reader.Region_Conf value) {
        this.code = code;
        this.value = value;
    }
}
