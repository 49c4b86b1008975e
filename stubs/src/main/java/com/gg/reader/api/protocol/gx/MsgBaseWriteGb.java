// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Writes words of a GB area (0x00 TID, 0x10 coding/EPC, 0x20 security, 0x30 user) of the first tag the filter selects.
 */
public class MsgBaseWriteGb extends TagWriteMessage {

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    access();
    int bank = GxModule.bank(GxModule.GB, area);
    GxModule.first(GxModule.GB, filter).write(hexPassword, bank, start, hexWriteData);
  }
}
