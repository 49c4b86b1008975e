// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Sets the baseband values given: Q value (0 to 15) and session (0 to 3).
 */
public class MsgBaseSetBaseband extends Message {

  private Integer qValue;
  private Integer session;

  public void setqValue(int qValue) {
    this.qValue = qValue;
  }

  public void setSession(int session) {
    this.session = session;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    GxModule.check(qValue == null || (qValue >= 0 && qValue <= 15), "Q value");
    GxModule.check(session == null || (session >= 0 && session <= 3), "session");
    if (qValue != null) {
      m.qValue = qValue;
    }
    if (session != null) {
      m.session = session;
    }
  }
}
