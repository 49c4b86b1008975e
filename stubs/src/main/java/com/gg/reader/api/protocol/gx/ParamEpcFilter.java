// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Selects the tags whose memory area holds hexData from bitStart, for bitLength bits.
 */
public class ParamEpcFilter {

  int area;
  int bitStart;
  int bitLength;
  String hexData;

  public ParamEpcFilter() {
  }

  public ParamEpcFilter(int area, int bitStart, int bitLength, String hexData) {
    this.area = area;
    this.bitStart = bitStart;
    this.bitLength = bitLength;
    this.hexData = hexData;
  }

  public void setArea(int area) {
    this.area = area;
  }

  public void setBitStart(int bitStart) {
    this.bitStart = bitStart;
  }

  public void setBitLength(int bitLength) {
    this.bitLength = bitLength;
  }

  public void setHexData(String hexData) {
    this.hexData = hexData;
  }
}
