// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class HybridEpcParam {

  public void setReadTid(ParamEpcReadTid readTid) {
  }

  public void setReadUserdata(ParamEpcReadUserdata readUserdata) {
  }
}
