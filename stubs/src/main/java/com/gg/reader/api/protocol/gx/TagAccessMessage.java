// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Common base of the messages that act on the tags a filter selects, with the access password.
 */
abstract class TagAccessMessage extends Message {

  long antennaEnable;
  ParamEpcFilter filter;
  String hexPassword;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setFilter(ParamEpcFilter filter) {
    this.filter = filter;
  }

  public void setHexPassword(String hexPassword) {
    this.hexPassword = hexPassword;
  }

  /** Checks the antennas and the password, as each of these messages does first. */
  void access() throws GxModule.Fail {
    GxModule.antenna(antennaEnable);
    GxModule.password(hexPassword);
  }
}
