// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.SimTag;
import sim.TagException;
import sim.TagField;

/**
 * Asks whether a byte (the lock index) of the 6B tag with the match TID (its UID) is locked: success when it is.
 */
public class MsgBaseLock6bGet extends Message {

  private long antennaEnable;
  private String hexMatchTid;
  private int lockIndex;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setHexMatchTid(String hexMatchTid) {
    this.hexMatchTid = hexMatchTid;
  }

  public void setLockIndex(int lockIndex) {
    this.lockIndex = lockIndex;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    GxModule.antenna(antennaEnable);
    GxModule.hexMatch(hexMatchTid);
    SimTag tag = TagField.by6BUid(hexMatchTid);
    if (!tag.isLocked6B(lockIndex)) {
      throw new GxModule.Fail(GxModule.NOT_LOCKED, "Not locked");
    }
  }
}
