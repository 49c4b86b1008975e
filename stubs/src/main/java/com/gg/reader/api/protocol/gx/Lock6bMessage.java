// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.SimTag;
import sim.TagException;
import sim.TagField;

/**
 * Common base of the 6B lock messages: a byte (the lock index) of the 6B tag with the match TID (its UID).
 */
abstract class Lock6bMessage extends Message {

  long antennaEnable;
  String hexMatchTid;
  int lockIndex;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setHexMatchTid(String hexMatchTid) {
    this.hexMatchTid = hexMatchTid;
  }

  public void setLockIndex(int lockIndex) {
    this.lockIndex = lockIndex;
  }

  /** Checks the antennas and the match TID, and finds the tag with it. */
  SimTag tag() throws GxModule.Fail, TagException {
    GxModule.antenna(antennaEnable);
    GxModule.hexMatch(hexMatchTid);
    return TagField.by6BUid(hexMatchTid);
  }
}
