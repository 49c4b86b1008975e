// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.dal.GClient;

import sim.SimTag;
import sim.TagException;

/**
 * GJB inventory: as the EPC one, with the TID or the user memory read.
 */
public class MsgBaseInventoryGJb extends Message {

  private long antennaEnable;
  private int inventoryMode;
  private ParamEpcFilter filter;
  private ParamEpcReadTid readTid;
  private ParamEpcReadUserdata readUserdata;
  private String hexPassword;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setInventoryMode(int inventoryMode) {
    this.inventoryMode = inventoryMode;
  }

  public void setFilter(ParamEpcFilter filter) {
    this.filter = filter;
  }

  public void setReadTid(ParamEpcReadTid readTid) {
    this.readTid = readTid;
  }

  public void setReadUserdata(ParamEpcReadUserdata readUserdata) {
    this.readUserdata = readUserdata;
  }

  public void setHexPassword(String hexPassword) {
    this.hexPassword = hexPassword;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    GxModule.antenna(antennaEnable);
    GxModule.password(hexPassword);
    GxModule.select(GxModule.GJB, filter);
    GxModule.checkRange(readTid == null ? 0 : readTid.start, readTid == null ? 0 : readTid.len);
    GxModule.checkRange(readUserdata == null ? 0 : readUserdata.start, readUserdata == null ? 0 : readUserdata.len);
    GClient c = m.client();
    String name = m.readerName();
    ParamEpcFilter f = filter;
    String pwd = hexPassword;
    ParamEpcReadTid tid = readTid;
    ParamEpcReadUserdata user = readUserdata;
    m.inventory(inventoryMode, () -> {
      for (SimTag tag : GxModule.inField(GxModule.GJB, f)) {
        LogBaseGJbInfo info = new LogBaseGJbInfo();
        info.epc = tag.epc();
        info.rssi = tag.rssi;
        try {
          info.tid = tid == null ? null : GxModule.read(tag, pwd, SimTag.TID, tid.start, tid.len);
          info.userdata = user == null ? null : GxModule.read(tag, pwd, SimTag.USER, user.start, user.len);
        } catch (TagException e) {
          info.result = GxModule.code(e);
          info.tid = info.userdata = null;
        }
        if (c.onTagGJbLog != null) {
          c.onTagGJbLog.log(name, info);
        }
      }
    }, () -> {
      if (c.onTagGJbOver != null) {
        c.onTagGJbOver.log(name, new LogBaseGJbOver());
      }
    });
  }
}
