// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Gets the baseband values.
 */
public class MsgBaseGetBaseband extends Message {

  private int qValue = -1;
  private int session = -1;

  public int getqValue() {
    return qValue;
  }

  public int getSession() {
    return session;
  }

  @Override
  void run(GxModule m) {
    qValue = m.qValue;
    session = m.session;
  }
}
