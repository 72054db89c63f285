package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a parameter read: the module's code and the value. */
public class TagFilterResult {
    public Reader.READER_ERR code;
    public Reader.TagFilter_ST value;

    public TagFilterResult() {
    }

    public TagFilterResult(Reader.READER_ERR code, Reader.TagFilter_ST value) {
        this.code = code;
        this.value = value;
    }
}
