// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import java.util.Hashtable;

/**
 * Gets the power of each antenna.
 */
public class MsgBaseGetPower extends Message {

  private final Hashtable<Integer, Integer> dicPower = new Hashtable<>();

  public Hashtable<Integer, Integer> getDicPower() {
    return dicPower;
  }

  @Override
  void run(GxModule m) {
    dicPower.putAll(m.power);
  }
}
