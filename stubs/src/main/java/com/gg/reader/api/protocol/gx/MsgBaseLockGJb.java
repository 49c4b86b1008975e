// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Sets the lock of a GJB area (0 TID, 1 EPC, 2 user) of the first tag the filter selects.
 */
public class MsgBaseLockGJb extends TagLockMessage {

  public MsgBaseLockGJb() {
    super(GxModule.GJB);
  }
}
