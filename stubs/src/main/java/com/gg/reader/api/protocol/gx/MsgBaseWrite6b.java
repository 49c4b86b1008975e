// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.SimTag;
import sim.TagException;
import sim.TagField;

/**
 * Writes bytes of a 6B tag's memory from start: the tag with the match TID (its UID), or the first
 * tag in the field without one.
 */
public class MsgBaseWrite6b extends Message {

  private long antennaEnable;
  private String hexMatchTid;
  private int start;
  private String hexWriteData;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setHexMatchTid(String hexMatchTid) {
    this.hexMatchTid = hexMatchTid;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public void setHexWriteData(String hexWriteData) {
    this.hexWriteData = hexWriteData;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    GxModule.antenna(antennaEnable);
    SimTag tag;
    if (hexMatchTid == null) {
      tag = TagField.first(SimTag.EPC, 0, "", 0);
    } else {
      GxModule.hexMatch(hexMatchTid);
      tag = TagField.by6BUid(hexMatchTid);
    }
    tag.write6B(start, hexWriteData);
  }
}
