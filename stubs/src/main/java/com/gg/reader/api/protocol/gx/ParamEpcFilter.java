// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class ParamEpcFilter {

  public ParamEpcFilter() {
  }

  public ParamEpcFilter(int area, int bitStart, int bitLength, String hexData) {
  }

  public void setArea(int area) {
  }

  public void setBitStart(int bitStart) {
  }

  public void setBitLength(int bitLength) {
  }

  public void setHexData(String hexData) {
  }
}
