// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.utils;

import java.util.BitSet;

/**
 * A growing buffer of bits with a position: put writes at the position and moves it on, get reads
 * from it, most significant bit first.
 */
public class BitBuffer {

  private final BitSet bits = new BitSet();
  private int position;
  private int limit;

  public static BitBuffer allocateDynamic() {
    return new BitBuffer();
  }

  /** Writes the 32 bits of value. */
  public void put(int value) {
    for (int i = 31; i >= 0; i--) {
      bits.set(position++, ((value >>> i) & 1) != 0);
    }
    limit = Math.max(limit, position);
  }

  public void position(int bitPosition) {
    if (bitPosition < 0 || bitPosition > limit) {
      throw new IllegalArgumentException("position " + bitPosition + " outside 0.." + limit);
    }
    position = bitPosition;
  }

  /** Fills dst with the next bytes. */
  public void get(byte[] dst) {
    if (position + dst.length * 8 > limit) {
      throw new IndexOutOfBoundsException("not enough bits");
    }
    for (int i = 0; i < dst.length; i++) {
      int b = 0;
      for (int j = 0; j < 8; j++) {
        b = (b << 1) | (bits.get(position++) ? 1 : 0);
      }
      dst[i] = (byte) b;
    }
  }
}
