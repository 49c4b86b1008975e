// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Common base of the tags an inventory reports: the TID and user memory read, and the RSSI; result
 * is nonzero, and the read areas null, when reading them failed.
 */
abstract class TagInfo {

  int result;
  String tid;
  String userdata;
  int rssi;

  public int getResult() {
    return result;
  }

  public String getTid() {
    return tid;
  }

  public String getUserdata() {
    return userdata;
  }

  public int getRssi() {
    return rssi;
  }
}
