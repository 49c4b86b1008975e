// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class MsgBaseGetAutoDormancy extends Message {

  public int getReadTime() {
    return 0;
  }

  public int getFreeTime() {
    return 0;
  }
}
