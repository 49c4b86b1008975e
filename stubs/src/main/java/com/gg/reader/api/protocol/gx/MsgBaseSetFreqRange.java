// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Selects the frequency range by its index; the frequency list becomes all of its channels.
 */
public class MsgBaseSetFreqRange extends Message {

  private int freqRangeIndex = -1;

  public void setFreqRangeIndex(int freqRangeIndex) {
    this.freqRangeIndex = freqRangeIndex;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    GxModule.check(GxModule.channels(freqRangeIndex) > 0, "frequency range");
    m.freqRangeIndex = freqRangeIndex;
    m.freqCursors = GxModule.allChannels(freqRangeIndex);
  }
}
