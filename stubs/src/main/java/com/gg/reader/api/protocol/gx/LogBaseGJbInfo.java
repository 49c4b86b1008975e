// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class LogBaseGJbInfo {

  public int getResult() {
    return 0;
  }

  public String getEpc() {
    return null;
  }

  public String getTid() {
    return null;
  }

  public String getUserdata() {
    return null;
  }

  public int getRssi() {
    return 0;
  }
}
