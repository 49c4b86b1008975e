// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Gets the index of the frequency range.
 */
public class MsgBaseGetFreqRange extends Message {

  private int freqRangeIndex = -1;

  public int getFreqRangeIndex() {
    return freqRangeIndex;
  }

  @Override
  void run(GxModule m) {
    freqRangeIndex = m.freqRangeIndex;
  }
}
