// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class MsgBaseWriteEpc extends Message {

  public void setAntennaEnable(long antennaEnable) {
  }

  public void setArea(int area) {
  }

  public void setStart(int start) {
  }

  public void setHexWriteData(String hexWriteData) {
  }

  public void setFilter(ParamEpcFilter filter) {
  }

  public void setHexPassword(String hexPassword) {
  }
}
