// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * Sets the lock of a GB area (0x00 TID, 0x10 coding/EPC, 0x20 security, 0x30 user) of the first tag the filter selects.
 */
public class MsgBaseLockGb extends TagLockMessage {

  public MsgBaseLockGb() {
    super(GxModule.GB);
  }
}
