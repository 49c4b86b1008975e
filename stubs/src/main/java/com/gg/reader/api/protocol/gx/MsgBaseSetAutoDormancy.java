// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Sets auto dormancy: when on, a continuous inventory reads for the read time (ms; not positive:
 * without end) and then rests for the free time (0 to 65535 ms).
 */
public class MsgBaseSetAutoDormancy extends Message {

  private int onOff;
  private Integer readTime;
  private Integer freeTime;

  public void setOnOff(int onOff) {
    this.onOff = onOff;
  }

  public void setReadTime(int readTime) {
    this.readTime = readTime;
  }

  public void setFreeTime(int freeTime) {
    this.freeTime = freeTime;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    GxModule.check(onOff == 0 || onOff == 1, "on/off");
    GxModule.check(freeTime == null || (freeTime >= 0 && freeTime <= 65535), "free time");
    m.dormancyOnOff = onOff;
    if (readTime != null) {
      m.readTime = readTime;
    }
    if (freeTime != null) {
      m.freeTime = freeTime;
    }
  }
}
