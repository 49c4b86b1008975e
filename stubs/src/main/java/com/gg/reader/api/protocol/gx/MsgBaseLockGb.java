// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.SimTag;
import sim.TagException;

/**
 * Sets the lock of a GB area (0x00 TID, 0x10 coding/EPC, 0x20 security, 0x30 user) of the first tag the filter selects: lock parameter 0 unlock, 1 lock,
 * 2 permanent lock. Needs the access password.
 */
public class MsgBaseLockGb extends TagLockMessage {

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    access();
    GxModule.check(lockParam >= 0 && lockParam <= 2, "lock parameter");
    SimTag.LockState state = SimTag.LockState.values()[lockParam];
    SimTag tag = GxModule.first(GxModule.GB, filter);
    for (int lockArea : GxModule.lockAreas(GxModule.bank(GxModule.GB, area))) {
      tag.lock(hexPassword, lockArea, state);
    }
  }
}
