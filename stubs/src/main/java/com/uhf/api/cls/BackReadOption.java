// Stand-in for the SLR module maker's reader SDK (not served by any registry): only the members our code calls.
package com.uhf.api.cls;

public class BackReadOption {
    public boolean IsFastRead;
    public short ReadDuration;
    public int ReadInterval;
    public int FastReadDutyRation;
    public TagMetaFlags TMFlags = new TagMetaFlags();

    public BackReadOption() {
    }

    public static class TagMetaFlags {
        public boolean IsEmdData;
        public boolean IsRSSI;
    }
}
