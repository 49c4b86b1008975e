// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Common base of the tags an EPC, GB or GJB inventory reports: a TagInfo with the tag's EPC.
 */
abstract class EpcTagInfo extends TagInfo {

  String epc;

  public String getEpc() {
    return epc;
  }
}
