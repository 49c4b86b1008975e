// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.dal.GClient;

import sim.SimTag;
import sim.TagException;

/**
 * ISO 18000-6B inventory. Area 0 reports the UID (as the TID), 1 the UID and user bytes, 2 the user
 * bytes; user bytes are read as the read parameter gives them. A match TID keeps to that tag.
 */
public class MsgBaseInventory6b extends Message {

  private long antennaEnable;
  private int inventoryMode;
  private int area;
  private Param6bReadUserdata readUserdata;
  private String hexMatchTid;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setInventoryMode(int inventoryMode) {
    this.inventoryMode = inventoryMode;
  }

  public void setArea(int area) {
    this.area = area;
  }

  public void setReadUserdata(Param6bReadUserdata readUserdata) {
    this.readUserdata = readUserdata;
  }

  public void setHexMatchTid(String hexMatchTid) {
    this.hexMatchTid = hexMatchTid;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    GxModule.antenna(antennaEnable);
    check(area, readUserdata);
    if (hexMatchTid != null) {
      GxModule.hexMatch(hexMatchTid);
    }
    GClient c = m.client();
    String name = m.readerName();
    String match = hexMatchTid;
    int a = area;
    Param6bReadUserdata user = readUserdata;
    m.inventory(inventoryMode, () -> {
      for (SimTag tag : GxModule.in6BField(match)) {
        LogBase6bInfo info = info(tag, a, user);
        if (c.onTag6bLog != null) {
          c.onTag6bLog.log(name, info);
        }
      }
    }, () -> {
      if (c.onTag6bOver != null) {
        c.onTag6bOver.log(name, new LogBase6bOver());
      }
    });
  }

  static void check(int area, Param6bReadUserdata user) throws GxModule.Fail {
    GxModule.check(area >= 0 && area <= 2 && (area == 0 || user != null), "6B area");
    GxModule.checkRange(user == null ? 0 : user.start, user == null ? 0 : user.len);
  }

  static LogBase6bInfo info(SimTag tag, int area, Param6bReadUserdata user) {
    LogBase6bInfo info = new LogBase6bInfo();
    info.rssi = tag.rssi;
    info.tid = area == 2 ? null : tag.uid6B();
    try {
      if (user != null) {
        info.userdata = tag.read6B(user.start, user.len == 0 ? tag.user().length() / 2 - user.start : user.len);
      }
    } catch (TagException e) {
      info.result = GxModule.code(e);
      info.tid = info.userdata = null;
    }
    return info;
  }
}
