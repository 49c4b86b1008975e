// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Common base of the EPC, GB and GJB inventories: the inventory mode and the TID read.
 */
abstract class TagInventoryMessage extends TagAccessMessage {

  int inventoryMode;
  ParamEpcReadTid readTid;

  public void setInventoryMode(int inventoryMode) {
    this.inventoryMode = inventoryMode;
  }

  public void setReadTid(ParamEpcReadTid readTid) {
    this.readTid = readTid;
  }
}
