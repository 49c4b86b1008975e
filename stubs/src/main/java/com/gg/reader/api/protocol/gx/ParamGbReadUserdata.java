// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class ParamGbReadUserdata {

  final int childArea;
  final int start;
  final int len;

  public ParamGbReadUserdata(int childArea, int start, int len) {
    this.childArea = childArea;
    this.start = start;
    this.len = len;
  }
}
