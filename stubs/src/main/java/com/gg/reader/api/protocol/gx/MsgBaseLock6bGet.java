// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Asks whether a byte (the lock index) of the 6B tag with the match TID (its UID) is locked: success when it is.
 */
public class MsgBaseLock6bGet extends Lock6bMessage {

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    if (!tag().isLocked6B(lockIndex)) {
      throw new GxModule.Fail(GxModule.NOT_LOCKED, "Not locked");
    }
  }
}
