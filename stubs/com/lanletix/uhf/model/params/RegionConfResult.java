package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the frequency region. */
public class RegionConfResult extends ParamResult<Reader.Region_Conf> {

    public RegionConfResult(Reader.READER_ERR code, Reader.Region_Conf value) {
        super(code, value);
    }
}
