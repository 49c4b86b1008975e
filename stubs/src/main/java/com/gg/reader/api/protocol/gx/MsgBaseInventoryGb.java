// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.dal.GClient;

import sim.SimTag;
import sim.TagException;

/**
 * GB inventory: as the EPC one, with the TID or a child area of the user memory read.
 */
public class MsgBaseInventoryGb extends TagInventoryMessage {

  private ParamGbReadUserdata readUserdata;

  public void setReadUserdata(ParamGbReadUserdata readUserdata) {
    this.readUserdata = readUserdata;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    access();
    GxModule.select(GxModule.GB, filter);
    GxModule.checkRange(readTid == null ? 0 : readTid.start, readTid == null ? 0 : readTid.len);
    GxModule.checkRange(readUserdata == null ? 0 : readUserdata.start, readUserdata == null ? 0 : readUserdata.len);
    GxModule.check(readUserdata == null || readUserdata.childArea >= 0, "user child area");
    GClient c = m.client();
    String name = m.readerName();
    ParamEpcFilter f = filter;
    String pwd = hexPassword;
    ParamEpcReadTid tid = readTid;
    ParamGbReadUserdata user = readUserdata;
    m.inventory(inventoryMode, () -> {
      for (SimTag tag : GxModule.inField(GxModule.GB, f)) {
        LogBaseGbInfo info = new LogBaseGbInfo();
        info.epc = tag.epc();
        info.rssi = tag.rssi;
        try {
          info.tid = tid == null ? null : GxModule.read(tag, pwd, SimTag.TID, tid.start, tid.len);
          if (user != null && user.childArea != 0) {
            // The tag's user memory is one child area, area 0.
            throw new TagException(TagException.Reason.OVERRUN);
          }
          info.userdata = user == null ? null : GxModule.read(tag, pwd, SimTag.USER, user.start, user.len);
        } catch (TagException e) {
          info.result = GxModule.code(e);
          info.tid = info.userdata = null;
        }
        if (c.onTagGbLog != null) {
          c.onTagGbLog.log(name, info);
        }
      }
    }, () -> {
      if (c.onTagGbOver != null) {
        c.onTagGbOver.log(name, new LogBaseGbOver());
      }
    });
  }
}
