// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Common base of the request messages: each carries the reader's result code and message.
 */
public abstract class Message {

  public int getRtCode() {
    return 0;
  }

  public String getRtMsg() {
    return null;
  }
}
