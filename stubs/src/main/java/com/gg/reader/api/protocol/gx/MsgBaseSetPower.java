// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import java.util.Hashtable;

public class MsgBaseSetPower extends Message {

  public void setDicPower(Hashtable<Integer, Integer> dicPower) {
  }
}
