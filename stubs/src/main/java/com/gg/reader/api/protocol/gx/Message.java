// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Common base of the request messages: each carries the reader's result code and message.
 */
public abstract class Message {

  private int rtCode = GxModule.NOT_OPEN;
  private String rtMsg = "Not sent";

  public int getRtCode() {
    return rtCode;
  }

  public String getRtMsg() {
    return rtMsg;
  }

  void answer(int code, String msg) {
    rtCode = code;
    rtMsg = msg;
  }

  /** Carries the message out on the module; a failure is thrown as the module answers it. */
  abstract void run(GxModule module) throws GxModule.Fail, TagException;
}
