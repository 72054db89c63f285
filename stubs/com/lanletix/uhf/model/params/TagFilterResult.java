package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the tag filter. */
public class TagFilterResult extends ParamResult<Reader.TagFilter_ST> {

    public TagFilterResult(Reader.READER_ERR code, Reader.TagFilter_ST value) {
        super(code, value);
    }
}
