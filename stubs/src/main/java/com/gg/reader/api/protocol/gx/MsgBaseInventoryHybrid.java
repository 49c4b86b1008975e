// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.dal.GClient;

import sim.SimTag;
import sim.TagField;

/**
 * 6C and 6B inventory at once: each tag of the field answers as a 6C tag (to the EPC handler) and as
 * a 6B tag (to the 6B handler), with what each part's parameters read; both over events follow.
 */
public class MsgBaseInventoryHybrid extends Message {

  private long antennaEnable;
  private int inventoryMode;
  private HybridEpcParam hybridEpcParam;
  private Hybrid6bParam hybrid6bParam;

  public void setAntennaEnable(long antennaEnable) {
    this.antennaEnable = antennaEnable;
  }

  public void setInventoryMode(int inventoryMode) {
    this.inventoryMode = inventoryMode;
  }

  public void setHybridEpcParam(HybridEpcParam hybridEpcParam) {
    this.hybridEpcParam = hybridEpcParam;
  }

  public void setHybrid6bParam(Hybrid6bParam hybrid6bParam) {
    this.hybrid6bParam = hybrid6bParam;
  }

  @Override
  void run(GxModule m) throws GxModule.Fail {
    GxModule.antenna(antennaEnable);
    GxModule.check(hybridEpcParam != null && hybrid6bParam != null, "hybrid parameters");
    ParamEpcReadTid tid = hybridEpcParam.readTid;
    ParamEpcReadUserdata user = hybridEpcParam.readUserdata;
    GxModule.checkRange(tid == null ? 0 : tid.start, tid == null ? 0 : tid.len);
    GxModule.checkRange(user == null ? 0 : user.start, user == null ? 0 : user.len);
    int area = hybrid6bParam.area;
    Param6bReadUserdata user6b = hybrid6bParam.readUserdata;
    MsgBaseInventory6b.check(area, user6b);
    GClient c = m.client();
    String name = m.readerName();
    m.inventory(inventoryMode, () -> {
      for (SimTag tag : TagField.inventory()) {
        LogBaseEpcInfo info = MsgBaseInventoryEpc.info(tag, null, null, tid, user, null, false);
        if (c.onTagEpcLog != null) {
          c.onTagEpcLog.log(name, info);
        }
        LogBase6bInfo info6b = MsgBaseInventory6b.info(tag, area, user6b);
        if (c.onTag6bLog != null) {
          c.onTag6bLog.log(name, info6b);
        }
      }
    }, () -> {
      if (c.onTagEpcOver != null) {
        c.onTagEpcOver.log(name, new LogBaseEpcOver());
      }
      if (c.onTag6bOver != null) {
        c.onTag6bOver.log(name, new LogBase6bOver());
      }
    });
  }
}
