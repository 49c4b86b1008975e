// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Ends a continuous inventory.
 */
public class MsgBaseStop extends Message {

  @Override
  void run(GxModule m) {
    m.stopInventory();
  }
}
