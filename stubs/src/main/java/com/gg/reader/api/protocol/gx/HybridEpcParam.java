// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * The EPC part of a hybrid inventory: the areas read from each 6C tag.
 */
public class HybridEpcParam {

  ParamEpcReadTid readTid;
  ParamEpcReadUserdata readUserdata;

  public void setReadTid(ParamEpcReadTid readTid) {
    this.readTid = readTid;
  }

  public void setReadUserdata(ParamEpcReadUserdata readUserdata) {
    this.readUserdata = readUserdata;
  }
}
