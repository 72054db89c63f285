package com.daltavel.api.cls;

import java.util.List;

/** Stand-in for the vendor SDK's tag callback: one round of tags from a reading run. */
public interface ReadListener {
    void tagRead(List<Reader.TagInfo> list);
}
