package com.daltavel.api.cls;

/** Stand-in for the vendor SDK's callback for a reading run that failed. */
public interface ReadExceptionListener {
    void tagReadException(Reader.READER_ERR err);
}
