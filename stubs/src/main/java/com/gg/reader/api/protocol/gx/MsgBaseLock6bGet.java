// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class MsgBaseLock6bGet extends Message {

  public void setAntennaEnable(long antennaEnable) {
  }

  public void setHexMatchTid(String hexMatchTid) {
  }

  public void setLockIndex(int lockIndex) {
  }
}
