// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class MsgBaseInventoryHybrid extends Message {

  public void setAntennaEnable(long antennaEnable) {
  }

  public void setInventoryMode(int inventoryMode) {
  }

  public void setHybridEpcParam(HybridEpcParam hybridEpcParam) {
  }

  public void setHybrid6bParam(Hybrid6bParam hybrid6bParam) {
  }
}
