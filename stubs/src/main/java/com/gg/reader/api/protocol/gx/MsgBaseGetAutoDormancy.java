// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Gets the auto dormancy times.
 */
public class MsgBaseGetAutoDormancy extends Message {

  private int readTime;
  private int freeTime;

  public int getReadTime() {
    return readTime;
  }

  public int getFreeTime() {
    return freeTime;
  }

  @Override
  void run(GxModule m) {
    readTime = m.readTime;
    freeTime = m.freeTime;
  }
}
