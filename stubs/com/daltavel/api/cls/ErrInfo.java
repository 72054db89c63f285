package com.daltavel.api.cls;

/** Stand-in for the vendor SDK's record of the module's last detailed error. */
public class ErrInfo {
    public String errstr;
}
