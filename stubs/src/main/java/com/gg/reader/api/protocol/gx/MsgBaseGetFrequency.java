// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import java.util.ArrayList;
import java.util.List;

public class MsgBaseGetFrequency extends Message {

  public List<Integer> getListFreqCursor() {
    return new ArrayList<>();
  }
}
