// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.SimTag;
import sim.TagException;

/**
 * Common base of the GB and GJB locks: sets the lock of an area of the first tag the filter
 * selects: lock parameter 0 unlock, 1 lock, 2 permanent lock. Needs the access password.
 */
abstract class TagLockMessage extends TagAccessMessage {

  private final int protocol;
  int area;
  int lockParam;

  TagLockMessage(int protocol) {
    this.protocol = protocol;
  }

  public void setArea(int area) {
    this.area = area;
  }

  public void setLockParam(int lockParam) {
    this.lockParam = lockParam;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    access();
    GxModule.check(lockParam >= 0 && lockParam <= 2, "lock parameter");
    SimTag.LockState state = SimTag.LockState.values()[lockParam];
    SimTag tag = GxModule.first(protocol, filter);
    for (int lockArea : GxModule.lockAreas(GxModule.bank(protocol, area))) {
      tag.lock(hexPassword, lockArea, state);
    }
  }
}
