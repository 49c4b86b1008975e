// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Gets the module's baseband firmware version.
 */
public class MsgAppGetBaseVersion extends Message {

  private String baseVersions;

  public String getBaseVersions() {
    return baseVersions;
  }

  @Override
  void run(GxModule m) {
    baseVersions = m.version();
  }
}
