// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sets the power (0 to 33 dBm) of the antennas given; the module has antenna 1.
 */
public class MsgBaseSetPower extends Message {

  private Hashtable<Integer, Integer> dicPower;

  public void setDicPower(Hashtable<Integer, Integer> dicPower) {
    this.dicPower = dicPower;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    GxModule.check(dicPower != null && !dicPower.isEmpty(), "power");
    for (Map.Entry<Integer, Integer> e : dicPower.entrySet()) {
      GxModule.check(e.getKey() == 1 && e.getValue() != null && e.getValue() >= 0 && e.getValue() <= 33, "power");
    }
    m.power.putAll(dicPower);
  }
}
