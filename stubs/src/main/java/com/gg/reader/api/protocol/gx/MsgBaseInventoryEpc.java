// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class MsgBaseInventoryEpc extends Message {

  public void setAntennaEnable(long antennaEnable) {
  }

  public void setInventoryMode(int inventoryMode) {
  }

  public void setFilter(ParamEpcFilter filter) {
  }

  public void setReadTid(ParamEpcReadTid readTid) {
  }

  public void setReadEpc(ParamEpcReadEpc readEpc) {
  }

  public void setReadUserdata(ParamEpcReadUserdata readUserdata) {
  }

  public void setReadReserved(ParamEpcReadReserved readReserved) {
  }

  public void setParamFastId(ParamFastId paramFastId) {
  }

  public void setHexPassword(String hexPassword) {
  }
}
