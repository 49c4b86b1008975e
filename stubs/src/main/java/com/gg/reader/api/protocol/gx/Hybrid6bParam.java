// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * The 6B part of a hybrid inventory: the area reported and the user bytes read from each 6B tag.
 */
public class Hybrid6bParam {

  int area;
  Param6bReadUserdata readUserdata;

  public void setArea(int area) {
    this.area = area;
  }

  public void setReadUserdata(Param6bReadUserdata readUserdata) {
    this.readUserdata = readUserdata;
  }
}
