// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.TagException;

/**
 * Locks one byte (the lock index) of the 6B tag with the match TID (its UID); a locked byte stays so.
 */
public class MsgBaseLock6b extends Lock6bMessage {

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    tag().lock6B(lockIndex);
  }
}
