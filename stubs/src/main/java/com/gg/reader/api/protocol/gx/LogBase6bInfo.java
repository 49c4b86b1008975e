// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * One tag of an ISO 18000-6B inventory: its UID as the TID, the user bytes read, and the RSSI.
 */
public class LogBase6bInfo {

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
