// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import java.util.List;

public class MsgBaseSetFrequency extends Message {

  public void setAutomatically(boolean automatically) {
  }

  public void setListFreqCursor(List<Integer> listFreqCursor) {
  }

  public void setPowerDownSave(int powerDownSave) {
  }
}
