// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Writes words of a memory area (0 reserved, 1 EPC, 2 TID, 3 user) of the first tag the filter selects.
 */
public class MsgBaseWriteEpc extends Message {

  private long antennaEnable;
  private int area;
  private int start;
  private String hexWriteData;
  private ParamEpcFilter filter;
  private String hexPassword;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setArea(int area) {
    this.area = area;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public void setHexWriteData(String hexWriteData) {
    this.hexWriteData = hexWriteData;
  }

  public void setFilter(ParamEpcFilter filter) {
    this.filter = filter;
  }

  public void setHexPassword(String hexPassword) {
    this.hexPassword = hexPassword;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    GxModule.antenna(antennaEnable);
    GxModule.password(hexPassword);
    int bank = GxModule.bank(GxModule.EPC, area);
    GxModule.first(GxModule.EPC, filter).write(hexPassword, bank, start, hexWriteData);
  }
}
