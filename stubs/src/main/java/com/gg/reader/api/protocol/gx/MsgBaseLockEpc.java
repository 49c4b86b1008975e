// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.SimTag;
import sim.TagException;

/**
 * Sets the lock of an area (0 kill password, 1 access password, 2 EPC, 3 TID, 4 user) of the first
 * tag the filter selects: mode 0 unlock, 1 lock, 2 permanent unlock, 3 permanent lock. Needs the
 * access password.
 */
public class MsgBaseLockEpc extends TagAccessMessage {

  private int area;
  private int mode;

  public void setArea(int area) {
    this.area = area;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    access();
    GxModule.check(area >= SimTag.AREA_KILL && area <= SimTag.AREA_USER, "lock area");
    GxModule.check(mode >= 0 && mode <= 3, "lock mode");
    // The simulated tag keeps no permanent unlock: mode 2 leaves the area open.
    SimTag.LockState state = mode == 1 ? SimTag.LockState.LOCKED
        : mode == 3 ? SimTag.LockState.PERMA_LOCKED : SimTag.LockState.OPEN;
    GxModule.first(GxModule.EPC, filter).lock(hexPassword, area, state);
  }
}
