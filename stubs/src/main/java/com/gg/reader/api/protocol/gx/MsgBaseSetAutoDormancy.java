// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class MsgBaseSetAutoDormancy extends Message {

  public void setOnOff(int onOff) {
  }

  public void setReadTime(int readTime) {
  }

  public void setFreeTime(int freeTime) {
  }
}
