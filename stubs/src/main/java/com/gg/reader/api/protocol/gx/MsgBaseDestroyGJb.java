// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Kills the first tag the filter selects; the password is its kill password.
 */
public class MsgBaseDestroyGJb extends TagAccessMessage {

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    access();
    GxModule.first(GxModule.GJB, filter).kill(hexPassword);
  }
}
