// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Common base of the EPC, GB and GJB writes: the words to write to an area from start.
 */
abstract class TagWriteMessage extends TagAccessMessage {

  int area;
  int start;
  String hexWriteData;

  public void setArea(int area) {
    this.area = area;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public void setHexWriteData(String hexWriteData) {
    this.hexWriteData = hexWriteData;
  }
}
