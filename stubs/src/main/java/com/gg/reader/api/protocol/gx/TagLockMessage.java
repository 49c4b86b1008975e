// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Common base of the GB and GJB locks: the area and its lock parameter.
 */
abstract class TagLockMessage extends TagAccessMessage {

  int area;
  int lockParam;

  public void setArea(int area) {
    this.area = area;
  }

  public void setLockParam(int lockParam) {
    this.lockParam = lockParam;
  }
}
