// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class Hybrid6bParam {

  public void setArea(int area) {
  }

  public void setReadUserdata(Param6bReadUserdata readUserdata) {
  }
}
