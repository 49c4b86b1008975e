// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Writes words of a GB area (0x00 TID, 0x10 coding/EPC, 0x20 security, 0x30 user) of the first tag the filter selects.
 */
public class MsgBaseWriteGb extends Message {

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
    int bank = GxModule.bank(GxModule.GB, area);
    GxModule.first(GxModule.GB, filter).write(hexPassword, bank, start, hexWriteData);
  }
}
