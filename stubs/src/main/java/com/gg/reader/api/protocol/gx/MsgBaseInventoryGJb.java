// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.dal.GClient;

import sim.SimTag;
import sim.TagException;

/**
 * GJB inventory: as the EPC one, with the TID or the user memory read.
 */
public class MsgBaseInventoryGJb extends TagInventoryMessage {

  private ParamEpcReadUserdata readUserdata;

  public void setReadUserdata(ParamEpcReadUserdata readUserdata) {
    this.readUserdata = readUserdata;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    access();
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
