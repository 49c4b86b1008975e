// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

public class Param6bReadUserdata {

  final int start;
  final int len;

  public Param6bReadUserdata(int start, int len) {
    this.start = start;
    this.len = len;
  }
}
