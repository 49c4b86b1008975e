// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Writes words of a memory area (0 reserved, 1 EPC, 2 TID, 3 user) of the first tag the filter selects.
 */
public class MsgBaseWriteEpc extends TagWriteMessage {

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    access();
    int bank = GxModule.bank(GxModule.EPC, area);
    GxModule.first(GxModule.EPC, filter).write(hexPassword, bank, start, hexWriteData);
  }
}
