// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import sim.SimTag;
import sim.TagException;

/**
 * Sets the lock of a GJB area (0 TID, 1 EPC, 2 user) of the first tag the filter selects: lock parameter 0 unlock, 1 lock,
 * 2 permanent lock. Needs the access password.
 */
public class MsgBaseLockGJb extends Message {

  private long antennaEnable;
  private int area;
  private int lockParam;
  private ParamEpcFilter filter;
  private String hexPassword;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setArea(int area) {
    this.area = area;
  }

  public void setLockParam(int lockParam) {
    this.lockParam = lockParam;
  }

  public void setFilter(ParamEpcFilter filter) {
    this.filter = filter;
  }

  public void setHexPassword(String hexPassword) {
    this.hexPassword = hexPassword;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail, TagException {
    GxModule.antenna(antennaEnable);
    GxModule.password(hexPassword);
    GxModule.check(lockParam >= 0 && lockParam <= 2, "lock parameter");
    SimTag.LockState state = SimTag.LockState.values()[lockParam];
    SimTag tag = GxModule.first(GxModule.GJB, filter);
    for (int lockArea : GxModule.lockAreas(GxModule.bank(GxModule.GJB, area))) {
      tag.lock(hexPassword, lockArea, state);
    }
  }
}
