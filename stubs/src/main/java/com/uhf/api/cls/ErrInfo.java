// Stand-in for the SLR module maker's reader SDK (not served by any registry): only the members our code calls.
package com.uhf.api.cls;

public class ErrInfo {
    public int derrcode;
    public String errstr;

    public ErrInfo() {
    }
}
