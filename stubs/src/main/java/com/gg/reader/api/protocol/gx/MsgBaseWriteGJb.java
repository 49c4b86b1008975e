// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Writes words of a GJB area (0 TID, 1 EPC, 2 user) of the first tag the filter selects.
 */
public class MsgBaseWriteGJb extends TagWriteMessage {

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    access();
    int bank = GxModule.bank(GxModule.GJB, area);
    GxModule.first(GxModule.GJB, filter).write(hexPassword, bank, start, hexWriteData);
  }
}
