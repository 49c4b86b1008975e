// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class MsgBaseInventory6b extends Message {

  public void setAntennaEnable(long antennaEnable) {
  }

  public void setInventoryMode(int inventoryMode) {
  }

  public void setArea(int area) {
  }

  public void setReadUserdata(Param6bReadUserdata readUserdata) {
  }

  public void setHexMatchTid(String hexMatchTid) {
  }
}
