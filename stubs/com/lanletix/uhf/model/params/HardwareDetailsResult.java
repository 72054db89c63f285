package com.lanletix.uhf.model.params;

import com.daltavel.api.cls.Reader;

/** Stand-in for the vendor SDK's answer to a read of the module's hardware details. */
public class HardwareDetailsResult extends ParamResult<Reader.HardwareDetails> {
}
