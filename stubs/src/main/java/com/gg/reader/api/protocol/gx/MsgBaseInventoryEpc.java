// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.dal.GClient;

import sim.SimTag;
import sim.TagException;

/**
 * EPC (Gen2) inventory: each tag the filter selects is reported with the areas asked for, then
 * the over event follows.
 */
public class MsgBaseInventoryEpc extends TagInventoryMessage {

  private ParamEpcReadEpc readEpc;
  private ParamEpcReadUserdata readUserdata;
  private ParamEpcReadReserved readReserved;
  private ParamFastId paramFastId;

  public void setReadEpc(ParamEpcReadEpc readEpc) {
    this.readEpc = readEpc;
  }

  public void setReadUserdata(ParamEpcReadUserdata readUserdata) {
    this.readUserdata = readUserdata;
  }

  public void setReadReserved(ParamEpcReadReserved readReserved) {
    this.readReserved = readReserved;
  }

  public void setParamFastId(ParamFastId paramFastId) {
    this.paramFastId = paramFastId;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    access();
    GxModule.select(GxModule.EPC, filter);
    checkReads(readTid == null ? 0 : readTid.start, readTid == null ? 0 : readTid.len,
        readEpc == null ? 0 : readEpc.start, readEpc == null ? 0 : readEpc.len);
    checkReads(readUserdata == null ? 0 : readUserdata.start, readUserdata == null ? 0 : readUserdata.len,
        readReserved == null ? 0 : readReserved.start, readReserved == null ? 0 : readReserved.len);
    GxModule.check(paramFastId == null || paramFastId.fastId == 0 || paramFastId.fastId == 1, "fast id");
    boolean fastId = paramFastId != null && paramFastId.fastId == 1;
    GClient c = m.client();
    String name = m.readerName();
    ParamEpcFilter f = filter;
    String pwd = hexPassword;
    ParamEpcReadTid tid = readTid;
    ParamEpcReadEpc epc = readEpc;
    ParamEpcReadUserdata user = readUserdata;
    ParamEpcReadReserved reserved = readReserved;
    m.inventory(inventoryMode, () -> {
      for (SimTag tag : GxModule.inField(GxModule.EPC, f)) {
        LogBaseEpcInfo info = info(tag, pwd, epc, tid, user, reserved, fastId);
        if (c.onTagEpcLog != null) {
          c.onTagEpcLog.log(name, info);
        }
      }
    }, () -> {
      if (c.onTagEpcOver != null) {
        c.onTagEpcOver.log(name, new LogBaseEpcOver());
      }
    });
  }

  private static void checkReads(int start1, int len1, int start2, int len2) throws GxModule.Fail {
    GxModule.checkRange(start1, len1);
    GxModule.checkRange(start2, len2);
  }

  static LogBaseEpcInfo info(SimTag tag, String pwd, ParamEpcReadEpc epc, ParamEpcReadTid tid,
      ParamEpcReadUserdata user, ParamEpcReadReserved reserved, boolean fastId) {
    LogBaseEpcInfo info = new LogBaseEpcInfo();
    info.epc = tag.epc();
    info.rssi = tag.rssi;
    try {
      info.epcData = epc == null ? null : GxModule.read(tag, pwd, SimTag.EPC, epc.start, epc.len);
      info.tid = tid != null ? GxModule.read(tag, pwd, SimTag.TID, tid.start, tid.len) : fastId ? tag.tid() : null;
      info.userdata = user == null ? null : GxModule.read(tag, pwd, SimTag.USER, user.start, user.len);
      info.reserved = reserved == null ? null
          : GxModule.read(tag, pwd, SimTag.RESERVED, reserved.start, reserved.len);
    } catch (TagException e) {
      info.result = GxModule.code(e);
      info.epcData = info.tid = info.userdata = info.reserved = null;
    }
    return info;
  }
}
