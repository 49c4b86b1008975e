// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the channels the module hops over, as indexes into the current frequency range; automatically
 * takes them all.
 */
public class MsgBaseSetFrequency extends Message {

  private boolean automatically;
  private List<Integer> listFreqCursor;
  private int powerDownSave;

  public void setAutomatically(boolean automatically) {
    this.automatically = automatically;
  }

  public void setListFreqCursor(List<Integer> listFreqCursor) {
    this.listFreqCursor = listFreqCursor;
  }

  public void setPowerDownSave(int powerDownSave) {
    this.powerDownSave = powerDownSave;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    GxModule.check(powerDownSave == 0 || powerDownSave == 1, "power down save");
    if (automatically) {
      m.freqCursors = GxModule.allChannels(m.freqRangeIndex);
      return;
    }
    GxModule.check(listFreqCursor != null && !listFreqCursor.isEmpty(), "frequency list");
    for (Integer cursor : listFreqCursor) {
      GxModule.check(cursor != null && cursor >= 0 && cursor < GxModule.channels(m.freqRangeIndex), "channel " + cursor);
    }
    m.freqCursors = new ArrayList<>(listFreqCursor);
  }
}
