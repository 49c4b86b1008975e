// Stand-in for the SLR module maker's reader SDK (not served by any registry): only the members our code calls.
package com.uhf.api.cls;

public interface ReadExceptionListener {
    void tagReadException(Reader reader, Reader.READER_ERR err);
}
