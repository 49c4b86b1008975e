// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Kills the first tag the filter selects; the password is its kill password.
 */
public class MsgBaseDestroyGJb extends Message {

  private long antennaEnable;
  private ParamEpcFilter filter;
  private String hexPassword;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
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
    GxModule.first(GxModule.GJB, filter).kill(hexPassword);
  }
}
