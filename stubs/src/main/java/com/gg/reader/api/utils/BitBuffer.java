// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.utils;

public class BitBuffer {

  public static BitBuffer allocateDynamic() {
    return null;
  }

  public void put(int value) {
  }

  public void position(int bitPosition) {
  }

  public void get(byte[] dst) {
  }
}
