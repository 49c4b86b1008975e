// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class ParamFastId {

  final int fastId;
  final int tagFocus;

  public ParamFastId(int fastId, int tagFocus) {
    this.fastId = fastId;
    this.tagFocus = tagFocus;
  }
}
