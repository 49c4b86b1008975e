// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * One tag of a GB inventory, as LogBaseEpcInfo.
 */
public class LogBaseGbInfo {

  int result;
  String epc;
  String tid;
  String userdata;
  int rssi;

  public int getResult() {
    return result;
  }

  public String getEpc() {
    return epc;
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
