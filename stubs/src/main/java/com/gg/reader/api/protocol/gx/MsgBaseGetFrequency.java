// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the channels the module hops over.
 */
public class MsgBaseGetFrequency extends Message {

  private final List<Integer> listFreqCursor = new ArrayList<>();

  public List<Integer> getListFreqCursor() {
    return listFreqCursor;
  }

  @Override
  void run(GxModule m) {
    listFreqCursor.addAll(m.freqCursors);
  }
}
