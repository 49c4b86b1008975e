// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.utils;

public class HexUtils {

  public static String bytes2HexString(byte[] bytes) {
    return null;
  }
}
