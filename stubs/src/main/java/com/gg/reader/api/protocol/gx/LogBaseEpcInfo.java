// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * One tag of an EPC inventory: its EPC and RSSI, and the areas the inventory read; result is
 * nonzero, and the read areas null, when reading them failed.
 */
public class LogBaseEpcInfo extends EpcTagInfo {

  String reserved;
  String epcData;

  public String getReserved() {
    return reserved;
  }

  public String getEpcData() {
    return epcData;
  }
}
